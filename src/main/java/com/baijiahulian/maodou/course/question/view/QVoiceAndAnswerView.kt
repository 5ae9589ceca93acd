/*
 * Shows a listen-and-answer question over a playing video: it waits for the right moment, plays
 * the prompt audio, records the child's answer, and cuts a clip from that recording. A TimerTask
 * polls the video position through videoListener until the question's positionTime is reached, or
 * a session-record (type 20) path skips the wait, and either way SHOW_QUESTION is posted to
 * questionHandler. showQuestion pauses the video, fills in the title, plays the title audio and
 * then starts recording. Evaluation results feed createWork, which asks MediaUtils.cutAudio to
 * trim mAudioFile into a clip folder. The flags isPreLoading, cloudExitEnd and isShowingQuestion
 * link the cloud animations, activity lifecycle callbacks and showQuestion.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.lib.speech.result.SpeechResult
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.IVideoScurbListener
import com.baijiahulian.maodou.ui.callback.ResultCallback
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.utils.SpeechFrameRangeHelper
import com.baijiahulian.maodou.view.AudioRecorderView
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.q_voiceandanswer_layout.view.*
import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * description: 听语音回答问题
 */
open class QVoiceAndAnswerView : BaseEvaluationQuestionView, IVideoScurbListener {
    /**
     * True from showQuestion until transferAnim closes the question; while it is set,
     * onActivityResume does not restart the video.
     */
    private var isShowingQuestion: Boolean = false
    private var showingMagicStone: Boolean = false
    /**
     * Local path of the title audio, or "" when ResourceManager has no file; the speaker button
     * replays whatever is stored here.
     */
    private var followUpVoiceFilePath: String? = null
    /**
     * Question position from onAdd; 0 means the first question, which is the only one shown
     * without the enter animation while preloading.
     */
    private var qPosition = 0

    override fun getLayoutId(): Int =
        R.layout.q_voiceandanswer_layout
    override fun getType(): Int =
        3

    override fun needTips(): Boolean {
        return false
    }

    /**
     * Every constructor runs initData, initView, initListener in that order, so the record folder
     * exists before the recorder view is bound and the listeners are attached.
     */
    constructor(context: Context) : super(context) {
        initData()
        initView()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initData()
        initView()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initData()
        initView()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initData()
        initView()
        initListener()
    }

    /**
     * Stops recording and polling before the base class releases, so no timer tick posts
     * SHOW_QUESTION for a released question.
     */
    override fun releaseQuestion() {
        cancelRecord()
        timer?.cancel()
        super.releaseQuestion()
    }

    /**
     * needPause starts as true and is never changed in this class, so stopping the activity always
     * pauses the video.
     */
    override fun onActivityStop() {
        super.onActivityStop()
        if (needPause) {
            videoListener?.stopPlay()
        }
    }

