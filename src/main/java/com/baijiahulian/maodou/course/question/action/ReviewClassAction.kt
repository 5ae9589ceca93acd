/*
 * Prepares course data for a review-class page and loads that page into a web view with a
 * JavaScript bridge. addDataForCocos stores the course lists and rewrites media uuids in every
 * question to local paths. The loaders then turn on JavaScript and file access, register a bridge
 * under the name "maodou", and load the HTML with a base URL. The V3 loaders pass courseData and
 * courseMap to the bridge, so addDataForCocos must run before them or the bridge gets empty lists.
 * The bridge kept in the field serves getQuestionPosition, stopEvaluating and onDestroy, and each
 * loader that builds a bridge replaces it.
 */
package com.baijiahulian.maodou.course.question.action

import android.view.View
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.cocosbridge.CocosAction
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.birdge.ReviewClassBridge
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.QBaseContent
import com.baijiahulian.maodou.course.v3.Question as QuestionV3
import com.baijiahulian.maodou.course.v3.Session as SessionV3
import com.valravia.lantelor.study.ui.cocos.CWCocosWebView
import com.growingio.android.sdk.autoburry.VdsAgent
import com.tencent.smtt.sdk.WebView

/**
 * isReviewClass and bridgeListener go to every ReviewClassBridge built here, except that the
 * android V3 loader drops the listener when needHeart is false.
 */
