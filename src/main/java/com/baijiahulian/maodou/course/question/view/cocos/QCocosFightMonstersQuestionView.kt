/*
 * Shows a Cocos web question in which the player answers by speaking. parseData turns each
 * selection option into a TopicsBeanModel and adds it to dataModel.topics, and
 * setParamsBeforeLoadCocosFinished sends those topics to the web view after a 50 ms delay. The web
 * side starts speech evaluation through the listener registered in initWebView. startEvaluateAudio
 * then creates a SpeechEvaluator whose callbacks fill requsetId, onEndOfSpeechCalled and
 * lastEvaluateResult. checkResult scores only once both the end-of-speech flag and the final
 * result are present, then reports through speechFeedback and clears the shared state with reset.
 */
package com.baijiahulian.maodou.course.question.view.cocos

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.lib.speech.SpeechError
import com.ixtavan.lib.speech.SpeechEvaluator
import com.ixtavan.lib.speech.SpeechSdk
import com.ixtavan.lib.speech.config.SpeechConfig
import com.ixtavan.lib.speech.listener.EvaluationListener
import com.ixtavan.lib.speech.result.SpeechResult
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseCocosWebQuestionView
import com.baijiahulian.maodou.course.v3.QOptionContent
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.lantelor.CopyLanteLorCocosWebView
import com.valravia.lantelor.study.data.model.CWCocosModel
import com.valravia.lantelor.study.data.model.TopicsBeanModel
import com.valdenix.maodou.poetry.R
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class QCocosFightMonstersQuestionView : BaseCocosWebQuestionView, ILanteLorCocosSpeechListener {

    /**
     * Guards startEvaluateAudio against overlapping starts: set to true when a start is accepted
     * and cleared only by reset.
     */
    private val evaluating = AtomicBoolean(false)
    var evaluationListener: EvaluationListener? = null

    /**
     * Score that speechFeedback sends by default; checkResult computes it and reset puts it back
     * to 0.
     */
    var overall = 0//得分
    var recordFile: File? = null
    var evaluator: SpeechEvaluator? = null

    /**
     * Holds the latest result from onResult, whether partial or final; reset clears it.
     */
    var realTimeEvaluateResult: SpeechResult? = null
    /**
     * Set only when onResult reports isLast; checkResult scores nothing while this is null.
     */
    var lastEvaluateResult: SpeechResult? = null

    /**
     * Seconds, taken from the millisecond timeout, e.g. 5000 gives 5.0; speechFeedback truncates
     * it to a Long.
     */
    var answerDuration = 0.0
    /**
     * Set by onEndOfSpeech and cleared by reset; together with lastEvaluateResult it decides when
     * checkResult may score.
     */
    var onEndOfSpeechCalled = false
    var answerText = ""

    /**
     * Filled by onBeginOfSpeech and emptied by reset, so feedback sent before speech begins
     * carries an empty key.
     */
    var requsetId = ""

    var sessionId = -1

    var sessionTypeId = -1

    companion object {
        const val TAG = "QCocosFightMonstersQuestionView"
    }

    constructor (context: Context) : super(context)

    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getType(): Int {
        return 214
    }

    override fun getUrl(): String {
        return ""
    }

    override fun getLoadBaseUrl(): String {
        return "file://" + context.filesDir.absolutePath + File.separator + "LanteLorFightMonsters" + File.separator
    }

    override fun getIndexUrl(): String {
        return context.filesDir.absolutePath + File.separator + "LanteLorFightMonsters" + File.separator
    }

    override fun needTips(): Boolean {
        return false
    }

    override fun showQuestion() {
        super.showQuestion()
    }

    override fun setParamsBeforeLoadCocosFinished() {
        super.setParamsBeforeLoadCocosFinished()

        //setParameter
        (findViewById<View>(R.id.questionWebView) as CopyLanteLorCocosWebView).postDelayed({
            LoganUtils.logDebug(TAG, "setParameter is called")
            // The model wraps dataModel.topics as-is, so this runs after parseData has filled the
            // list.
            val cwCocosModel = CWCocosModel()
            cwCocosModel.params = dataModel.topics
            LoganUtils.logDebug(TAG, "cWCocosModel:$cwCocosModel")
            (findViewById<View>(R.id.questionWebView) as CopyLanteLorCocosWebView).dispatch(cwCocosModel.params!!, mutableMapOf<String, String>(), mutableMapOf<String, Any>())
        }, 50)

    }

    /**
     * Each qSelection entry is cast to QOptionContent, so any other type throws
     * ClassCastException.
     */
    override fun parseData() {
        super.parseData()
        //获取素材并解析
        for (i in 0 until questionV3.qSelection.size) {
            val topicsBeanModel = TopicsBeanModel()
            // Every topic gets the same type and a 3000 ms duration; only text, image, audio and
            // appear count come from the option body.
            topicsBeanModel.type = 3
            topicsBeanModel.duration = 3000L
            for (j in 0 until (questionV3.qSelection[i] as QOptionContent).body.size) {
                // If an option holds several bodies of one kind, the later one overwrites the
                // earlier.
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectText") {//文本

                    topicsBeanModel.text = (questionV3.qSelection[i] as QOptionContent).body[j].content


                }
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectImage") {

                    // The path is set only when ResourceManager returns a file; otherwise imageUrl
                    // keeps its default.
                    ResourceManager.getFile((questionV3.qSelection[i] as QOptionContent).body[j].content)?.let {
                        topicsBeanModel.imageUrl = it.absolutePath
                    }


                }
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectAudio") {

                    ResourceManager.getFile((questionV3.qSelection[i] as QOptionContent).body[j].content)?.let {
                        topicsBeanModel.audioUrl = it.absolutePath
                    }


                }
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectTimes") {

                    // Integer.parseInt throws NumberFormatException for non-numeric content, which
                    // aborts parsing.
                    topicsBeanModel.appearTimes = Integer.parseInt((questionV3.qSelection[i] as QOptionContent).body[j].content)

                }


            }
            // One topic is appended per selection, so running parseData again on the same
            // dataModel adds duplicates.
            dataModel.topics.add(topicsBeanModel)
        }


        LoganUtils.logDebug(TAG, "dataModel:" + dataModel)
    }

    override fun initWebView() {
        // The listener is registered before the base setup so the adapter already points at this
        // view when the web view is initialised.
        cocosNativeApiAdapter.setSpeechListener(this)
        super.initWebView()
    }


    override fun stopAudioEvaluate() {

    }


    /**
     * evaluatorType, category and index are only logged. callback runs after the start attempt
     * even when evaluate reported an error through speechFeedback.
     */
    override fun startAudioEvaluating(evaluatorType: Int, timeout: Int, text: String, category: Int, index: Int, callback: () -> Unit) {
        LoganUtils.logDebug(TAG, "evaluatorType:$evaluatorType timeout:$timeout text:$text category:$category index:$index")

        recordFile = File(FileUtils2.getRecordDir(), FileUtils2.getAudioFileName(questionV3))
        if (recordFile != null) {
            answerDuration = (timeout.toFloat() / 1000).toDouble()
            answerText = text
            startEvaluateAudio(text, answerDuration, recordFile!!)
            callback()
        } else {
            LoganUtils.logDebug(TAG, "本地创建音频文件失败")
            speechFeedback(errorCode = 1002)

        }


    }

    /**
     * 反馈结果
     * key 语音评测开始的requestId
     * duration 语音时长
     * errorCode 错误码
     * errorTip 错误信息
     * score 游戏评分
     */
    fun speechFeedback(key: String = requsetId, duration: Long = answerDuration.toLong(), errorCode: Int = 0, errorTip: String? = null, score: Int = overall, text: String = answerText) {
        // The default arguments read the fields when the call is made. An error raised before
        // onBeginOfSpeech therefore sends an empty requsetId.
        LoganUtils.logDebug(TAG, "scoreFeedback is called key:$key duration:$duration errorCode:$errorCode errorTip:$errorTip score:$score text:$text")
        // Scores below 70 go to the game as 0, e.g. 69 becomes 0 while 70 stays 70.
        val cocosScore = if (score < 70) 0 else score
        LoganUtils.logDebug(TAG, "cocosScore:$cocosScore")
        (findViewById<View>(R.id.questionWebView) as CopyLanteLorCocosWebView).sendEvent(key, duration, errorCode, errorTip,  cocosScore, text)
    }


    /**
     * Reports false when no evaluator has been created yet.
     */
    private fun isEvaluating(): Boolean {
        return evaluator?.isEvaluating ?: false
    }

    /**
     * Builds a new evaluator on every start, with voice activity detection (5.0 timeout),
     * real-time results, detailed info and saving of audio to the given path.
     */
    private fun prepareEvaluator(audioFile: File?) {
        evaluator = SpeechSdk.createEvaluator(
                SpeechConfig
                        .newBuilder()
                        .setAudioSource(1)
                        .setEvaluateMode(0)
                        .setChannelCount(1)
                        .setCoreType(13)
                        .setAudioFilePath(audioFile?.absolutePath)
                        .enableVad(true)
                        .enableRealTime(true)
                        .enableSaveAudio(true)
                        .setVadTimeout(5.0)
                        .enableDetailInfo(true)
                        .build())
    }

    /**
     * Called from both onEndOfSpeech and the final onResult. Whichever arrives second finds both
     * conditions met and scores, and reset then keeps a later call from scoring twice.
     */
    fun checkResult() {
        LoganUtils.logDebug(TAG, "checkResult is called")
        if (onEndOfSpeechCalled) {
            if (lastEvaluateResult == null) {
                LoganUtils.logDebug(TAG, "onEndOfSpeech回调，但评测结果未返回")

            } else {
                // list[0] is the per-word threshold, so the configured list must not be empty.
                val list = ConfigCache.instance.speechConfig.threshold
                LoganUtils.logDebug(TAG, "onEndOfSpeech回调，评测结果返回")
                var qualityCount = 0
                lastEvaluateResult!!.wordInfos.forEach { k ->
                    k.baseInfo.run {
                        // The comparison is strict, so a word scoring exactly the threshold does
                        // not count.
                        if (score > list[0]) {
                            qualityCount++
                        }
                    }
                }

                // With five words of which three pass the threshold, overall is 3 * 100.0 / 5 =
                // 60; with three words or fewer the SDK's own overall is used.
                if (lastEvaluateResult!!.wordInfos.size <= 3) //若单词数不大于3个，则根据api返回的overall总分
                    overall = lastEvaluateResult!!.overall
                else
                    if (lastEvaluateResult!!.wordInfos.isNotEmpty())
                        overall = (qualityCount * 100.0 / lastEvaluateResult!!.wordInfos.size).toInt() //总分为单个单词评测分大于质量标准的单词比例

                // Runs before reset because its default arguments read overall, requsetId and
                // answerText.
                speechFeedback()


                reset()
            }
        } else {
            if (lastEvaluateResult == null) {
                LoganUtils.logDebug(TAG, "onEndOfSpeech未调，但评测结果未返回")

            } else {
                LoganUtils.logDebug(TAG, "onEndOfSpeech未调，评测结果返回")
            }
        }
    }

    private fun startEvaluateAudio(evaText: String, duringTime: Double, audioFile: File) {
        LoganUtils.logDebug(TAG, "startToEvaluate content $evaText  during: $duringTime audioFile:${audioFile.absolutePath}")
        //开启评测
        if (evaluating.compareAndSet(false, true) || !isEvaluating()) {
            reset()
            // Needed because the reset just above cleared the flag.
            evaluating.set(true)
            prepareEvaluator(audioFile)
            evaluationListener = object : EvaluationListener {
                override fun onBeginOfSpeech(requsetId: String) {
                    LoganUtils.logDebug(TAG, "onBeginOfSpeech:")
                    // Qualified with the outer this because the callback parameter shadows the
                    // field of the same name.
                    this@QCocosFightMonstersQuestionView.requsetId = requsetId
                }

                override fun onVolumeChanged(volume: Int, data: ByteArray) {

                    LoganUtils.logDebug(TAG, "onVolumeChanged:")
                }

                override fun onEndOfSpeech() {
                    LoganUtils.logDebug(TAG, "onEndOfSpeech:")
                    onEndOfSpeechCalled = true

                    checkResult()
                }

                override fun onResult(result: SpeechResult, isLast: Boolean) {
                    LoganUtils.logDebug(TAG, "onResult: 评测结果 $result")
                    realTimeEvaluateResult = result
                    if (isLast) {
                        LoganUtils.logDebug(TAG, "isLast == true  onEndOfSpeechCalled:$onEndOfSpeechCalled")
                        lastEvaluateResult = result
                        checkResult()

                    } else {
                        LoganUtils.logDebug(TAG, "isLast == false")
                    }


                }

                override fun onError(error: SpeechError) {
                    error.run {
                        LoganUtils.logDebug(TAG, "onError:${error.message}  error.code:${error.code}")
                        // Errors are reported without calling reset, so the previous results and
                        // flags stay until the next start or pause.
                        speechFeedback(errorCode = this.code, errorTip = this.message)

                    }
                }

            }

            // The start tone plays before evaluate is called.
            MediaUtil.playMp3("tone_start_record.mp3", 1)


            // The record directory is created here because the evaluator writes the audio to this
            // file.
            if (!audioFile.parentFile.exists()) {
                LoganUtils.logDebug(TAG, "评测前创建音频文件夹")
                audioFile.parentFile.mkdirs()

            }


            // Zero means the evaluation started. A non-zero id is sent to the game as the error
            // code, and a null evaluator is reported as 1001.
            val id = evaluator?.evaluate(evaText, duringTime, evaluationListener!!)
            if (id == null || id != 0) {
                LoganUtils.logError(TAG, "startEvaluateAudio: 识别失败,错误码：$id")
                if (id != null)
                    speechFeedback(errorCode = id)
                else
                    speechFeedback(errorCode = 1001)

            } else {
                LoganUtils.logDebug(TAG, "startEvaluateAudio:开始音频流评测 ")
                LoganUtils.logDebug(TAG, "startEvaluateAudio: mAudioFilePath" + audioFile.path)
            }

        } else {
            LoganUtils.logDebug(TAG, "already evaluate")
        }

    }

    /**
     * A running evaluation is stopped first, then reset clears scores, ids and flags so the next
     * start begins from a clean state.
     */
    override fun onActivityPause() {
        super.onActivityPause()
        if (evaluator?.isEvaluating == true) {
            evaluator?.stopEvaluating()
        }
        reset()
    }

    /**
     * recordFile, answerText, answerDuration and the evaluator itself are left untouched.
     */
    fun reset() {
        evaluating.set(false)
        requsetId = ""
        onEndOfSpeechCalled = false
        realTimeEvaluateResult = null
        lastEvaluateResult = null

        overall = 0
        sessionId = -1
        sessionTypeId = -1
    }
}
