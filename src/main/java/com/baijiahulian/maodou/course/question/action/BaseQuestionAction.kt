/*
 * Base for question controllers that hold a bound question view, the current session and question,
 * and listeners that receive answer reports and the finish signal. playSelectionAudioOneByOne
 * plays each option's audio in turn and animates its row. It moves from one option to the next
 * through the media player's completion callback. Once the options are done, a repeating timer
 * plays a prompt sound until it is cancelled. A handler holding this action weakly turns message
 * codes into showQuestion or a finish report, and two prebuilt item decorations space the option
 * rows. Lifecycle, background, back and update hooks are empty here, left for subclasses to
 * override.
 */
package com.baijiahulian.maodou.course.question.action

import android.animation.Animator
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Message
import android.text.format.DateUtils
import android.view.View

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.dpToPx
import com.baijiahulian.maodou.course.data.QSelection
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.IQuestionAction
import com.baijiahulian.maodou.course.question.interfaces.IQuestionLifeCycle
import com.baijiahulian.maodou.course.question.interfaces.IQuestionVideoAction
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.MediaUtil

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

abstract class BaseQuestionAction(context: Context) : IQuestionAction, IQuestionLifeCycle {

    /**
     * 绑定view
     */
    var questionView: BaseQuestionView? = null

    /**
     * 回调，报告答题、答题结束
     */
    var qListener: QuestionListener? = null
    /**
     * 视频播放相关回调
     */
    var videoListener: IQuestionVideoAction? = null

    /**
     * Read by startTipsTimer and playSelectionAudio to decide whether the prompt timer starts;
     * resetTipsTimer clears it.
     */
    var hasClicked: Boolean = false
    //是否播放过标题音频
    private var titleAudioHasPlayed: Boolean = false
    var selectErrorNumber: Int = 0
    //选项音频播放计数
    private var selectionPosition: Int = 0
    var question: Question = Question()
    var lottieTransitionListener: Animator.AnimatorListener? = null
    /**
     * Only one timer is kept at a time, because startTipsTimer cancels any earlier one before
     * scheduling a new one.
     */
    private var tipsTimer: Timer? = null
    var session: Session = Session()
    var starNum = 0
    private var mLastResult: String = ""

    private var mXmlToJsonResult: String = ""

