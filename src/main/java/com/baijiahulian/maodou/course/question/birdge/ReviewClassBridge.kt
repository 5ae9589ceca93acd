/*
 * Connects a JavaScript game page in a WebView to native course data, speech evaluation and
 * progress reporting. The page calls the @JavascriptInterface methods, and replies go back by
 * evaluating window.callbackMap entries on the WebView's thread, keyed by the string the page
 * passed in. parseDataForCocos must run first, or getCourseDatas and speech see empty lists.
 * speech finds the question, records and evaluates audio, and streams partial and final scores
 * through speechFeedback. questionReport then uploads that recording and reports the answer using
 * the request id and file kept from the last evaluation, and every report subscription is held in
 * one CompositeDisposable that onDestroy disposes.
 */
package com.baijiahulian.maodou.course.question.birdge

import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.ixtavan.ei.b.SessionConstants
import com.ixtavan.ei.b.SessionHelper
import com.ixtavan.ei.b.SessionInfo
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.lib.speech.SpeechError
import com.ixtavan.lib.speech.SpeechEvaluator
import com.ixtavan.lib.speech.SpeechSdk
import com.ixtavan.lib.speech.listener.EvaluationListener
import com.ixtavan.lib.speech.config.SpeechConfig
import com.ixtavan.lib.speech.result.SpeechResult
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.course.data.VoiceBackResultBean
import com.baijiahulian.maodou.course.question.action.WebViewBridgeListener
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.v3.CourseInfo
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.data.repo.CourseRepository
import com.baijiahulian.maodou.tos.TosUploader
import com.baijiahulian.maodou.tos.TosCallback
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.webcocos.vo.BundleBean
import com.baijiahulian.maodou.webcocos.vo.GameBean
import com.baijiahulian.maodou.webcocos.vo.ParamsBean
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Only androidWebView is used for replies, and a null androidWebView makes every callback to the
 * page a no-op. isReviewClass selects which bundle directory getBundle lists.
 */
class ReviewClassBridge(var isReviewClass: Boolean, webView: com.tencent.smtt.sdk.WebView?, var androidWebView: android.webkit.WebView?, private val bridgeListener: WebViewBridgeListener?) : BaseJsBridge() {

    /**
     * Set by onEndOfSpeech and cleared by reset(). The final score is sent only once this flag and
     * lastEvaluateResult are both present, whichever arrives first.
     */
    var onEndOfSpeechCalled = false
    /**
     * Holds the previous partial result, so onResult can tell whether any word score changed
     * before notifying the page.
     */
    var realTimeEvaluateResult: SpeechResult? = null
    var lastEvaluateResult: SpeechResult? = null
    /**
     * Percentage of words scoring above the first configured threshold, computed in checkResult
     * and sent with the final feedback.
     */
    var overall: Int = 0
    var question: Question? = null
    var questionV3: com.baijiahulian.maodou.course.v3.Question? = null
    var session: Session? = null
    var sessionV3: com.baijiahulian.maodou.course.v3.Session? = null
    var selectErrorNumber: Int = 0
    /**
     * Only written, by progressReport, with the position the page reports.
     */
    var currentQuestionPosition: Int? = 0
    var courseData = ArrayList<CourseModelV3>()
    var courseMap = ArrayList<CardBean>()
    /**
     * Guards against starting a second evaluation. reset(), stopSpeech and onDestroy clear it, and
     * startEvaluateAudio sets it.
     */
    private var evaluating = AtomicBoolean(false)
    var evaluator: SpeechEvaluator? = null
    var evaluationListener: EvaluationListener? = null
    var recordFile: File? = null
    var disposable: CompositeDisposable = CompositeDisposable()
    /**
     * Request id from the latest onBeginOfSpeech, attached to the next speech questionReport.
     */
    var requsetId = ""
    /**
     * Set by sessionReport. reset() returns both ids to -1, including the reset at the start of
     * every evaluation.
     */
    var sessionId = -1
    var sessionTypeId = -1
    companion object {
        const val TAG = "ReviewClassBridge"
    }

