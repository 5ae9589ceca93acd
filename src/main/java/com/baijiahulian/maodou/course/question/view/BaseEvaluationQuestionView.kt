/*
 * Records a learner reading a given text aloud while a speech evaluator scores the same audio
 * file, then turns the result into a star level and either replays the question or shows the
 * result. startRecord chooses a time limit and evaluation category from the question type and
 * creates a fresh record file. It then starts the evaluator through startEvaluateAudio and starts
 * the bound AudioRecorderView. The nested EvaluationListener reaches the view through a weak
 * reference, scores characters with the calScore helpers and calls evaluatorSuccess. The
 * recorder's completion listener and the evaluation result each call checkResult, and only the
 * second arrival runs handleEvaluateResult.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.media.MediaPlayer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.lib.speech.SpeechError
import com.ixtavan.lib.speech.SpeechEvaluator
import com.ixtavan.lib.speech.SpeechSdk
import com.ixtavan.lib.speech.config.SpeechConfig
import com.ixtavan.lib.speech.listener.EvaluationListener as SpeechEvaluationListener
import com.ixtavan.lib.speech.result.SpeechResult.WordInfo as AuthorInfo
import com.ixtavan.lib.speech.result.SpeechResult.ContentInfo
import com.ixtavan.lib.speech.result.SpeechResult.WordInfo as DynastyInfo
import com.ixtavan.lib.speech.result.SpeechResult
import com.ixtavan.lib.speech.result.SpeechResult.WordInfo as TitleInfo
import com.ixtavan.lib.speech.result.SpeechResult.WordInfo as WordInfosItem
import com.baijiahulian.maodou.course.data.EvaluationResultModel
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.data.vo.VoiceResult
import com.baijiahulian.maodou.data.vo.WordInfo
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.TextHelper
import com.baijiahulian.maodou.view.AudioRecorderView
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 评测类题目的基类
 */
abstract class BaseEvaluationQuestionView : BaseQuestionView, EvaluationActionListener {
    /**
     * Replaced wholesale by evaluatorSuccess; its wordInfoList is what totalScore is counted from.
     */
    var voiceResult = VoiceResult()

    //音频文件
    var mAudioFile: File? = null

    var mLastResult = ""

    /**
     * Set by stopVoice on activity stop and cleared at the end of restoreVoice; while it is true,
     * startRecord stores the callback and returns without creating a file or starting evaluation.
     */
    var haStop = false

    /**
     * Set only in onActivityRestart and required by needRestoreVoice, so a plain pause/resume
     * without a stop and restart never replays the question.
     */
    var isRestart = false

    var mRecordFile: File? = null

    /**
     * Once handleEvaluateResult has shown the result this stays true, and needRestoreVoice then
     * refuses to replay the question after a restart.
     */
    var isShowingMagicStone = false

    /**
     * Star level from 1 to 3 computed in evaluatorSuccess; evaluatorError puts it back to 1.
     * totalScore is the 0 to 100 percentage it is banded from.
     */
    var score = 1
    var totalScore = 0

    var cloudExitEnd = false

    var recordFileCacheDir: File? = null

    var isPreLoading = true

    /**
     * Gives one retry: the first successful attempt that scores 1 star clears this flag and
     * replays the question, while later attempts go straight to the magic stone.
     */
    var isFirstRead = true

    /**
     * Reference text handed to the evaluator and copied into each placeholder PoemScore that
     * startRecord creates.
     */
    var voiceContent = ""

    /**
     * Decided once in onAdd; when true, every qTypeId lookup reads regulation (falling back to 0)
     * instead of question.
     */
    private var isV3Question = false

    var isShowing = false
    var resultModel = EvaluationResultModel()
    /**
     * Placeholders queued before an attempt; onResult copies them into its own list, clears this
     * one and refills it with scored entries.
     */
    var poemScoreList = ArrayList<PoemScore>()

    /**
     * Chooses the branch in handleEvaluateResult; evaluatorSuccess sets it true and evaluatorError
     * sets it false.
     */
    var isEvaluateSuccess = false
        set(value) {
            field = value
        }

    var audioView: AudioRecorderView? = null


    /**
     * Counts arrivals at checkResult; the result is handled on the second arrival, and the
     * runnable resets the count to 0 first.
     */
    private var hasAllReady = AtomicInteger(0)

    private val handleEvaResultRunnable = Runnable {
        // Resetting before handling means a replay started from handleEvaluateResult counts its
        // own two arrivals from zero.
        hasAllReady.set(0)
        handleEvaluateResult()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )


    /**
     * Per-call listener given to startRecord; the shared callback below forwards recorder events
     * to whichever one was passed last, which may be null.
     */
    interface RecordCallback {
        fun onFinish()

        fun onError(code: Int, errorMsg: String)
    }

    private var recordCallback: RecordCallback? = null