    /**
     * The video resumes only after the cloud exit animation has finished and while no question is
     * on screen.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        if (!isShowingQuestion && cloudExitEnd) {
            videoListener?.startPlay()
        }
    }

    /**
     * A later question (qPosition or sPosition above 0) skips preloading, counts the cloud exit as
     * done and starts the wait at once. For the very first question, only recovery mode 1 in a
     * session-record session posts anything here.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        if (qPosition > 0 || sPosition > 0) {
            this@QVoiceAndAnswerView.qPosition = qPosition
            isPreLoading = false
            cloudExitEnd = true
            if (!isFromSessionRecord()) {
                startTimer()
            } else {
                doActionWithRecoveryMode()
            }
        } else if (qListener?.getRecoveryMode() == 1 && isFromSessionRecord()  ) {
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
        }
    }

    /**
     * Stops the video, disables its controller and hides the lock so the child answers without the
     * video running.
     */
    override fun showQuestion() {
        super.showQuestion()
        if(!verifyActivity()) return
        LoganUtils.instance.logDebug("QVoiceAndAnswerView", "showQuestion开始: ")

        showingMagicStone = false
        isShowingQuestion = true
        videoListener?.stopPlay()
        videoListener?.useController(false)
        videoListener?.hideLock()
        changeBackground()
        resetResult()
        //题干
        if (question.qBody[0].text.isNotEmpty()) {
            questionVoiceHasAnswerTitle.text = question.qBody[0].text
        }

        if (session.sessionType == 3) {
            questionVoiceHasAnswerTitle.setBackgroundResource(R.drawable.question_record_title_bg_for_advance)
        } else {
            questionVoiceHasAnswerTitle.setBackgroundResource(R.drawable.question_record_title_bg)
        }

        voiceContent = question.qAnswer[0].text
        val titleAudio = question.qBody[0].audio
        // Title audio plays 600 ms later, and only when the view is not preloading. If the file
        // cannot be resolved, the speaker animation is cancelled, the player is released and
        // recording starts straight away, so the question never waits on missing audio.
        if (!isPreLoading && titleAudio.isNotEmpty()) {
            questionHandler?.postDelayed({
                LoganUtils.instance.logDebug("QVoiceAndAnswerView", "showQuestion postDelayed: ")
                val file = ResourceManager.instance.getFile(titleAudio)
                followUpVoiceFilePath = file?.path ?: ""
                val complete = followUpVoiceFilePath
                if (complete.isNullOrEmpty()) {
                    LoganUtils.instance.logDebug("QVoiceAndAnswerView", "followUp omComplete() but file is null")
                    questionVoiceHasAnswerSpeaker.cancelAnimation()
                    MediaUtil.releasePlayer()
                    startRecord()
                } else {
                    MediaUtil.playMp3(complete, 0)
                    // The listeners are set after playMp3 so they go on the player that call
                    // leaves in MediaUtil.
                    MediaUtil.getMediaPlayer()?.setOnPreparedListener(followUpPreparedListener)
                    MediaUtil.getMediaPlayer()?.setOnCompletionListener(followUpCompleteListener)
                }
            }, 600)
        }
        // qCont3 is a resource key whose file is loaded as a drawable for the root view
        // background.
        val audioUrl = ResourceManager.instance.getFile(question.qCont3)?.absolutePath
        if (!audioUrl.isNullOrEmpty()) {
            LoganUtils.instance.logDebug("QVoiceAndAnswerView", "showQuestion qListener: ${qListener == null}")
            qListener?.setRootViewBg(FileUtils2.loadDrawable(context, audioUrl))
        }
        // The preloaded first question becomes visible at once and clears the flag, so the next
        // SHOW_QUESTION takes the normal path.
        if (isPreLoading && qPosition == 0) {
            LoganUtils.instance.logDebug("QVoiceAndAnswerView", "preLoading")
            questionVoiceHasAnswerCl.visibility = View.VISIBLE
            isPreLoading = false
        } else {
            LoganUtils.instance.logDebug("QVoiceAndAnswerView", "showQuestion: isFirstRead$isFirstRead")
            if (qPosition > 0 && isFirstRead) {
                transferAnim(true, object : AnimationListener {
                    override fun onAnimStart() {

                    }

                    override fun onAnimEnd() {
                        questionVoiceHasAnswerCl.visibility = View.VISIBLE
                    }
                })
            }
        }
    }

    override fun needToApplyTheme(): Boolean {
        return session.sessionType == 3
    }

    /**
     * Applies only in session type 20 with at least one score. It scores against the last
     * PoemScore in temp, appends the result and records it in PoemScoreStore under the question
     * id.
     */
    override fun handleHoleWords(result: SpeechResult, temp: List<PoemScore>) {
        if (session.sessionType == 20 && temp.size > 0) {
            val score = cluHoleWords(result, voiceContent, temp[temp.size - 1])
            poemScoreList.add(score)
            if (getType() != 10 && getType() != 99999) PoemScoreStore.scoreMap.put(question.questionId, score)
        }
    }

