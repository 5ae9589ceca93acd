/*
 * Shows a course study report in a WebView and lets the page's JavaScript trigger sharing, a
 * notice dialog, navigation and mini-program launches. readIntentExtras stores the intent values,
 * then runs two view-model requests in sequence: the study report, then the learn report. The
 * learn report supplies the record id that loadWebView puts into the report URL. The page calls
 * back through the StudyJsBridge registered as "maodou"; a share request saves a callback name
 * that onResume runs once ShareUtil.isTimelineShared is set. Full-screen video switches
 * orientation through the WebChromeClient. The EventBus registration made in onCreate is removed
 * in onDestroy, and a UiBaseHolder event finishes the activity.
 */
package com.baijiahulian.maodou.ui

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.data.vo.ShareInfo
import com.baijiahulian.maodou.home.HomeSpareOne
import com.baijiahulian.maodou.home.HomeSpareThree
import com.baijiahulian.maodou.manager.FromTypeManager
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import com.baijiahulian.maodou.utils.EventTracker
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ShareUtil
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.valdenix.maodou.poetry.R
import com.valdenix.maodou.poetry.wxapi.WebCallMiniBean
import com.valdenix.maodou.poetry.wxapi.WxAppletHelper
import com.google.gson.Gson
import com.meituan.android.walle.WalleChannelReader
import io.reactivex.functions.Consumer
import com.ixtavan.ei.common.animation.addTo
import kotlinx.android.synthetic.main.activity_study_report.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class StudyReportWebViewActivity : MvvmActivity<CourseDataViewModel>(), View.OnClickListener {

    /**
     * A nonzero value adds an activityId query parameter to the report URL.
     */
    private var activityId: Int = 0
    /**
     * Together with courseProgress below FULL_PROGRESS, this makes back post a UiBaseHolder
     * instead of calling finish directly.
     */
    private var isExpCourse = false
    /**
     * onResume compares this with the current course id to pick the completion sound; it starts
     * from the intent and is overwritten by the learn report response.
     */
    private var courseFirstId: Int = 0
    /**
     * Callback received in onShowCustomView, told to hide the custom view when full screen ends.
     */
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Set to true in landscape video mode; only toggleFullScreenMode changes it.
     */
    private var isFullScreen = false
    private var courseName = ""
    /**
     * Defaults to FULL_PROGRESS (100) when the intent has no value, which suppresses both the
     * completion sound and the experience-course back path.
     */
    private var courseProgress = FULL_PROGRESS
    private val handler = Handler()
    /**
     * Name of a function under window.callbackMap, set by shareReport and cleared once onResume
     * runs it; empty means no callback is pending.
     */
    private var shareCallback = ""
    /**
     * Keeps the completion sound to at most one play per activity instance, since onResume runs on
     * every return to the foreground.
     */
    private var completionSoundPlayed = false
    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.createCourseDataViewModelFactory()

    override fun getLayoutId() = R.layout.activity_study_report

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LoganUtils.logDebug(TAG,"onCreate")
        // Sets courseName synchronously, so the tracking event below already carries it.
        readIntentExtras()

        playBgMusic2(false)
        setupBackButton()

        EventTracker.trackEvent("browse_study_report", courseName)

        // Needed for onFristOpenStudyReportEvent to receive UiBaseHolder; paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this)
    }


    override fun onStart() {
        super.onStart()
        LoganUtils.logDebug(TAG,"onStart")
    }

    private fun setupBackButton() {
        commonBack.setOnClickListenerWithEffect(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        LoganUtils.logDebug(TAG,"onDestroy")
        EventBus.getDefault().unregister(this)
        // The WebView may already have been destroyed by onBackPressed or by the bridge's finish.
        studyReportWebView.destroy()
    }


    //从intent获取信息
    private fun readIntentExtras() {
        activityId = intent.getIntExtra("activity_id", 0)
        // Clearing the share flag and pending callback here stops a share from an earlier screen
        // from firing a callback in onResume.
        ShareUtil.isTimelineShared = false
        shareCallback = ""

        courseName = intent?.getStringExtra("course_session_name") ?: ""
        isExpCourse = intent.getBooleanExtra("course_is_exp",false)
        courseProgress = intent.getIntExtra("course_progress", FULL_PROGRESS)
        courseFirstId = intent.getIntExtra("course_first_id", 0)

        LoganUtils.logDebug(
                TAG,
                "courseName $courseName isExpCourse $isExpCourse  courseProgress $courseProgress  activityId $activityId")

        // flatMap starts the learn report only after the study report emits, and the study
        // report's value is discarded. The chain's result is the nullable courseRecordId. Errors
        // from either request reach InitDataErrorHandler, which only logs them, so in that case
        // loadWebView is never called.
        mViewModel.getStudyReport(CourseInfoManager.instance.courseId)
            .ioToMain()
            .flatMap {
                mViewModel.getLearnReport(CourseInfoManager.instance.courseId, AuthManager.instance.uid)
                    .ioToMain()
                    .map {
                        // Missing data sets this to 0, replacing the intent value.
                        courseFirstId = it.data?.firstFinishCourseId ?: 0
                        it.data?.courseRecordId
                    }
            }.subscribe(
                Consumer {
                    // A null record id is loaded as 0.
                    loadWebView(it ?: 0)
                    checkFrom()
                },InitDataErrorHandler)
            .addTo(mDisposable)

    }

    private fun checkFrom() {
        val from = intent?.getStringExtra("from")
        // Both known sources are recognised but need no further handling here
        when (from) {
            SessionActivity::class.java.simpleName -> {
            }
            ResultActivity::class.java.simpleName -> {
            }
        }
    }

    override fun onBackPressed() {
        LoganUtils.logDebug(TAG,"onBackPressed")
        // While video is full screen, back only returns to portrait and stays on this screen.
        if (isFullScreen) {
            toggleFullScreenMode()
        } else {
            FromTypeManager.setFromType(FromTypeManager.getDefaultFromType())
            MediaUtil.releasePlayer()

            studyReportWebView.destroy()

            // For an experience course below full progress, the activity posts UiBaseHolder and
            // its own subscriber then calls finish. For example, isExpCourse true with
            // courseProgress 60 posts the event, while courseProgress 100 calls finish directly.
            if (isExpCourse&&courseProgress < FULL_PROGRESS) {
                LoganUtils.logDebug(TAG,"first open study report")
                EventBus.getDefault().post(UiBaseHolder())
            } else {
                finish()
            }

            // HomeSpareOne is posted on both branches, after the finish decision.
            EventBus.getDefault().post(HomeSpareOne())
        }
    }

    override fun onClick(v: View?) {
        // commonBack is the only view that registers this listener.
        when (v) {
            commonBack -> {
                onBackPressed()
            }
        }
    }

    /**
     * @param id 训练记录ID
     */
    private fun loadWebView(id: Int) {
        LoganUtils.logDebug(TAG,"showWebView --> called id $id")
        // For example, id 42 with activityId 0 gives apiUrl +
        // "/studyreport?id=42&uid=…&phone=…&appVersion=3.1.0", and activityId 7 appends
        // "&activityId=7".
        var url = "${BackendEnv.instance.apiUrl}/studyreport?id=$id&uid=${AuthManager.instance.uid}&phone=${AuthManager.instance.userInfo2?.phone}&appVersion=3.1.0"
        if (activityId != 0) {
            url = "${BackendEnv.instance.apiUrl}/studyreport?id=$id&uid=${AuthManager.instance.uid}&phone=${AuthManager.instance.userInfo2?.phone}&appVersion=3.1.0&activityId=$activityId"
        }
        LoganUtils.logDebug(TAG,"webView 加载的url:$url")

        studyReportWebView.run {
            // Settings and the bridge are applied before loadUrl, so page scripts can reach
            // "maodou" on the first load.
            configureWebView(this)
            loadUrl(url)
        }
    }


    /**
     * Callers are onShowCustomView, onHideCustomView and back while full screen, so each call
     * flips the current mode.
     */
    private fun toggleFullScreenMode() {
        if (!isFullScreen) {
            //横屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            isFullScreen = true
            LoganUtils.logDebug(TAG,"横屏")
            videoContainer.visibility = View.VISIBLE
        } else {
            //竖屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            isFullScreen = false
            LoganUtils.logDebug(TAG,"竖屏")

            // The WebView is told the custom view is hidden before the view is removed from the
            // container.
            customViewCallback?.onCustomViewHidden()
            videoContainer.removeAllViews()
            videoContainer.visibility = View.GONE
        }
    }


    //从微信返回，成功分享后调用对应的回调
    override fun onResume() {
        super.onResume()
        LoganUtils.logDebug(TAG,"onResume shareToWeChatCircle:${ShareUtil.isTimelineShared} shareCallback:$shareCallback")
        // Both a set share flag and a saved callback name are required. For example, a shareBack
        // of "onShared" runs window.callbackMap.onShared(), after which both are reset so it fires
        // once.
        if (ShareUtil.isTimelineShared && shareCallback.isNotEmpty()) {
            studyReportWebView?.evaluateJavascript("javascript:window.callbackMap.${shareCallback}()", null)
            ShareUtil.isTimelineShared = false  //回复标志位
            shareCallback = ""
        }

        // onResume already runs on the main thread, so this block runs immediately.
        runOnUiThread {
            if (courseProgress < FULL_PROGRESS && !completionSoundPlayed) {
                completionSoundPlayed = true
                // Equal ids select the first-finish sound; any other id selects the other one.
                if (courseFirstId == CourseInfoManager.instance.courseId) {
                    LoganUtils.logDebug(TAG,"首次完成")
                    MediaUtil.playMp3("first_finished_studyreport.mp3", 1)
                } else {
                    LoganUtils.logDebug(TAG,"非首次完成")
                    MediaUtil.playMp3("other_finished_studyreport.mp3", 1)
                }
            }
        }
    }


    /**
     * Receives the UiBaseHolder posted by onBackPressed or openProductDetail and closes this
     * screen.
     */
    @Subscribe
    fun onFristOpenStudyReportEvent(event: UiBaseHolder) {
        LoganUtils.logDebug(TAG,"onFristOpenStudyReportEvent")
        finish()
    }

    private fun configureWebView(webView: WebView) {
        webView.run {
            settings.domStorageEnabled = true
            settings.javaScriptEnabled = true //支持js

            // File URLs are allowed, but scripts in file pages cannot read other files or
            // cross-origin content.
            settings.allowFileAccess = true
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false
            settings.allowContentAccess = true

            webChromeClient = object : WebChromeClient() {

                override fun onHideCustomView() {
                    super.onHideCustomView()
                    LoganUtils.logDebug(TAG,"onHideCustomView 退出全屏")
                    toggleFullScreenMode()

                }

                // Toggling first makes the container visible; the callback is then kept for hiding
                // later and the video view is shown in the container.
                override fun onShowCustomView(view: View, callback: CustomViewCallback?) {
                    super.onShowCustomView(view, callback)
                    LoganUtils.logDebug(TAG,"onShowCustomView 进入全屏:$view")
                    toggleFullScreenMode()
                    customViewCallback = callback
                    videoContainer.addView(view)
                }

                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    LoganUtils.logDebug(TAG,"newProgress: $newProgress")
                }
            }

            // Exposes StudyJsBridge's @JavascriptInterface methods to the page as window.maodou.
            addJavascriptInterface(StudyJsBridge(), "maodou")
        }
    }

    private fun showWeChatNoticeDialog() {

        val fragment = ARouter.getInstance().build("/dialog/WeChatNoticeDialogFragment").navigation(this) as BaseDialogFragment<*>
        // The dialog is shown and tracked only before instance state is saved, since showing a
        // fragment after onSaveInstanceState throws IllegalStateException.
        if (!stateSaved) {
            fragment.show(supportFragmentManager, "WeChatNoticeDialogFragment")
            EventTracker.trackEvent("study_report_click_wechat_notice", courseName)
        }
    }

    /**
     * Shares only when all four fields are non-null, passing 0 as the first argument for a friend
     * share; the tracking event is sent even when nothing is shared.
     */
    private fun shareToFriendInternal(mShareInfo: ShareInfo?) {

        LoganUtils.logDebug(TAG,"mShareInfo:$mShareInfo")
        val imgUrl = mShareInfo?.imgUrl
        val desc = mShareInfo?.desc
        val title = mShareInfo?.title
        val link = mShareInfo?.link

        //分享到朋友
        if (imgUrl != null && desc != null && title != null && link != null) {
            ShareUtil.shareWebPage(0, link, title, desc, imgUrl)
        }
        EventTracker.trackEvent("study_report_click_share_friend", courseName)
    }

    /**
     * Same as shareToFriendInternal, but passes 1 for a share to the circle.
     */
    private fun shareToCircleInternal(mShareInfo: ShareInfo?) {

        LoganUtils.logDebug(TAG,"mShareInfo:$mShareInfo")
        val imgUrl = mShareInfo?.imgUrl
        val desc = mShareInfo?.desc
        val title = mShareInfo?.title
        val link = mShareInfo?.link

        //分享到朋友圈
        if (imgUrl != null && desc != null && title != null && link != null) {
            ShareUtil.shareWebPage(1, link, title, desc, imgUrl)
        }
        EventTracker.trackEvent("study_report_click_share_circle", courseName)
    }

    /**
     * Interface methods are called on a WebView background thread, so UI work is posted with
     * runOnUiThread.
     */
    inner class StudyJsBridge : BaseJsBridge() {

        @JavascriptInterface
        fun openWebview(data: String) {
            LoganUtils.logDebug("BaseJsBridge","openWebview is called data:$data")
            val obj = JSONObject(data)
            val url = obj.optString("url") ?: return
            val screenDirection = obj.optString("screenDirection")
            val target = obj.optString("url")
            if (screenDirection == "landscape") {
                ARouter.getInstance().build("/ui/PayWebViewActivity").withString("url", target).navigation(this@StudyReportWebViewActivity)
            } else {
                ARouter.getInstance().build("/ui/PayWebViewActivity").withString("url", target).navigation(this@StudyReportWebViewActivity)
            }
        }

        @JavascriptInterface
        fun openProductDetail(data: String) {
            LoganUtils.logDebug("BaseJsBridge","openProductDetail is called data $data")
            val obj = JSONObject(data)
            val channel = WalleChannelReader.getChannel(MainApplication.instance)
            val baseUrl = obj.optString("url")
            val separator = if (baseUrl.contains("?")) "&" else "?"
            val endUrl = "${baseUrl}${separator}uid=${AuthManager.instance.uid}&phone=${AuthManager.instance.getPhoneNumber}&channel=$channel"
            ARouter.getInstance().build("/ui/PayWebViewActivity").withString("url", endUrl).navigation(this@StudyReportWebViewActivity)
            if (obj.optBoolean("backToHome")) {
                EventBus.getDefault().post(UiBaseHolder())
            }
        }

        @JavascriptInterface
        fun finish() {
            LoganUtils.logDebug("BaseJsBridge","finish")
            runOnUiThread {
                studyReportWebView.destroy()
                this@StudyReportWebViewActivity.finish()
            }
        }

        @JavascriptInterface
        fun addNotice(data: String) {
            LoganUtils.logDebug("BaseJsBridge","addNotice----> 传递参数：$data")
            runOnUiThread { showWeChatNoticeDialog() }
        }

        @JavascriptInterface
        fun shareReport(data: String) {
            LoganUtils.logDebug("BaseJsBridge","shareReport----> 传递参数：$data")

            val jsonObject = JSONObject(data)
            jsonObject.run {
                if (opt("type") == null || opt("type") !is Int) {

                    LoganUtils.logDebug("BaseJsBridge","type参数格式不正确")
                    return
                }
                if (opt("shareInfo") == null) {
                    LoganUtils.logDebug("BaseJsBridge","shareInfo参数格式不正确")
                    return
                }
            }

            // Stored before dispatch, so onResume can run it after the user returns from WeChat.
            shareCallback = jsonObject.optString("shareBack")

            val shareInfo = jsonObject.opt("shareInfo") as JSONObject
            // optString returns "" for missing keys, so every field passed on is non-null.
            val mShareInfo = ShareInfo(desc = shareInfo.optString("desc")
                    , imgUrl = shareInfo.optString("imgUrl")
                    , link = shareInfo.optString("link")
                    , title = shareInfo.optString("title")
            )

            //分享到朋友和朋友圈 type =1/2
            runOnUiThread {
                when {
                    jsonObject.opt("type") == 1 -> {
                        LoganUtils.logDebug("BaseJsBridge","发送好友")
                        shareToFriendInternal(mShareInfo)
                    }

                    jsonObject.opt("type") == 2 -> {
                        LoganUtils.logDebug("BaseJsBridge","分享朋友圈")
                        shareToCircleInternal(mShareInfo)
                    }
                }
            }
        }

        @JavascriptInterface
        fun callWeiXinApplet(data: String) {
            LoganUtils.logDebug("BaseJsBridge","callWeiXinApplet----> 传递参数：$data")
            val json = JSONObject(data)
            json.run {
                if (opt("path") == null || opt("path") !is String) {
                    return
                }
            }
            runOnUiThread(CallWeiXinAppletRunnable(json))
        }

        @JavascriptInterface
        fun callMiniprogram(data: String) {
            LoganUtils.logDebug("BaseJsBridge", "callMiniprogram-----传递参数:$data")
            try {
                val bean = Gson().fromJson(data, WebCallMiniBean::class.java)

                if (bean.env.isEmpty()
                    || bean.name.isEmpty()
                    || bean.path.isEmpty()
                ) {
                    LoganUtils.logDebug("BaseJsBridge", "参数为空")
                    return
                }

                // HomeSpareThree is posted before the mini program starts, as in
                // CallWeiXinAppletRunnable.
                EventBus.getDefault().post(HomeSpareThree())
                WxAppletHelper.run(bean)
            } catch (e: Exception) {
                LoganUtils.logDebug("BaseJsBridge", e.message.toString())
            }

        }

        /**
         * Posts HomeSpareThree and then launches the path; the String check in callWeiXinApplet
         * makes the cast hold.
         */
        internal inner class CallWeiXinAppletRunnable(private val json: JSONObject) : Runnable {

            override fun run() {
                EventBus.getDefault().post(HomeSpareThree())
                WxAppletHelper.run(json.opt("path")as String)
            }
        }
    }


    /**
     * Shared error consumer for the initial report requests; it logs the message and nothing else.
     */
    object InitDataErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            logError(t)
        }

        fun logError(throwable: Throwable) {
            LoganUtils.logDebug(TAG,"initdata ${throwable.message}")
        }
    }

    companion object {
        private const val TAG = "StudyReportWebViewActivity"
        /**
         * Progress at this value counts as complete; anything lower enables the completion sound
         * and the experience-course back path.
         */
        private const val FULL_PROGRESS = 100
    }

}