    /**
     * Single recorder callback passed to every audioView.startRecord call; it logs and forwards to
     * recordCallback.
     */
    val callback = object : AudioRecorderView.RecordCallback {
        override fun onFinish() {
            recordCallback?.onFinish()
            LoganUtils.logDebug(TAG, "onFinish() record finish")
        }

        override fun onError(code: Int, errorMsg: String) {
            LoganUtils.logDebug(TAG, "onError() called with: code = [$code], errorMsg = [$errorMsg]")
            recordCallback?.onError(code, errorMsg)
        }
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        // A null regulation also passes the two regulation checks, because null != 0 is true in
        // Kotlin.
        if (question.qTypeId == 0 && question.questionId == 0 && regulation?.qTypeId != 0 && regulation?.questionId != 0) {
            isV3Question = true
        }
    }

    override fun onActivityStart() {
        super.onActivityStart()
        LoganUtils.logDebug(TAG, "生命周期 onStart: ")
    }

    override fun onActivityRestart() {
        super.onActivityRestart()
        LoganUtils.logDebug(TAG, "生命周期 onRestart: ")
        // Consumed by needRestoreVoice during the following onActivityResume, where restoreVoice
        // clears it again.
        isRestart = true
    }

    override fun onActivityResume() {
        super.onActivityResume()
        LoganUtils.logDebug(TAG, "生命周期 onResume: ")
        restoreVoice()
    }

    override fun onActivityPause() {
        super.onActivityPause()
        LoganUtils.logDebug(TAG, "生命周期 onPause: ")
    }

    override fun onActivityStop() {
        super.onActivityStop()
        LoganUtils.logDebug(TAG, "生命周期 onStop: ")
        stopVoice()
    }


    override fun showQuestion() {
        super.showQuestion()
        // isShowing stays false if the activity check fails, and needRestoreVoice then never
        // replays this question.
        if (!verifyActivity()) return
        isShowing = true
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        isShowing = false
        // Cancels and drops the evaluator, so the next startEvaluateAudio has to build a new one.
        evaluator?.run {
            cancel()
            evaluator = null
        }
    }

    override fun stopEvaluate() {
        // Unlike releaseQuestion, this keeps the evaluator instance and only stops the current
        // evaluation.
        evaluator?.run {
            stopEvaluating()
        }
    }


    /**
     * 绑定录音控件，点击麦克风时停止评测
     */
    fun bindAudioRecordView(audioRecorderView: AudioRecorderView) {
        // Tapping the microphone ends the evaluation early, and the recorder view reports its
        // actions back to this view as an EvaluationActionListener.
        audioView = audioRecorderView
        audioView?.micView?.setOnClickListenerWithEffect {
            evaluator?.run {
                stopEvaluating()
            }
        }
        audioView?.evaluateActionListener = this
    }

    /**
     * 停止播放以及录音
     */
    private fun stopVoice() {
        // 100 为录音题
        if ((if (isV3Question) regulation?.qTypeId ?: 0 else question.qTypeId) == 100) {
            return
        }
        // For type 100 the check above returns before haStop is set, so needRestoreVoice can never
        // replay that type.
        LoganUtils.logDebug(TAG, "stopVoice haStop: $haStop")
        haStop = true
        evaluator?.run {
            stopEvaluating()
        }
        audioView?.run {
            clearStatus()
        }
    }

    /**
     * 重启播放以及恢复录音
     */
    private fun restoreVoice() {

        LoganUtils.logDebug(TAG, "restoreVoice haStop: $haStop")
        LoganUtils.logDebug(TAG, "restoreVoice isRestart: $isRestart")
        LoganUtils.logDebug(TAG, "restoreVoice isShowingMagicStone: $isShowingMagicStone")
        LoganUtils.logDebug(TAG, "restoreVoice cloudExitEnd: $cloudExitEnd")
        LoganUtils.logDebug(
            TAG,
            "restoreVoice question.qTypeId != Constants.QUESTION_RECORD: ${question.qTypeId != 100}"
        )
        LoganUtils.logDebug(TAG, "restoreVoice isV3Question : $isV3Question ${regulation?.qTypeId}")
        // Replays by resending SHOW_QUESTION to questionHandler; nothing happens when the handler
        // is null.
        if (needRestoreVoice()) {
            LoganUtils.logDebug(TAG, "restoreVoice: ")
            questionHandler?.run {
                sendEmptyMessage(SHOW_QUESTION)
            }
        }
        // Both flags are cleared on every resume, whether or not a replay was sent.
        isRestart = false
        haStop = false
    }

    open fun needRestoreVoice(): Boolean {
        // Every condition must hold: stopped, restarted, result not yet shown, question shown and
        // not type 100. Subclasses may override this.
        return haStop && isRestart && !isShowingMagicStone && isShowing && ((if (isV3Question) regulation?.qTypeId ?: 0 else question.qTypeId) != 100)
    }

     open fun createRecordFolder() {
        // Must run before startRecord, because recordFileCacheDir is the parent of every record
        // file; with a null parent, File(null, name) resolves the name alone.
        val fileFolder = File(FileUtils2.getRecordDir())
        LoganUtils.logDebug(TAG, "createRecordFolder $fileFolder fileFolder.exists(): ${fileFolder.exists()}")
        recordFileCacheDir = fileFolder
        if (!fileFolder.exists()) {
            FileUtils2.ensureDirectory(recordFileCacheDir!!)
        }
    }

    fun cancelRecord() {
        audioView?.cancelRecord()
    }