    companion object {
        //开始显示题目的回调
        const val SHOW_QUESTION = 10010
        //开始显示下一题的回调
        const val SKIP_TO_NEXT = 10011
        private const val TAG = "BaseQuestionView"
        /**
         * Holds the action through a weak reference so a pending message does not keep it alive.
         * If the action has been collected, the safe calls make the message do nothing.
         */
        class QuestionHandler(

            var weakReference: WeakReference<BaseQuestionAction>
        ) : Handler() {

            override fun handleMessage(msg: Message) {
                if (weakReference == null) return
                val questionAction = weakReference.get()

                when (msg.what) {
                    SHOW_QUESTION -> {
                        questionAction?.showQuestion()
                    }
                    SKIP_TO_NEXT -> {
                        questionAction?.let {
                            // Reports the current question as finished, passing 0 and null as the
                            // last two arguments. Nothing is sent if no listener is set.
                            it.qListener?.onQuestionFinished(
                                it.question.questionId,
                                it.question.qTypeId,
                                0,
                                null
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * Both decorations are built once at construction. Type 1 leaves 36dp to the right of every
     * option except the last, and type 2 leaves 75dp.
     */
    var itemOne: RecyclerView.ItemDecoration? = getItemDecoration(1)
    var itemTwo: RecyclerView.ItemDecoration? = getItemDecoration(2)
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this action, so
     * everything posted to it runs on that thread.
     */
    var questionHandler: QuestionHandler = QuestionHandler(WeakReference(this))

    fun bindView(questionView: BaseQuestionView) {
        this.questionView = questionView
    }

    /**
     * Sets three stars no matter how the question was answered.
     */
    override fun star() {
        starNum = 3
    }

    override fun report(
        sessionId: Int,
        uid: String,
        questionId: Int,
        qTypeId: Int,
        stoneVal: Int,
        xmlTojsonResult: String,
        audioFileName: String,
        requestId: String,
        score: Int,
        learnDuring: Long
    ) {
        // Passes every value through unchanged; the report is dropped if no listener is set.
        qListener?.questionReport(
            sessionId,
            uid,
            questionId,
            qTypeId,
            stoneVal,
            xmlTojsonResult,
            audioFileName,
            requestId,
            score,
            learnDuring
        )
    }


    override fun setQuestionListener(listener: QuestionListener) {
        qListener = listener
    }

    override fun removeQuestionListener() {
        qListener = null
    }

    override fun setVideoActionListener(listener: IQuestionVideoAction) {
        videoListener = listener
    }


    override fun setSessionAndQuestion(session: Session, question: Question) {
        this.session = session
        this.question = question
    }

    abstract fun showQuestion()

    /**
     * Does nothing when no timer is running, so it can be called repeatedly.
     */
    fun cancelTipsTimer() {
        LoganUtils.instance.logDebug(TAG, "cancelTipsTimer")
        if (tipsTimer != null) {
            tipsTimer!!.cancel()
            tipsTimer = null
        }
    }

    /**
     * Clearing both flags means a later startTipsTimer schedules nothing until a click or the end
     * of the option audio sets one again.
     */
    fun resetTipsTimer() {
        LoganUtils.instance.logDebug(TAG, "resetTipsTimer")
        hasClicked = false
        titleAudioHasPlayed = false
        cancelTipsTimer()
    }

    /**
     * 出现提示的计时器
     */
    fun startTipsTimer() {
        LoganUtils.instance.logDebug(TAG, "startTipsTimer")
        // With neither flag set no timer starts, so the prompt cannot begin while options are
        // still being read out.
        if (hasClicked || titleAudioHasPlayed) {
            cancelTipsTimer()
            tipsTimer = Timer()
            // The first prompt plays after 5 s, then every 7 s after that, for example at 5, 12
            // and 19 s, until cancelTipsTimer stops it.
            tipsTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the timer's own background thread, so playback is posted
                    // to questionHandler to run on its thread.
                    questionHandler.post {
                        MediaUtil.playMp3("Y01.mp3", 1)
                        val mediaPlayer = MediaUtil.getMediaPlayer()
                        // Releases the player once the prompt finishes.
                        mediaPlayer?.setOnCompletionListener {
                            MediaUtil.releasePlayer()
                        }
                    }
                }
            }, DateUtils.SECOND_IN_MILLIS * 5, DateUtils.SECOND_IN_MILLIS * 7)
        }
    }

    /**
     * Empties both stored result strings.
     */
    fun resetResult() {
        this.mXmlToJsonResult = ""
        this.mLastResult = ""

    }

    override fun onActivityCreate(lifecycleCoroutineScope: LifecycleCoroutineScope) {

    }

    override fun onActivityStart() {

    }

    override fun onActivityResume() {

    }

    override fun onActivityPause() {

    }

    override fun onActivityStop() {

    }

    override fun onActivityDestroy() {

    }

    override fun setBackground(color: Int) {

    }

    override fun setBackground(resId: Int, context: Context) {

    }

    override fun back() {

    }

    override fun update() {

    }

    /**
     * 播放选项音频
     */
    fun playSelectionAudioOneByOne(recyclerView: RecyclerView, selectionList: List<QSelection>) {

        LoganUtils.instance.logDebug(
            TAG,
            "playSelectionAudioOneByOne() called with selectionList = [$selectionList]"
        )
        // Always restarts from the first option, even if an earlier sequence was still playing.
        resetSelectionAudio()
        playSelectionAudio(recyclerView, selectionList)
    }

    /**
     * 重置选项音频播放位置
     */
    private fun resetSelectionAudio() {
        selectionPosition = 0
    }

    /**
     * 播放选项音频
     */
    private fun playSelectionAudio(
        recyclerView: RecyclerView,
        selectionList: List<QSelection>
    ) {
        // With three options the chain plays indices 0, 1 and 2, and this check at 3 ends it. An
        // empty list ends it at once.
        if (selectionPosition >= selectionList.size) {
            titleAudioHasPlayed = true
            if (!hasClicked) {
                startTipsTimer()
            }
            return
        }
        val qSelection = selectionList[selectionPosition]
        if (qSelection.body.audio.isNotEmpty()) {
            val audioPath = ResourceManager.instance.getFile(
                qSelection.body.audio
            )
            audioPath?.let {

                //选项音效
                MediaUtil.playMp3(it.absolutePath, 0)
            }
            // Uses the child index, which follows the current on-screen order of rows.
            val view = recyclerView.getChildAt(selectionPosition)
            AnimationUtils.animateView(view)
            val player = MediaUtil.getMediaPlayer()
            // Each completion advances the index by one and calls this method again, so the next
            // option starts only after the previous one has finished.
            player?.setOnCompletionListener {
                selectionPosition++
                playSelectionAudio(recyclerView, selectionList)
            }

        } else {
            //选项没有音频，视为已播放
            titleAudioHasPlayed = true
            // An option with no audio ends the chain here and starts the prompt timer directly,
            // without the hasClicked check used at the end of the list.
            startTipsTimer()
        }
    }

    private fun getItemDecoration(type: Int): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // The item at position itemCount - 1 gets no offset. For example, with four
                // options only the first three get right spacing.
                val itemPosition = parent.getChildAdapterPosition(view)
                //最后一个不需要
                if (itemPosition != parent.adapter!!.itemCount - 1) {
                    // Types 3 and 4 give the same 36dp as type 1, and any other type leaves the
                    // rect unchanged.
                    when (type) {
                        1 -> {
                            outRect.right = 36f.dpToPx()
                        }
                        2 -> {
                            outRect.right = 75f.dpToPx()
                        }
                        3 -> {
                            outRect.right = 36f.dpToPx()
                        }
                        4 -> {
                            outRect.right = 36f.dpToPx()
                        }

                    }
                }
            }
        }
    }
}
