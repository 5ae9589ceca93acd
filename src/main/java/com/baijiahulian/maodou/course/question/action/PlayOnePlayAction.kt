/*
 * Loads an HTML game or picture book into either a Tencent X5 WebView or a platform WebView, and
 * connects the page's script back to the app. Each load method stores the session, the question or
 * both, and the target view. It then turns on JavaScript and file access, registers a bridge
 * object under the name "maodou", and loads the HTML string against a base URL. The page then
 * calls the bridge. Bridge methods that touch the view post to it so they run on its UI thread.
 * Which of webView or androidWebView is set decides where callbacks are evaluated, so a load must
 * come before any bridge call.
 */
package com.baijiahulian.maodou.course.question.action

import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import com.ixtavan.ei.b.SessionHelper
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
import com.baijiahulian.maodou.course.v3.Question as SVQuestion
import com.baijiahulian.maodou.course.v3.Session as SVSession
import com.baijiahulian.maodou.webcocos.vo.BundleBean
import com.baijiahulian.maodou.webcocos.vo.ParamsBean
import com.valravia.lantelor.study.ui.cocos.CWCocosWebView
import com.google.gson.Gson
import com.tencent.smtt.sdk.ValueCallback
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File

/**
 * bridgeListener receives heartBeat(true) while the game is running and heartBeat(false) when
 * gameOver arrives.
 */
class PlayOnePlayAction(var bridgeListener: WebViewBridgeListener) : CocosAction {

    companion object {
        const val TAG = "PlayOnePlayAction"
    }

    /**
     * Last page number reported by the page through reportPage; it stays 0 until the first report.
     */
    var currentPage = 0
    /**
     * X5 view set by the X5 load variants; getBundle and gameOver prefer androidWebView over it,
     * while loadJsFinished prefers it over androidWebView.
     */
    var webView: com.tencent.smtt.sdk.WebView? = null

    var session: Session? = null
    var sessionV3: SVSession? = null
    var questionV3: SVQuestion? = null

    var question: Question? = null
    var selectErrorNumber = 0

    override fun addDataForCocos(courseData: ArrayList<CourseModelV3>, courseMap: ArrayList<CardBean>) {
        super.addDataForCocos(courseData, courseMap)
    }

    override fun stopEvaluating() {
        super.stopEvaluating()
    }

