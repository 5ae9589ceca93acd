/*
 * Runs a read-the-poem question over a main video. A 30 ms poll of the video position fires each
 * stage as the position enters the rule's time windows: show the question, step subtitle
 * highlights from the parsed lyric items, then start recording, speech evaluation and a 100 ms
 * countdown ring. Evaluation callbacks can arrive in either order and are joined by a flag. A
 * first wrong read restarts the segment; otherwise the result is checked, the recording is cropped
 * and delayed into a clip, and a mixing bundle goes out with the skip-to-next message. Pause
 * cancels all three Timers and resume restarts polling.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.lib.speech.result.SpeechResult
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.QuestionRegulationManager
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.IVideoReadPoemListener
import com.baijiahulian.maodou.course.question.interfaces.IVideoScurbListener
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.camera.utils.AudioMixer
import com.baijiahulian.maodou.camera.viewmodel.CameraAction
import com.baijiahulian.maodou.data.vo.VoiceResult
import com.baijiahulian.maodou.learntools.question.LrcModel
import com.baijiahulian.maodou.ui.callback.ResultCallback
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import com.baijiahulian.maodou.ui.widgets.FontTypefaces
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.utils.SpeechFrameRangeHelper
import com.baijiahulian.maodou.utils.TextHelper
import com.baijiahulian.maodou.widget.ArcProgress
import com.baijiahulian.maodou.widget.PoemReadView
import com.valdenix.maodou.poetry.R
import com.google.gson.Gson
import java.io.File
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 视频读诗问题组件
 */
class QVideoReadPoemView : QBaseEvaluateQuestionView, IVideoScurbListener {

    /**
     * Written on the questionHandler thread by the 30 ms poll and read by seekMainVideoToStopTime;
     * holds the main video position in milliseconds.
     */
    @Volatile
    internal var currentPosition: Long = 0//当前时间

    /**
     * Index of the next lyric item to highlight, advanced inside the read timer's synchronized
     * block.
     */
    @Volatile
    private var currentIndex: Int = 0

    /**
     * Replaced by the rule from initRuleModel; until then the default instance keeps every
     * timestamp check reading a non-null model.
     */
    private var ruleModel: BaseRegulation.RVideoReadPoem = BaseRegulation.RVideoReadPoem()//规则
    /**
     * Filled from the rule's JSON file by parseLrc; if the file is missing it stays empty, and
     * startReadTimer then returns without starting.
     */
    private var lrcModel = LrcModel()//字幕文件
    var videoReadListener: IVideoReadPoemListener? = null

    /**
     * Set while the activity is in the background, so showRepeatLottie and goToResult return early
     * instead of moving the flow on.
     */
    private var isPause: Boolean = false//是否处于后台
    /**
     * Guards startRecord: the poll can hit the start window several times (a 200 ms window at 30
     * ms steps), but recording and evaluation start once.
     */
    private var isStartRecord: Boolean = false//是否开始录像

    /**
     * Cleared by reSetStateVar; no other read or write of it appears here.
     */
    @Volatile
    private var isReady: Boolean = false
    /**
     * Guards startReadPoem the same way isStartRecord guards startRecord, so the appear animation
     * and countdown start once per attempt.
     */
    private var isShowAnswer: Boolean = false
    /**
     * Guards startReadTimer against repeated hits of the subtitle start window; reSetStateVar
     * clears it for a new attempt.
     */
    private var isStartReadTimer: Boolean = false

    private var countHandler: CountDownHandler? = null

    /**
     * Milliseconds elapsed since the read timer started, grown by 20 each tick and compared with
     * each lyric item's start.
     */
    @Volatile
    private var totalTime: Int = 0//滚屏的时间

    /**
     * Drives the countdown ring by decrementing questionDuration every 100 ms.
     */
    private var countDownTimer: Timer? = null// 倒计时
    /**
     * Polls the main video position every 30 ms to trigger the question's stages.
     */
    private var questionTimer: Timer? = null
    /**
     * Steps the subtitle highlight forward every 20 ms.
     */
    private var readTimer: Timer? = null
    /**
     * Remaining countdown in 100 ms ticks; for example a 15.9 s segment gives 15 * 10 = 150 ticks,
     * because the seconds are truncated before scaling.
     */
    private var questionDuration = 0

    // 是否已经回调 onEndOfSpeech
    private var hasCalledEvaluatorEndSpeech: Boolean = false

