/*
 * Runs a speech evaluation of a given text against a recorded audio file, scores the result and
 * decides what the question view shows next. startEvaluateAudio builds a fresh SpeechEvaluator,
 * queues a PoemScore for the text and starts evaluation. The EvaluationListener reaches the view
 * only through a weak reference. Its final result goes to the subclass's handleHoleWords and then
 * to evaluatorSuccess, which turns per-word scores into a 1–3 star score. The follow-up in
 * handleEvaluateResult runs only after checkResult has been called twice, counted in hasAllReady.
 * The activity lifecycle hooks set isStop and isRestart: isStop silences callbacks while the
 * activity is stopped, and isRestart makes the view resend SHOW_QUESTION on resume.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import androidx.core.content.ContextCompat
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.lib.speech.SpeechError
import com.ixtavan.lib.speech.SpeechEvaluator
import com.ixtavan.lib.speech.SpeechSdk
import com.ixtavan.lib.speech.config.SpeechConfig
import com.ixtavan.lib.speech.result.SpeechResult
import com.ixtavan.lib.speech.result.SpeechResult.WordInfo as WordInfosItem
import com.baijiahulian.maodou.course.data.EvaluationResultModel
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.data.vo.VoiceResult
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.TextHelper
import com.valdenix.maodou.poetry.R
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

abstract class QBaseEvaluateQuestionView : BaseQuestionView {
    @Volatile
    var hasCalledEndSpeech = false
    /**
     * Replaced by a new instance on each startEvaluateAudio; releaseQuestion cancels it and sets
     * it to null.
     */
    var evaluator: SpeechEvaluator? = null
    /**
     * Filled by onBeginOfSpeech, then copied into VoiceResult and resultModel and passed to
     * showMagicStoneLottie.
     */
    protected var requestId = ""
    protected var evaluateResult: SpeechResult? = null
    protected var evaluationListener: EvaluationListener? = null
    var isEvaluateSuccess = false
    var isFirstRead = true
    var isError = false
    /**
     * Set by evaluatorSuccess; selectErrorNumber is derived from it as 3 - score, giving 0 to 2
     * errors.
     */
    protected var score = 1 // 1 2 3 星

    /**
     * Percentage (0–100) of evaluated words whose score is above the first threshold, computed in
     * evaluatorSuccess.
     */
    var totalScore = 0

    var overallScore = 0

    var resultModel = EvaluationResultModel()

    /**
     * Gets one PoemScore per startEvaluateAudio; the listener copies the list and then clears it
     * when the final result arrives.
     */
    var poemScoreList = ArrayList<PoemScore>()

    /**
     * Set to true just before showEffectAnim; while true, needRestoreVoice returns false.
     */
    var isShowingMagicStone = false // 点亮翻牌中

    /**
     * Set by onActivityRestart and cleared by restoreVoice on the next resume, so it lasts for a
     * single resume.
     */
    var isRestart = false

    /**
     * True from onActivityStop until onActivityRestart; while true, evaluation start, the final
     * result, end of speech and handleEvaluateResult all return early.
     */
    var isStop = false

    /**
     * Guards the same paths as isStop; nothing in this class sets it.
     */
    var isUserPause = false

    var isPlaySelf = false

    var isShowQuestion = false

    var recordFileCacheDir: File? = null // string record file path
    var recordFile: File? = null

    /**
     * Counts checkResult calls; at 2 the result handler runs and the count goes back to 0.
     */
    protected var hasAllReady = AtomicInteger(0)

    /**
     * Every constructor calls createRecordFolder, so the record directory is known before any
     * recording starts.
     */
    constructor(context: Context) : super(context) {
        createRecordFolder()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        createRecordFolder()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        createRecordFolder()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        createRecordFolder()
    }


    /**
     * 判断是否需要把语音翻译重置
     */
    private fun restoreVoice() {
        LoganUtils.instance.logDebug(TAG, "restoreVoice isRestart: $isRestart")
        LoganUtils.instance.logDebug(TAG, "restoreVoice isShowingMagicStone: $isShowingMagicStone")
        LoganUtils.instance.logDebug(
            TAG,
            "restoreVoice question.qTypeId != Constants.QUESTION_RECORD: ${question.qTypeId != 100}"
        )
        // isRestart is cleared whether or not SHOW_QUESTION is sent, so a later resume without a
        // restart sends nothing.
        if (needRestoreVoice()) {
            LoganUtils.instance.logDebug(TAG, "restoreVoice: ")
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
        }
        isRestart = false
    }

    /**
     * All three must hold. For example, a restart while the magic stone animation is showing
     * returns false, so the question is not shown again.
     */
    open fun needRestoreVoice(): Boolean {
        return isRestart && !isShowingMagicStone && isShowQuestion
    }

    public override fun onActivityResume() {
        LoganUtils.instance.logDebug(TAG, "onActivityResume ")
        super.onActivityResume()
        // In the Android lifecycle, onRestart comes before onResume, so isRestart is already set
        // when restoreVoice reads it here.
        restoreVoice()
    }

    public override fun onActivityRestart() {
        LoganUtils.instance.logDebug(TAG, "onActivityRestart ")
        super.onActivityRestart()
        isRestart = true
        isStop = false
    }

    public override fun onActivityStop() {
        LoganUtils.instance.logDebug(TAG, "onActivityStop ")
        super.onActivityStop()
        isStop = true
        // isStop is set before stopping, so any onResult or onEndOfSpeech that follows the stop
        // returns early.
        evaluator?.stopEvaluating()
    }

    public override fun onActivityDestroy() {
        LoganUtils.instance.logDebug(TAG, "onActivityDestroy ")
        super.onActivityDestroy()
        releaseQuestion()
    }

    public override fun releaseQuestion() {
        LoganUtils.instance.logDebug(TAG, "releaseQuestion ")
        super.releaseQuestion()
        // Cancels the evaluator and drops the view's listener; the listener itself only holds the
        // view weakly.
        evaluator?.cancel()
        evaluator = null
        evaluationListener = null
    }

    public override fun showQuestion() {
        LoganUtils.instance.logDebug(TAG, "showQuestion ")
        super.showQuestion()
        if (verifyActivity()) {
            return
        }
    }

    private fun prepareEvaluator(audioFile: File?) {
        // Builds a new evaluator that saves audio to audioFile. VAD is turned on or off by
        // needAutoCheckEvaluateFinished with a timeout value of 5.0, and detail info is turned on
        // or off by needAutoEvaluate.
        evaluator = SpeechSdk.createEvaluator(
            SpeechConfig.newBuilder()
                .setEvaluateMode(1)
                .setAudioSource(0)
                .setChannelCount(1)
                .setCoreType(13)
                .setAudioFilePath(audioFile?.absolutePath)
                .enableSaveAudio(true)
                .enableRealTime(true)
                .enableVad(needAutoCheckEvaluateFinished())
                .setVadTimeout(5.0)
                .enableDetailInfo(needAutoEvaluate())
                .build()
        )
    }


    /**
     * recordFileCacheDir is always assigned; the directory is only created when it does not exist
     * yet.
     */
    open fun createRecordFolder() {
        val fileFolder = File(FileUtils2.getRecordDir())
        LoganUtils.instance.logDebug(
            TAG,
            "createRecordFolder " + fileFolder + " fileFolder.exists(): " + fileFolder.exists()
        )
        recordFileCacheDir = fileFolder
        if (!fileFolder.exists()) {
            FileUtils2.ensureDirectory(recordFileCacheDir!!)
        }
    }

    open fun startEvaluateAudio(
        evaText: String,
        duringTime: Double,
        audioFile: File,
        playDengDeng: Boolean
    ) {
        // While stopped or paused, no evaluator is made and no PoemScore is queued.
        if (isStop || isUserPause) { //onActivityStop第一次进来会吧isStop设为true，必须要restart了才会设置为false,pause 了之后同样不会设置为false
            LoganUtils.instance.logDebug(
                TAG,
                "startEvaluateAudio current activity is stop so we don't need to do anymore"
            )
            return
        }

        hasCalledEndSpeech = false
        recordFile = audioFile

        prepareEvaluator(audioFile)
        // The PoemScore added here is what onResult later passes to handleHoleWords for this text.
        val score = PoemScore()
        score.poemText = SpannableStringBuilder(evaText)
        poemScoreList.add(score)
        // A new listener is made for each run; the weak reference keeps the SDK callback from
        // holding the view alive.
        evaluationListener = EvaluationListener(evaText, WeakReference(this))

        if (playDengDeng) {
            MediaUtil.playMp3("tone_start_record.mp3", 1)
        }

        // Creates the parent directory of the audio file before evaluation, because the evaluator
        // is set to save audio at that path.
        if (!audioFile.parentFile.exists()) {
            LoganUtils.instance.logDebug(TAG, "评测前创建音频文件夹")
            audioFile.parentFile.mkdirs()
        }

        // A result of 0 means evaluation started. Any other value, including null when there is no
        // evaluator, calls onErrorOfSpeech and counts one checkResult.
        val ret = evaluator?.evaluate(evaText, duringTime, evaluationListener!!)
        if (ret == 0) {
            LoganUtils.instance.logDebug(TAG, "startEvaluateAudio:开始音频流评测 ")
            LoganUtils.instance.logDebug(TAG, "startEvaluateAudio: mAudioFilePath" + audioFile.path)
        } else {
            LoganUtils.instance.logError(TAG, "startEvaluateAudio: 识别失败,错误码：$ret")
            onErrorOfSpeech()
            checkResult()
        }
        val mediaPlayer = MediaUtil.getMediaPlayer()
        // Replaces the shared player's completion listener with an empty one, so a listener set
        // earlier, such as the one that sends SHOW_QUESTION, no longer runs.
        mediaPlayer?.setOnCompletionListener {}
    }


    val isEvaluating: Boolean
        get() = evaluator?.isEvaluating == true

    /**
     * If evaluation is running, it is stopped and the listener callbacks continue the flow.
     * Otherwise checkResult and onEndOfSpeech are called directly. With no evaluator, nothing
     * happens.
     */
    open fun stopIseEvaluating() {
        LoganUtils.instance.logDebug(TAG, "stopIseEvaluating")
        evaluator?.apply {
            if (isEvaluating) {
                stopEvaluating()
            } else {
                //直接调过评测接口
                checkResult()
                onEndOfSpeech()
            }
        }
    }

    /**
     * 计算文本中每一个字对应的得分，并标出低分的字
     */
    private fun calScoreInWords(
        originWords: PoemScore,
        fromIndex: Int,
        count: Int,
        wordsInfo: List<WordInfosItem?>
    ): PoemScore {
        // Per-word threshold: a matching character whose word score is below this value is marked
        // as wrong.
        val wordsFilterScore = ConfigCache.instance.speechConfig.singleWord
        // A start index outside the word list returns the PoemScore unchanged, with no marks and
        // no score.
        if (fromIndex < 0 || fromIndex >= wordsInfo.size) {
            return originWords
        }
        // Last word index of the window, clamped to the list. For example, fromIndex 0 and count 7
        // give toPos 4 with 5 words, or toPos 6 with 10 words.
        val toPos = if (fromIndex + count < wordsInfo.size) {
            fromIndex + count - 1
        } else {
            wordsInfo.size - 1
        }

        val usefulInfos =
            wordsInfo.subList(fromIndex, if (toPos < wordsInfo.size) toPos + 1 else toPos)
        val oneColor = ContextCompat.getColor(context, R.color.color_F46A42)
        //逐个词的分数
        var wrongWordCount = 0.0
        // Cleared on every call, so it holds only the wrong character positions for this text.
        resultModel.error.clear()

        var j = 0
        var i = 0
        // i walks the text and j walks the words in step. Punctuation or spaces in the text
        // advance only i, because cluHoleWords removed those from the words. For example, in
        // "床前,明" the comma at i=2 is skipped while j stays at 2.
        while (i < originWords.poemText.length && j < usefulInfos.size) {
            LoganUtils.instance.logDebug(
                TAG,
                "word check for Chinense charactor For " + originWords.poemText[i] + " : " +
                        TextHelper
                            .isPunctuationOrSpace(originWords.poemText[i])
            )
            if (TextHelper.isPunctuationOrSpace(originWords.poemText[i])) {
                i++
                continue
            }

            val wordScore = usefulInfos[j]!!.baseInfo!!.score
            LoganUtils.instance.logDebug(
                TAG,
                "wordScore For " + originWords.poemText[i] + " : " + wordScore
            )

            // A character is marked only when it equals the word's text and its score is below the
            // threshold. A mismatched character still uses up one word. Its index goes into
            // resultModel.error, and the span colours that single character.
            if (originWords.poemText[i].toString() == usefulInfos[j]!!.baseInfo!!.textContent) {
                if (wordScore < wordsFilterScore) {
                    ++wrongWordCount
                    val stringUpdated = ForegroundColorSpan(oneColor)
                    LoganUtils.instance.logDebug(
                        TAG,
                        "setSpan : " + originWords.poemText[i] + "  start : " + i + "  end : " + (i + originWords.poemText[i].toString().length)
                    )
                    resultModel.error
                        .add(i)
                    originWords.poemText.setSpan(
                        stringUpdated,
                        i,
                        i + originWords.poemText[i].toString().length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
            }
            j++
            i++
        }

        // Wrong-word percentage over the window size. For example, 2 wrong out of a 5-word window
        // gives 40, so poemScore is 60 and markCount is 2.
        val wrongPercent = if (toPos - fromIndex + 1 > 0) {
            (100 * wrongWordCount / (toPos - fromIndex + 1)).toInt()
        } else {
            0
        }

        originWords.poemScore = 100 - wrongPercent
        originWords.markCount = wrongWordCount.toInt()

        Log.d(TAG, "错字个数：$wrongWordCount")
        Log.d(TAG, "originWords：$originWords")

        return originWords
    }

    /* 去掉逗号和句号之类的词 */
    fun cluHoleWords(
        result: SpeechResult,
        sentences: String,
        temp: PoemScore
    ): PoemScore {
        // Drops one-character punctuation or space entries, so the word list lines up with the
        // non-punctuation characters of the text.
        val words = result.wordInfos?.filter {
            if (it!!.baseInfo!!.textContent.length == 1 && TextHelper
                    .isPunctuationOrSpace(it.baseInfo!!.textContent.single())
            ) {
                return@filter false
            }
            return@filter true
        }
        LoganUtils.instance.logDebug(TAG, "onResult words： " + words?.map { it?.baseInfo?.textContent } + "} ")

        // count is the full sentence length, punctuation included, so calScoreInWords clamps the
        // window to the filtered word count. For example, 10 characters with 8 words gives toPos
        // 7.
        val score =
            calScoreInWords(temp, 0, sentences.length, words as List<WordInfosItem>)
        LoganUtils.instance.logDebug(TAG, "score:$score")
        return score
    }

    companion object {
        const val TAG = "QBaseEvaluateQuestionView"

        /**
         * Forwards SDK callbacks to the view through the weak reference; once the view is gone,
         * every callback does nothing.
         */
        class EvaluationListener(
            private val evaText: String,
            private val weakReference: WeakReference<QBaseEvaluateQuestionView>
        ) : com.ixtavan.lib.speech.listener.EvaluationListener {

            override fun onResult(result: SpeechResult, isLast: Boolean) {
                LoganUtils.instance.logDebug(TAG, "onResult: $isLast")
                // Intermediate real-time results are ignored; only the last one is scored.
                if (!isLast) {
                    return
                }
                reference?.apply {
                    if (isStop || isUserPause) { //onActivityStop第一次进来会把isStop设为true，必须要restart了才会设置为false,pause 了之后同样不会设置为false
                        LoganUtils.instance.logDebug(
                            TAG,
                            "onResult current activity is stop so we don't need to do anymore $isStop  $isUserPause"
                        )
                        return
                    }

                    evaluateResult = result
                    LoganUtils.instance.logDebug(TAG, "onResult: 评测结束 $result")
                    LoganUtils.instance.logDebug(TAG, "onResult result: $result}")
                    val voiceResult = VoiceResult()
                    voiceResult.evaluateRequestId = requestId
                    // Copying and clearing here lets the next startEvaluateAudio start with an
                    // empty list, while handleHoleWords works on this run's copy.
                    val temp = ArrayList<PoemScore>()
                    temp.addAll(poemScoreList)
                    poemScoreList.clear()

                    resultModel.run {
                        this.content = evaText
                        this.requestId = this@apply.requestId
                    }
                    // resultModel.score is set before handleHoleWords, and evaluatorSuccess runs
                    // last to derive the stars. onResult itself does not call checkResult.
                    voiceResult.overall = result.overall
                    voiceResult.wordInfoList = result.wordInfos
                    resultModel.score = result.overall
                    handleHoleWords(result, temp)
                    evaluatorSuccess(voiceResult)
                }
            }

            override fun onError(error: SpeechError) {
                LoganUtils.instance.logDebug(TAG, "onError: $error")
                reference?.apply {
                    LoganUtils.instance.logDebug(TAG, "onError2: $error")
                    // There is no stop or pause guard here: an error always counts toward
                    // checkResult and calls onErrorOfSpeech.
                    checkResult()
                    onErrorOfSpeech()
                }
            }

            override fun onBeginOfSpeech(requsetId: String) {
                LoganUtils.instance.logDebug(TAG, "onBeginOfSpeech: evaluator begin $requsetId")
                reference?.apply {
                    LoganUtils.instance.logDebug(TAG, "onBeginOfSpeech: evaluator begin2 $requsetId")
                    // Stored so that the final result and the magic stone call carry this
                    // session's id.
                    requestId = requsetId
                }
            }

            override fun onEndOfSpeech() {
                LoganUtils.instance.logDebug(TAG, "onEndOfSpeech: evaluator stoped")
                reference?.apply {
                    LoganUtils.instance.logDebug(TAG, "onEndOfSpeech: evaluator stoped2")
                    if (isStop || isUserPause) { //onActivityStop第一次进来会把isStop设为true，必须要restart了才会设置为false,pause 了之后同样不会设置为false
                        LoganUtils.instance.logDebug(
                            TAG,
                            "onEndOfSpeech current activity is stop so we don't need to do anymore $isStop  $isUserPause"
                        )
                        return
                    }
                    // The subclass reacts first, then this counts as one of the two checkResult
                    // calls.
                    onEndOfSpeech()
                    checkResult()
                }
            }

            override fun onVolumeChanged(volume: Int, data: ByteArray) {
                reference?.onVolumeChanged(volume, data)
            }

            /**
             * Null once the view has been garbage collected.
             */
            private val reference: QBaseEvaluateQuestionView?
                get() {
                    return if (weakReference == null) {
                        null
                    } else {
                        weakReference.get()
                    }
                }
        }
    }

    private fun resetScore() {
        // Sets score to 0, below the 1–3 star range that evaluatorSuccess produces;
        // selectErrorNumber is not changed.
        score = 0
        totalScore = 0
        overallScore = 0
    }

    /**
     * 评测结果统计
     *
     * @param voiceResult [VoiceResult]
     */
    open fun evaluatorSuccess(voiceResult: VoiceResult) {
        LoganUtils.instance.logDebug(TAG, "evaluatorSuccess: $voiceResult")
        isEvaluateSuccess = true
        // A qTypeId of 9 uses poemThreshold, and any other type uses threshold. Element 0 is both
        // the word cut-off and the lower star bound; element 1 is the upper star bound.
        var scoreStandards =
            if (question.qTypeId == 9)
                ConfigCache.instance.speechConfig.poemThreshold
            else
                ConfigCache.instance.speechConfig.threshold

        LoganUtils.instance.logDebug(
            TAG,
            "evaluatorSuccess speechConfig: " + ConfigCache.instance.speechConfig
        )

        totalScore = 0
        var scoreCount = 0
        overallScore = voiceResult.overall
        // Counts words whose score is strictly above scoreStandards[0]. For example, 6 of 8 words
        // above it gives a totalScore of 75.
        for (wordInfo in voiceResult.wordInfoList) {
            if (wordInfo!!.baseInfo!!.score > scoreStandards[0]) scoreCount++
        }
        if (!voiceResult.wordInfoList.isNullOrEmpty()) {
            totalScore = (scoreCount * 100.0 / voiceResult.wordInfoList.size).toInt()
        }
        LoganUtils.instance.logDebug(
            TAG,
            "evaluatorSuccess totalScore: $totalScore  scoreCount $scoreCount voiceResult.wordInfos.size ${voiceResult.wordInfoList.size}"
        )
        // Below [0] gives 1 star, from [0] up to but not including [1] gives 2, and otherwise 3.
        // With thresholds 60 and 80, a totalScore of 75 gives 2 stars and 80 gives 3.
        score =
            if (totalScore >= 0 && scoreStandards[0].toInt() > totalScore) 1
            else if (scoreStandards[0].toInt() <= totalScore && scoreStandards[1].toInt() > totalScore) 2
            else 3
        selectErrorNumber = 3 - score
    }

    open fun handleEvaluateResult(needShowEndEffectAnim: Boolean) {
        LoganUtils.instance.logDebug(
            TAG,
            "handleEvaluateResult isEvaluateSuccess $isEvaluateSuccess"
        )

        if (isStop || isUserPause) {// onActivityStop第一次进来会把isStop设为true，直到后台回来才会设为false。
            LoganUtils.instance.logDebug(
                TAG,
                "handleEvaluateResult current activity is stop so we don't need to do anymore"
            )
            return
        }

        LoganUtils.instance.logDebug(TAG, "needEvaluateAgain : " + needEvaluateAgain())
        // In retry mode, a first successful read that scores 1 star plays a prompt and shows the
        // question again when it finishes. isFirstRead then stays false, so this happens once. A
        // failed evaluation shows the effect at once. All other cases post the effect to the
        // handler.
        if (needEvaluateAgain()) {
            if (isEvaluateSuccess) {
                if (score <= 1 && isFirstRead) {
                    isFirstRead = false
                    MediaUtil.playMp3("Y03_maodou.mp3", 1)
                    val mediaPlayer = MediaUtil.getMediaPlayer()
                    mediaPlayer?.setOnCompletionListener {
                        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                    }
                } else {
                    questionHandler?.post {
                        isShowingMagicStone = true
                        showEffectAnim(needShowEndEffectAnim)
                    }
                }
            } else {
                isShowingMagicStone = true
                showEffectAnim(needShowEndEffectAnim)
            }
        } else {
            questionHandler?.post {
                isShowingMagicStone = true
                showEffectAnim(needShowEndEffectAnim)
            }
        }
    }


    /**
     * With the flag set, the magic stone animation gets the error count, overall score, recording
     * path ("" if none), request id, totalScore and elapsed time in whole seconds. Without it, the
     * view moves to the next question.
     */
    private fun showEffectAnim(needShowEndEffectAnim: Boolean) {
        if (needShowEndEffectAnim) {
            qListener?.showMagicStoneLottie(
                selectErrorNumber,
                overallScore.toString(),
                recordFile?.absolutePath ?: "",
                requestId,
                totalScore,
                (endQuestionTime - startQuestionTime) / 1000L,
                needChangeMagicStoneLottie()
            )
        } else {
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
        }
    }


    /**
     * Runs the handler synchronously on the calling thread when the count reaches 2. For example,
     * an end of speech followed by another checkResult triggers it.
     */
    fun checkResult() {
        LoganUtils.instance.logDebug(TAG, "checkResult " + hasAllReady.get())
        if (hasAllReady.incrementAndGet() >= 2) {
            handleEvaResultRunnable.run()
        }
    }

    /**
     * The counter is reset before handling, so checkResult calls made during handling start a new
     * count.
     */
    private val handleEvaResultRunnable: Runnable = Runnable {
        hasAllReady.set(0)
        handleEvaluateResult(true)
    }

    abstract fun onErrorOfSpeech()

    abstract fun onEndOfSpeech()

    open fun onVolumeChanged(volume: Int, data: ByteArray) {}

    abstract fun handleHoleWords(result: SpeechResult, poemScoreList: List<PoemScore>)

    abstract fun needAutoEvaluate(): Boolean

    /**
     * The default of true turns on VAD in prepareEvaluator.
     */
    open fun needAutoCheckEvaluateFinished(): Boolean {
        return true
    }

    /**
     * With the default of false, handleEvaluateResult always posts the effect animation without a
     * retry.
     */
    open fun needEvaluateAgain(): Boolean {
        return false
    }

    open fun needChangeMagicStoneLottie(): Boolean {
        return false
    }

    override fun needTips(): Boolean {
        return false
    }

    open fun needToShowEndEffectAnim(): Boolean {
        return false
    }
}
