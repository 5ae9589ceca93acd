/*
 * Shows a choice question over a playing video and handles the answer taps. After the view is
 * added, a timer checks the video position every 30 ms. When the position lands near the
 * question's time, it sends SHOW_QUESTION to questionHandler. showQuestion then stops the video,
 * fills the horizontal selection list, sets a text or image title, plays the prompt audio and runs
 * the enter animation. Speaker taps replay the prompt and, when it finishes, post
 * playSelectionAudioOneByOne. Option taps are checked against the first answer. Video scrubbing
 * cancels the timer and may restart it.
 */
package com.baijiahulian.maodou.course.question.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.data.QSelection
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.IVideoScurbListener
import com.baijiahulian.maodou.ui.adapter.SelectionAdapter
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.bumptech.glide.Glide
import com.valdenix.maodou.poetry.R
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlinx.android.synthetic.main.q_choiceandanswer.view.*
import me.jessyan.autosize.utils.AutoSizeUtils
import java.util.Timer
import java.util.TimerTask

class QChoiceAndAnswerView : BaseQuestionView, IVideoScurbListener {
    /**
     * Set in playSelectionAudio to the absolute path of the first body entry's audio; while it is
     * null, both speaker buttons only stop their animation and the tips timer.
     */
    private var qChoiceVoiceFilePath: String? = null
    private lateinit var mSelectionAdapter: SelectionAdapter

    private var flag: Boolean = false

    // written by the timer thread, read on the main thread
    @Volatile
    private var currentPosition: Long = 0
    /**
     * Created by startTimer and cleared by cancelTimer; the task's own cancel() in run stops only
     * the task, so the field keeps the Timer until cancelTimer runs.
     */
    private var timer: Timer? = null

    private var isFirstRead = true
    private var isFirstIn = true

    /**
     * True from showQuestion until an exit transferAnim; onActivityResume uses it to decide
     * between resuming the video and restarting the tips timer.
     */
    private var isShowingQuestion = false
    private var topView: View? = null
    private var bottomView: View? = null

    /**
     * Cleared only by releaseQuestion, so after release onActivityStop no longer calls stopPlay on
     * the video.
     */
    private var needPause = true
    /**
     * Stops the polling timer so its thread does not keep reading the video position after the
     * activity is gone.
     */
    override fun onActivityDestroy() {
        super.onActivityDestroy()
        cancelTimer()
    }
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int,
                defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    /**
     * Runs from every constructor after the super call, so the listeners and the adapter exist
     * before any question is shown.
     */
    private fun initView() {
        initListener()
        initRecycler()
    }


