/*
 * Hosts an HTML picture book inside one of three kinds of web view and answers the page's
 * JavaScript calls through a bridge object registered under the name maodou. Each load method
 * stores the session, question and view it was given in fields, sets up the view and loads the
 * HTML. The inner bridge later reads those same fields, so a load method must run before the
 * page's callbacks can report results or fetch bundles. Bridge calls that touch a view are posted
 * to that view, and replies go back by evaluating JavaScript on whichever view is set. Finishing,
 * page changes and heartbeat state flow out through EventBus, the session activity and the bridge
 * listener.
 */
package com.baijiahulian.maodou.course.question.action

import android.text.TextUtils
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.ixtavan.ei.event.LoadFinishedEvent
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.cocosbridge.CocosAction
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.webcocos.vo.BundleBean
import com.baijiahulian.maodou.webcocos.vo.ParamsBean
import com.valravia.lantelor.study.ui.cocos.CWCocosWebView
import com.google.gson.Gson
import com.tencent.smtt.sdk.ValueCallback
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.ArrayList

/**
 * The listener gets heartbeat on and off signals: on when the page pings or a V3 load asks for it,
 * off as soon as the game reports it is over.
 */
class PictureBookAction(var bridgeListener: WebViewBridgeListener) : CocosAction {
    var question: Question? = null
    var session: Session? = null
    /**
     * Only the V3 loaders set these two fields, and getBundle and gameOver read only these, so
     * after a legacy load getBundle returns without replying and gameOver reports ids of 0.
     */
    var sessionV3: com.baijiahulian.maodou.course.v3.Session? = null
    var questionV3: com.baijiahulian.maodou.course.v3.Question? = null
    /**
     * webView holds the X5 view and androidWebView the platform view; when both are set, getBundle
     * and gameOver prefer androidWebView while loadJsFinished prefers webView.
     */
    var webView: com.tencent.smtt.sdk.WebView? = null
    var androidWebView: WebView? = null
    var cocosWebView: CWCocosWebView? = null
    /**
     * Last page number sent by the page through reportPage; it is written on the bridge thread,
     * not the UI thread.
     */
    var currentPage = 0
    var selectErrorNumber = 0

    companion object {
        const val TAG = "PictureBookAction"
    }

    override fun addDataForCocos(
        courseData: ArrayList<CourseModelV3>,
        courseMap: ArrayList<CardBean>
    ) {
        super.addDataForCocos(courseData, courseMap)
    }

    override fun stopEvaluating() {
        super.stopEvaluating()
    }

