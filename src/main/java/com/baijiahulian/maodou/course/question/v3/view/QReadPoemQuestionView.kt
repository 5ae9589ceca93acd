/*
 * Runs a poem-reading question that is timed against a playing video: it waits until the video
 * reaches the question's timestamp, then shows the stem, plays its audio and highlights each
 * character on a 20 ms timer driven by a lyric timing file. When the highlighting ends, it records
 * and evaluates the user's reading, plays the recording back and hands the result to the base
 * class. It also queues a background job that cuts the recording to the spoken range. The lyric
 * timer, the video polling timer, indexList and the record file are shared between these steps and
 * must be cancelled or reset through resetState, cancelTimer and cancelVideoTimer.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View

import androidx.core.app.JobIntentService

import com.ixtavan.lib.speech.result.SpeechResult
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.QuestionRegulationManager
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.IVideoScurbListener
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.learntools.question.LrcModel
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.utils.SpeechFrameRangeHelper
import com.baijiahulian.maodou.utils.TextHelper
import com.baijiahulian.maodou.widget.VoiceRecordView
import com.baijiahulian.maodou.widget.question.stemview.ReadPoemStemView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.valdenix.maodou.poetry.R
import com.google.gson.Gson

import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

import me.jessyan.autosize.utils.AutoSizeUtils

class QReadPoemQuestionView : QBaseEvaluateQuestionView, IVideoScurbListener {

    override fun getLayoutId(): Int = R.layout.q_read_poem_question_layout

    override fun getType(): Int = 202


    /**
     * Filled by parseLrc from the question's JSON file; a null or empty model makes startTimer
     * skip highlighting.
     */
    private var lrcModel: LrcModel? = null
    @Volatile
    var totalTime = 0
    /**
     * Index of the next lyric item the timer will mark; the mark for that item is placed through
     * updateContent.
     */
    internal var lrcIndex = 0
    /**
     * Gates the self-playback in onEndOfSpeech; cancelTimer sets it to true, including the
     * cancelTimer call at the start of startTimer.
     */
    private var isWordFinished = false
    /**
     * Timer for lyric highlighting; it is non-null only while highlighting runs, which
     * handleHoleWords uses to ignore results during that time.
     */
    private var timer: Timer? = null
    /**
     * Polls the video position every 20 ms until the question's timestamp is reached.
     */
    private var videoTimer: Timer? = null
    @Volatile
    var currentPosition: Long = 0
    private var hasStartEvaluating = AtomicBoolean(false)

    override fun needEvaluateAgain() = true

    override fun needAutoEvaluate() = true

    override fun needChangeMagicStoneLottie(): Boolean = true

    /**
     * Character indices in rule.qText marked as read; additions are posted to the main thread, and
     * the list is cleared once its contents have been handed to the stem view.
     */
    internal var indexList = ArrayList<Int>()
    /**
     * Default rule used until init replaces it with the regulation, when that regulation is a
     * BaseRegulation.RReadPoem.
     */
    internal var rule = BaseRegulation.RReadPoem()

    private fun isFromSessionRecord(): Boolean {
        // True when the session's type is 20; a null session gives false.
        return sessionV3?.sessionType == 20
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Shows the question at once for a type-20 session when qPosition is not 0, or when qPosition
     * is 0 and recovery mode is 1. For other sessions, it polls the video position until the
     * timestamp is reached. A type-20 session at position 0 outside recovery is shown from
     * cloudExitAnimEnd instead.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.instance.logDebug(TAG, "onAdd $qPosition $sPosition $delayTime")
        init()
        if (isFromSessionRecord()) {
            if (qPosition != 0) {
                questionHandler?.sendEmptyMessage(SHOW_QUESTION)
            } else {
                if (qListener?.getRecoveryMode() == 1 && isFromSessionRecord()) {
                    questionView?.visibility = View.VISIBLE
                    questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                }
            }
        } else {
            startVideoCheckTimer()
        }
    }


    /**
     * Prepares the view for a new attempt: it hides the question, replaces the record file with an
     * empty one, applies the rule, wires the record view callbacks, loads the stem image and
     * parses the lyric file.
     */
    private fun init() {
        LoganUtils.instance.logDebug(TAG, "Init")
        questionView?.visibility = View.GONE
        recordFile = File(FileUtils2.getRecordDir(), FileUtils2.getAudioFileName(questionV3))
        // 创建文件
        if (!((recordFile?.parentFile?.exists()) == true)) {
            recordFile?.parentFile?.mkdirs()
        }
        // An old recording under the same name is deleted so that createWork and onEndOfSpeech can
        // tell an empty file from a real recording by its length.
        if (recordFile?.exists() == true) {
            recordFile?.delete()
        }
        recordFile?.createNewFile()


        // A regulation of another type leaves the default rule in place.
        regulation?.takeIf { it is BaseRegulation.RReadPoem }?.apply {
            rule = this as BaseRegulation.RReadPoem
        }
        if (isFromSessionRecord()) {
            rule.defaultBg?.let { setBackground(it, context) }
        } else {
            questionView?.setBackgroundResource(rule.defaultBg)
        }
        findViewById<ReadPoemStemView>(R.id.readPoemStemView).setPoemText(rule.qText)
        findViewById<ReadPoemStemView>(R.id.readPoemStemView).setMarkWordColor(R.color.black)
        findViewById<ReadPoemStemView>(R.id.readPoemStemView).setMarkedIndices(null)
        findViewById<VoiceRecordView>(R.id.readPoemVoiceRecordView).setOnCountDownListener(object : VoiceRecordView.CountDownListener {
            override fun countDownTime(time: Int) {
                // Switches the record view to state 6 once time divided by 10 drops below a
                // quarter of rule.totalDuration. For example, with totalDuration 40 the threshold
                // is 10, so any time under 100 switches it. The state is set only if it is not
                // already 6.
                if (time / 10 < (rule.totalDuration / 4) && findViewById<VoiceRecordView>(R.id.readPoemVoiceRecordView).currentState != 6) {
                    findViewById<VoiceRecordView>(R.id.readPoemVoiceRecordView)?.setState(6)
                }
            }

            override fun countDownOver() {

            }
        })
        findViewById<VoiceRecordView>(R.id.readPoemVoiceRecordView).setOnRecordStateListener { state ->
            LoganUtils.instance.logDebug(TAG, "backState : $state")
            // When the record view reports state 2, highlighting, playback and evaluation are
            // stopped and the marks are dropped.
            if (state == 2) {
                resetState()
                stopIseEvaluating()
                indexList.clear()
            }
        }
        // Keeps only the non-punctuation, non-space characters, the same characters whose
        // positions the lyric items count.
        rule.qText.forEach {
            if (!TextHelper.isPunctuationOrSpace(it)) {
                contentWithoutPunctuation.append(it)
            }
        }
        val headFile = ResourceManager.getFile(rule.qImage)
        if (headFile != null) {
            val options = RequestOptions.bitmapTransform(MultiTransformation(FitCenter(), RoundedCorners(AutoSizeUtils.dp2px(context, 12.5f))))
            // Loaded in a post and only after verifyActivity, so Glide is not started for a
            // finished activity.
            questionHandler?.post {
                if (verifyActivity()) {
                    Glide.with(context)
                        .asBitmap()
                        .apply(options)
                        .load(headFile.absolutePath)
                        .into(findViewById<ReadPoemStemView>(R.id.readPoemStemView).stemImageView)
                }
            }

        } else {
            reportResourceError("题干图片丢失_${regulation?.questionId}")
        }
        parseLrc()
    }

    override fun onActivityPause() {
        super.onActivityPause()
        resetState()
    }

    /**
     * Both timers are stopped so that no tick posts to the view after the question is released.
     */
    override fun releaseQuestion() {
        super.releaseQuestion()
        cancelVideoTimer()
        cancelTimer()
    }

    /**
     * State 0 continues to showQuestion; any other state skips to the next question.
     */
    override fun requestPermissionFinished(state: Int) {
        LoganUtils.instance.logDebug(TAG, "requestPermissionFinished : $state")
        if (state == 0) {
            showQuestion()
        } else {
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
        }
    }

    override fun showQuestion() {
        // If the permission request for RECORD_AUDIO returns false, the video stops and the
        // question waits; requestPermissionFinished then resumes it or skips it.
        if (qListener?.requestPermissionForQuestion(questionV3.qTypeId, questionV3.questionId, Manifest.permission.RECORD_AUDIO) == false) {
            LoganUtils.instance.logDebug("QVoiceView", "XIAOMI Channel don't have permission")
            videoListener?.stopPlay()
            return
        }
        LoganUtils.instance.logDebug(TAG, "showQuestion isUserPause : $isUserPause  isFirstRead : $isFirstRead")
        super.showQuestion()
        if (!verifyActivity()) return
        videoListener?.stopPlay()
        isShowQuestion = true
        questionView?.visibility = View.VISIBLE

        // A restart after a user pause, or a later read, starts audio and highlighting right away;
        // only the first read waits for the entry animation.
        if (isUserPause || !isFirstRead) {
            play()
            startTimer()
        } else {
            transferAnim(needAnim = true, listener = object : AnimationListener {
                override fun onAnimStart() {

                }

                override fun onAnimEnd() {
                    play()
                    startTimer()
                }
            })
        }
        // Cleared after use so that the next showQuestion from the video timer plays the entry
        // animation again, unless it is not the first read.
        isUserPause = false
    }

    /**
     * Calls listener.onAnimEnd immediately when no animation should run or there is no
     * questionView, so callers such as showQuestion still continue to play and startTimer.
     */
    override fun transferAnim(needAnim: Boolean, listener: AnimationListener?) {
        if (needAnim && !needToPlayEnterAnim()) {
            listener?.onAnimEnd()
            return
        }
        if (needAnim) {
            val qView = questionView ?: run {
                listener?.onAnimEnd()
                return
            }
            val animationUtils = com.baijiahulian.maodou.utils.AnimationUtils
            animationUtils.playEnterAnim(qView, listener)
        } else {
            val qView = questionView ?: run {
                listener?.onAnimEnd()
                return
            }
            val animationUtils = com.baijiahulian.maodou.utils.AnimationUtils
            animationUtils.playExitAnim(qView, listener)
        }
    }

    override fun handleHoleWords(result: SpeechResult, temp: List<PoemScore>) {
        LoganUtils.instance.logDebug("QReadPoemQuestionView", "handleHoleWords  isUserPause : $isUserPause  timer : ${timer != null} temp.size${temp.size}")
        // Results are used only when the user has not paused and the lyric timer is not running,
        // and only for sessions of type 20. The last entry of temp is the one that is scored and
        // stored.
        if (!isUserPause && timer == null) {
            if (sessionV3?.sessionType == 20) {
                if (temp.size > 0) {
                    val out = cluHoleWords(result, rule.qText, temp[temp.size - 1])
                    poemScoreList.add(out)
                    findViewById<ReadPoemStemView>(R.id.readPoemStemView).setMarkWordColor(R.color.color_FF5F4D)
                    findViewById<ReadPoemStemView>(R.id.readPoemStemView).setMarkedIndices(resultModel.error)
                    if (getType() != 10 && getType() != 99999) {
                        PoemScoreStore.scoreMap[regulation?.questionId ?: 0] = out
                    }
                }

            }
        }
    }

    /**
     * Queues the recording cut before the base class handles the result. With word timings, the
     * bounds come from SpeechFrameRangeHelper. Without them, the cut runs from 0 to the gap
     * between this question's timestamp and the next one, in seconds; for example, timestamps
     * 50000 and 65000 give an end of 15.
     */
    override fun handleEvaluateResult(needShowEndEffectAnim: Boolean) {
        LoganUtils.instance.logDebug(TAG, "handleEvaluateResult isUserPause : $isUserPause")
        if (isUserPause) return
        val result = evaluateResult
        val question = qListener?.getNextQuestionV3(rule.questionId)

        if (result?.wordInfos?.isNotEmpty() == true) {
            val pair = SpeechFrameRangeHelper.getSpeechBounds(result)
            LoganUtils.instance.logDebug(TAG, "Record voice start : ${pair.first.toInt()}   end : ${pair.second.toInt()}")
            question?.let { createWork(pair.first.toInt(), pair.second.toInt(), QuestionRegulationManager.parseQuestionTimeStamp(it), question) }
        } else {
            question?.let { QuestionRegulationManager.parseQuestionTimeStamp(it) }?.let { createWork(0, ((it - rule.timeStamp) / 1000).toInt(), it, question)
            }
        }
        super.handleEvaluateResult(needShowEndEffectAnim)
    }

    /**
     * Sends the recording to MediaTaskService to be cut between start and end. It returns early
     * when the file is missing or empty. The output goes into a clip folder under
     * recordFileCacheDir with the same audio file name. dir.mkdir creates only the last folder, so
     * recordFileCacheDir must already exist.
     */
    fun createWork(start: Int, end: Int, nextPostTime: Long, nextQuestion: Question) {
        if (recordFile != null && !recordFile!!.exists()) {
            return
        }
        if (recordFile != null && recordFile!!.length() == 0L) {
            return
        }

        if (recordFile?.path.isNullOrEmpty()) return
        val target = "${recordFileCacheDir?.path}${File.separator}clip${File.separator}${FileUtils2.getAudioFileName(questionV3)}"
        val dir = File("${recordFileCacheDir?.path}${File.separator}clip")
        if (!dir.exists()) {
            dir.mkdir()
        }
        LoganUtils.instance.logDebug(TAG, "current : ${rule.timeStamp}  === $questionV3 ")
        LoganUtils.instance.logDebug(TAG, "mAudioFile : ${recordFile?.length()} target : $target")
        LoganUtils.instance.logDebug(TAG, "current : ${rule.timeStamp}  nextQuestion : $nextPostTime === $questionV3 ")
        val intent = Intent(context, MediaTaskService::class.java).apply {
            action = "com.baijiahulian.madou.upload"
            val bundle = Bundle().apply {
                putString("task", "cut_read_poem_item")
                putString("audio_path", recordFile!!.path)
                putInt("cut_question_id", questionV3.questionId)
                putInt("cut_question_type", questionV3.qTypeId)
                putInt("cut_question_order", questionV3.questionOrder)
                putInt("crop_start_time", start)
                putInt("crop_time", end)
                putLong("cut_nextpost_time", nextPostTime)
                putLong("cut_timestamp", rule.timeStamp)
                putString("output_path", target)
                // The job is flagged as the last one when the next question's questionId is 0.
                putBoolean("is_last", nextQuestion.questionId == 0)
            }
            putExtra("bundle", bundle)
        }
        // Every cut is enqueued under job id 1 of MediaTaskService.
        JobIntentService.enqueueWork(context, MediaTaskService::class.java, 1, intent)
    }

    /**
     * Synchronized and guarded by hasCalledEndSpeech, so only the first end-of-speech callback for
     * an attempt runs.
     */
    @Synchronized
    override fun onEndOfSpeech() {
        LoganUtils.instance.logDebug(TAG, "onEndOfSpeech  isUserPause : $isUserPause  isWordFinished : $isWordFinished")
        if (hasCalledEndSpeech) return
        hasCalledEndSpeech = true
        if (!isUserPause && isWordFinished) {
            isPlaySelf = true
            findViewById<ReadPoemStemView>(R.id.readPoemStemView).setLottieAlpha(0.6f)
            findViewById<VoiceRecordView>(R.id.readPoemVoiceRecordView).setState(3)
            LoganUtils.instance.logDebug(TAG, "recordFile ${recordFile?.exists()} length ${recordFile?.length()}")
            // A missing or empty recording sets score to 1 and shows the repeat animation without
            // any playback.
            if (recordFile == null || !recordFile!!.exists() || recordFile!!.length() == 0L) {
                LoganUtils.instance.logDebug(TAG, "record file is wrong : $score")
                score = 1
                isPlaySelf = false
                isEvaluateSuccess = true
                findViewById<VoiceRecordView>(R.id.readPoemVoiceRecordView).setState(0)
                if (score == 1) {
                    showRepeatLottie()
                } else {
                    checkResult()
                }
            } else {
                // Play the user's own recording back before checking the result
                val path = recordFile?.absolutePath ?: ""
                MediaUtil.playMp3(path, 0)
                // The listeners are attached after playMp3 to the player that MediaUtil returns.
                // On completion, a score of 1 on the first read shows the repeat animation; any
                // other case checks the result.
                MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                    LoganUtils.instance.logDebug(TAG, "play self audio finish score : $score")
                    findViewById<VoiceRecordView>(R.id.readPoemVoiceRecordView).setState(0)
                    isPlaySelf = false
                    if (score == 1 && isFirstRead) {
                        showRepeatLottie()
                    } else {
                        checkResult()
                    }
                }
                MediaUtil.getMediaPlayer()?.setOnErrorListener { mp, what, extra ->
                    LoganUtils.instance.logDebug(TAG, "play self audio onError : $score")
                    score = 1
                    findViewById<VoiceRecordView>(R.id.readPoemVoiceRecordView).setState(0)
                    isPlaySelf = false
                    checkResult()
                    // Returning true keeps MediaPlayer from also calling the completion listener
                    // set above.
                    true
                }
            }
        }
    }

    /**
     * On an evaluator error, the scores are zeroed and the result is checked. A PoemScore holding
     * only the plain poem text is stored so that the question still has an entry in
     * PoemScoreStore. The recording is then queued for cutting.
     */
    override fun onErrorOfSpeech() {
        LoganUtils.instance.logDebug(TAG, "onErrorOfSpeech")
        isEvaluateSuccess = false
        score = 1
        totalScore = 0
        overallScore = 0
        checkResult()

        // This local score shadows the score field set above.
        val score = PoemScore().apply {
            this.poemText = SpannableStringBuilder(rule.qText)
        }
        PoemScoreStore.scoreMap[regulation?.questionId ?: 0] = score

        val question = qListener?.getNextQuestionV3(rule.questionId)
        if (question != null) {
            val time = QuestionRegulationManager.parseQuestionTimeStamp(question)
            LoganUtils.instance.logDebug(TAG, "evaluatorError ${(time - rule.timeStamp) / 1000}")
            createWork(0, ((time - rule.timeStamp) / 1000).toInt(), time, question)
        } else {
            // Without a next question, the cut runs for rule.totalDuration converted to seconds,
            // with next post time 0 and an empty Question.
            createWork(0, (rule.totalDuration / 1000).toInt(), 0, Question())
        }
    }

    override fun onVolumeChanged(volume: Int, data: ByteArray) {
        super.onVolumeChanged(volume, data)
        findViewById<VoiceRecordView>(R.id.readPoemVoiceRecordView).setInputVolume(volume)
    }

    /**
     * Stops highlighting and any media playback, and puts the counters and record view back to
     * their start values; indexList is left for callers to clear.
     */
    private fun resetState() {
        LoganUtils.instance.logDebug("QReadPoemQuestionView", "resetState")
        cancelTimer()
        MediaUtil.releasePlayer()
        findViewById<ReadPoemStemView>(R.id.readPoemStemView).setMarkWordColor(R.color.color_222222)
        totalTime = 0
        lrcIndex = 0
        findViewById<VoiceRecordView>(R.id.readPoemVoiceRecordView).setState(0)

    }

    /**
     * checkResult runs first, and then the record view is set to state 5.
     */
    private fun showRepeatLottie() {
        LoganUtils.instance.logDebug("QReadPoemQuestionView", "showRepeatLottie")
        checkResult()
        findViewById<VoiceRecordView>(R.id.readPoemVoiceRecordView).setState(5)
    }

    /**
     * Plays the stem audio and lets the user restart by clicking the voice animation.
     */
    private fun play() {
        LoganUtils.instance.logDebug(TAG, "play")
        videoListener?.stopPlay()
        findViewById<VoiceRecordView>(R.id.readPoemVoiceRecordView).setState(0)
        findViewById<ReadPoemStemView>(R.id.readPoemStemView).setLottieAlpha(1f)
        findViewById<ReadPoemStemView>(R.id.readPoemStemView).setVoiceAnimationListener(null)
        findViewById<ReadPoemStemView>(R.id.readPoemStemView).setMarkWordColor(R.color.color_FFAF38)
        findViewById<ReadPoemStemView>(R.id.readPoemStemView).setLottieClickListener(View.OnClickListener {
            LoganUtils.instance.logDebug(TAG, "click readPoemStemView : $isPlaySelf ")
            if (!isPlaySelf) {
                isUserPause = true
                findViewById<ReadPoemStemView>(R.id.readPoemStemView).getLottieVoiceView().isEnabled = false
                stopIseEvaluating()
                resetState()
                indexList.clear()
                questionHandler?.sendEmptyMessage(SHOW_QUESTION)
            }
        })

        val audioPath = rule.qAudio
        if (audioPath.isNotEmpty()) {
            val file = ResourceManager.getFile(audioPath)
            if (file != null) {
                MediaUtil.playMp3(file.absolutePath, 0)
                // The voice view stays disabled while the stem audio plays; the completion
                // listener only logs, so the view is re-enabled when the lyric timer finishes.
                findViewById<ReadPoemStemView>(R.id.readPoemStemView).getLottieVoiceView().isEnabled = false
                MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                    LoganUtils.instance.logDebug(TAG, "play stem audio finish. ready to evaluate")
                }
            } else {
                findViewById<ReadPoemStemView>(R.id.readPoemStemView).getLottieVoiceView().isEnabled = true
            }
            LoganUtils.instance.logDebug(TAG, "play audioPath $file ")
        } else {
            // With no stem audio configured, the marks are reset at once and the voice view is
            // enabled.
            LoganUtils.instance.logDebug(TAG, "play audioPath is null ")
            findViewById<ReadPoemStemView>(R.id.readPoemStemView).setMarkWordColor(R.color.color_222222)
            findViewById<ReadPoemStemView>(R.id.readPoemStemView).setMarkedIndices(indexList)
            indexList.clear()
            findViewById<ReadPoemStemView>(R.id.readPoemStemView).getLottieVoiceView().isEnabled = true
        }
        LoganUtils.instance.logDebug(TAG, "play audio$audioPath  ")
    }

    /**
     * Starts evaluating the recording.
     * @param content text to evaluate against
     * @param during  evaluation duration
     */
    internal fun startToEvaluate(content: String, during: Double) {
        if (recordFile != null) {
            LoganUtils.instance.logDebug(TAG, "startToEvaluate content $content  during: $during")
            startEvaluateAudio(content, during, recordFile!!, false)
            findViewById<ReadPoemStemView>(R.id.readPoemStemView).playVoice()
            findViewById<VoiceRecordView>(R.id.readPoemVoiceRecordView).setState(2, rule.totalDuration.toInt(), true)
        }
    }

    /**
     * For a type-20 session, the question becomes visible and the prompt audio plays before it is
     * shown; for other sessions, it waits for the video timestamp again.
     */
    override fun cloudExitAnimEnd() {
        LoganUtils.instance.logDebug(TAG, "cloudExitAnimEnd")
        super.cloudExitAnimEnd()
        if (isFromSessionRecord()) {
            questionView?.visibility = View.VISIBLE
            playSystemAudio()
        } else {
            startVideoCheckTimer()
        }
    }

    private fun playSystemAudio() {
        LoganUtils.instance.logDebug(TAG, "playSystemAudio")
        // The question is shown only when this bundled prompt finishes playing.
        MediaUtil.playMp3("followme_read/follow_me_read.mp3", 1)
        MediaUtil.getMediaPlayer()?.setOnCompletionListener {
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
        }
    }

    /**
     * Loads the lyric timing file of the question.
     */
    private fun parseLrc() {
        val jsonPath = ResourceManager.getFile(rule.qJson)?.absolutePath
        if (jsonPath.isNullOrEmpty()) {
            reportResourceError("歌词文件路径为空_${regulation?.questionId}")
            return
        }
        val json = FileUtils2.readTextFile(jsonPath)
        lrcModel = Gson().fromJson<LrcModel>(json, LrcModel::class.java)
        LoganUtils.instance.logDebug(TAG, "parseLrc $lrcModel")
    }

    /**
     * Drives character highlighting from the lyric items, whose start and end are in seconds and
     * scaled to milliseconds. Each 20 ms tick adds 20 to totalTime. An item with start 0.5 becomes
     * 500 and is marked on the 25th tick. When the last item's end is reached, the timer stops and
     * evaluation starts on the main thread.
     */
    fun startTimer() {
        LoganUtils.instance.logDebug(TAG, "startTimer() called")
        // With no lyric items, highlighting is treated as finished and the marks are cleared;
        // evaluation is not started from here.
        if (lrcModel?.items.isNullOrEmpty()) {
            isWordFinished = true
            post {
                indexList.clear()
                LoganUtils.instance.logDebug(TAG, "字幕为空 updateContent indexList : $indexList new index:  ")
                findViewById<ReadPoemStemView>(R.id.readPoemStemView).setMarkWordColor(R.color.color_222222)
                findViewById<ReadPoemStemView>(R.id.readPoemStemView).setMarkedIndices(indexList)
            }
            return
        }
        var items = lrcModel?.items ?: listOf()
        // The first item's bounds get the same factor of 1000 applied to later
        // items.
        var itemStartPosition: Double = lrcModel!!.items[0].start * 1000
        var itemEndPosition: Double = lrcModel!!.items[0].end * 1000
        cancelTimer()
        totalTime = 0
        lrcIndex = 0
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // The lock is the class object, so ticks of all instances of this view are
                // serialised together.
                synchronized(QReadPoemQuestionView::class.java) {
                    totalTime += 20
                    if (totalTime >= itemStartPosition) {
                        val index = lrcIndex
                        LoganUtils.instance.logDebug(TAG, "totalTime $totalTime  question : $itemStartPosition  index $index")
                        lrcIndex++
                        if (items.size > lrcIndex) {
                            itemStartPosition = items[lrcIndex].start * 1000
                            itemEndPosition = items[lrcIndex].end * 1000
                        }
                        findViewById<ReadPoemStemView>(R.id.readPoemStemView).setMarkWordColor(R.color.color_FFAF38)
                        updateContent(index)
                    }

                    if (totalTime >= itemEndPosition.toDouble()) {
                        // Evaluation starts only after every item has been passed and the current
                        // end bound is reached.
                        if (items.size <= lrcIndex) {
                            cancelTimer()
                            LoganUtils.instance.logDebug(TAG, "start evaluate")
                            // Pushes the end bound out of reach so that a tick already under way
                            // cannot start evaluation a second time.
                            itemEndPosition = Double.MAX_VALUE
                            questionHandler?.let {
                                it.post {
                                    findViewById<ReadPoemStemView>(R.id.readPoemStemView).setMarkWordColor(R.color.color_222222)
                                    findViewById<ReadPoemStemView>(R.id.readPoemStemView).setMarkedIndices(indexList)
                                    indexList.clear()
                                    findViewById<ReadPoemStemView>(R.id.readPoemStemView).getLottieVoiceView().isEnabled = true
                                    startToEvaluate(rule.qText, rule.totalDuration)
                                }
                            }

                        }
                    }
                }
            }
        }, 0, 20)
    }

    /**
     * Also cancels the lyric timer, so the video and lyric timers never run at the same time from
     * here. The window is exclusive and runs from 100 ms before to 200 ms after rule.timeStamp;
     * for timestamp 5000, positions 4901 to 5199 trigger it. A timestamp of 0 shows the question
     * on the first tick.
     */
    fun startVideoCheckTimer() {
        LoganUtils.instance.logDebug(TAG, "startTimer() called")
        cancelTimer()
        cancelVideoTimer()
        videoTimer = Timer()
        videoTimer?.schedule(object : TimerTask() {
            override fun run() {
                currentPosition = videoListener?.getCurrentPosition() ?: 0
                if (rule.timeStamp != 0L) {
                    LoganUtils.instance.logDebug(TAG, "readpoem start timer delay ${rule.timeStamp} current : $currentPosition")

                    if (currentPosition > rule.timeStamp.toInt() - 100 && currentPosition < rule.timeStamp.toInt() + 200) {
                        LoganUtils.instance.logDebug(TAG, "will to show question")
                        // cancel here stops only this task; the videoTimer field stays set until
                        // cancelVideoTimer runs.
                        cancel()
                        post { questionHandler?.sendEmptyMessage(SHOW_QUESTION) }
                    }

                } else {
                    LoganUtils.instance.logDebug(TAG, "start timer delay 0")
                    cancel()
                    post { questionHandler?.sendEmptyMessage(SHOW_QUESTION) }

                }
            }
        }, 0, 20)
    }


    /**
     * Stops highlighting and marks the words as finished, which also allows onEndOfSpeech to play
     * back the recording.
     */
    fun cancelTimer() {
        LoganUtils.instance.logDebug(TAG, "cancelTimer() called")
        isWordFinished = true
        timer?.let {
            it.cancel()
            timer = null
        }
    }

    fun cancelVideoTimer() {
        videoTimer?.let {
            it.cancel()
            videoTimer = null
        }
    }

    /**
     * Marks the word at the given lyric index as read.
     */
    internal fun updateContent(index: Int) {
        val realIndex = index
        LoganUtils.instance.logDebug(TAG, "updateContent $realIndex")
        val newIndex = findIndexWithPunctuation(realIndex)
        if (newIndex == -1) return
        post {
            indexList.add(newIndex)
            LoganUtils.instance.logDebug(TAG, "updateContent indexList : ${indexList.toString()} new index:  $newIndex")
            findViewById<ReadPoemStemView>(R.id.readPoemStemView).setMarkedIndices(indexList)
        }
    }

    private val contentWithoutPunctuation = StringBuilder()

    // Maps an index in the text without punctuation to its index in the full text
    private fun findIndexWithPunctuation(index: Int): Int {
        val text = rule.qText
        var skiped = 0
        text.forEachIndexed { printIndex, char ->
            if (TextHelper.isPunctuationOrSpace(char)) {
                skiped += 1
            } else if (skiped + index == printIndex) {
                return printIndex
            }
        }
        return -1
    }

    override fun onScrubStart(position: Int) {

    }

    override fun onScrubMove(position: Int) {

    }

    /**
     * Scrubbing back before the question's timestamp, on the first question of the first session,
     * restarts polling so the question shows again when the video reaches it.
     */
    override fun onScrubStop(position: Int) {
        if (position < rule.timeStamp && questionPosition == 0 && sessionPosition == 0) {
            startVideoCheckTimer()
        }
    }

    companion object {
        private const val TAG = "QReadPoemQuestionView"
    }

}