    open fun getRecordFileName(): String {
        // The name depends only on the question, so each new attempt reuses and overwrites the
        // same file.
        val fileName =
            if (isV3Question) FileUtils2.getAudioFileName(questionV3) else FileUtils2.getAudioFileName(question)
        return fileName
    }

    open fun startRecord(timeLimitSec: Long = 10, recordCallback: RecordCallback? = null) {
        LoganUtils.logDebug(TAG, "startRecord: haStop:$haStop")
        // The callback is stored before the haStop check, so a blocked call still replaces the
        // previous callback.
        this.recordCallback = recordCallback
        if (haStop) return
        // The order matters: the file is created and stored in mAudioFile before
        // startEvaluateAudio reads its path, and the evaluator starts before the recorder.
        mRecordFile = File(recordFileCacheDir, getRecordFileName())
        mRecordFile?.let {
            // The old file is deleted and recreated so each attempt starts from an empty file.
            if (it.exists()) {
                mRecordFile?.delete()
            }
            try {
                mRecordFile?.createNewFile()
            } catch (e: IOException) {
            }
            audioView?.audioFile = it
            LoganUtils.logDebug(TAG, "startRecord: it.path:${it.path}")
            setAudioFile(it)
        }
        LoganUtils.logDebug(TAG, "startRecord question.qTypeId: ${question.qTypeId}")
        LoganUtils.logDebug(TAG, "startRecord v3 qTypeId ${regulation?.qTypeId}")
        when (val qtype = if (isV3Question) regulation?.qTypeId ?: 0 else question.qTypeId) {
            // Types 3 and 10 queue one placeholder and use category 1. The default limit is 12s
            // when the first body text is longer than 10 characters, otherwise 8s. A config with
            // at least three parts overrides it: "8_3_12_5" with a 14-character body gives
            // times[2] = 12.
            3, 10 -> {
                val poertry = PoemScore()
                poertry.poemText = SpannableStringBuilder(voiceContent)
                poemScoreList.add(poertry)
                startEvaluateAudio(voiceContent, 1)
                var recordTime = if (question.qBody[0].text.length > 10) 12L else 8L
                val recordDuringTime2 = ConfigCache.instance.recordDuringTime
                // The config is read as "short_sentence_long[_recite]" seconds (SetRecordTimeDialog
                // stores four parts). "8_3_12_5" reproduces the defaults. Fewer parts keep the
                // defaults, and a non-numeric part makes toLong throw NumberFormatException.
                val times =
                    if (recordDuringTime2.isNullOrEmpty()) emptyList() else recordDuringTime2.split("_")
                if (times.isNotEmpty() && times.size >= 3) {
                    recordTime =
                        if (question.qBody[0].text.length > 10) times[2].toLong() else times[0].toLong()
                }

                audioView?.run {
                    startRecord(recordTime, callback, playRecordCb)
                }
            }

            // Types 6 and 106 use category 0 and queue no placeholder; the limit is 3s, or
            // times[1] from a config with at least three parts.
            6, 106 -> {
                val readSentence = voiceContent
                startEvaluateAudio(readSentence, 0)
                var recordTime = 3L
                val recordDuringTime2 = ConfigCache.instance.recordDuringTime
                val times =
                    if (recordDuringTime2.isNullOrEmpty()) emptyList() else recordDuringTime2.split("_")
                if (times.isNotEmpty() && times.size >= 3) {
                    recordTime = times[1].toLong()
                }

                audioView?.run {
                    startRecord(recordTime, callback, playRecordCb)
                }
            }

            // Type 100 uses category 2, which sends onResult down the weighted-score branch, and
            // it uses the caller's time limit.
            100 -> {
                /**
                 * 录音题
                 */
                val readAnswer = voiceContent
                startEvaluateAudio(readAnswer, 2)
                audioView?.run {
                    startRecord(timeLimitSec, callback, playRecordCb)
                }
            }

            // Like 3 and 10, type 9 queues a placeholder and uses category 1, but it takes the
            // caller's limit; evaluatorSuccess uses poemThreshold for it.
            9 -> {
                val poemScore = PoemScore()
                poemScore.poemText = SpannableStringBuilder(voiceContent)
                poemScoreList.add(poemScore)
                val readAnswer = voiceContent
                startEvaluateAudio(readAnswer, 1)
                audioView?.run {
                    startRecord(timeLimitSec, callback, playRecordCb)
                }
            }

            else -> {
            }
        }
    }


    /**
     * Passed to the recorder as its completion listener; it is one of the two arrivals checkResult
     * waits for.
     */
    val playRecordCb = MediaPlayer.OnCompletionListener {
        LoganUtils.logDebug(TAG, "playRecordCb OnCompletion: ${question.qTypeId}  v3 ${regulation?.qTypeId}")
        checkResult()
    }


