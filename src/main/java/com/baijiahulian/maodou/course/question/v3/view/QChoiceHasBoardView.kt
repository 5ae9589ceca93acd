/*
 * A choice question shown on a board over a lesson video. A Timer polls the video position until
 * it reaches the rule's timestamp, then sends SHOW_QUESTION to the question handler. showQuestion
 * stops the video, sets the background and lays out a word stem, a picture stem or a bare voice
 * button above a horizontal option list. It then plays the stem audio, followed by the option
 * audio. A tap is compared with the rule's answer: a right answer locks the overlay and plays
 * fireworks and then the magic stone animation, while a wrong one plays an alternating sound and
 * shakes the option. ruleModel, topView/bottomView and timer are shared across the lifecycle
 * callbacks.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.IVideoScurbListener
import com.baijiahulian.maodou.course.question.interfaces.LottiePlayListener
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.ui.adapter.SelectionAdapter2
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.dpToPx
import com.baijiahulian.maodou.utils.getScreenHeight
import com.baijiahulian.maodou.widget.question.stemview.CommonVoiceLottieView
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.q_choice_view_layout.view.*
import java.util.Timer
import java.util.TimerTask
import me.jessyan.autosize.utils.AutoSizeUtils

class QChoiceHasBoardView : BaseQuestionView, IVideoScurbListener {


    /**
     * Set only to ITEM_WORD or ITEM_PICTURE, from optionIsImg, in initViewAndData; initRecycleView
     * uses it to pick the data list and the answer field a tap is checked against.
     */
    private var itemType = 0//1:选项 文字 2:选项 图片 3:选项 卡通 4:选项 礼物
    private lateinit var mSelectionAdapter: SelectionAdapter2
    /**
     * Polling timer; startTimer always replaces it, and cancelTimer cancels it and sets it to
     * null.
     */
    private var timer: Timer? = null
    private var qChoiceVoiceFilePath: String? = null //题干语音文件path

    @Volatile
    private var currentPosition: Long = 0

    /**
     * Set in onActivityPause and cleared by the next onActivityResume, which replays the stem
     * audio once.
     */
    private var isActivityPause = false
    /**
     * True once showQuestion passes the activity check, false again when an exit transition
     * starts; onActivityResume resumes the video only while it is false.
     */
    private var isShowingQuestion = false

    /**
     * Default model so fields such as timeStamp and hasSem can be read before a matching
     * regulation is assigned.
     */
    private var ruleModel = BaseRegulation.RChoiceHasBoard()

    /**
     * Both default to this view and are reassigned by initViewAndData; transferAnim animates them
     * as the top and bottom parts.
     */
    private var topView: View? = this
    private var bottomView: View? = this

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getLayoutId(): Int {
        return R.layout.q_choice_view_layout
    }


    override fun getType(): Int {
        return 101
    }

    override fun needTips(): Boolean {
        return true
    }


    override fun onScrubStart(position: Int) {
    }

    override fun onScrubMove(position: Int) {

    }

    /**
     * Restarts polling only when the user scrubs back before the question time on the first
     * question of the first session; for other positions onAdd already starts the timer.
     */
    override fun onScrubStop(position: Int) {
        if (position < ruleModel.timeStamp && questionPosition == 0 && sessionPosition == 0) {
            startTimer()
        }
    }

    override fun onActivityStop() {
        super.onActivityStop()
        // Only the tips timer stops here; the polling timer keeps running until onActivityDestroy
        // or onRemoved.
        cancelTipsTimer()
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        cancelTimer()
    }


    //获取 规则模型后,解析各自的model
    private fun initRuleModel(regulation: BaseRegulation?) {
        // A null or differently typed regulation asks the handler to skip to the next question and
        // leaves ruleModel as it was.
        if (regulation != null && regulation is BaseRegulation.RChoiceHasBoard) {
            ruleModel = regulation
            LoganUtils.logDebug(TAG, "ruleModel--->$ruleModel")
        } else {
            LoganUtils.logDebug(TAG, "规则解析为空，或者类型不匹配直接返回")
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
        }
    }



    /**
     * On tap, sets hasClicked, stops the running animation and the tips timer, then replays the
     * stem audio from the start.
     */
    private fun setVoiceLottieClickForView(view: CommonVoiceLottieView?) {
        LoganUtils.logDebug(TAG, "题干语音路径 $qChoiceVoiceFilePath")
        view?.setOnClickListenerWithoutEffect {
            hasClicked = true
            view.cancelAnim()
            cancelTipsTimer()
            playLottieAndAudio(view)
        }
    }

    /**
     * Nothing plays when qChoiceVoiceFilePath is null, so the option audio and tips timer also
     * never start. The prepared listener starts the lottie; the completion listener records the
     * first start time only once, releases the player and then moves on to the options.
     */
    private fun playLottieAndAudio(view: CommonVoiceLottieView?) {
        LoganUtils.logDebug(TAG, "playLottieAndAudio called")
        qChoiceVoiceFilePath?.also {
            MediaUtil.playMp3(it, 0)
            MediaUtil.getMediaPlayer()?.setOnPreparedListener {
                view?.startToPlay(null)
            }
            MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                LoganUtils.logDebug(TAG, "OnCompletion() called with qChoiceVoiceFilePath = [$qChoiceVoiceFilePath]")
                if (startQuestionTime == 0L){
                    //首次显示题目
                    startQuestionTime = System.currentTimeMillis()
                }
                MediaUtil.releasePlayer()
                view?.cancelAnim()
                LoganUtils.logDebug(TAG, "播放选项语音")
                // Posted to optionView so the option audio starts on its thread after the messages
                // already queued, reaching the RecyclerView's item views.
                optionView.post {
                    playSelectionAudioOneByOneV3(optionView.getRecyclerView(), ruleModel.selectAudio)
                    startTipsTimer()
                }
            }
        }
    }





    /**
     * A null regulation skips the question. Otherwise one of three layouts is built: word stem,
     * picture stem, or no stem with a standalone voice button. Each sets itemType, wires and plays
     * the stem audio, and records the views for transferAnim.
     */
    private fun initViewAndData(regulation: BaseRegulation?) {

        if (regulation == null) {
            //规则解析为空时直接返回
            LoganUtils.logDebug(TAG, "规则解析为空，直接返回")
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
            return
        } else {
            ruleModel = regulation as BaseRegulation.RChoiceHasBoard
            LoganUtils.logDebug(TAG, "ruleModel--->$ruleModel")
        }
        //暂停视频播放
        LoganUtils.logDebug(TAG, "现在是有题板 需要暂停视频播放")
        videoListener?.stopPlay()


        addBackground()

        if (ruleModel.hasSem) {
            if (ruleModel.qSemIsWord) {
                LoganUtils.logDebug(TAG, "有题干,题干是文字")
                if (ruleModel.optionIsImg) {
                    LoganUtils.logDebug(TAG, "选项是图片")
                    itemType = ITEM_PICTURE
                } else {
                    LoganUtils.logDebug(TAG, "选项是文字")
                    itemType = ITEM_WORD
                }
                choiceWordStemView.visibility = VISIBLE
                choiceWordStemView.setStemTitle(ruleModel.qText)
                // Detaches the option list from the parent top and anchors it 30dp below the word
                // stem.
                val lp = optionView.layoutParams as ConstraintLayout.LayoutParams
                lp.topToTop = ConstraintLayout.LayoutParams.UNSET
                lp.topToBottom = choiceWordStemView.id
                lp.topMargin = AutoSizeUtils.dp2px(context, 30f)

                optionView.layoutParams = lp
                setVoiceLottieClickForView(choiceWordStemView.getVoiceLottieView())//语音点击播放
                playLottieAndAudio(choiceWordStemView.getVoiceLottieView())

                topView = choiceWordStemView
                bottomView = optionView
            } else {
                LoganUtils.logDebug(TAG, "有题干,题干是图片")
                if (ruleModel.optionIsImg) {
                    LoganUtils.logDebug(TAG, "选项是图片")
                    itemType = ITEM_PICTURE
                } else {
                    LoganUtils.logDebug(TAG, "选项是文字")
                    itemType = ITEM_WORD
                }
                choicePictureStemView.visibility = VISIBLE
                if (!TextUtils.isEmpty(ruleModel.qImage)) {
                    val qFile = ResourceManager.getFile(ruleModel.qImage)
                    LoganUtils.logDebug(TAG, "题干图片路径:" + qFile?.absoluteFile)
                    if (qFile != null) {
                        val bitmap = BitmapFactory.decodeFile(qFile.absolutePath)
                        choicePictureStemView.setPictureBitmap(bitmap)
                    }
                } else {
                    LoganUtils.logDebug(TAG, "题干图片路径为空！")
                }
                // Same re-anchoring as the word-stem case, here below the picture stem.
                val lp = optionView.layoutParams as ConstraintLayout.LayoutParams
                lp.topToTop = ConstraintLayout.LayoutParams.UNSET
                lp.topToBottom = choicePictureStemView.id
                lp.topMargin = AutoSizeUtils.dp2px(context, 30f)
                optionView.layoutParams = lp


                setVoiceLottieClickForView(choicePictureStemView.getVoiceLottieView())
                playLottieAndAudio(choicePictureStemView.getVoiceLottieView())

                topView = choicePictureStemView
                bottomView = optionView
            }
        } else {
            LoganUtils.logDebug(TAG, "现在是没有题干")
            val lp = optionView.layoutParams as ConstraintLayout.LayoutParams
            // Centres the options vertically. For example, screen height 1080 with dpToPx(170f) =
            // 340 gives a top margin of (1080 − 340) / 2 = 370.
            lp.topMargin = (getScreenHeight() - dpToPx(170f)) / 2
            optionView.layoutParams = lp

            if (ruleModel.optionIsImg) {
                LoganUtils.logDebug(TAG, "没有题干,选项是图片")
                itemType = ITEM_PICTURE
            } else {
                LoganUtils.logDebug(TAG, "没有题干,选项是文字")
                itemType = ITEM_WORD
            }
            commonVoiceLottieView.visibility = VISIBLE
            commonVoiceLottieView.selectStyle(true)
            setVoiceLottieClickForView(commonVoiceLottieView)
            playLottieAndAudio(commonVoiceLottieView)

            // In this layout the voice button is treated as the bottom view and the option list as
            // the top view.
            bottomView = commonVoiceLottieView
            topView = optionView
        }
        initRecycleView(itemType)
    }

    /**
     * Builds the adapter and a horizontal layout manager, adds item decorations depending on the
     * option count, loads the option data and installs the click handler that judges answers.
     */
    private fun initRecycleView(selectionType: Int) {
        mSelectionAdapter = SelectionAdapter2()
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        optionView.setLayoutAndAdapter(layoutManager, mSelectionAdapter)

        val datas: List<String> = if (selectionType == ITEM_WORD) {
            ruleModel.selectText
        } else {
            ruleModel.selectImage
        }

        if (datas.isNotEmpty()) {
            if (datas.size < 3) {
                itemTwo?.run {
                    itemOne?.run {
                        optionView.addDecoration(this)
                    }
                    optionView.addDecoration(this)
                    optionView.removeDecoration(this)
                }
            } else {
                itemOne?.run {
                    itemTwo?.run {
                        optionView.addDecoration(this)
                    }
                    optionView.addDecoration(this)
                    optionView.removeDecoration(this)
                }
            }
        }


        // Uses the same optionIsImg flag that chose itemType, so the data and the click check
        // agree.
        if (ruleModel.optionIsImg) {
            mSelectionAdapter.setData(ruleModel.selectImage, ITEM_PICTURE)
        } else {
            mSelectionAdapter.setData(ruleModel.selectText, ITEM_WORD)
        }

        mSelectionAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                // Stops audio, polling and tips before judging, so no timer or sound overlaps the
                // feedback.
                MediaUtil.releasePlayer()
                cancelTimer()
                cancelTipsTimer()
                // Correct when the item is a String and either the answer field is empty, which
                // accepts any option, or it equals that field. For example, answer "cat": tapping
                // "cat" is true and "dog" is false.
                val result = if (selectionType == ITEM_WORD) {
                    (any is String && (TextUtils.isEmpty(ruleModel.answer)
                            || !TextUtils.isEmpty(ruleModel.answer) && any == ruleModel.answer))
                } else any is String && (TextUtils.isEmpty(ruleModel.answerImg)
                        || !TextUtils.isEmpty(ruleModel.answerImg) && any == ruleModel.answerImg)
                choicePictureStemView.playVoiceAnimation()
                choiceWordStemView.getVoiceLottieView()?.cancelAnim()
                if (result) {
                    // The visible, clickable overlay stops further taps once the answer is right.
                    findViewById<View>(R.id.overLayView).visibility = VISIBLE
                    findViewById<View>(R.id.overLayView).isClickable = true
                    LoganUtils.logDebug(TAG, "回答正确 selectErrorNumber :$selectErrorNumber")
                    val optionSelectionBg = clickedView.findViewById<ImageView>(R.id.optionSelectionBg)
                    optionSelectionBg.isSelected = true
                    clickedView.findViewById<ImageView>(R.id.optionSelectionBg).visibility = VISIBLE
                    clickedView.findViewById<ImageView>(R.id.optionBottomBg).visibility = GONE
                    fireWorkPlay(clickedView)
                } else {
                    LoganUtils.logDebug(TAG, "回答错误 selectErrorNumber :$selectErrorNumber")
                    selectErrorNumber++
                    if (selectErrorNumber % 2 == 0) {
                        MediaUtil.playMp3("Y02_2.mp3", 1)
                    } else {
                        MediaUtil.playMp3("Y02_1.mp3", 1)
                    }
                    // The tips timer restarts after a wrong answer, because it was cancelled
                    // before judging.
                    startTipsTimer()
                    AnimationUtils.shake(clickedView, 10f, 50)
                }
            }
        })
    }




    /**
     * Passes the tapped option's on-screen rect so the success lottie plays over it. When the
     * lottie ends, it waits 100ms and shows the magic stone with the error count and elapsed whole
     * seconds; for example, 12500ms gives 12 because of integer division.
     */
    private fun fireWorkPlay(view: View) {
        LoganUtils.logDebug(TAG, "fireWorkPlay")
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        qListener?.selectRightPlayLottie(rect, object : LottiePlayListener {
            override fun onAnimationEnd() {
                questionHandler?.postDelayed({
                    qListener?.showMagicStoneLottie(selectErrorNumber,
                                                    "",
                                                    "",
                                                    "",
                                                    0,
                                                    (endQuestionTime - startQuestionTime) / 1000)
                }, 100)
            }
        })


    }



    /**
     * An empty boardImage uses the bundled drawable. Otherwise the image is loaded from the
     * resource file, and if that file cannot be resolved the background is left unchanged.
     */
    private fun addBackground() {
        LoganUtils.logDebug(TAG, "addBackground called")
        if (TextUtils.isEmpty(ruleModel.boardImage)) {
            LoganUtils.logDebug(TAG, "ruleModel.boardImage为空")
            qListener?.run {
                setRootViewBg(resources.getDrawable(R.drawable.q_choice_has_board_bj, null))
            }
            return
        }

        //拿到path
        var path: String? = null
        val file = ResourceManager.getFile(ruleModel.boardImage)
        if (file != null) {
            path = file.absolutePath
        }
        if (path != null && path.isNotEmpty()) {
            qListener?.setRootViewBg(FileUtils2.loadDrawable(context, path))
        }
    }


    override fun onActivityPause() {
        super.onActivityPause()
        LoganUtils.logDebug(TAG, "onActivityPause")
        isActivityPause = true
    }


    /**
     * Replays the stem audio for whichever layout the rule selects, and resumes the video only if
     * it had started and the question is not on screen yet.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        if (isActivityPause) {
            isActivityPause = false
            if (ruleModel.hasSem) {
                if (ruleModel.qSemIsWord) {
                    playLottieAndAudio(choiceWordStemView.getVoiceLottieView())
                } else {
                    playLottieAndAudio(choicePictureStemView.getVoiceLottieView())
                }
            } else {
                playLottieAndAudio(commonVoiceLottieView)
            }
        }
        if (videoListener?.hasStartPlayed() == true && !isShowingQuestion) {
            LoganUtils.logDebug(TAG, "还没显示题目")
            //继续开始播放
            videoListener?.startPlay()
        }


    }


    /**
     * Session type 1 always plays the enter animation; other types use the base class rule.
     */
    override fun needToPlayEnterAnim(): Boolean {
        if (sessionV3.sessionType == 1) {
            return true
        }
        return super.needToPlayEnterAnim()
    }

    /**
     * Exit clears isShowingQuestion. An enter with no animation needed completes the listener at
     * once. Type 1 fades and the others slide. The listener goes only to the top view's animation,
     * so completion follows that view. A slide-out moves this whole view.
     */
    override fun transferAnim(enter: Boolean, listener: AnimationListener?) {
        LoganUtils.logDebug(TAG, "transferAnim enter:$enter ")
        if (!enter) {
            isShowingQuestion = false
        }
        if (enter && !needToPlayEnterAnim()) {
            listener?.onAnimEnd()
            return
        }

        if (sessionV3.sessionType == 1) {
            if (enter) {
                // 淡入
                topView?.run {
                    AnimationUtils.fadeInTop(this, listener)
                }
                bottomView?.run {
                    AnimationUtils.fadeInBottom(this)
                }

            } else {
                // 淡出
                topView?.run {
                    AnimationUtils.fadeOutTop(this, listener)
                }
                bottomView?.run {
                    AnimationUtils.fadeOutBottom(this)
                }
            }
        } else {
            if (enter) {
                topView?.run {
                    AnimationUtils.slideInTop(this, listener)
                }
                bottomView?.run {
                    AnimationUtils.slideInBottom(this)
                }

            } else {
                AnimationUtils.slideOut(this, listener)
            }
        }


    }

    /**
     * Resets the error count and stops polling before the base class releases the rest.
     */
    override fun releaseQuestion() {
        LoganUtils.logDebug(TAG, "releaseQuestion")
        selectErrorNumber = 0
        cancelTimer()
        super.releaseQuestion()
    }


    /**
     * 开始显示题目
     */
    override fun showQuestion() {
        super.showQuestion()
        LoganUtils.logDebug(TAG, "showQuestion")
        // Hides the magic stone area left from a previous answer.
        findViewById<ConstraintLayout>(R.id.magicRootViewQues).visibility = GONE
        //页面可见检查
        if (!verifyActivity()) {
            return
        }
        isShowingQuestion = true

        // Drops pending handler messages and callbacks, including any SHOW_QUESTION still queued
        // by the timer.
        questionHandler?.removeCallbacksAndMessages(null)
        videoListener?.useController(false)
        videoListener?.hideLock()

        // Must run before initViewAndData, because the playLottieAndAudio calls there read
        // qChoiceVoiceFilePath.
        playSemAudio()

        initViewAndData(regulation)
    }

    /**
     * Theme is applied only for session type 3.
     */
    override fun needToApplyTheme(): Boolean {
        return sessionV3.sessionType == 3
    }


    /**
     * An empty qAudio leaves the previous path in place; an unresolved file sets it to null.
     */
    private fun playSemAudio() {
        val uri = ruleModel.qAudio
        LoganUtils.logDebug(TAG, "playSemAudio : $uri")
        if (uri.isNotEmpty()) {
            qChoiceVoiceFilePath = ResourceManager.getFile(uri)?.path
        }
    }


    /**
     * Parses the rule, then starts polling at once except for the first question of the first
     * session, which waits for cloudExitAnimEnd or a scrub stop.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delay: Long) {
        super.onAdd(qPosition, sPosition, delay)
        LoganUtils.logDebug(TAG, "onAdd qP:$qPosition sP:$sPosition delay:$delay")

        initRuleModel(regulation)

        if (qPosition != 0 || sPosition > 0) {
            startTimer()
        }
    }

    override fun onRemoved() {
        cancelTimer()
    }

    override fun cloudEnterAnimEnd() {

    }

    override fun cloudExitAnimEnd() {
        startTimer()
    }

    private fun cancelTimer() {
        LoganUtils.logDebug(TAG, "cancelTimer() called")
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Replaces any running timer and checks every 30ms from the start. With timeStamp 5000, the
     * question is shown once the position is between 4900 and 5200 exclusive; a zero timeStamp
     * shows it on the first tick. cancel() stops only this task, so the timer field stays set
     * until cancelTimer. The message goes through the handler, so showQuestion does not run on the
     * timer thread.
     */
    private fun startTimer() {
        LoganUtils.logDebug(TAG, "startTimer() called")
        cancelTimer()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                currentPosition = videoListener?.getCurrentPosition() ?: 0
                if (ruleModel.timeStamp != 0L) {
                    LoganUtils.logDebug(TAG, "choice start timer delay " + ruleModel.timeStamp + " current : " + currentPosition)
                    if (currentPosition > ruleModel.timeStamp.toInt() - 100 && currentPosition < ruleModel.timeStamp.toInt() + 200) {
                        LoganUtils.logDebug(TAG, "will to show question")
                        cancel()
                        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                    }
                } else {
                    LoganUtils.logDebug(TAG, "start timer delay 0")
                    cancel()
                    questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                }
            }
        }, 0, 30)
    }

    /**
     * ITEM_WORD and ITEM_PICTURE are the values itemType takes and SelectionAdapter2.setData
     * receives.
     */
    companion object {
        const val ITEM_WORD = 1
        const val ITEM_PICTURE = 2
        const val ITEM_CARTOONS = 3
        const val ITEM_GIFT = 4
        const val TAG = "QChoiceHasBoardView"
    }
}