class ReviewClassAction(isReviewClass : Boolean, bridgeListener: WebViewBridgeListener?) :
    CocosAction {

    var webView: WebView? = null
    var androidWebView: android.webkit.WebView? = null
    var session: Session? = null
    var sessionV3: SessionV3? = null
    var questionV3: QuestionV3? = null
    var question: Question? = null
    var selectErrorNumber: Int = 0
    var isReviewClass : Boolean = isReviewClass
    var courseData: ArrayList<CourseModelV3> = arrayListOf()
    var courseMap: ArrayList<CardBean> = arrayListOf()
    var bridge : ReviewClassBridge? = null
    /**
     * Null until a loader has built a bridge; after that it reads that bridge's current position.
     */
    fun getQuestionPosition(): Int? {
        return bridge?.currentQuestionPosition
    }

    val bridgeListener: WebViewBridgeListener? = bridgeListener
    /**
     * The lists are kept by reference, so parseDataForReview edits the caller's CourseModelV3
     * objects in place and the caller sees the local paths too.
     */
    override fun addDataForCocos(courseData: ArrayList<CourseModelV3>, courseMap: ArrayList<CardBean>) {
        super.addDataForCocos(courseData, courseMap)
        this.courseData = courseData
        this.courseMap = courseMap
        parseDataForReview()
    }

    // Replaces the uuid of audio, image and file content with its local path, if one is known
    private fun traverseBody(qBody: QBaseContent) {
        // Other property kinds are left alone. An empty uuid, or a resolvePath result that is
        // empty, also leaves content as it was. For example, content "abc" with no known path
        // stays "abc".
        if (qBody.property == "Audio" || qBody.property == "Image" || qBody.property == "File") {
            LoganUtils.logDebug(TAG, "uuid:" + qBody.content)
            if (qBody.content.isNotEmpty()) {
                val path = ResourceManager.resolvePath(qBody.content)
                LoganUtils.logDebug(SessionActivity.tag, "uuid:" + qBody.content + "  path:" + path)
                if (path.isNotEmpty()) {
                    qBody.content = path
                }
            }
        }
    }

    /**
     * Walks each course, its info list, sessions and questions. It applies traverseBody to the
     * question body, to each option's body, to each answer's body and to the extended content. The
     * logs before and after show the effect for each info entry.
     */
    private fun parseDataForReview() {
        for (courseInfo in courseData) {
            for (questionModelV3 in courseInfo.courseInfoList) {
                LoganUtils.logDebug(TAG, "courseInfo遍历前:" + questionModelV3.toString())
                for (v3Session in questionModelV3.sessionList) {
                    for (questionV3 in v3Session.questionList) {
                        for (qBaseContent in questionV3.qBody) {
                            traverseBody(qBaseContent)
                        }
                        for (qOptionContent in questionV3.qSelection) {
                            for (qBaseContent in qOptionContent.body) {
                                traverseBody(qBaseContent)
                            }
                        }
                        for (qAnswerContent in questionV3.qAnswer) {
                            for (qBaseContent in qAnswerContent.body) {
                                traverseBody(qBaseContent)
                            }
                        }
                        for (qBaseContent in questionV3.qExtend) {
                            traverseBody(qBaseContent)
                        }
                    }

                }
                LoganUtils.logDebug(TAG, "courseInfo遍历后:" + questionModelV3.toString())

            }
        }
    }

    /**
     * Reaches only the current bridge; with no bridge built yet, nothing happens.
     */
    override fun stopEvaluating() {
        bridge?.stopSpeech()
    }

    /**
     * Returns without touching any field or the view when the session has no lottie URL, so the
     * previous session and bridge stay in place.
     */
    fun loadPictureBookV3(webView: WebView, baseUrl: String, picturebook: String, session: SessionV3, question: QuestionV3) {
        if (session.sessionBody.sessionLottieUrl.isEmpty()) {
            return
        }
        this.sessionV3 = session
        questionV3 = question
        this.webView = webView
        webView.visibility = View.VISIBLE
        // File URLs may read other file URLs, but universal access from file URLs stays off.
        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        webView.settings.javaScriptEnabled = true
        webView.settings?.mediaPlaybackRequiresUserGesture = false
        // The bridge receives the course lists before it is registered and before the page loads,
        // so the data is there when the page's script calls it.
        bridge = ReviewClassBridge(isReviewClass,webView,null,this.bridgeListener).also {
            it.parseDataForCocos(courseData = this@ReviewClassAction.courseData,courseMap = this@ReviewClassAction.courseMap)
            webView.addJavascriptInterface(it, "maodou")
        }
        // The VdsAgent call repeats the same load arguments for the GrowingIO SDK.
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
        VdsAgent.loadDataWithBaseURL(webView, baseUrl, picturebook, "text/html", "UTF-8", null);
    }

    /**
     * Unlike the other loaders, this one has no lottie URL check. needHeart decides whether the
     * bridge gets bridgeListener, the only source of heartBeat callbacks.
     */
    override fun loadPictureBookV3(webView: android.webkit.WebView, baseUrl: String, picturebook: String, session: SessionV3, question: QuestionV3, needHeart: Boolean) {
        this.sessionV3 = session
        this.questionV3 = question
        this.androidWebView = webView
        webView.visibility = View.VISIBLE
        // Reports the visibility change to VdsAgent, which the Tencent WebView loaders do not do.
        VdsAgent.onSetViewVisibility(webView, View.VISIBLE)
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.javaScriptEnabled = true
        webView.settings?.mediaPlaybackRequiresUserGesture = false
        bridge = if(needHeart){
            ReviewClassBridge(isReviewClass,null,androidWebView, this.bridgeListener)
        }else {
            ReviewClassBridge(isReviewClass,null,androidWebView,null)
        }
        bridge?.apply {
            parseDataForCocos(courseData = this@ReviewClassAction.courseData,courseMap = this@ReviewClassAction.courseMap)
            webView.addJavascriptInterface(this, "maodou")
        }
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
        VdsAgent.loadDataWithBaseURL(webView, baseUrl, picturebook, "text/html", "UTF-8", null);
    }

    /**
     * The question argument is not stored, and this bridge is never given courseData or courseMap.
     */
    fun loadPictureBook(webView: WebView, baseUrl: String, picturebook: String, session: Session, question: Question) {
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
        // The bridge also receives androidWebView, which holds whatever Android view an earlier
        // load set, or null.
        bridge = ReviewClassBridge(isReviewClass,webView,androidWebView,this.bridgeListener).also { webView.addJavascriptInterface(it, "maodou") }
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
        VdsAgent.loadDataWithBaseURL(webView, baseUrl, picturebook, "text/html", "UTF-8", null);
    }

    fun loadPictureBook(webView: android.webkit.WebView, baseUrl: String, picturebook: String, session: Session, question: Question) {
        if (session.lottieUrl.isEmpty()) {
            return
        }
        this.session = session
        this.androidWebView = webView
        webView.visibility = View.VISIBLE
        VdsAgent.onSetViewVisibility(webView, View.VISIBLE)
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.javaScriptEnabled = true
        webView.settings?.mediaPlaybackRequiresUserGesture = false
        // The Tencent view argument is null here, so the bridge works only through this Android
        // view.
        bridge = ReviewClassBridge(isReviewClass,null,webView,this.bridgeListener).also { webView.addJavascriptInterface(it, "maodou") }
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
        VdsAgent.loadDataWithBaseURL(webView, baseUrl, picturebook, "text/html", "UTF-8", null);
    }


    /**
     * Registers the caller's baseJsBridge instead of building one. The bridge field keeps its
     * earlier value, so getQuestionPosition, stopEvaluating and onDestroy still act on that older
     * bridge.
     */
    fun loadPictureBook(webView: WebView, baseUrl: String, picturebook: String, session: Session, question: Question, baseJsBridge: BaseJsBridge) {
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
        VdsAgent.loadDataWithBaseURL(webView, baseUrl, picturebook, "text/html", "UTF-8", null);
    }

    /**
     * Releases only the bridge; the web view and session fields are not cleared.
     */
    fun onDestroy(){
        LoganUtils.logDebug(TAG,"onDestroy")
        bridge?.onDestroy()
    }

    override fun loadPictureBook(webView: CWCocosWebView, baseUrl: String, picturebook: String) {

    }

    companion object {
        const val TAG = "ReviewClassAction"
    }


}