    /**
     * Methods marked JavascriptInterface are callable from the page as maodou.<name>; the platform
     * runs them on a background thread, which is why the ones that touch a view hop onto it with
     * post.
     */
    inner class PictureBookBridge : BaseJsBridge() {
        @JavascriptInterface
        fun loadFinished() {
            LoganUtils.logDebug("BaseJsBridge", "loadFinished is called")
            EventBus.getDefault().post(LoadFinishedEvent())
        }

        @JavascriptInterface
        fun heartBeat() {
            LoganUtils.logDebug("BaseJsBridge", "heart beat")
            // Not posted, so the listener receives this call on the bridge thread.
            bridgeListener.heartBeat(true)
        }

        @JavascriptInterface
        fun getBundle(data: String) {
            LoganUtils.logDebug("BaseJsBridge", "getBundle called")
            (androidWebView ?: webView)?.post {
                LoganUtils.logDebug("BaseJsBridge", "getBundle:$data")
                if (TextUtils.isEmpty(data)) {
                    return@post
                }
                val params = ParamsBean()
                // Without a V3 session lottie URL there is nothing to look up, so no reply is sent
                // and the page's callback never fires.
                val lottieUrl = sessionV3?.sessionBody?.sessionLottieUrl ?: return@post
                // Derives the unpacked folder from the zip's local path: a path of /res/book.zip
                // becomes /res/book/gameZip.
                val file = File(
                    ResourceManager.getPath(lottieUrl)?.replace(".zip", "") + File.separator + "gameZip"
                )
                LoganUtils.logDebug(
                    "BaseJsBridge",
                    "file:" + file + "  " + "path :" + file.absolutePath
                )

                if (file.exists()) {
                    if (file.isDirectory) {
                        LoganUtils.logDebug("BaseJsBridge", "isDirectory")
                        for (files in file.listFiles()) {
                            val bundleBean = BundleBean()
                            bundleBean.url = "file://" + files.absolutePath
                            bundleBean.type = files.name
                            params.bundleUrl.add(bundleBean)
                        }
                    }
                } else {
                    LoganUtils.logDebug("BaseJsBridge", "is not Directory")
                }
                // When the folder is missing the reply still goes out, with an empty bundle list.
                val json = Gson().toJson(params)
                LoganUtils.logDebug("BaseJsBridge", "p:$json")
                // Calls window.callbackMap.<data>(json) on the platform view when present, else on
                // the X5 view, the same view the runnable was posted to.
                androidWebView?.evaluateJavascript("javascript:window.callbackMap.$data($json)", null)
                if (androidWebView == null) webView?.evaluateJavascript("javascript:window.callbackMap.$data($json)", null)
            }
        }

        @JavascriptInterface
        fun gameOver(data: String) {
            // The heartbeat is turned off at once on the bridge thread, before the report below
            // runs and even when data turns out to be empty.
            bridgeListener.heartBeat(false)
            (androidWebView ?: webView)?.post {
                // This local shadows the field and falls back to the X5 view, so the report can
                // reach the activity through either view's context.
                val androidWebView: View? = this@PictureBookAction.androidWebView ?: webView
                LoganUtils.logDebug("BaseJsBridge", "gameOver called")
                if (TextUtils.isEmpty(data)) {
                    LoganUtils.logDebug("BaseJsBridge", "gameOver 参入参数为空")
                    return@post
                }
                LoganUtils.logDebug("BaseJsBridge", "gameOver 参入参数:$data")
                // star is the score sent by the page; optInt gives 0 when it is absent.
                val magicCount = JSONObject(data).optInt("star")
                LoganUtils.logDebug(
                    "BaseJsBridge", "androidWebView!!.context:"
                            + androidWebView!!.context + " "
                            + "sessionId:" + sessionV3?.sessionId + " "
                            + "questionId:" + questionV3?.questionId + " "
                            + "qTypeId:" + questionV3?.qTypeId + " "
                            + "magicCount:" + magicCount
                )
                // Reporting happens only when the view lives in a SessionActivity: the activity
                // first gets the result with the star count and empty extras, then is told the
                // question finished, with missing ids sent as 0.
                if (androidWebView?.context is SessionActivity) {
                    (androidWebView!!.context as QuestionListener).questionReport(
                        sessionV3?.sessionId ?: 0,
                        AuthManager.instance.uid, questionV3?.questionId ?: 0,
                        questionV3?.qTypeId ?: 0, magicCount, "", "", "", 0
                    )
                    (androidWebView!!.context as SessionActivity).onQuestionFinished(
                        questionV3?.questionId ?: 0,
                        questionV3?.qTypeId ?: 0,
                        0,
                        null
                    )
                } else {
                    LoganUtils.logDebug("BaseJsBridge", "androidWebView null 或者 context is not SessionActivity")
                }
            }
        }

        //      {page : value}
        @JavascriptInterface
        @Throws(JSONException::class)
        fun reportPage(data: String) {
            LoganUtils.logDebug("PictureBookBridge", "reportPage:$data")
            // Expects {"page": n}; a missing page field stores 0.
            val pageNumber = JSONObject(data).optInt("page")
            LoganUtils.logDebug("PictureBookBridge", " 绘本课堂把当前页码:$pageNumber")
            currentPage = pageNumber
        }

        @JavascriptInterface
        fun endShowPictureBook() {
            LoganUtils.logDebug("PictureBookBridge", "endShowPictureBook: ")
            // endShowPictureBook and pictureReadEnd post the same event, so subscribers cannot
            // tell which one the page called.
            EventBus.getDefault().post(EndShowPictureBookEvent())
        }

        @JavascriptInterface
        fun pictureReadEnd() {
            LoganUtils.logDebug("PictureBookBridge", "pictureReadEnd")
            EventBus.getDefault().post(EndShowPictureBookEvent())
        }

        @JavascriptInterface
        fun loadJsFinished(fuction: String) {
            (webView ?: androidWebView)?.post {
                val params = JSONObject()
                params.put("uid", AuthManager.instance.uid)
                // The legacy session id wins over the V3 one; with neither set, org.json's put
                // with null leaves the sessionId key out.
                params.put("sessionId", session?.sessionId ?: sessionV3?.sessionId)
                params.put("envHost", BackendEnv.instance.apiUrl)
                params.put("autoSkip", ConfigCache.instance.picBookAutoSkip)
                LoganUtils.logDebug("PictureBookBridge", "jsonParams: $params")
                val function = "$fuction($params)"
                LoganUtils.logDebug("PictureBookBridge", "loadJsFinished: $function")
                // Runs on the X5 view when present and only falls back to the platform view, the
                // reverse of getBundle's order.
                webView?.evaluateJavascript(
                    function,
                    object : ValueCallback<String?> {
                        override fun onReceiveValue(value: String?) {
                            // log the evaluated callback
                            LoganUtils.logDebug("PicTureBook", "onReceiveValue: $fuction")
                        }
                    })
                if (webView == null) androidWebView?.evaluateJavascript(function, null)
            }
        }
    }