    fun loadPictureBookV3(
        webView: com.tencent.smtt.sdk.WebView,
        baseUrl: String,
        picturebook: String,
        session: SVSession,
        question: SVQuestion
    ) {
        // An empty lottie URL makes the call a no-op: no fields change, the view stays hidden and
        // no bridge is added.
        if (session.sessionBody.sessionLottieUrl.isEmpty()) {
            return
        }
        this.sessionV3 = session
        this.questionV3 = question
        this.webView = webView
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        webView.settings.javaScriptEnabled = true
        webView.settings?.mediaPlaybackRequiresUserGesture = false
        // A fresh PlayOnePlayBridge is added on every load, and it reads this action's current
        // fields when the page calls it.
        webView.addJavascriptInterface(PlayOnePlayBridge(), "maodou")
        // Relative URLs inside picturebook are resolved against baseUrl; no history URL is given.
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)

    }

    /**
     * Same as the X5 V3 load, but it stores the platform view in androidWebView and can start the
     * heartbeat itself.
     */
    override fun loadPictureBookV3(
        webView: android.webkit.WebView,
        baseUrl: String,
        picturebook: String,
        session: com.baijiahulian.maodou.course.v3.Session,
        question: SVQuestion,
        needHeart: Boolean
    ) {
        if (session.sessionBody.sessionLottieUrl.isEmpty()) {
            return
        }
        this.sessionV3 = session
        this.questionV3 = question
        this.androidWebView = webView
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.javaScriptEnabled = true
        webView.settings?.mediaPlaybackRequiresUserGesture = false
        webView.addJavascriptInterface(PlayOnePlayBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
        // With needHeart, heartBeat(true) is sent as soon as loading starts, without waiting for
        // the page's own heartBeat call.
        if (needHeart) {
            bridgeListener.heartBeat(true)
        }
    }

    /**
     * Only session and webView are stored here; sessionV3 and questionV3 keep any earlier values,
     * so getBundle does nothing unless a V3 load ran before, and gameOver falls back to ids of 0.
     */
    fun loadPictureBook(
        webView: com.tencent.smtt.sdk.WebView,
        baseUrl: String,
        picturebook: String,
        session: Session,
        question: Question
    ) {
        if (session.lottieUrl.isEmpty()) {
            return
        }
        this.session = session
        this.webView = webView
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        webView.settings.javaScriptEnabled = true
        webView.settings?.mediaPlaybackRequiresUserGesture = false
        webView.addJavascriptInterface(PlayOnePlayBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    /**
     * Platform view set by the android.webkit load variants; when set, it takes priority for
     * getBundle and gameOver callbacks.
     */
    var androidWebView: android.webkit.WebView? = null
    fun loadPictureBook(
        webView: android.webkit.WebView,
        baseUrl: String,
        picturebook: String,
        session: Session,
        question: Question
    ) {
        if (session.lottieUrl.isEmpty()) {
            return
        }
        this.session = session
        this.androidWebView = webView
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.javaScriptEnabled = true
        webView.settings?.mediaPlaybackRequiresUserGesture = false
        webView.addJavascriptInterface(PlayOnePlayBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }


    override fun loadPictureBook(webView: CWCocosWebView, baseUrl: String, picturebook: String) {

    }

    /**
     * Registers the caller's bridge under "maodou" instead of PlayOnePlayBridge, so this class's
     * callbacks only run if that bridge routes to them.
     */
    fun loadPictureBook(
        webView: com.tencent.smtt.sdk.WebView,
        baseUrl: String,
        picturebook: String,
        session: Session,
        question: Question,
        baseJsBridge: BaseJsBridge
    ) {
        if (session.lottieUrl.isEmpty()) {
            return
        }
        this.session = session
        this.webView = webView
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        webView.settings.javaScriptEnabled = true
        webView.settings?.mediaPlaybackRequiresUserGesture = false
        webView.addJavascriptInterface(baseJsBridge, "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    /**
     * Inner class so every callback can read and write the outer action's views, sessions and
     * currentPage.
     */
    inner class PlayOnePlayBridge : com.baijiahulian.maodou.course.question.view.BaseJsBridge() {

        @JavascriptInterface
        fun loadFinished() {
            LoganUtils.instance.logDebug("BaseJsBridge", "loadFinished is called")
            // Announces on the EventBus that the page has finished loading.
            EventBus.getDefault().post(SessionHelper())
        }

        /**
         * 心跳处理
         */
        @JavascriptInterface
        fun heartBeat() {
            LoganUtils.instance.logDebug("BaseJsBridge", "heart beat")
            bridgeListener.heartBeat(true)
        }

        @JavascriptInterface
        fun getBundle(data: String) {


            // data is the name of a function in window.callbackMap; the work is posted to the
            // platform view if set, else the X5 view, and nothing runs if neither is set.
            LoganUtils.instance.logDebug("BaseJsBridge", "getBundle called")
            (androidWebView ?: webView)?.post {
                LoganUtils.instance.logDebug("BaseJsBridge", "getBundle:${data}")
                if (TextUtils.isEmpty(data)) {
                    return@post
                }


                // Filled with one BundleBean per entry of the unpacked game folder, then sent back
                // to the page as JSON.
                val p = ParamsBean()
                // Runs only when a V3 session is stored. Example: a resource path of /res/game.zip
                // becomes /res/game/gameZip.
                sessionV3?.sessionBody?.sessionLottieUrl?.let {


                    //这个路径应该是zip包
                    val path = ResourceManager.instance.getPath(it)?.replace(".zip", "") + File.separator + "gameZip"
                    //看下是否有解压了没有
                    val file2 = File(path)
                    LoganUtils.instance.logDebug("BaseJsBridge", "file:$file2  path :" + file2.absolutePath)
                    if (file2.exists()) {
                        if (file2.isDirectory) {
                            LoganUtils.instance.logDebug("PictureBookAction", "isDirectory")
                            for (f in file2.listFiles()) {
                                val b = BundleBean()
                                b.url = "file://" + f.absolutePath
                                b.type = f.name
                                p.bundleUrl.add(b)
                            }
                        }
                    } else {
                        // When the folder is missing, bundleUrl stays empty, but the callback
                        // below still fires with an empty list.
                        LoganUtils.instance.logDebug("BaseJsBridge", "is not Directory")
                    }

                    val parms = Gson().toJson(p)
                    LoganUtils.instance.logDebug("BaseJsBridge", "p:${parms}")
                    // Calls window.callbackMap.<data>(<json>) on the platform view.
                    androidWebView?.evaluateJavascript("javascript:window.callbackMap.${data}(${parms})",
                        null)
                    // The X5 view is used only when there is no platform view, so exactly one view
                    // receives the callback.
                    if (androidWebView == null) webView?.evaluateJavascript("javascript:window.callbackMap.${data}(${parms})", null)
                }

            }
        }

        @JavascriptInterface
        fun gameOver(data: String) {
            // The heartbeat is stopped at once on the bridge call, before the posted work runs.
            bridgeListener.heartBeat(false)
            (androidWebView ?: webView)?.post {
                // Local view that shadows the field and holds whichever view is set, platform
                // first; only its context is used.
                val androidWebView: View? = this@PlayOnePlayAction.androidWebView ?: webView
                LoganUtils.instance.logDebug("BaseJsBridge", "gameOver called")
                if (TextUtils.isEmpty(data)) {
                    LoganUtils.instance.logDebug("BaseJsBridge", "gameOver 参入参数为空")
                } else {
                    LoganUtils.instance.logDebug("BaseJsBridge", "gameOver 参入参数:${data}")
                    val json = JSONObject(data)
                    // The star count becomes magicCount; optInt gives 0 when "star" is absent.
                    val magicCount = json.optInt("star")
                    LoganUtils.instance.logDebug("BaseJsBridge",
                        "androidWebView!!.context:${androidWebView!!.context} sessionId:${sessionV3?.sessionId} questionId:${questionV3?.questionId} qTypeId:${questionV3?.qTypeId} magicCount:${magicCount}")
                    // Only a SessionActivity context is served. It reports the score, using the V3
                    // session and question ids, or 0 when unset, with the current uid and empty
                    // extra fields. It then tells the activity the question is finished so it can
                    // move on.
                    if (androidWebView != null && androidWebView!!.context is SessionActivity) {

                        //上报数据
                        (androidWebView!!.context as SessionActivity as QuestionListener).questionReport(sessionV3?.sessionId
                            ?: 0,
                            AuthManager.instance.uid,
                            questionV3?.questionId ?: 0,
                            questionV3?.qTypeId ?: 0,
                            magicCount,
                            "",
                            "",
                            "",
                            0)
                        //跳转到下一个问题
                        (androidWebView!!.context as SessionActivity).onQuestionFinished(
                            questionV3?.questionId ?: 0,
                            questionV3?.qTypeId ?: 0,
                            0,
                            null
                        )

                    } else {
                        // Any other context is only logged, so no report is sent and no next
                        // question is shown.
                        LoganUtils.instance.logDebug("BaseJsBridge", "androidWebView null 或者 context is not SessionActivity")
                    }
                }

            }

        }


        @JavascriptInterface
        fun reportPage(data: String) {
            // Runs directly on the bridge call without posting; currentPage becomes the "page"
            // value, or 0 when it is missing.
            LoganUtils.instance.logDebug("PictureBookBridge", "reportPage:$data")
            val json = JSONObject(data)
            val page = json.optInt("page")

            LoganUtils.instance.logDebug("PictureBookBridge", " 绘本课堂把当前页码:" + page)
            currentPage = page
        }

        @JavascriptInterface
        fun endShowPictureBook() {
            LoganUtils.instance.logDebug("PictureBookBridge", "endShowPictureBook: ")
            // Posts the same event as pictureReadEnd, so either call from the page ends the
            // picture book the same way.
            EventBus.getDefault().post(EndShowPictureBookEvent())
        }

        @JavascriptInterface
        fun pictureReadEnd() {
            LoganUtils.instance.logDebug("PictureBookBridge", "pictureReadEnd")
            EventBus.getDefault().post(EndShowPictureBookEvent())
        }

        /**
         * Builds a params object with uid, session id, API host and auto-skip flag, and calls the
         * page function named by fuction with it. This one posts to the X5 view first, the reverse
         * of getBundle.
         */
        @JavascriptInterface
        fun loadJsFinished(fuction: String) {
            (webView ?: androidWebView)?.post {
                val jsonParams = JSONObject()
                jsonParams.put("uid", AuthManager.instance.uid)
                // The legacy session id is preferred over the V3 one. If neither is set, put with
                // a null value leaves sessionId out of the object.
                jsonParams.put("sessionId", session?.sessionId ?: sessionV3?.sessionId)
                jsonParams.put("envHost", BackendEnv.instance.apiUrl)
                jsonParams.put("autoSkip", ConfigCache.instance.picBookAutoSkip)
                LoganUtils.instance.logDebug("PictureBookBridge", "jsonParams: $jsonParams")
                // Example: fuction "init" gives the script init({"uid":...,"envHost":...}).
                val script = "$fuction($jsonParams)"
                LoganUtils.instance.logDebug("PictureBookBridge", "loadJsFinished: $script")
                webView?.evaluateJavascript(script, object : ValueCallback<String> {
                    override fun onReceiveValue(value: String?) {
                        LoganUtils.instance.logDebug("PicTureBook", "onReceiveValue: $fuction")

                    }
                })
                // The platform view runs the script only when no X5 view is set.
                if (webView == null) androidWebView?.evaluateJavascript(script, null)
            }
        }
    }

}