    /**
     * Cleared on pause together with stopping the evaluator.
     */
    private val evaluating = AtomicBoolean(false)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    companion object {
        const val TAG = "QVideoReadPoemView"

        // Calls time with msg.what, then sends itself what minus one after delay; starting from 3
        // it calls time(3), time(2), time(1) and time(0), and drops the message that carries -1.
        // The weak reference lets the view be collected while messages are still queued.
        class CountDownHandler constructor(private val weakReference: WeakReference<QVideoReadPoemView>?, private var delay: Long) : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                weakReference?.get()?.let {
                    var time = msg.what
                    if (time < 0) {
                        return
                    }
                    it.time(time)
                    val message = Message.obtain()
                    message.what = --time
                    sendMessageDelayed(message, delay)
                }
            }
        }
    }

    /**
     * Gives each question a fresh, empty record file. An existing file is deleted first, so a zero
     * length later means nothing was recorded for this attempt.
     */
    private fun initRecordFile() {
        LoganUtils.logDebug(TAG, "initRecordFile")
        this.recordFile = File(FileUtils2.getRecordDir(), FileUtils2.getAudioFileName(questionV3))
        val mAudioFile = recordFile
        val parentFile = mAudioFile?.parentFile
        if (parentFile != null && !parentFile.exists()) {
            val mAudioFile = recordFile
            val parentFile = mAudioFile?.parentFile
            parentFile?.mkdirs()
        }
        if (recordFile?.exists() == true) {
            recordFile?.delete()
        }
        recordFile?.createNewFile()
        LoganUtils.logDebug(TAG, "recordFile path :" + recordFile?.absolutePath)
    }

    /**
     * Returns the ring and animations to their hidden start state and redraws the poem with no
     * marked characters. showQuestion, showRepeatLottie and onActivityResume each call it before a
     * new attempt.
     */
    private fun initView() {
        findViewById<LottieAnimationView>(R.id.ribbonLottie).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.readLottie).visibility = View.GONE
        findViewById<ArcProgress>(R.id.arcProgress).progress = 0
        findViewById<ArcProgress>(R.id.arcProgress).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.subTitleRoot).visibility = View.VISIBLE
        findViewById<PoemReadView>(R.id.scrollTv).setSingleWordMode()
        findViewById<PoemReadView>(R.id.scrollTv).setMarkWordColor(R.color.color_FA750B)
        findViewById<PoemReadView>(R.id.scrollTv).markWords(listOf())
        findViewById<PoemReadView>(R.id.scrollTv).showContent(ruleModel.text)
    }


    override fun getLayoutId(): Int =
        R.layout.q_video_read_poem_view

    override fun getType(): Int {
        // Matches the type id that doNext filters on when it looks for the session's read-poem
        // questions.
        return 114
    }

    override fun needAutoEvaluate(): Boolean {
        return true
    }

    override fun needChangeMagicStoneLottie(): Boolean {
        return true
    }

    override fun needRestoreVoice(): Boolean {
        return false
    }

    override fun needTips(): Boolean {
        return false
    }

    override fun onScrubMove(time: Int) {

    }

    override fun onScrubStart(time: Int) {

    }

    override fun onScrubStop(time: Int) {

    }

    /**
     * 将主视频的时间调整到结束的规则时间
     */
    private fun seekMainVideoToStopTime() {
        LoganUtils.logDebug(TAG, "seekMainVideoToStopTime called")
        if (currentPosition < ruleModel.stopTimeStamp - 500) {
            LoganUtils.logDebug(TAG, "当前时间距离结束还有距离，主视频移动到结束时间")
            videoReadListener?.seekMainVideoTime(ruleModel.stopTimeStamp)
        } else {
            LoganUtils.logDebug(TAG, "主视频不移动到结束时间")
        }
    }

    /**
     * The rule is loaded before initRecordFile and parseLrc because both read it. The first
     * question (both positions zero) does not start polling here; cloudExitAnimEnd starts it
     * instead.
     */
    override fun onAdd(questionPosition: Int, realQuestionPosition: Int, delayTime: Long) {
        super.onAdd(questionPosition, realQuestionPosition, delayTime)
        LoganUtils.logDebug(TAG, "onAdd $questionPosition")
        findViewById<ConstraintLayout>(R.id.subTitleRoot).visibility = View.GONE
        initRuleModel(regulation)
        findViewById<PoemReadView>(R.id.scrollTv).setPreviousVisible(false)
        findViewById<PoemReadView>(R.id.scrollTv).setTypefaceAndSize(FontTypefaces.getZhengYuanTypeface(), 23f)
        initRecordFile()
        parseLrc()
        if (questionPosition > 0 || realQuestionPosition != 0) {//第0题不走这里
            startQuestionTimer()
        }
    }

    /**
     * 解析 lrc 文件
     */
    private fun parseLrc() {
        LoganUtils.logDebug(TAG, "解析字幕文件 parseLrc --->" + ruleModel.jsonPath)
        val file = ResourceManager.getFile(ruleModel.jsonPath)
        if (file != null) {
            val content = FileUtils2.readTextFile(file.absolutePath)
            lrcModel = Gson().fromJson(content, LrcModel::class.java)
            LoganUtils.logDebug(TAG, "lrc : $lrcModel")
        } else {
            LoganUtils.logDebug(TAG, "字幕文件不存在")
        }
    }

    override fun cloudExitAnimEnd() {
        super.cloudExitAnimEnd()
        // This is where polling starts for the first question; startQuestionTimer cancels any
        // earlier timer, so calling it again leaves one running poll.
        startQuestionTimer()
    }

    /**
     * 初始化规则
     */
    private fun initRuleModel(regulation: BaseRegulation?) {
        // totalDuration is the segment length in seconds: for start 10000 and stop 25500 it is
        // 15.5, and questionDuration becomes 15 * 10 = 150. A missing or mismatched rule skips
        // straight to the next question.
        if (regulation != null && regulation is BaseRegulation.RVideoReadPoem) {
            ruleModel = regulation
            //计算总时间
            ruleModel.totalDuration = (ruleModel.stopTimeStamp - ruleModel.startTimeStamp) / 1000.0
            LoganUtils.logDebug(TAG, "ruleModel--->$ruleModel")
            questionDuration = ruleModel.totalDuration.toInt() * 10
            return
        }
        LoganUtils.logDebug(TAG, "规则解析为空，或者类型不匹配直接返回")
        questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
    }

    /**
     * 释放题目所有的资源，页面销毁的时候也会调用
     */
    override fun releaseQuestion() {
        super.releaseQuestion()
        cancelQuestionTimer()
        cancelReadTimer()
        cancelCountDownTimer()
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        releaseQuestion()
    }


    /**
     * 显示题目
     */
    override fun showQuestion() {
        super.showQuestion()
        LoganUtils.logDebug(TAG, "showQuestion")
        //状态变量重置
        reSetStateVar()
        //初始化视图
        initView()
    }


    /**
     * 重置状态变量
     */
    private fun reSetStateVar() {
        // hasAllReady is set back to 0 here, and goToResult raises it to 2 before checkResult.
        // questionDuration is recomputed because the countdown consumed it.
        LoganUtils.logDebug(TAG, "reSetStateVar")
        totalTime = 0
        isStartRecord = false
        isReady = false
        isShowAnswer = false
        isStartReadTimer = false
        hasAllReady.set(0)
        questionDuration = ruleModel.totalDuration.toInt() * 10
    }


    /**
     * 动画过度 - 字幕条动画
     */
    override fun transferAnim(isEntry: Boolean, transferAnimListener: AnimationListener?) {
        // On entry the subtitle bar is animated and the listener is called by that animation; on
        // exit no animation runs and the listener is ended at once.
        if (isEntry) {
            AnimationUtils.animateWithInterpolator(
                findViewById<ConstraintLayout>(R.id.subTitleRoot),
                AccelerateDecelerateInterpolator(),
                transferAnimListener
            )
        } else {
            transferAnimListener?.onAnimEnd()
        }
    }

    /**
     * 1. 开始录像
     */
    internal fun startRecord() {
        LoganUtils.logDebug(TAG, "startRecord $isStartRecord")
        if (isStartRecord) {
            return
        }
        isStartRecord = true
        LoganUtils.logDebug(TAG, "startRecord 开始评测")

        //开启录像
        if (Build.VERSION.SDK_INT >= 26) {
            videoReadListener?.startRecordVideo(questionV3)
        }

        val start = 0L
        val end = (questionDuration * 100 + start) / 1000.0
        startToEvaluate(ruleModel.text, end)
    }


    /**
     * 评测 - 返回之后的逻辑
     */
    override fun onEndOfSpeech() {
        LoganUtils.logDebug(TAG, "onEndOfSpeech")
        LoganUtils.logDebug(
            TAG,
            "recordFile " + recordFile?.exists() + " length " + recordFile?.length() + " score :" + score + " isFirstRead:" + isFirstRead
        )

        //如果无法录音文件不存在，或者评测文件为空，判错
        hasCalledEvaluatorEndSpeech = true
        if (recordFile?.exists() == false || (recordFile?.length() ?: 0L) == 0L) {
            LoganUtils.logDebug(TAG, "record file is wrong : $score")
            score = 1
            isPlaySelf = false
            isEvaluateSuccess = true
            if (score == 1) {
                showRepeatLottie()
            } else {
                goToResult()
            }
            return;
        }

        if (evaluateResult == null) {// 结果返回了，但是真正的评测结果没有返回
            LoganUtils.logDebug(TAG, "评测结果还没有返回")
        } else {
            LoganUtils.logDebug(TAG, "评测结果已经返回")
            //如果是判错结果回放 || 正确
            if (score == 1 && isFirstRead) {
                isFirstRead = false
                showRepeatLottie()
            } else {
                goToResult()
            }
        }
    }

    /**
     * Acts only after onEndOfSpeech has run; if the result arrives first, onEndOfSpeech handles it
     * instead. evaluateResult is cleared afterwards.
     */
    override fun evaluatorSuccess(voiceResult: VoiceResult) {
        super.evaluatorSuccess(voiceResult)
        LoganUtils.logDebug(TAG, "evaluatorSuccess voiceResult:$voiceResult")
        if (hasCalledEvaluatorEndSpeech) {
            if (score == 1 && isFirstRead) {//如果判错
                isFirstRead = false
                showRepeatLottie()
            } else {
                goToResult()
            }
            evaluateResult = null
        }
    }

    /**
     * Asks the listener to replay from errorUrl at skipTimeStamp, then resets the view and guards
     * so the poll can start the stages again. In the background it returns without doing anything.
     */
    private fun showRepeatLottie() {
        LoganUtils.logDebug(TAG, "showRepeatLottie")
        if (isPause) {
            LoganUtils.logDebug(TAG, "目前处于后台")
            return
        }

        videoReadListener?.reStartQuestion(ruleModel.errorUrl, ruleModel.skipTimeStamp, true)
        initView()
        reSetStateVar()
    }

    /**
     * Moves the main video past the segment, marks the question ready with hasAllReady set to 2,
     * and lets checkResult in the base class take over. In the background it returns without doing
     * anything.
     */
    private fun goToResult() {
        LoganUtils.logDebug(TAG, "goToResult")
        if (isPause) {
            LoganUtils.logDebug(TAG, "目前处于后台")
            return
        }
        seekMainVideoToStopTime()
        hasAllReady.set(2)
        checkResult()
    }

    override fun onRemoved() {
        super.onRemoved()
        LoganUtils.logDebug(TAG, "onRemoved")
    }

    /**
     * Maps selectErrorNumber to a report grade of 0 → 3, 1 → 2, anything else → 1, reports the
     * attempt and continues with doNext. The work is posted, so it runs after the createWork call
     * that handleEvaluateResult makes just before, and cutStart is already set for the bundle.
     */
    private fun playRibbon(evaScore: Int) {
        LoganUtils.logDebug(TAG, "playRibbon called")
        post {
            val selectErrorNumber = selectErrorNumber
            val result = when (selectErrorNumber) {
                0 -> 3
                1 -> 2
                else -> 1
            }
            LoganUtils.logDebug(TAG, "questionReport qListener:$qListener")
            qListener?.questionReport(
                sessionV3.sessionId,
                AuthManager.instance.uid,
                questionV3.questionId,
                questionV3.qTypeId,
                result,
                evaScore.toString(),
                recordFile?.absolutePath ?: "",
                requestId,
                score,
                (endQuestionTime - startQuestionTime) / 1000
            )
            if (score == 3) {
                LoganUtils.logDebug(TAG, "星星为3,分数在70以上,播放礼花")
                doNext()
            } else {
                LoganUtils.logDebug(TAG, "星星小于3,分数在70以下,不播放礼花")
                doNext()
            }
        }

    }

    /**
     * Finds the first and last read-poem questions (type 114) in session order to flag this one
     * for the mixer. Indexing questionV3List[0] requires the session to hold at least one such
     * question. The bundle rides on the SKIP_TO_NEXT message.
     */
    internal fun doNext() {
        val message = Message.obtain()
        message.what = SKIP_TO_NEXT
        val audioPath =
            recordFileCacheDir?.path + File.separator + "clip" + File.separator + FileUtils2.getAudioFileName(
                questionV3
            )
        //找出所有读诗题，判断当前题是否为第一题/最后一题
        var questionV3List = mutableListOf<Question>()
        var isFirst = false
        var isLast = false

        sessionV3.questionList.forEach {
            if (it.qTypeId == 114) {
                questionV3List.add(it)
            }
        }
        isFirst = ruleModel.questionId == questionV3List[0].questionId
        isLast = ruleModel.questionId == questionV3List[questionV3List.size - 1].questionId

        LoganUtils.logDebug(TAG, "isFirst : ${isFirst}  isLast : ${isLast}")
        val bundle = createMixBundle(
            FileUtils2.getOriginalVideoPath(questionV3), sessionV3.sessionBody.sessionMvUrl,
            audioPath, isFirst, isLast
        )
        message.obj = bundle
        questionHandler?.sendMessage(message)
    }

    /**
     * cutStart was stored by the last createWork call, so crop_start_time reports the same crop
     * offset in seconds, for example 1200 → 1.2. delay_time is productTimeStamp in seconds.
     */
    private fun createMixBundle(
        videoPath: String,
        sessionVideoPath: String,
        questionPath: String,
        isFirst: Boolean, isLast: Boolean
    ): Bundle {
        val data = Bundle()
        data.putString("task", "read_poem_item")
        data.putString("video_path", sessionVideoPath)
        data.putString("video_path_item", videoPath)
        data.putString("audio_path", questionPath)
        data.putInt("type", 2)
        data.putString("course_id", CourseInfoManager.instance.courseId.toString())
        data.putBoolean("is_first", isFirst)
        data.putBoolean("is_last", isLast)
        data.putInt("question_id", ruleModel.questionId)
        data.putInt("question_type", ruleModel.qTypeId)
        data.putInt("opus_id", sessionV3.opusId)
        data.putDouble("delay_time", ruleModel.productTimeStamp / 1000.0)
        data.putDouble("crop_start_time", cutStart / 1000.0)
        data.putLong("record_end_time", ruleModel.stopTimeStamp)
        return data
    }


    /**
     * With word timings, the recording is cropped to the speech bounds from SpeechFrameRangeHelper
     * and reported with the overall score. Without them, it is cropped from 0 to the gap until the
     * next question and reported with score 0, except on a first read. The camera preview is
     * restarted.
     */
    override fun handleEvaluateResult(needShowEndEffectAnim: Boolean) {
        LoganUtils.logDebug(
            TAG,
            "handleEvaluateResult needShowEndEffectAnim:" + needShowEndEffectAnim + " evaluateResult:" + evaluateResult + "  isFirstRead" + isFirstRead
        )
        val result = evaluateResult
        val nextQuestion = qListener?.getNextQuestionV3(ruleModel.questionId)
        if (result != null && result.wordInfos?.isNotEmpty() == true) {
            val bounds = SpeechFrameRangeHelper.getSpeechBounds(result)
            LoganUtils.logDebug(TAG, "Record voice start : " + bounds.first.toInt() + "   end : " + bounds.second.toInt())

            // The next question's timestamp sets how much tail createWork keeps after the speech;
            // with no next question 0 is passed.
            if (nextQuestion != null) {
                createWork(
                    bounds.first.toInt(),
                    bounds.second.toInt(),
                    QuestionRegulationManager.parseQuestionTimeStamp(nextQuestion)
                )
            } else {
                createWork(bounds.first.toInt(), bounds.second.toInt(), 0)
            }
            playRibbon(result.overall)
        } else {
            LoganUtils.logDebug(TAG, "结果为null，nextQuestion : $nextQuestion")
            if (nextQuestion != null) {
                val nextQuestionPostionTimeStamp =
                    QuestionRegulationManager.parseQuestionTimeStamp(nextQuestion)
                createWork(
                    0,
                    ((nextQuestionPostionTimeStamp - ruleModel.productTimeStamp) / 1000).toInt(),
                    nextQuestionPostionTimeStamp
                )
            } else {
                createWork(0, 0, 0)
            }
            if (!isFirstRead) {
                playRibbon(0)
            }
            startPreview()
        }
    }

    private fun startPreview() {
        // Assumes the view's context is a SessionActivity; CameraAction(0) is posted to its
        // LiveData from bindViews.
        LoganUtils.logDebug(TAG, "startPreview")
        (context as SessionActivity).bindViews().postValue(CameraAction(0))
    }

    /**
     * Marks the attempt as a scored failure with no first-read replay, moves on through
     * goToResult, then crops the recording up to the next question's timestamp or over the rule's
     * length.
     */
    override fun onErrorOfSpeech() {
        LoganUtils.logDebug(TAG, "onErrorOfSpeech")
        isError = true
        isEvaluateSuccess = false
        isFirstRead = false
        score = 1
        totalScore = 0

        goToResult()
        val nextQuestion = qListener?.getNextQuestionV3(ruleModel.questionId)
        if (nextQuestion != null) {
            val nextQuestionPostionTimeStamp =
                QuestionRegulationManager.parseQuestionTimeStamp(nextQuestion)
            LoganUtils.logDebug(TAG, "evaluatorError " + (nextQuestionPostionTimeStamp - ruleModel.productTimeStamp) / 1000)
            createWork(
                0,
                ((nextQuestionPostionTimeStamp - ruleModel.productTimeStamp) / 1000).toInt(),
                nextQuestionPostionTimeStamp
            )
        } else {
            createWork(0, (ruleModel.totalDuration / 1000).toInt(), 0)
        }
    }

    /**
     * The last PoemScore in temp is the one scored against the poem text. The wrongly read
     * characters from resultModel.error are then marked in the error colour.
     */
    override fun handleHoleWords(result: SpeechResult, temp: List<PoemScore>) {
        LoganUtils.logDebug(TAG, "handleHoleWords:" + resultModel.error)
        if (temp.isEmpty()) {
            return
        }
        val resultPoemPoint = temp[temp.size - 1]
        val poemScore = cluHoleWords(result, ruleModel.text, resultPoemPoint)
        poemScoreList.add(poemScore)

        findViewById<PoemReadView>(R.id.scrollTv).setMarkWordColor(R.color.color_FF5F4D)
        findViewById<PoemReadView>(R.id.scrollTv).markWords(resultModel.error)
    }

    /**
     * 读诗动画
     */
    internal fun startReadPoem() {
        LoganUtils.logDebug(TAG, "开始读诗 ： $isShowAnswer")
        hasCalledEvaluatorEndSpeech = false
        if (isShowAnswer) {
            return
        }
        isShowAnswer = true
        findViewById<ArcProgress>(R.id.arcProgress).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.readLottie).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.readLottie).repeatCount = 0
        findViewById<LottieAnimationView>(R.id.readLottie).imageAssetsFolder =
            "video_read_poem/appear/images"
        findViewById<LottieAnimationView>(R.id.readLottie).setAnimation("video_read_poem/appear/start.json")
        // Listeners from an earlier attempt are removed, so only one listener switches to the loop
        // when the appear animation ends.
        findViewById<LottieAnimationView>(R.id.readLottie).removeAllAnimatorListeners()
        findViewById<LottieAnimationView>(R.id.readLottie).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                playLoopLottie()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        findViewById<LottieAnimationView>(R.id.readLottie).playAnimWithoutSystemScaleValue(
            findViewById<LottieAnimationView>(R.id.readLottie)
        )

        val totalDuration = questionDuration
        LoganUtils.logDebug(TAG, "questionDuration:$questionDuration")
        findViewById<ArcProgress>(R.id.arcProgress).max = totalDuration
        findViewById<ArcProgress>(R.id.arcProgress).progress = totalDuration
        startCountDownTimer()
    }

    /**
     * 关闭倒计时
     */
    private fun cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    /**
     * 开启倒计时，每100毫秒减一
     */
    private fun startCountDownTimer() {
        cancelCountDownTimer()
        countDownTimer = Timer()
        countDownTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (questionDuration < 0) {
                    return
                }
                time(questionDuration)
                questionDuration--
            }
        }, 0, 100)
    }

    /**
     * The loop plays with infinite repeats until time(0) pauses and hides it.
     */
    private fun playLoopLottie() {
        findViewById<LottieAnimationView>(R.id.readLottie).repeatCount = ValueAnimator.INFINITE
        findViewById<LottieAnimationView>(R.id.readLottie).imageAssetsFolder =
            "video_read_poem/loop/images"
        findViewById<LottieAnimationView>(R.id.readLottie).setAnimation("video_read_poem/loop/loop.json")
        findViewById<LottieAnimationView>(R.id.readLottie).playAnimWithoutSystemScaleValue(
            findViewById<LottieAnimationView>(
                R.id.readLottie
            )
        )
    }


    /**
     * 启动评测
     *
     * @param content 评测文本
     * @param during  评测时长（秒）
     */
    private fun startToEvaluate(content: String, during: Double) {
        val mAudioFile = recordFile
        if (mAudioFile != null) {
            LoganUtils.logDebug(TAG, "startToEvaluate content $content  during: $during")
            startEvaluateAudio(content, during, mAudioFile, true)
        }
    }

    /**
     * 开启题目进度轮询，按主视频的播放位置触发各阶段
     */
    private fun startQuestionTimer() {
        LoganUtils.logDebug(TAG, "startQuestionTimer() called")
        cancelQuestionTimer()
        questionTimer = Timer()
        questionTimer!!.schedule(object : TimerTask() {
            override fun run() {
                questionHandler?.post {
                    currentPosition = videoListener?.getCurrentPosition() ?: 0
                    LoganUtils.logDebug(TAG, "currentPosition :" + currentPosition + "   $currentPosition")
                    /**
                     * 字幕准备
                     */
                    if (ruleModel.subtitleReadyTimeStamp != 0L) {
                        if (currentPosition > (ruleModel.subtitleReadyTimeStamp.toInt()) - 100 &&
                            currentPosition < (ruleModel.subtitleReadyTimeStamp.toInt()) + 200
                        ) {
                            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                        }
                    }
                    /**
                     * 开始倒计时，字幕滚动
                     */
                    if (ruleModel.subtitleStartTimeStamp != 0L) {
                        if (currentPosition > (ruleModel.subtitleStartTimeStamp.toInt()) - 100 &&
                            currentPosition < (ruleModel.subtitleStartTimeStamp.toInt()) + 200 - 0 + 0
                        ) {
                            startReadTimer()
                        }
                    }
                    /**
                     * 评测 开启倒计时
                     */
                    if (ruleModel.startTimeStamp != 0L) {
                        if (currentPosition > (ruleModel.startTimeStamp.toInt()) - 100 - 0 &&
                            currentPosition < (ruleModel.startTimeStamp.toInt()) + 100 - 0
                        ) {
                            startRecord()
                            startReadPoem()
                        }
                    }
                    /**
                     * 超过结束时间仍未判错，判错
                     */
                    if (ruleModel.stopTimeStamp != 0L) {
                        // onErrorOfSpeech sets isError, so this forced failure fires once even
                        // though the poll keeps running past the stop time.
                        if (currentPosition > (ruleModel.stopTimeStamp.toInt()) + 2000 && !isError) {
                            //如果录音还没有结束,也没有评测成功,或者评测失败,主动回调onErrorOfSpeech,判错
                            LoganUtils.logDebug(TAG, "到结束时间，主动回调 onErrorOfSpeech")
                            onErrorOfSpeech()
                        }
                    }
                    // With neither subtitle timestamp set, there is nothing to wait for: the poll
                    // cancels itself and the question is shown at once.
                    if (ruleModel.subtitleReadyTimeStamp == 0L && ruleModel.subtitleStartTimeStamp == 0L) {
                        LoganUtils.logDebug(TAG, "start timer delay 0")
                        // Here this is the TimerTask, so the whole poll stops, including the start
                        // and stop checks above.
                        this.cancel()
                        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                    }
                }
            }
        }, 0, 30)
    }

    /**
     * 开始读取 字幕
     */
    internal fun startReadTimer() {
        LoganUtils.logDebug(TAG, "startReadTimer() called $isStartReadTimer")
        if (isStartReadTimer) {
            return
        }
        isStartReadTimer = true
        cancelReadTimer()
        currentIndex = 0
        totalTime = 0
        val lrcs = lrcModel.items
        if (lrcs == null || lrcs.isEmpty()) {
            LoganUtils.logDebug(TAG, "字幕文件有问题")
            return
        }

        var question = lrcs[currentIndex].start * 1000

        readTimer = Timer()
        readTimer!!.schedule(object : TimerTask() {
            override fun run() {
                // The lock is the class object, so it is shared by every instance of this view.
                synchronized(QVideoReadPoemView::class.java) {
                    totalTime = totalTime + 20

                    if (totalTime >= question) {
                        val index = currentIndex
                        LoganUtils.logDebug(
                            TAG,
                            "totalTime " + totalTime + "  question : " + question + "    " + lrcs[index].content + "  index " + index
                        )
                        currentIndex += 1
                        if (lrcs.size <= currentIndex) {
                            this.cancel()
                        } else {
                            question = lrcs[currentIndex].start * 1000
                        }
                        updateContent(index)
                    }
                }
            }
        }, 0, 20)

    }

    /**
     * 更新 读诗内容
     *
     * @param index
     */
    private fun updateContent(index: Int) {
        LoganUtils.logDebug(TAG, "updateContent index :$index")

        var newIndex = TextHelper.findIndexSkippingPunctuation(ruleModel.text, index)
        LoganUtils.logDebug(TAG, "updateContent newIndex :$newIndex")
        questionHandler?.post {
            if (newIndex == -1) {
                resetAndNext()
            } else {
                val i = mutableListOf<Int>()
                // The inclusive range marks characters 0 through newIndex, so the count is
                // newIndex + 1.
                for (x in 0..newIndex) {
                    i.add(x)
                }
                LoganUtils.logDebug(TAG, "i:" + i.size)
                val data = ruleModel.text.toCharArray()

                // 检查字符数组的最后一个元素是否为标点符号
                if (TextHelper.isPunctuationOrSpace(data[data.size - 1]) && i.size == data.size - 1) {
                    // 如果是标点符号，延迟1秒后取消定时器并刷新文本
                    i.add(data.size - 1)
                    questionHandler?.postDelayed({
                        LoganUtils.logDebug(TAG, "全部标红1")

                        cancelReadTimer()
                        findViewById<PoemReadView>(R.id.scrollTv).markWords(listOf())
                        findViewById<PoemReadView>(R.id.scrollTv).showContent(ruleModel.text)
                    }, 1000)
                } else if (i.size == data.size) {
                    // 如果已全部标记，延迟1秒后取消定时器并刷新文本
                    questionHandler?.postDelayed({
                        LoganUtils.logDebug(TAG, "全部标红2")

                        cancelReadTimer()
                        findViewById<PoemReadView>(R.id.scrollTv).markWords(listOf())
                        findViewById<PoemReadView>(R.id.scrollTv).showContent(ruleModel.text)
                    }, 1000)
                }
                // The marks are applied on the next frame, after the checks above have decided
                // whether the final punctuation is included.
                post {
                    findViewById<PoemReadView>(R.id.scrollTv).markWords(i)
                }
            }
        }
    }

    /**
     * 进入下一题
     */
    internal fun resetAndNext() {
        LoganUtils.logDebug(TAG, "resetAndNext")
        questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
    }

    /**
     * 取消问题的所有倒计时
     */
    private fun cancelQuestionTimer() {
        LoganUtils.logDebug(TAG, "cancelQuestionTimer() called")
        if (questionTimer != null) {
            questionTimer!!.cancel()
            questionTimer = null
        }
    }

    /**
     * 取消字幕滚动倒计时
     */
    internal fun cancelReadTimer() {
        LoganUtils.logDebug(TAG, "cancelReadTimer() called")
        if (readTimer != null) {
            readTimer!!.cancel()
            readTimer = null
        }
    }

    /**
     * 后台
     */
    override fun onActivityPause() {
        // All running work is stopped and the state guards are reset, so the stage windows can
        // fire again when the question is replayed on resume.
        super.onActivityPause()
        isPause = true
        reSetStateVar()
        LoganUtils.logDebug(TAG, "onActivityPause isPause:$isPause")
        LoganUtils.logDebug(TAG, "倒计时消息取消 语音评测关闭")
        evaluator?.takeIf { it.isEvaluating }?.stopEvaluating()
        evaluating.set(false)
        cancelReadTimer()
        cancelQuestionTimer()
        cancelCountDownTimer()
    }

    /**
     * 从后台切换台前
     */
    override fun onActivityRestart() {
        super.onActivityRestart()
        LoganUtils.logDebug(TAG, "onActivityRestart hasRestart:$hasRestart")
    }

    /**
     * 从后台切换台前
     */
    override fun onActivityResume() {
        super.onActivityResume()
        isPause = false
        LoganUtils.logDebug(TAG, "onActivityResume hasRestart:$hasRestart  isPause:$isPause")
        if (hasRestart) {
            hasRestart = false
            LoganUtils.logDebug(TAG, "不是首次启动")
            videoReadListener?.reStartQuestion(ruleModel.errorUrl, ruleModel.skipTimeStamp, false)
            initView()
            startQuestionTimer()
        }
    }


    /**
     * Crop start and end in milliseconds from the last createWork call; cutStart is reported again
     * in the mixing bundle.
     */
    private var cutStart = 0
    private var cutEnd = 0

    /**
     * 生成文件
     *
     * @param postTime 起始时间
     * @param postCutTime 结束时间
     */
    private fun createWork(postTime: Int, postCutTime: Int, nextPostTime: Long) {
        //判断  录音文件是否存在
        if (recordFile?.exists() == false || recordFile?.length() == 0L) {
            LoganUtils.logDebug(TAG, "录音文件为空")
            return
        }

        if (recordFile?.path == null || recordFile?.path!!.isEmpty()) {
            return
        }
        val target =
            recordFileCacheDir?.path + File.separator + "clip" + File.separator + FileUtils2.getAudioFileName(
                questionV3
            )
        val clipFile = File(recordFileCacheDir?.path + File.separator + "clip")
        if (!clipFile.exists()) {
            clipFile.mkdirs()
        }
        LoganUtils.logDebug(TAG, "mAudioFile : " + recordFile?.length() + " target : " + target)
        LoganUtils.logDebug(
            TAG,
            "current : " + ruleModel.productTimeStamp + "  nextQuestion : " + nextPostTime + " === " + questionV3 + " "
        )
        cutStart = postTime
        cutEnd = postCutTime

        val timeRun = cutEnd - cutStart

        if (timeRun <= 0 && (nextPostTime - ruleModel.productTimeStamp) <= 0) {//剪切时长异常，直接复制
            LoganUtils.logDebug(TAG, "文件需剪切时长异常，直接copy文件 " + recordFile!!.parentFile + " to " + target);
            GlobalScope.launch(Dispatchers.IO) {
                //先copy 到 指定的路径
                if (FileUtils2.copyFileViaChannelSafe(recordFile, target)) {
                    LoganUtils.logDebug(TAG, "copy文件成功，延迟音频")
                    // 按题目时间戳延迟音频
                    AudioMixer.mixAudio(
                        target, ruleModel.productTimeStamp,
                        FileUtils2.getDelayAudioPathByQuestion(questionV3),
                        null
                    )
                } else {
                    LoganUtils.logDebug(TAG, "文件copy失败")
                }
            }
        } else {
            MediaUtils.cutAudio(
                recordFile!!.path, (postTime / 1000.0).toString(),
                timeRun / 1000.0,
                (nextPostTime - ruleModel.productTimeStamp).toDouble() / 1000,
                target,
                object : ResultCallback {
                    override fun onSuccess() {
                        // 按题目时间戳延迟音频
                        LoganUtils.logDebug(TAG, "MediaUtils.cutAudio : onSuccess then to delay")
                        AudioMixer.mixAudio(
                            target, ruleModel.productTimeStamp,
                            FileUtils2.getDelayAudioPathByQuestion(
                                questionV3
                            ), null
                        )
                    }

                    override fun onFailed() {
                        LoganUtils.logDebug(TAG, "MediaUtils.cutAudio : onFailed")
                    }
                })
        }
    }

    /**
     * Called from the countdown's Timer thread; the view changes are posted to questionHandler. At
     * zero the ring and animation are hidden and the timer is cancelled. With 100 ms ticks, the
     * log line appears once per second.
     */
    private fun time(time: Int) {
        questionHandler?.post {
            if (time <= 0) {
                LoganUtils.logDebug(TAG, "倒计时结束")
                cancelCountDownTimer()
                findViewById<ArcProgress>(R.id.arcProgress).progress = 0
                findViewById<ArcProgress>(R.id.arcProgress).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.readLottie).pauseAnimation()
                findViewById<LottieAnimationView>(R.id.readLottie).visibility = View.GONE
                return@post
            }
            findViewById<ArcProgress>(R.id.arcProgress).progress = time
        }
        if (time % 10 == 0) {
            LoganUtils.logDebug(TAG, "倒计时剩余:$time")
        }
    }
}