    /**
     * Keeps the given list references as they are, without copying, so later changes by the caller
     * are visible to getCourseDatas and speech.
     */
    fun parseDataForCocos(courseData: ArrayList<CourseModelV3>, courseMap: ArrayList<CardBean>) {
        this.courseData = courseData
        this.courseMap = courseMap
    }

    /**
     * Clears per-attempt evaluation state. Because it also clears the evaluating flag, any caller
     * that goes on evaluating must set the flag again.
     */
    fun reset() {
        evaluating.set(false)
        onEndOfSpeechCalled = false
        realTimeEvaluateResult = null
        lastEvaluateResult = null
        overall = 0
        sessionId = -1
        sessionTypeId = -1
    }
    private fun prepareEvaluator(audioFile: File?) {
        // A fresh evaluator is created for every attempt. It records into audioFile, reports
        // partial results, saves the audio and uses voice activity detection with a 5.0 timeout,
        // so silence can end the speech.
        val speechConfig = SpeechConfig.newBuilder()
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
        evaluator = SpeechSdk.createEvaluator(speechConfig)
    }
    /**
     * Runs from both onEndOfSpeech and the last onResult, and acts only on the second of the two
     * to arrive. That way the final feedback is sent exactly once, whichever callback comes last.
     */
    fun checkResult() {
        LoganUtils.logDebug(TAG, "checkResult is called")
        if (onEndOfSpeechCalled) {
            if (lastEvaluateResult == null) {
                LoganUtils.logDebug(TAG, "onEndOfSpeech回调，但评测结果未返回")
            } else {
                // Only the first entry of the configured threshold list is used here. A word
                // counts as passed only if its score is strictly above it.
                val speechQualityLevel = ConfigCache.instance.speechConfig.threshold
                LoganUtils.logDebug(TAG, "onEndOfSpeech回调，评测结果返回")
                var count = 0
                for (item in lastEvaluateResult!!.wordInfos) {
                    if (item.baseInfo.score > speechQualityLevel[0]) {
                        count++
                    }
                }
                if (lastEvaluateResult!!.wordInfos.isNotEmpty()) {
                    // Truncated percentage of passed words. For example, 2 of 3 words passing
                    // gives 66.67, which becomes 66. With no words, overall keeps the 0 set by
                    // reset().
                    overall = (count * 100.0 / lastEvaluateResult!!.wordInfos.size).toInt()
                }

                // The second true marks this as the final result. reset() right after clears both
                // triggers, so later callbacks cannot resend it.
                speechFeedback(VoiceBackResultBean(true, true, lastEvaluateResult!!.wordInfos, overall))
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


    /**
     * @param content 句子
     * @param during  录音时长
     * @param audioFile   音频文件
     */
    private fun startEvaluateAudio(content: String, during: Double, audioFile: File) {
        LoganUtils.logDebug(TAG, "startToEvaluate content " + content + "  during: " + during + " audioFile:" + audioFile.absolutePath)
        // A new attempt is refused only while the flag is set and the current evaluator itself
        // reports that it is evaluating.
        if (!evaluating.compareAndSet(false, true)) {
            if (isEvaluating) {
                LoganUtils.logDebug(TAG, "already evaluate")
                return
            }
        }
        // Runs whether compareAndSet succeeded or the old evaluator was idle. The flag is then set
        // again because reset() cleared it.
        reset()
        evaluating.set(true)
        prepareEvaluator(audioFile)
        evaluationListener = object : EvaluationListener {
            override fun onBeginOfSpeech(requestId: String) {
                LoganUtils.logDebug(TAG, "onBeginOfSpeech:")
                requsetId = requestId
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
                if (result.wordInfos == null) {
                    LoganUtils.logDebug(TAG, "result.wordInfo == null 这次结果return")
                    return
                }
                // Partial results go to the page only when something changed. That means the
                // previous result is missing, the new one has a word past its length, or a word's
                // score differs at the same index. A shorter result with the same leading scores
                // is not sent.
                var needNotify = false
                run {
                    result.wordInfos.forEachIndexed { index, wordInfo ->
                        realTimeEvaluateResult?.let {
                            if (index >= it.wordInfos.size) {
                                LoganUtils.logDebug(TAG, "上次和这次返回数据长度不一样")
                                needNotify = true
                                // Leaves only the enclosing run block, so the result is still
                                // stored and handled below.
                                return@run
                            }

                            if (it.wordInfos[index]?.baseInfo?.score != wordInfo?.baseInfo?.score) {
                                needNotify = true
                                return@run
                            }
                        } ?: run {
                            //上次为null
                            needNotify = true
                            return@run
                        }
                    }
                }

                // Stored even when unchanged, so the next partial result is compared with the
                // latest one.
                realTimeEvaluateResult = result
                if (isLast) {
                    LoganUtils.logDebug(TAG, "isLast == true  onEndOfSpeechCalled:$onEndOfSpeechCalled")
                    lastEvaluateResult = result
                    checkResult()
                } else {
                    LoganUtils.logDebug(TAG, "needNotify == true")
                    if (needNotify) {
                        speechFeedback(VoiceBackResultBean(true, false, result.wordInfos))
                    }
                }
            }

            override fun onError(error: SpeechError) {
                LoganUtils.logDebug(TAG, "onError:" + error.message)
                // Errors send a failure straight to the page without reset(), so the flags keep
                // their values until the next attempt resets them.
                speechFeedback(VoiceBackResultBean(false))
            }
        }


        // The start tone plays before the directory check and the evaluate call, so it plays even
        // if starting fails.
        MediaUtil.playMp3("tone_start_record.mp3", 1)
        // Makes sure the record directory exists, so the evaluator can save audio to recordFile.
        if (!audioFile.parentFile.exists()) {
            LoganUtils.logDebug(TAG, "评测前创建音频文件夹")
            audioFile.parentFile.mkdirs()
        }
        val error = evaluator?.run {
            evaluate(content, during, evaluationListener!!)
        }
        // Only a returned 0 counts as started. A null result, when no evaluator exists, is treated
        // like any error code and reported to the page as a failure.
        if (error != null && error == 0) {
            LoganUtils.logDebug(TAG, "startEvaluateAudio:开始音频流评测 ")
            LoganUtils.logDebug(TAG, "startEvaluateAudio: mAudioFilePath" + audioFile.path)
        } else {
            LoganUtils.logError("QBaseEvaluateQuestionView", "startEvaluateAudio: 识别失败,错误码：$error")
            speechFeedback(VoiceBackResultBean(false))
        }
    }

    @JavascriptInterface
    fun loadFinished() {
        LoganUtils.logDebug(TAG, "loadFinished is called")
        // Lets native listeners know the page has loaded, using a SessionHelper event on the
        // default EventBus.
        EventBus.getDefault().post(SessionHelper())

    }


    /**
     * 心跳检测 bridgeListener.heartBeat(true)
     */
    @JavascriptInterface
    fun heartBeat() {
        LoganUtils.logDebug(TAG, "heart beat bridgeListener:$bridgeListener")
        bridgeListener?.heartBeat(true)
    }


    /**
     * 获取当前游戏数据
     */
    @JavascriptInterface
    fun getCourseDatas(data: String) {
        LoganUtils.logDebug(TAG, "getCourseDatas is called data:$data")
        val instance = GameBean()
        instance.courseDatas = courseData
        instance.courseMap = courseMap
        val json = Gson().toJson(instance)
        LoganUtils.logDebug(TAG, "json:$json")
        // The reply is posted to the WebView's thread because JavascriptInterface calls arrive on
        // another thread and evaluateJavascript must run on the WebView's thread. JSONObject.quote
        // turns the callback key into an escaped JavaScript string literal.
        androidWebView?.post(Runnable {
            androidWebView?.evaluateJavascript(
                    "javascript:window.callbackMap[${JSONObject.quote(data)}]($json)", null)
        })

    }

    /**
     * 获取bundle 路径
     */
    @JavascriptInterface
    fun getBundle(data: String) {
        LoganUtils.logDebug(TAG, "getBundle called")

        androidWebView?.post {
            LoganUtils.logDebug(TAG, "getBundle:$data")
            // With an empty key no callback is invoked at all.
            if (TextUtils.isEmpty(data)) {
                return@post
            }
            val instance = ParamsBean()

            LoganUtils.logDebug(TAG, "是不是复习课 :$isReviewClass")
            // Bundles live under the app's files directory, in ReviewClass for review classes and
            // in Memory otherwise.
            val path = if (isReviewClass) MainApplication.instance.filesDir?.absolutePath + File.separator + "ReviewClass" else MainApplication.instance.filesDir?.absolutePath + File.separator + "Memory"
            val file = File(path)
            LoganUtils.logDebug(TAG, "file:$file  path :${file.absolutePath}")
            if (file.exists()) {
                if (file.isDirectory) {
                    LoganUtils.logDebug(TAG, "isDirectory")
                    val listFiles = file.listFiles()
                    for (i in listFiles) {
                        val bundleBean = BundleBean()
                        bundleBean.url = "file://" + i.absolutePath
                        bundleBean.type = i.name
                        instance.bundleUrl.add(bundleBean)
                    }
                }
            } else {
                LoganUtils.logDebug(TAG, "is not Directory")
            }
            val p = Gson().toJson(instance)
            LoganUtils.logDebug(TAG, "p:$p")
            androidWebView?.evaluateJavascript(
                    "javascript:window.callbackMap[${JSONObject.quote(data)}]($p)", null)

        }

    }

    @JavascriptInterface
    fun stopSpeech() {
        LoganUtils.logDebug(TAG, "stopSpeech is called")
        // Unlike reset(), this leaves earlier results and the end-of-speech flag in place.
        evaluating.set(false)
        evaluator?.run {
            if (isEvaluating()) {
                stopEvaluating()
            }
        }
    }

    @JavascriptInterface
    fun progressReport(num: Int) {
        LoganUtils.logDebug(TAG, "progressReport is called num:$num")
        currentQuestionPosition = num
    }


    @JavascriptInterface
    fun speech(data: String) {
        LoganUtils.logDebug(TAG, "speech is called data:$data")
        val json = JSONObject(data)

        // opt returns null only for missing keys, so a present but empty value passes this check.
        if (json.opt("qAnswerText") == null || json.opt("totalDuration") == null || json.opt("questionId") == null) {
            speechFeedback(VoiceBackResultBean(false))
            return
        }
        val qAnswerText = json.getString("qAnswerText")
        val duration = json.getString("totalDuration")
        // A non-numeric totalDuration makes parseDouble throw, and nothing here catches it.
        val totalDuration = java.lang.Double.parseDouble(duration)
        val questionId = json.getInt("questionId") //cocos题目id

        var questionInternal = com.baijiahulian.maodou.course.v3.Question()
        // The break only ends the scan of one session's question list, so the outer loops keep
        // running and a later match would replace an earlier one.
        for (course in courseData) {
            for (info: CourseInfo in course.courseInfoList) {
                for (session in info.sessionList) {
                    for (que in session.questionList) {
                        if (que.questionId == questionId) {
                            LoganUtils.logDebug(TAG, "根据cocos的questionId 找到了本地的questionV3:$que")
                            questionInternal = que
                            break
                        }
                    }
                }
            }
        }
        // The new Question() starts as the not-found marker. A result whose questionId is 0 is
        // treated as no match and reported as a failure.
        if (questionInternal.questionId == 0) {
            speechFeedback(VoiceBackResultBean(false))
            LoganUtils.logDebug(TAG, "根据cocos questionId的本地找不到题")
            return
        }

        // The recording path is kept in recordFile so that questionReport can upload this audio
        // later.
        recordFile = File(FileUtils2.getRecordDir(), FileUtils2.getAudioFileName(questionInternal))

        recordFile?.let {
            startEvaluateAudio(qAnswerText, totalDuration, it)
        } ?: run {
            LoganUtils.logDebug(TAG, "本地创建音频文件失败")
            speechFeedback(VoiceBackResultBean(false))

        }
    }

    /**
     * 语音评分回调
     */
    @JavascriptInterface
    fun speechFeedback(model: VoiceBackResultBean) {
        LoganUtils.logDebug(TAG, "scoreFeedback is called model:$model")
        androidWebView?.post(Runnable {
            androidWebView?.evaluateJavascript(
                    "javascript:window.callbackMap.speechFeedback(" + Gson().toJson(model) + ")", null)
        })
    }

    /**
     * 判断当前是否正常评测
     */
    val isEvaluating: Boolean
        get() = evaluator?.isEvaluating() == true

    @JavascriptInterface
    fun exitGame(data: String) {
        LoganUtils.logDebug(TAG, "exitGame is called data:$data")
        val ob = JSONObject(data)
        // optInt gives 0 for missing keys, so the SessionInfo event may carry zeros.
        val sessionId = ob.optInt("sessionId")
        val sessionTypeId = ob.optInt("sessionTypeId")
        EventBus.getDefault().post(SessionInfo(sessionId, sessionTypeId))
    }

    @JavascriptInterface
    fun finishGame() {
        LoganUtils.logDebug(TAG, "finishGame is called")
        // Signals the game's end to EventBus subscribers with a SessionConstants event.
        EventBus.getDefault().post(SessionConstants())
    }

    /**
     * 是否为首次答题
     */
    @JavascriptInterface
    fun isFirstAnswer(): Boolean {
        LoganUtils.logDebug(TAG, "isFirstAnswer is called ")
        // True only when the cached memoryTreasureChest value is exactly "1".
        return ConfigCache.instance.memoryTreasureChest == "1"
    }

    /**
     * 环节上报
     */
    @JavascriptInterface
    fun sessionReport(data: String) {
        LoganUtils.logDebug(TAG, "sessionReport is called data:$data")
        val ob = JSONObject(data)
        val sessionId = ob.optInt("sessionId")
        val sessionTypeId = ob.optInt("sessionTypeId")
        // These ids are kept, but the next startEvaluateAudio resets them to -1.
        this.sessionId =sessionId
        this.sessionTypeId =sessionTypeId
        val d = CourseRepository.getInstance().getSessionResult(sessionId, sessionTypeId, AuthManager.instance.uid)
                .ioToMain().subscribe({
                    LoganUtils.logDebug(TAG, "环节上报 上报成功 it:$it")
                }, {
                    LoganUtils.logDebug(TAG, "环节上报 上报失败 error message :${it.message}")
                })
        // Added to the shared composite so that onDestroy cancels a request still in flight.
        d.addTo(disposable)
    }

    @JavascriptInterface
    fun questionReport(data: String) {
        LoganUtils.logDebug(TAG, "questionReport is called data:$data")
        val ob = JSONObject(data)
        val sessionId = ob.optInt("sessionId")
        var questionId = ob.optInt("questionId")
        var qTypeId = ob.optInt("qTypeId")
        var score = ob.optInt("score")
        var isSpeech = ob.optBoolean("isSpeech")
        // Unlike the optX reads above, getLong throws a JSONException when learnDuration is
        // missing.
        var learnDuration = ob.getLong("learnDuration")


        var stoneVal = 0
        var requestIdTemp = ""
        var filePath = ""

        var speechQualityLevel = ConfigCache.instance.speechConfig.threshold

        if (isSpeech) {
            LoganUtils.logDebug(TAG, "计算分数score:$score")

            // Maps a speech score to 1, 2 or 3 using the first two thresholds, truncated to Int.
            // With thresholds 60 and 80, a score of 45 gives 1, 70 gives 2 and 85 gives 3. A
            // negative score matches neither range and also gives 3.
            stoneVal = if (score in 0 until speechQualityLevel[0].toInt()) {
                1
            } else if (score in speechQualityLevel[0].toInt() until speechQualityLevel[1].toInt()) {
                2
            } else {
                3
            }
            LoganUtils.logDebug(TAG, "计算stoneVal:$stoneVal")

            // Speech answers reuse the request id and recording of the most recent evaluation, not
            // one tied to this questionId.
            requestIdTemp = requsetId
            filePath = recordFile?.absolutePath ?: ""
        } else {
            // For non-speech answers the page's score is sent as the stone value and no audio is
            // uploaded.
            stoneVal = score
            requestIdTemp = ""
        }

        if (!TextUtils.isEmpty(filePath)) {
            // The upload key combines the user id, the question id and the current time in
            // milliseconds, so repeated answers get distinct keys.
            val ossKey = "ops_audio/" + AuthManager.instance.userId + "/" + questionId.toString() + "_" + System.currentTimeMillis() + "/" + "audio" + ".wav"
            LoganUtils.logDebug(TAG, "音频文件上传阿里云url本地标识:$ossKey")
            TosUploader.upload(ossKey, File(filePath), object : TosCallback {
                override fun onSuccess() {
                    LoganUtils.logDebug(TAG, "upload success")
                    reportInternal(sessionId, questionId, qTypeId, stoneVal, "", ossKey, requestIdTemp, score, learnDuration)
                }

                override fun onError(exception: Throwable) {
                    LoganUtils.logDebug(TAG, "upload fail: " + exception.message)
                    //上传失败依然请求
                    reportInternal(sessionId, questionId, qTypeId, stoneVal, "", ossKey, requestIdTemp, score, learnDuration)
                }
            })

        } else {
            // Reached for non-speech answers, and for speech answers with no recordFile. In both
            // cases the audio URL is empty.
            reportInternal(sessionId, questionId, qTypeId, stoneVal, "", filePath, requestIdTemp, score, learnDuration)
        }

    }

    /**
     * @param webViewQid     cocos题目id
     * @param qAnswerUrl 音频文件url
     *
     */
    private fun reportInternal(sessionId: Int, webViewQid: Int, qTypeId: Int, stone: Int, answer: String, qAnswerUrl: String, requestId: String, score: Int = 0, learnDuration: Long) {
        // answer is always passed as an empty string by questionReport.
        val disposable = CourseRepository.getInstance().getSessionReport(sessionId, AuthManager.instance.uid, webViewQid, qTypeId, stone, answer, qAnswerUrl, requestId, score, learnDuration)
                .ioToMain().subscribe({
                    LoganUtils.logDebug(TAG, "题目上报成功 it:$it")
                }, {
                    LoganUtils.logDebug(TAG, "题目上报失败 error message :${it.message}")
                })
        // Qualified with the class name because the local val shadows the field. It is added to
        // the shared composite so onDestroy can cancel it.
        disposable.addTo(this@ReviewClassBridge.disposable)

    }

    fun onDestroy() {
        LoganUtils.logDebug(TAG, "onDestroy ${disposable.isDisposed}")
        // After dispose, a CompositeDisposable disposes anything added later at once, so reports
        // triggered after this point are cancelled as soon as they are subscribed.
        disposable.dispose()
        evaluating.set(false)
        evaluator?.run {
            if (isEvaluating()) {
                stopEvaluating()
            }
        }
    }


}