    private fun initListener() {
        // Replays the prompt: the speaker animation starts once the player is prepared, and on
        // completion the player is released and the per-option audio chain is posted.
        questionTextSpeaker.setOnClickListenerWithoutEffect {
            LoganUtils.logInfo(TAG, "questionTextSpeaker onClickListener, qChoiceVoiceFilePath is null ${qChoiceVoiceFilePath.isNullOrEmpty()}")
            hasClicked = false
            questionTextSpeaker.cancelAnimation()
            cancelTipsTimer()
            qChoiceVoiceFilePath?.let { it ->
                MediaUtil.playMp3(it, 0)
                // Listeners go on whatever player getMediaPlayer returns right after playMp3, so
                // they attach to the player just started for this prompt.
                MediaUtil.getMediaPlayer()?.setOnPreparedListener {
                    questionTextSpeaker.setImageAssetsFolder("images")
                    questionTextSpeaker.setAnimation("lottie_speaker.json")
                    questionTextSpeaker.playAnimWithoutSystemScaleValue(questionTextSpeaker)
                }
                MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                    LoganUtils.logDebug(TAG, "OnCompletion() called with qChoiceVoiceFilePath = [${qChoiceVoiceFilePath}]")
                    MediaUtil.releasePlayer()
                    questionTextSpeaker.cancelAnimation()
                    val selectionList = question.qSelection
                    // Posted so the option audio starts from the view's message queue, after this
                    // completion callback has returned.
                    selectionRecyclerView.post {
                        playSelectionAudioOneByOne(selectionRecyclerView, selectionList)
                    }
                }
            }
        }
        // Same flow as the text speaker, except its completion callback does not call
        // MediaUtil.releasePlayer before starting the option audio.
        questionImageSpeaker.setOnClickListenerWithoutEffect {
            hasClicked = false
            questionImageSpeaker.cancelAnimation()
            cancelTipsTimer()
            qChoiceVoiceFilePath?.let { it ->
                MediaUtil.playMp3(it, 0)
                MediaUtil.getMediaPlayer()?.setOnPreparedListener {
                    questionImageSpeaker.setImageAssetsFolder("images")
                    questionImageSpeaker.setAnimation("lottie_speaker.json")
                    questionImageSpeaker.playAnimWithoutSystemScaleValue(questionImageSpeaker)
                }
                MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                    LoganUtils.logDebug(TAG, "OnCompletion() called qChoiceVoiceFilePath = [${qChoiceVoiceFilePath}]")
                    questionImageSpeaker.cancelAnimation()
                    val selectionList = question.qSelection
                    selectionRecyclerView.post {
                        playSelectionAudioOneByOne(selectionRecyclerView, selectionList)
                    }
                }
            }
        }
    }


    /**
     * Options are laid out left to right; taps are routed through the adapter's
     * OnItemClickListener.
     */
    private fun initRecycler() {
        mSelectionAdapter = SelectionAdapter()
        selectionRecyclerView.adapter = mSelectionAdapter
        selectionRecyclerView.layoutManager = LinearLayoutManager(selectionRecyclerView.context, RecyclerView.HORIZONTAL, false)
        mSelectionAdapter.setListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                // Any alpha other than exactly 1.0F, for example 0.5 partway through a fade, makes
                // the tap do nothing.
                if (selectionRecyclerView.alpha != 1.0F) return
                questionImageSpeaker.cancelAnimation()
                questionTextSpeaker.cancelAnimation()
                cancelTipsTimer()
                hasClicked = true
                // An answer is wrong only when optionIndex differs from the first answer's text
                // and qTypeId is not 2; for qTypeId 2, every option takes the correct branch.
                if ((any as QSelection).optionIndex != question.qAnswer[0].text && question.qTypeId != 2) {
                    selectErrorNumber++
                    if (selectErrorNumber % 2 == 0) {
                        MediaUtil.playMp3("Y02_2.mp3", 1)
                    } else {
                        MediaUtil.playMp3("Y02_1.mp3", 1)
                    }
                    AnimationUtils.shake(clickedView, 10f, 50)
                    startTipsTimer()
                } else {
                    if (question.qTypeId == 2) {
                        flag = true
                    }
                    (clickedView.findViewById<View>(R.id.selectionBg) as ImageView).isSelected = true
                    (clickedView.findViewById<View>(R.id.selectionDecoration) as ImageView).isSelected = true
                    // Reports the accumulated miss count and the elapsed time, the millisecond
                    // difference divided by 1000.
                    qListener?.showMagicStoneLottie(selectErrorNumber, "", "", "", 0, (endQuestionTime - startQuestionTime) / 1000)
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.q_choiceandanswer

    override fun getType() = 1

    override fun needTips(): Boolean {
        return true
    }

    /**
     * If the question is not yet on screen, the video resumes; otherwise the video stays paused
     * and only the tips timer restarts.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        if (!isShowingQuestion) {
            videoListener?.startPlay()
        } else {
            startTipsTimer()
        }
    }

    override fun onActivityStop() {
        super.onActivityStop()
        if (needPause) {
            videoListener?.stopPlay()
        }
    }

    /**
     * Session type 1 always animates in; other types defer to the base rule.
     */
    override fun needToPlayEnterAnim(): Boolean {
        return if (session.sessionType == 1) {
            true
        } else {
            super.needToPlayEnterAnim()
        }
    }

    /**
     * An exit call always clears isShowingQuestion first. An enter call that needs no animation
     * calls onAnimEnd at once, so showQuestion still makes its views visible.
     */
    override fun transferAnim(enterAnim: Boolean, animationListener: AnimationListener?) {
        if (!enterAnim) {
            isShowingQuestion = false
        }
        if (enterAnim && !needToPlayEnterAnim()) {
            // no animation, callback please !!!!!!!!!!!!
            animationListener?.onAnimEnd()
            return
        }
        if (session.sessionType == 1) {
            if (enterAnim) {
                topView?.let { AnimationUtils.slideDown(it, animationListener) }
                // Only the top view's animation receives the listener, so onAnimEnd timing follows
                // the title, not the list.
                bottomView?.let { AnimationUtils.slideUpRecyclerView(bottomView as RecyclerView) }
            } else {
                topView?.let { AnimationUtils.alphaIn(it, animationListener) }
                bottomView?.let { AnimationUtils.slideDownRecyclerView(it) }
            }
        } else {
            if (enterAnim) {
                topView?.let { AnimationUtils.moveFromRight(it, animationListener) }
                bottomView?.let { AnimationUtils.moveDownFromTopRecyclerView(bottomView as RecyclerView) }
            } else {
                // For non-type-1 sessions, the exit moves this whole view to the left instead of
                // animating the title and list separately.
                AnimationUtils.moveToLeft(this, animationListener)
            }
        }
    }

    /**
     * needPause is cleared before super runs, and the polling timer is cancelled, so a released
     * question neither stops the video on activity stop nor fires SHOW_QUESTION again.
     */
    override fun releaseQuestion() {
        LoganUtils.logDebug(TAG, "QChoiceAndAnswer : releaseQuestion")
        needPause = false
        selectErrorNumber = 0
        isFirstRead = true
        selectErrorNumber = 0
        timer?.cancel()
        super.releaseQuestion()
    }

    override fun showQuestion() {
        super.showQuestion()
        // Runs after super.showQuestion; when verifyActivity fails, nothing below runs, so the
        // video keeps playing and isShowingQuestion stays false.
        if (!verifyActivity()) return
        LoganUtils.logDebug(TAG, "showQuestion")
        // Drops any queued SHOW_QUESTION or other pending messages so the question is not shown a
        // second time.
        questionHandler?.removeCallbacksAndMessages(null)
        videoListener?.stopPlay()
        videoListener?.useController(false)

        isShowingQuestion = true

        videoListener?.hideLock()
        changeBackground()
        // Two options use itemTwo and three or more use itemOne. Each decoration is removed before
        // being added, so repeated shows do not stack spacing. With no options, the adapter is
        // left unchanged.
        if (question.qSelection.isNotEmpty()) {
            if (question.qSelection.size < 3) {
                val itemTwo = this.itemTwo
                if (itemTwo != null) {
                    itemOne?.run {
                        selectionRecyclerView.removeItemDecoration(this)
                    }
                    selectionRecyclerView.removeItemDecoration(itemTwo)
                    selectionRecyclerView.addItemDecoration(itemTwo)
                }
            } else {
                val itemOne = this.itemOne
                if (itemOne != null) {
                    itemTwo?.run {
                        selectionRecyclerView.removeItemDecoration(this)
                    }
                    selectionRecyclerView.removeItemDecoration(itemOne)
                    selectionRecyclerView.addItemDecoration(itemOne)
                }
            }
            mSelectionAdapter.setContent(question.qSelection, session.sessionType)
        }
        // Only the first body entry is used; text wins over image, and when both are empty no
        // prompt audio plays and topView keeps its earlier value.
        val text = question.qBody[0].text
        val image = question.qBody[0].image
        if (text.isNotEmpty()) {
            (selectionRecyclerView.layoutParams as ConstraintLayout.LayoutParams).topMargin = AutoSizeUtils.dp2px(context, 155f)
            questionTitleText.text = text
            if (isSessionAdvance()) {
                questionTitleBg.setImageResource(R.drawable.question_text_title_bg_for_advance)
                questionTitleText.setTextColor(context.getColor(R.color.white))
            }
            playSelectionAudio()
            topView = questionTextTitle
        } else if (image.isNotEmpty()) {
            questionTextTitle.visibility = View.GONE
            VdsAgent.onSetViewVisibility(questionTextTitle, View.GONE)
            (selectionRecyclerView.layoutParams as ConstraintLayout.LayoutParams).topMargin = AutoSizeUtils.dp2px(context, 173f)
            // The image loads only when ResourceManager resolves the name to a file; context must
            // be an Activity for the cast to succeed.
            ResourceManager.instance.getFile(image)?.run {
                Glide.with(context as Activity).load(this).into(questionImageTitleBg)
            }
            if (isSessionAdvance()) {
                questionImageTitleBg.setImageResource(R.drawable.question_record_title_bg_for_advance)
            }
            playSelectionAudio()
            topView = questionImageTitle
        }
        bottomView = selectionRecyclerView
        // The title and list become visible only in onAnimEnd; the text-or-image check matches the
        // branch above.
        transferAnim(true, object : AnimationListener {
            override fun onAnimStart() {

            }

            override fun onAnimEnd() {
                if (question.qBody[0].text.isNotEmpty()) {
                    questionTextTitle.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(questionTextTitle, View.VISIBLE)
                } else {
                    questionImageTitle.visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(questionImageTitle, View.VISIBLE)
                }
                selectionRecyclerView.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(selectionRecyclerView, View.VISIBLE)
            }

        })

    }

    /**
     * Same test as isSessionAdvance: only session type 3 gets the theme.
     */
    override fun needToApplyTheme(): Boolean {
        return session.sessionType == 3
    }

    /**
     * Only session type 1 replaces the root background, and only when qCont3 resolves to a file
     * with a non-empty path.
     */
    private fun changeBackground() {
        when (session.sessionType) {
            1 -> {
                if (!TextUtils.isEmpty(question.qCont3)) {
                    val file = ResourceManager.instance.getFile(question.qCont3)
                    val absoluteFilePath = file?.absolutePath
                    val absolutePath = absoluteFilePath
                    if (!absolutePath.isNullOrEmpty()) {
                        choiceAndAnswerRootView.background = FileUtils2.loadDrawable(context, absoluteFilePath)
                    }
                }
            }
        }
    }

    private fun isSessionAdvance(): Boolean {
        return session.sessionType == 3
    }

    /**
     * The completion and prepared listeners are attached even when the path is empty and nothing
     * new was played; they then go to whatever player getMediaPlayer returns.
     */
    private fun playSelectionAudio() {
        val audio = question.qBody[0].audio
        if (audio.isNotEmpty()) {
            val file = ResourceManager.instance.getFile(audio)
            val absoluteFilePath = file?.absolutePath
            qChoiceVoiceFilePath = absoluteFilePath
            if (!TextUtils.isEmpty(qChoiceVoiceFilePath)) {
                MediaUtil.playMp3(qChoiceVoiceFilePath!!, 0)
            }
            MediaUtil.getMediaPlayer()?.setOnPreparedListener {
                questionImageSpeaker.setImageAssetsFolder("images")
                questionImageSpeaker.setAnimation("lottie_speaker.json")
                questionImageSpeaker.playAnimWithoutSystemScaleValue(questionImageSpeaker)
            }
            MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                LoganUtils.logDebug(TAG, "OnCompletion() called qChoiceVoiceFilePath = [${qChoiceVoiceFilePath}]")
                questionTextSpeaker.cancelAnimation()
                questionImageSpeaker.cancelAnimation()
                val selectionList = question.qSelection
                selectionRecyclerView.post {
                    playSelectionAudioOneByOne(selectionRecyclerView, selectionList)
                }
            }
        }
    }

    /**
     * Polling starts unless both positions are zero: (0, 0) does not start it, while (1, 0) or (0,
     * 2) do.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.logDebug(TAG, "onAdd qP:$qPosition sP:$sPosition delay:$delayTime")
        if (qPosition > 0 || sPosition != 0) {
            startTimer()
        }
    }

    override fun onRemoved() {
        cancelTimer()
    }

    override fun cloudEnterAnimEnd() {

    }

    /**
     * Starts polling once the cloud exit animation finishes.
     */
    override fun cloudExitAnimEnd() {
        startTimer()
    }

    fun cancelTimer() {
        LoganUtils.logDebug(TAG, "cancelTimer() called")
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    /**
     * The task runs at once and then every 30 ms on the Timer's own thread. It hands off through
     * questionHandler so showQuestion does not run on that thread.
     */
    fun startTimer() {
        LoganUtils.logDebug(TAG, "startTimer() called")
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // A null videoListener reads as position 0.
                currentPosition = videoListener?.getCurrentPosition() ?: 0
                if (question.positionTime.isNotEmpty()) {
                    LoganUtils.logDebug(TAG, "choice start timer delay " + question.positionTime + " current : " + currentPosition)
                    // The window is exclusive on both sides. With positionTime "5000", positions
                    // 4901 to 5199 fire and 4900 does not. A non-numeric positionTime makes
                    // parseInt throw inside the timer thread.
                    if (currentPosition > Integer.parseInt(question.positionTime) - 100 && currentPosition < Integer.parseInt(question.positionTime) + 200) {
                        LoganUtils.logDebug(TAG, "will to show question")
                        // This cancel() stops only this TimerTask, so SHOW_QUESTION is sent once
                        // per startTimer call.
                        cancel()
                        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                    }
                } else {
                    // An empty positionTime shows the question on the first tick.
                    LoganUtils.logDebug(TAG, "start timer delay 0")
                    cancel()
                    questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                }
            }
        }, 0, 30)
    }


    /**
     * Dragging stops polling, so the question cannot fire while the position is changing.
     */
    override fun onScrubStart(position: Int) {
        cancelTimer()
    }

    override fun onScrubMove(position: Int) {

    }

    /**
     * Polling restarts, with the miss count reset, only when the scrub ends before postTimeToLong;
     * a release at or past that point leaves the timer cancelled.
     */
    override fun onScrubStop(position: Int) {
        if (position < question.postTimeToLong) {
            cancelTimer()
            selectErrorNumber = 0
            startTimer()
        }
    }

    companion object {
        const val TAG = "QChoiceAndAnswerView"
    }
}