    /**
     * Stores the V3 session, question and X5 view, then loads the HTML with the bridge registered;
     * unlike the platform-view V3 loader it adds no console logging and never starts the
     * heartbeat.
     */
    fun loadPictureBookV3(
        webView: com.tencent.smtt.sdk.WebView,
        baseUrl: String,
        picturebook: String,
        session: com.baijiahulian.maodou.course.v3.Session,
        question: com.baijiahulian.maodou.course.v3.Question
    ) {
        this.sessionV3 = session
        this.questionV3 = question
        this.webView = webView
        webView.visibility = View.VISIBLE
        webView.settings?.allowFileAccess = true
        webView.settings?.setAllowFileAccessFromFileURLs(true)
        webView.settings?.setAllowUniversalAccessFromFileURLs(false)
        webView.settings?.javaScriptEnabled = true
        // Lets the picture book's audio and video start without a tap.
        webView.settings?.mediaPlaybackRequiresUserGesture = false
        webView.addJavascriptInterface(PictureBookBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    /**
     * 绘本播放
     */
    override fun loadPictureBookV3(
        webView: WebView,
        baseUrl: String,
        picturebook: String,
        session: com.baijiahulian.maodou.course.v3.Session,
        question: com.baijiahulian.maodou.course.v3.Question,
        needHeart: Boolean
    ) {
        this.sessionV3 = session
        this.questionV3 = question

        androidWebView = webView
        webView.visibility = View.VISIBLE
        webView.settings?.allowFileAccess = true
        webView.settings?.allowFileAccessFromFileURLs = true
        webView.settings?.allowUniversalAccessFromFileURLs = false
        webView.settings?.javaScriptEnabled = true
        webView.settings?.mediaPlaybackRequiresUserGesture = false
        // Forwards the page's console output to the log and keeps the default handling.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                LoganUtils.logDebug(TAG, "loadPictureBookV3 onConsoleMessage ${consoleMessage?.messageLevel()} : ${consoleMessage?.message()}")
                return super.onConsoleMessage(consoleMessage)
            }
        }
        webView.addJavascriptInterface(PictureBookBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
        // needHeart starts the heartbeat right away instead of waiting for the page's first
        // heartBeat call.
        if (needHeart)
            bridgeListener.heartBeat(true)
    }

    /**
     * 绘本播放
     */
    fun loadPictureBook(
        webView: com.tencent.smtt.sdk.WebView,
        baseUrl: String,
        picturebook: String,
        session: Session,
        question: Question
    ) {
        // Legacy loaders set only session, which the bridge reads only for loadJsFinished's
        // sessionId.
        this.session = session
        this.webView = webView
        webView.visibility = View.VISIBLE
        webView.settings?.allowFileAccess = true
        webView.settings?.setAllowFileAccessFromFileURLs(true)
        webView.settings?.setAllowUniversalAccessFromFileURLs(false)
        webView.settings?.javaScriptEnabled = true
        webView.settings?.mediaPlaybackRequiresUserGesture = false
        webView.addJavascriptInterface(PictureBookBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    /**
     * 绘本播放
     */
    fun loadPictureBook(
        webView: WebView,
        baseUrl: String,
        picturebook: String,
        session: Session,
        question: Question
    ) {
        this.session = session
        androidWebView = webView
        androidWebView?.visibility = View.VISIBLE
        androidWebView?.settings?.allowFileAccess = true
        androidWebView?.settings?.allowFileAccessFromFileURLs = true
        androidWebView?.settings?.allowUniversalAccessFromFileURLs = false
        androidWebView?.settings?.javaScriptEnabled = true
        androidWebView?.settings?.mediaPlaybackRequiresUserGesture = false
        androidWebView?.addJavascriptInterface(PictureBookBridge(), "maodou")
        androidWebView?.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    /**
     * Only turns on file access and JavaScript and loads the HTML; it registers no bridge, stores
     * no fields and leaves visibility unchanged.
     */
    override fun loadPictureBook(
        webView: CWCocosWebView,
        baseUrl: String,
        picturebook: String
    ) {
        webView.settings?.allowFileAccess = true
        webView.settings?.javaScriptEnabled = true
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    /**
     * Same as the platform-view legacy loader but registers the caller's bridge instead of
     * PictureBookBridge, so the page cannot reach any of this class's callbacks.
     */
    fun loadPictureBook(
        webView: WebView,
        baseUrl: String,
        picturebook: String,
        session: Session,
        question: Question,
        baseJsBridge: BaseJsBridge
    ) {
        this.session = session
        androidWebView = webView
        androidWebView?.visibility = View.VISIBLE
        androidWebView?.settings?.allowFileAccess = true
        androidWebView?.settings?.allowFileAccessFromFileURLs = true
        androidWebView?.settings?.allowUniversalAccessFromFileURLs = false
        androidWebView?.settings?.javaScriptEnabled = true
        androidWebView?.settings?.mediaPlaybackRequiresUserGesture = false
        androidWebView?.addJavascriptInterface(baseJsBridge, "maodou")
        androidWebView?.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    /**
     * 绘本播放
     */
    fun loadPictureBook(
        webView: CWCocosWebView,
        baseUrl: String,
        picturebook: String,
        session: Session
    ) {
        // Stores the session and Cocos view and sets the view up like the other loaders, but
        // registers no bridge, so the page cannot call back into this class.
        this.session = session
        cocosWebView = webView
        cocosWebView?.visibility = View.VISIBLE
        cocosWebView?.settings?.allowFileAccess = true
        cocosWebView?.settings?.setAllowFileAccessFromFileURLs(true)
        cocosWebView?.settings?.setAllowUniversalAccessFromFileURLs(false)
        cocosWebView?.settings?.javaScriptEnabled = true
        cocosWebView?.settings?.mediaPlaybackRequiresUserGesture = false
        cocosWebView?.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

}