    val followUpPreparedListener = MediaPlayer.OnPreparedListener {
        LoganUtils.logDebug(TAG, "followUp onPrepared() called")
        // Prepares and plays the speaker animation as soon as the follow-up audio is ready to
        // play.
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.questionVoiceHasAnswerSpeaker).apply {
            imageAssetsFolder = "images"
        }.setAnimation("lottie_speaker.json")
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.questionVoiceHasAnswerSpeaker).playAnimWithoutSystemScaleValue(
            findViewById(PoetryResources.ViewIds.questionVoiceHasAnswerSpeaker)
        )

    }

    var followUpCompleteListener = MediaPlayer.OnCompletionListener { mediaPlayer ->
        LoganUtils.logDebug(TAG, "followUp omComplete() called")
        // When the follow-up audio ends, the animation stops and the shared player is released
        // before recording starts with the defaults (10s limit, no callback).
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.questionVoiceHasAnswerSpeaker).cancelAnimation()
        MediaUtil.releasePlayer()
        startRecord()
    }


    // 录音播放完毕与评测结束都到达后再处理结果
    internal fun checkResult() {
        LoganUtils.logDebug(TAG, "checkResult ${hasAllReady.get()}")
        // incrementAndGet is atomic, so exactly one of two concurrent callers sees 2. Example: the
        // recorder completes (1), then onResult calls this (2), the result is handled and the
        // count returns to 0.
        if (hasAllReady.incrementAndGet() >= 2) {
            handleEvaResultRunnable.run()
        }
    }


    open fun handleEvaluateResult() {
        LoganUtils.logDebug(TAG, "handleEvaluateResult")
        // Three outcomes: a first 1-star success replays the question; any other success shows the
        // magic stone; a failure shows it at once.
        if (isEvaluateSuccess) {
            if (score <= 1 && isFirstRead) {
                isFirstRead = false
                MediaUtil.playMp3("Y03.mp3", 1)
                // Replays the question when the prompt finishes, by setting a completion listener
                // on the shared player that playMp3 just used.
                MediaUtil.getMediaPlayer()?.setOnCompletionListener { questionHandler?.sendEmptyMessage(SHOW_QUESTION) }
            } else {
                // Posted through questionHandler, so the magic stone is shown on that handler's
                // thread rather than on the caller's.
                questionHandler?.post {
                    isShowingMagicStone = true
                    qListener?.showMagicStoneLottie(
                        selectErrorNumber, "", "",
                        requestId,
                        totalScore,
                        TimeUnit.MILLISECONDS.toSeconds(endQuestionTime - startQuestionTime)
                    )
                }
            }
        } else {
            // The failure path runs on the calling thread, with totalScore 0 set by
            // evaluatorError.
            isShowingMagicStone = true
            qListener?.showMagicStoneLottie(
                selectErrorNumber, "", "",
                requestId,
                totalScore,
                TimeUnit.MILLISECONDS.toSeconds(endQuestionTime - startQuestionTime)
            )
        }
    }

    /**
     * Cleared by startEvaluateAudio and filled in by onBeginOfSpeech; copied into the VoiceResult,
     * resultModel and the magic-stone call.
     */
    protected var requestId = ""
    open fun evaluatorSuccess(voiceResult: VoiceResult) {
        LoganUtils.logDebug(TAG, "evaluatorSuccess: $voiceResult")
        this.voiceResult = voiceResult
        isEvaluateSuccess = true
        // 按配置的分数线换算星级

        val recordStar = if ((if (isV3Question) regulation?.qTypeId ?: 0 else question.qTypeId) == 9) ConfigCache.instance.speechConfig.poemThreshold else ConfigCache.instance.speechConfig.threshold
        LoganUtils.logDebug("BaseEvaluationQuestion", "evaluatorSuccess speechConfig: ${ConfigCache.instance.speechConfig}")
        totalScore = 0
        var scoreCount = 0
        voiceResult.wordInfoList.forEach {
            if (it.baseInfo.score > recordStar[0]) ++scoreCount

        }
        // Example: thresholds [60, 80] with 10 words, 7 of them above 60, give totalScore 70, then
        // score 2 and selectErrorNumber 1. An empty word list leaves totalScore at 0.
        if (voiceResult.wordInfoList.isNotEmpty()) totalScore = (scoreCount * 100.0 / voiceResult.wordInfoList.size).toInt()
        LoganUtils.logDebug(TAG, "evaluatorSuccess totalScore: $totalScore  scoreCount $scoreCount voiceResult.wordInfos.size${voiceResult.wordInfoList.size}")
        score = when (totalScore) {
            in 0 until recordStar[0].toInt() -> 1
            in recordStar[0].toInt() until recordStar[1].toInt() -> 2
            else -> 3
        }
        // 3 stars map to 0 errors and 1 star maps to 2.
        selectErrorNumber = 3 - score
    }

    open fun evaluatorError() {
        LoganUtils.logDebug(
            TAG,
            "evaluatorError speechConfig: ${ConfigCache.instance.speechConfig}"
        )
        // Ends the recording and shows the recorder's error state before resetting the scores that
        // handleEvaluateResult will report.
        cancelRecord()
        audioView?.onRecordError2(null)
        isEvaluateSuccess = false
        score = 1
        totalScore = 0

    }

    /**
     * Raw final result saved by onResult.
     */
    protected var evaluateResult: SpeechResult? = null
    protected var evaluationListener: EvaluationListener? = null

    fun setAudioFile(audioFile: File) {
        mAudioFile = audioFile
    }

    fun resetResult() {
        mLastResult = ""
    }

    /**
     * 进行音频测评
     * @param evaText String 原文
     * @param categoryType Int 类型
     */
    open fun startEvaluateAudio(evaText: String, categoryType: Int) {
        LoganUtils.logDebug("BaseEvaluationQuestion", "startEvaluateAudio() called with: evaText = [$evaText], categoryType = [$categoryType]")
        // Stops any running evaluation before the evaluator is replaced with one bound to the
        // current mAudioFile.
        stopIseEvaluating()
        prepareEvaluator(mAudioFile, categoryType)
        requestId = ""

        // If no evaluator could be created, the method returns without an arrival at checkResult.
        if (evaluator == null) {
            LoganUtils.logError(TAG, "startEvaluateAudio: 创建对象失败，请确认是否进行初始化")
            return
        } else {
            // categoryType goes to the listener and picks its scoring branch; 0 and 1 use the
            // evaluator's overall score, anything else uses the weighted score.
            evaluationListener = EvaluationListener(evaText, categoryType, WeakReference(this))

            val ret = evaluator!!.evaluate(evaText, 0.0, evaluationListener!!)
            // A non-zero return code is handled like an evaluation error, and this attempt's
            // evaluation arrival is counted at once.
            if (ret != 0) {
                LoganUtils.logError(TAG, "startEvaluateAudio: 识别失败,错误码：${ret}")
                evaluatorError()
                checkResult()
            } else {
                LoganUtils.logDebug(TAG, "startEvaluateAudio:开始音频流评测 ")
                LoganUtils.logDebug(TAG, "startEvaluateAudio: mAudioFilePath${mAudioFile?.path}")
            }
        }
    }

    fun startEvaluateOnline(exaText: String, categoryType: Int) {

    }


    /**
     * Hook for categories 0 and 1 that does nothing here; it receives the placeholders copied
     * before poemScoreList was cleared.
     */
    open fun handleHoleWords(result: SpeechResult, temp: List<PoemScore>) {
    }

    public fun cluHoleWords(result: SpeechResult, sentences: String, temp: PoemScore): PoemScore {
        //从返回包中取出word相关的，去掉单个的标点符号
        val words =
            result.wordInfos?.filterNot { (it.baseInfo.textContent.length == 1 && TextHelper.isPunctuationOrSpace(it.baseInfo.textContent[0])) }
        LoganUtils.logDebug(TAG, "onResult words： ${words?.map { it.baseInfo.textContent }}} ")
        val poemScore = calScoreInWords(temp, 0, sentences.length, words!!)
        Log.d("BaseEvaluationQuestion","score:$poemScore")
        return poemScore
    }

    /**
     * 正在评测时停止评测
     */
    fun stopIseEvaluating() {
        // Stops only when an evaluation is running; with no evaluator it does nothing.
        if (evaluator != null) {
            if (evaluator!!.isEvaluating()) {
                evaluator?.stopEvaluating()
            }
        }
    }

    var evaluator: SpeechEvaluator? = null

    private fun prepareEvaluator(audioFile: File?, type: Int) {
        // Creates a fresh evaluator for each attempt that reads audio from audioFile's path; a
        // null file passes a null path.
        evaluator = SpeechSdk.createEvaluator(
            SpeechConfig.newBuilder()
                .setEvaluateMode(1)
                .setAudioSource(0)
                .setChannelCount(1)
                .setCoreType(13)
                .setAudioFilePath(audioFile?.absolutePath)
                .enableRealTime(true)
                .enableSaveAudio(true)
                .enableVad(true)
                .setVadTimeout(5.0)
                .enableDetailInfo(true)
                .build()
        )
    }

    /**
     * 诗词按句计算得分
     * wordsInfo 包含每个字的评测信息
     * startIndex 是这句话在 wordsInfo 中的开头位置
     * count 是当前计算的话所包含的总字数
     */
    private fun calScoreInWords(
        originWords: PoemScore,
        startIndex: Int,
        count: Int,
        wordsInfo: List<WordInfosItem>
    ): PoemScore {
        // Pairs each non-punctuation character of poemText with the next word entry in the window
        // and colours it when the text matches and the score is below singleWord. A mismatch is
        // not marked, but both indices still move on.
        val calculationScore = ConfigCache.instance.speechConfig.singleWord
        // An out-of-range start leaves originWords unchanged, including its existing poemScore.
        if (startIndex < 0 || startIndex >= wordsInfo.size) {
            // 校验参数错误时直接返回
            return originWords
        }
        // The window ends at startIndex + count - 1, clipped to the last entry. Example: 7
        // entries, start 5 and count 5 give endIndex 6 and a 2-entry window.
        val endIndex = (startIndex + count)
            .takeIf { it < wordsInfo.size }
            ?.minus(1)
            ?: wordsInfo.lastIndex
        val subWordsInfo = wordsInfo.subList(startIndex, endIndex + 1)


        var markWordNum = 0.0
        // Reset on every call, so resultModel.error holds only the indexes of the sentence scored
        // last.
        resultModel.error = arrayListOf()
        var charIndex = 0
        var wordIndex = 0
        while (charIndex < originWords.poemText.length && wordIndex < subWordsInfo.size) {
            LoganUtils.logDebug(
                TAG,
                "word check for Chinense charactor For ${originWords.poemText[charIndex]} : ${
                    TextHelper.isPunctuationOrSpace(
                        originWords.poemText[charIndex]
                    )
                }"
            )
            if (TextHelper.isPunctuationOrSpace(originWords.poemText[charIndex])) {
                charIndex++
                continue
            }
            val wordScore = subWordsInfo[wordIndex].baseInfo.score
            LoganUtils.logDebug(
                TAG,
                "wordScore For ${originWords.poemText[charIndex]} : $wordScore"
            )
            if (originWords.poemText[charIndex].toString() == subWordsInfo[wordIndex].baseInfo
                    .textContent && wordScore < calculationScore
            ) {
                markWordNum++
                val foreground = ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.color_F46A42
                    )
                )
                LoganUtils.logDebug(
                    TAG,
                    "setSpan : ${originWords.poemText[charIndex]}  start : $charIndex  end : ${originWords.poemText[charIndex].toString().length + charIndex}"
                )

                // The stored index is the position within this PoemScore's text, so it includes
                // skipped punctuation.
                resultModel.error += charIndex
                originWords.poemText.setSpan(
                    foreground,
                    charIndex,
                    charIndex + originWords.poemText[charIndex].toString().length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            charIndex++
            wordIndex++
        }
        // Counts the entries in the window, not errors. Example: 5 entries with 1 marked give rate
        // 20 and poemScore 80.
        val errorNum = endIndex - startIndex + 1
        val rate = if (errorNum > 0) markWordNum * 100 / errorNum else 0.0
        originWords.poemScore = 100 - rate.toInt()
        originWords.markCount = markWordNum.toInt()
        Log.d("BaseEvaluationQuestion", "错字个数：$markWordNum")
        Log.d("BaseEvaluationQuestion", "originWords：$originWords")
        return originWords
    }

    /**
     * 计算标题得分
     * @param originWords PoemScore 当前检测的诗文
     * @param sentences List<TitleInfo> 题目
     * @return PoemScore 得分
     */
    private fun calScoreInTitle(
        originWords: PoemScore,
        sentences: List<TitleInfo>,
    ): PoemScore {
        // Same character alignment as calScoreInWords, but over the whole title list, without
        // touching resultModel.error, and with sentences.size as the divisor.
        var markWordNum = 0.0
        val calculationScore = ConfigCache.instance.speechConfig.singleWord
        var charIndex = 0
        var wordIndex = 0
        while (charIndex < originWords.poemText.length && wordIndex < sentences.size) {
            LoganUtils.logDebug(
                TAG,
                "word check for Chinense charactor For ${originWords.poemText[charIndex]} : ${
                    TextHelper.isPunctuationOrSpace(
                        originWords.poemText[charIndex]
                    )
                }"
            )
            if (TextHelper.isPunctuationOrSpace(originWords.poemText[charIndex])) {
                charIndex++
                continue
            }
            val wordScore = sentences[wordIndex].baseInfo.score
            LoganUtils.logDebug(
                TAG,
                "wordScore For ${originWords.poemText[charIndex]} : $wordScore"
            )
            if (originWords.poemText[charIndex].toString() == sentences[wordIndex].baseInfo
                    .textContent && wordScore < calculationScore
            ) {
                markWordNum++
                val foreground = ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.color_F46A42
                    )
                )
                LoganUtils.logDebug(
                    TAG,
                    "setSpan : ${originWords.poemText[charIndex]}  start : $charIndex  end : ${originWords.poemText[charIndex].toString().length + charIndex}"
                )

                originWords.poemText.setSpan(
                    foreground,
                    charIndex,
                    charIndex + originWords.poemText[charIndex].toString().length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            charIndex++
            wordIndex++
        }
        // Example: 4 title entries with 1 marked give 100 - 25 = 75; an empty list gives 100.
        originWords.poemScore =
            100 - ((if (sentences.isNotEmpty()) markWordNum * 100 / sentences.size else 0.0).toInt())

        return originWords
    }

    /**
     * Scores dynasty then author against one text. The author loop continues from the character
     * where the dynasty loop stopped, and the divisor is both lists' sizes added together.
     */
    private fun calScoreInDynastyAndAuthor(
        originWords: PoemScore,
        dynastyList: List<DynastyInfo>,
        authorList: List<AuthorInfo>
    ): PoemScore {
        var markWordNum = 0.0
        val calculationScore = ConfigCache.instance.speechConfig.singleWord
        var charIndex = 0
        var dynastyIndex = 0
        // 先匹配朝代
        while (charIndex < originWords.poemText.length && dynastyIndex < dynastyList.size) {
            LoganUtils.logDebug(
                TAG,
                "word check for Chinense charactor For ${originWords.poemText[charIndex]} : ${TextHelper.isPunctuationOrSpace(
                    originWords.poemText[charIndex]
                )}"
            )
            if (TextHelper.isPunctuationOrSpace(originWords.poemText[charIndex])) {
                charIndex++
                continue
            }

            val wordScore = dynastyList[dynastyIndex].baseInfo.score
            LoganUtils.logDebug(
                TAG,
                "wordScore For ${originWords.poemText[charIndex]} : $wordScore"
            )
            if (originWords.poemText[charIndex].toString() == dynastyList[dynastyIndex].baseInfo
                    .textContent && wordScore < calculationScore
            ) {
                markWordNum++
                val foreground = ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.color_F46A42
                    )
                )
                LoganUtils.logDebug(
                    TAG,
                    "setSpan : ${originWords.poemText[charIndex]}  start : $charIndex  end : ${originWords.poemText[charIndex].toString().length + charIndex}"
                )

                originWords.poemText.setSpan(
                    foreground,
                    charIndex,
                    charIndex + originWords.poemText[charIndex].toString().length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            charIndex++
            ++dynastyIndex
        }

        // The author entries start counting from 0, but charIndex carries on from where the
        // dynasty loop left off.
        var authorIndex = 0
        // 再从剩余的文字中匹配作者
        while (charIndex < originWords.poemText.length && authorIndex < authorList.size) {
            LoganUtils.logDebug(
                TAG,
                "word check for Chinense charactor For ${originWords.poemText[charIndex]} : ${TextHelper.isPunctuationOrSpace(
                    originWords.poemText[charIndex]
                )}"
            )
            if (TextHelper.isPunctuationOrSpace(originWords.poemText[charIndex])) {
                charIndex++
                continue
            }

            val wordScore = authorList[authorIndex].baseInfo.score
            LoganUtils.logDebug(
                TAG,
                "wordScore For ${originWords.poemText[charIndex]} : $wordScore"
            )
            if (originWords.poemText[charIndex].toString() == authorList[authorIndex].baseInfo
                    .textContent && wordScore < calculationScore
            ) {
                markWordNum++
                val foreground = ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.color_F46A42
                    )
                )
                LoganUtils.logDebug(
                    TAG,
                    "setSpan : ${originWords.poemText[charIndex]}  start : $charIndex  end : ${originWords.poemText[charIndex].toString().length + charIndex}"
                )

                originWords.poemText.setSpan(
                    foreground,
                    charIndex,
                    charIndex + originWords.poemText[charIndex].toString().length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            charIndex++
            ++authorIndex
        }
        // Example: 2 dynasty and 3 author entries with 1 marked give 100 - 20 = 80.
        originWords.poemScore =
            100 - ((if (dynastyList.size + authorList.size > 0) markWordNum * 100 / (dynastyList.size + authorList.size) else 0.0).toInt())

        return originWords
    }

    companion object {
        const val TAG = "BaseEvaluationQuestion"

        /**
         * Holds the view only weakly, so a pending evaluator does not keep it reachable; once the
         * view has been collected, every callback does nothing.
         */
        class EvaluationListener constructor(
            private val evaText: String,
            private val categoryType: Int,
            private val weakReference: WeakReference<BaseEvaluationQuestionView>
        ) :
            SpeechEvaluationListener {

            override fun onVolumeChanged(volume: Int, data: ByteArray) {
                getReference()?.run {
                    // Forwards the input volume to the recorder view's progress display.
                    this.audioView?.onRecordProgress(volume)
                }
            }

            override fun onResult(result: SpeechResult, isLast: Boolean) {
                LoganUtils.logDebug(BaseEvaluationQuestionView.TAG, "onResult: $isLast")
                // Only the last result is processed; partial results are dropped.
                if (!isLast) {
                    //本地测评不考虑中间结果，只接受最后的结果
                    return
                }
                val ref = getReference()
                if (ref != null) {
                    ref.evaluateResult = result
                    LoganUtils.logDebug(
                        BaseEvaluationQuestionView.TAG,
                        "onResult: 评测结束 $result"
                    )
                    LoganUtils.logDebug(
                        TAG,
                        "onResult result: ${"$result}"}"
                    )
                    val voice_result = VoiceResult()
                    voice_result.evaluateRequestId = ref.requestId

                    // The placeholders are moved out before scoring, so poemScoreList afterwards
                    // holds only the scored entries of this result.
                    val temp = ArrayList<PoemScore>()
                    temp.addAll(ref.poemScoreList)
                    ref.poemScoreList.clear()
                    ref.resultModel.content = evaText
                    ref.resultModel.requestId = ref.requestId
                    // Categories 0 and 1 take the evaluator's overall score and word list as they
                    // are.
                    if (categoryType == 0 || categoryType == 1) {
                        voice_result.overall = result.overall
                        voice_result.wordInfoList = result.wordInfos
                        ref.resultModel.score = result.overall
                        // 全体、句子测评的成绩可以使用result的score
                        ref.handleHoleWords(result, temp)
                    } else {
                        //按权重重新计算成绩
                        val pronunciationWeight = ConfigCache.instance.speechConfig.weights.pronunciation.toDouble()
                        val fluenncyWeight = ConfigCache.instance.speechConfig.weights.fluency.toDouble()
                        val integrityWeight = ConfigCache.instance.speechConfig.weights.integrity.toDouble()
                        LoganUtils.logDebug(
                            TAG,
                            "onResult pronunciationWeight: $pronunciationWeight} fluenncyWeight: $fluenncyWeight}  integrityWeight: $integrityWeight} "
                        )

                        // Example: weights 0.6, 0.2 and 0.2 with pronunciation 80, fluency 90 and
                        // integrity 70 give 48 + 18 + 14 = 80.
                        voice_result.overall = (result.baseInfo.score * pronunciationWeight +
                                result.fluency * fluenncyWeight + result.integrity * integrityWeight).toInt()
                    }
                    val wordInfos = ArrayList<WordInfo>()

                    // For type 100, temp[0] must be the title, temp[1] the dynasty and author, and
                    // temp[2 + i] sentence i. startRecord queues none of these for type 100.
                    when (if (ref.isV3Question) ref.regulation?.qTypeId else ref.question.qTypeId) {
                        100 -> {
                            //解析出标题、作者和朝代
                            var poetry = result.contentInfo
                            poetry?.run {
                                val giosn = Gson()
                                // A Gson round trip turns contentInfo into a ContentInfo instance
                                // whose poetryInfo lists are read below.
                                val testResult = giosn.fromJson(giosn.toJson(this), ContentInfo::class.java)
                                val title = testResult.poetryInfo.titleInfos
                                val author = testResult.poetryInfo.authorInfos
                                val dynastyList = testResult.poetryInfo.dynastyInfos
                                //处理标题
                                temp[0]?.run {
                                    LoganUtils.logDebug(BaseEvaluationQuestionView.TAG, "onResult title $title")
                                    // TitleInfo, DynastyInfo, AuthorInfo and WordInfosItem are all
                                    // import aliases of SpeechResult.WordInfo.
                                    ref.poemScoreList.add(ref.calScoreInTitle(this, title))
                                }
                                //处理作者
                                temp[1]?.run {
                                    LoganUtils.logDebug(BaseEvaluationQuestionView.TAG, "onResult dynamic $dynastyList} ")
                                    LoganUtils.logDebug(BaseEvaluationQuestionView.TAG, "onResult author $author} ")
                                    ref.poemScoreList.add(ref.calScoreInDynastyAndAuthor(this, dynastyList, author))
                                }
                            }
                            //解析全诗
                            val textFromResult = result.baseInfo.textContent
                            // Keeps the text after the last ';', removes the comma, full stop and
                            // whitespace characters listed in the regex, and splits on '|'.
                            // Example: "a;xx，|yyy。" becomes ["xx", "yyy"].
                            val temp2 = textFromResult.split(";").last()
                            val poemFromResult = temp2
                                .replace("[，。\\s]".toRegex(), "")
                                .split("|")

                            LoganUtils.logDebug(BaseEvaluationQuestionView.TAG, "onResult sentences: $poemFromResult} ")

                            LoganUtils.logDebug(BaseEvaluationQuestionView.TAG, "onResult poemScoreList: ${"$temp} "}")

                            /** 开始给每句话进行置位 */
                            val words = result.wordInfos?.filterNot { (it.baseInfo.textContent.length == 1 && TextHelper.isPunctuationOrSpace(it.baseInfo.textContent[0])) }
                            LoganUtils.logDebug(
                                BaseEvaluationQuestionView.TAG,
                                "onResult words： ${words?.map { it.baseInfo.textContent }}} "
                            )
                            // Each sentence's window starts where the previous one ended:
                            // sentences of 5 characters start at 0, 5 and 10.
                            var currentIndex = 0
                            poemFromResult.forEachIndexed { index, sentence ->
                                val poemScore = ref.calScoreInWords(
                                    temp[2 + index],
                                    currentIndex,
                                    sentence.length,
                                    words!!
                                )
                                currentIndex += sentence.length
                                ref.poemScoreList.add(poemScore)
                            }
                        }
                    }
                    // Builds the VoiceResult passed to evaluatorSuccess; the empty list here is
                    // stored in its wordInfos, while totalScore is counted from wordInfoList.
                    voice_result.wordInfos = wordInfos
                    ref.evaluatorSuccess(voice_result)
                    // Counts the evaluation's arrival; scoring happens first, so
                    // handleEvaluateResult sees the updated score.
                    ref.checkResult()
                }
            }

            override fun onBeginOfSpeech(requsetId: String) {
                LoganUtils.logDebug(BaseEvaluationQuestionView.TAG, "onBeginOfSpeech: evaluator begin $requsetId")
                // Records the request id for this attempt, which startEvaluateAudio cleared
                // beforehand.
                this.weakReference?.get()?.requestId = requsetId
            }

            /**
             * End of speech stops the recording. The evaluation's arrival is counted when the final
             * result comes through onResult.
             */
            override fun onEndOfSpeech() {
                LoganUtils.logDebug(BaseEvaluationQuestionView.TAG, "onEndOfSpeech: evaluator stoped")
                // Stops the recorder and switches it to its end-of-recording display.
                this.weakReference?.get()?.run {
                    audioView?.run {
                        stopRecord()
                        showWhenRecordEnd()
                    }
                }
            }

            override fun onError(error: SpeechError) {
                this.weakReference?.get()?.run {
                    // Scores are reset and the recorder is stopped before the arrival is counted,
                    // so the failure branch of handleEvaluateResult can run.
                    this.evaluatorError()
                    LoganUtils.logError(TAG, "onError: evaluator error:${error.code},${error.localizedMessage}")
                    audioView?.run {
                        stopRecord()
                        showWhenRecordEnd()
                    }
                    this.checkResult()
                }
            }

            private fun getReference(): BaseEvaluationQuestionView? {
                return weakReference?.get()
            }
        }
    }
}