    /**
     * With no usable evaluation, the clip runs from 0 to the gap in seconds between this
     * question's post time and the next one's. For example, 65000 and 60000 give 5. With no next
     * question, the gap is the negative of this question's post time divided by 1000.
     */
    override fun evaluatorError() {
        super.evaluatorError()
        val nextQuestion = qListener?.getNextQuestion(question.questionId)
        LoganUtils.instance.logDebug(
                "BaseEvaluationQuestion", "evaluatorError ${((nextQuestion?.postTimeToLong
                ?: 0L) - question.postTimeToLong)
                / 1000}")
        createWork(
                0,
                (((nextQuestion?.postTimeToLong ?: 0L) - question.postTimeToLong)
                        / 1000).toInt()
        )
    }

    /**
     * If the evaluator found words, the clip bounds come from SpeechFrameRangeHelper. Otherwise it
     * uses the same post-time gap as evaluatorError. The clip is requested before the base class
     * handles the result.
     */
    override fun handleEvaluateResult() {
        val evaluator = evaluateResult
        if (evaluator != null && evaluator.wordInfos?.isNotEmpty() == true) {
            val speechBounds = SpeechFrameRangeHelper.getSpeechBounds(evaluator!!)
            LoganUtils.instance.logDebug(
                    "BaseEvaluationQuestion", "Record voice start : ${speechBounds.first}   end : ${speechBounds.second}"
            )
            createWork(speechBounds.first, speechBounds.second)
        } else {
            val nextQuestion = qListener?.getNextQuestion(question.questionId)
            createWork(
                    0,
                    (((nextQuestion?.postTimeToLong ?: 0L) - question.postTimeToLong)
                            / 1000).toInt()
            )
        }
        super.handleEvaluateResult()
    }

    /**
     * Runs only when the recording exists and has a path. The clip is written to
     * <recordFileCacheDir>/clip/<name from FileUtils2.getAudioFileName>. mkdir creates only that
     * last folder. Start is divided by 1000 and passed as a string; for example, start 1200 and
     * end 3700 give "1.2" and a length of 2.5. The gap to the next question is also passed in
     * seconds, and both callbacks are empty.
     */
    fun createWork(start: Int, end: Int) {
        if (mAudioFile != null && mAudioFile?.exists() == true) {
            val audioPath = mAudioFile?.path
            if (!audioPath.isNullOrEmpty()) {
                val clip_file = """${recordFileCacheDir?.path}${File.separator}clip${File.separator}${FileUtils2.getAudioFileName(question)}"""
                val clipPath = File("${recordFileCacheDir?.path}${File.separator}clip")
                if(clipPath.exists().not())
                clipPath.mkdir()
                val nextQuestion = qListener?.getNextQuestion(question.questionId)
                LoganUtils.instance.logDebug(
                        "QVoiceAndAnswerView", "current : ${question.postTimeToLong}  nextQuestion : ${nextQuestion?.postTimeToLong} === $question "
                )
                LoganUtils.instance.logDebug(
                        "QVoiceAndAnswerView", "mAudioFile : ${mAudioFile?.length()}"
                )
                MediaUtils.cutAudio(
                        mAudioFile!!.path,
                        "${start / 1000.0}",
                        (end - start) / 1000.0,
                        (((nextQuestion?.postTimeToLong ?: 0L) - question.postTimeToLong) / 1000.0),
                        clip_file,
                        object : ResultCallback {
                            override fun onFailed() {
                            }

                            override fun onSuccess() {
                            }
                        })
            }
        }
    }

    /**
     * Only session type 1 with a non-empty qCont3 gets the question container background; other
     * types keep the layout's own background.
     */
    private fun changeBackground() {
        if (session.sessionType == 1 && !TextUtils.isEmpty(question.qCont3)) {
            val audioUrl = ResourceManager.instance.getFile(question.qCont3)?.absolutePath
            if (!audioUrl.isNullOrEmpty()) {
                questionVoiceHasAnswerCl.background = FileUtils2.loadDrawable(context, audioUrl)
            }
        }
    }

    /**
     * When opening and no enter animation is needed, onAnimEnd is still called, so callers that
     * make the container visible there behave the same either way.
     */
    override fun transferAnim(isOpen: Boolean, listener: AnimationListener?) {
        if (isOpen && !needToPlayEnterAnim()) {
            listener?.onAnimEnd()
            return
        }
        if (isOpen) {
            AnimationUtils.playEnterAnim(questionVoiceHasAnswerCl, listener)
        } else {
            // Closing clears isShowingQuestion before the exit animation, so a later activity
            // resume can restart the video.
            isShowingQuestion = false
            AnimationUtils.playExitAnim(questionVoiceHasAnswerCl, listener)
        }
    }

    /**
     * In session type 20, SHOW_QUESTION waits for "Y12.mp3" to finish playing, and isPreLoading is
     * cleared first so that showQuestion takes the full path.
     */
    override fun cloudExitAnimEnd() {
        LoganUtils.instance.logDebug("QVoiceAndAnswerView", "cloudExitAnimEnd: ")
        cloudExitEnd = true
        if (session.sessionType == 20) {
            MediaUtil.playMp3("Y12.mp3", 1)
            MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                isPreLoading = false
                questionHandler?.sendEmptyMessage(SHOW_QUESTION)
            }
        }
    }

    /**
     * isPreLoading is set before the wait starts, so the first SHOW_QUESTION after the cloud
     * enters shows the container without playing the title audio.
     */
    override fun cloudEnterAnimEnd() {
        LoganUtils.instance.logDebug("QVoiceAndAnswerView", "cloudEnterAnimEnd: ")
        qListener?.initViewGone(false)
        isPreLoading = true
        if (!isFromSessionRecord()) {
            startTimer()
        } else {
            doActionWithRecoveryMode()
        }
    }

    /**
     * True only when the session exists and its type is 20; the checks in onAdd and the cloud
     * callbacks use it to choose between the video-time wait and recovery mode.
     */
    private fun isFromSessionRecord(): Boolean {
        if (session == null) return false
        return session?.sessionType == 20
    }

    /**
     * Recovery mode 1 posts SHOW_QUESTION twice; every other value, null included, posts it once.
     */
    private fun doActionWithRecoveryMode() {
        when {
            qListener?.getRecoveryMode() == 0 -> questionHandler?.sendEmptyMessage(SHOW_QUESTION)
            qListener?.getRecoveryMode() == 1 -> {
                questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                questionHandler?.sendEmptyMessage(SHOW_QUESTION)
            }
            else -> {
                questionHandler?.sendEmptyMessage(SHOW_QUESTION)
            }
        }
    }

    private fun initData() {
        createRecordFolder()
    }

    private fun initView() {
        bindAudioRecordView(audioRecorderView)
    }

    private fun initListener() {
        // Taps are ignored while the recorder is playing back; otherwise any recording is
        // cancelled and the title audio is replayed with the same listeners as in showQuestion.
        questionVoiceHasAnswerSpeaker.setOnClickListenerWithoutEffect {
            if (audioRecorderView.currStatus == AudioRecorderView.Companion.Status.PLAY_RECORDING) return@setOnClickListenerWithoutEffect
            LoganUtils.instance.logInfo("QVoiceAndAnswerView", "questionVoiceHasAnswerSpeaker click")
            followUpVoiceFilePath?.let {
                audioRecorderView.cancelRecord()
                MediaUtil.playMp3(it, 0)
                MediaUtil.getMediaPlayer()?.setOnPreparedListener(followUpPreparedListener)
                MediaUtil.getMediaPlayer()?.setOnCompletionListener(followUpCompleteListener)
            }
        }
    }

    private var timer: Timer? = null

    /**
     * currentPosition and delayTime are written on the Timer thread, so they are volatile.
     */
    @Volatile
    private var currentPosition: Long = 0L

    @Volatile
    private var delayTime: Long = 0L
    private var needPause = true
    fun cancelTimer() {
        LoganUtils.instance.logDebug("QVoiceAndAnswerView", "cancelTimer() called")
        timer?.cancel()
        timer = null
    }

    /**
     * Replaces timer without cancelling an earlier one; callers such as onScrubStop call
     * cancelTimer first.
     */
    fun startTimer() {
        LoganUtils.instance.logDebug("QVoiceAndAnswerView", "startTimer() called")
        timer = Timer()
        // polls the video position every 30 ms until the question's position time is reached
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                currentPosition = videoListener?.getCurrentPosition() ?: 0
                if (question.positionTime.isNotEmpty()) {
                    delayTime = question.postTimeToLong
                    LoganUtils.instance.logDebug("QVoiceAndAnswerView", "voice start TIMER delay ${question.positionTime}" +
                                "  current : {$currentPosition}")
                    // The window is 100 before to 200 after positionTime, so "5000" fires for
                    // positions 4901 through 5199. A 30 ms poll cannot skip past a window that is
                    // 300 wide.
                    if (currentPosition > question.positionTime.toInt() - 100 && currentPosition < question.positionTime.toInt() + 200) {
                        LoganUtils.instance.logDebug("QVoiceAndAnswerView", "will to show question current : ${videoListener?.getCurrentPosition()}")
                        // TimerTask.cancel stops only this task; the Timer object stays in the
                        // field until cancelTimer.
                        cancel()
                        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                    }
                } else {
                    // With no positionTime, the question is shown on the first tick.
                    LoganUtils.instance.logDebug("QVoiceAndAnswerView", "start timer delay 0")
                    cancel()
                    questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                }
            }
        }, 0, 30)
    }

    override fun onRemoved() {
        cancelTimer()
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        cancelTimer()
    }

    override fun onScrubStart(position: Int) {
        cancelTimer()
    }

    /**
     * Polling restarts only when the scrub ends before the question's post time, and the error
     * count is reset. A scrub past that point leaves the timer cancelled.
     */
    override fun onScrubStop(position: Int) {
        if (position < question.postTimeToLong) {
            cancelTimer()
            selectErrorNumber = 0
            startTimer()
        }
    }

    override fun onScrubMove(position: Int) {
    }

    companion object {
        const val TAG = "QVoiceAndAnswerView"
    }
}
