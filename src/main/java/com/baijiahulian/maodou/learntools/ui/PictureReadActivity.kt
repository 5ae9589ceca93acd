/*
 * Runs the reading screen for one picture book. It takes the book model from the intent and finds
 * the book's read session in the cached course resource. If the package is not yet on disk it
 * downloads it, then loads it into either a plain JavaScript web view or a Cocos web view, chosen
 * by the session's picType. A full-screen percentage label is driven by delayed posts: it climbs
 * to 80% while loading or downloading and to 100% after the page reports it has loaded. Pages call
 * back through the WebJsBridge registered as "maodou" and through the Cocos scene callback; these
 * switch between the read and draw views, save paintings, show voucher and invite overlays and
 * record the current scene for back handling. Reading completion arrives as an EventBus event that
 * opens the result overlay, and the activity is registered with EventBus from onCreate until
 * onDestroy.
 */
package com.baijiahulian.maodou.learntools.ui

import android.animation.Animator
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.isValidClick
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.BitmapUtil
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.ScreenUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.data.CourseInfo2
import com.baijiahulian.maodou.course.data.CourseResourceLoader
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.course.manager.CourseResourceManager
import com.baijiahulian.maodou.course.question.action.PictureBookAction
import com.baijiahulian.maodou.course.question.action.WebViewBridgeListener
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.dialog.PictureClickPromptFragment
import com.baijiahulian.maodou.learntools.adapter.InvitePersonAdapter
import com.baijiahulian.maodou.learntools.picbook.PicBookIdHolder
import com.baijiahulian.maodou.learntools.picbook.PicBookScoreHolder
import com.baijiahulian.maodou.learntools.model.InviteInfo
import com.baijiahulian.maodou.learntools.model.InviteUserInfo
import com.baijiahulian.maodou.learntools.model.PictureModel
import com.baijiahulian.maodou.learntools.viewmodel.PictureHomeViewModel
import com.baijiahulian.maodou.utils.CourseTrackHelper
import com.baijiahulian.maodou.utils.StorageUtils
import com.baijiahulian.maodou.utils.LottiePlayUtils
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ShareUtil
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.view.DataHolder
import com.baijiahulian.maodou.view.JavaScriptAndroidWebView
import com.valravia.lantelor.study.ui.cocos.CWCocosWebView
import com.valdenix.maodou.poetry.R
import com.tencent.smtt.sdk.WebView

import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_picture_read.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject

/**
 * heartBeat from WebViewBridgeListener is overridden as a no-op; loadReadWebView passes this
 * activity to PictureBookAction as its listener.
 */
class PictureReadActivity : MvvmActivity<PictureHomeViewModel>(), WebViewBridgeListener {

    /**
     * Read session, taken from the first session of the course item with id 9. Its sessionId goes
     * into the page URL and into the recite record submit. It stays a default Session when no such
     * item exists.
     */
    private var session = Session()
    private var question = Question()
    /**
     * Book as passed in the intent extra "pictureModel". parsePictureModel copies the read
     * session's picType into it, and its ids and flags feed the page URL, the ticket call and the
     * recite call.
     */
    private var pictureModel = PictureModel()
    /**
     * Model built from the read session, with webUrl and readingLottieUrl both set to the
     * session's lottieUrl. It decides the download URL, the cache check and whether the Cocos view
     * is used.
     */
    private var readModel = PictureModel()
    private var courseInfo: CourseResourceLoader? = null
    /**
     * Course items that parsePictureModel appends from the cached resource; they are scanned for
     * the item with id 9.
     */
    private var pictureItems = arrayListOf<CourseInfo2>()
    private var inviteInfo = InviteInfo()
    private var inviteAdapter: InvitePersonAdapter? = null
    /**
     * Receives Cocos scene callbacks once configCocosWebView has set them.
     */
    private var cocosNativeApi =
        LanteLorNativeApiAdapter()
    /**
     * Last scene name reported by the page through loadScene; handleBackScene checks it by
     * substring.
     */
    private var currentScene = "start"
    /**
     * True only between onResume and onPause. An invite overlay the page requests while paused is
     * deferred through showInviteOnResume until the next onResume.
     */
    private var isResumed = false
    private var showInviteOnResume = false

    companion object {
        private const val LOG_TAG = "PictureReadActivity"
        private const val BRIDGE_LOG_TAG = "BaseJsBridge"
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.createPictureHomeViewModelFactory()

    override fun getLayoutId(): Int = R.layout.activity_picture_read

    /**
     * Order matters here: the intent model must be parsed before showLoadingProgress, which builds
     * the resource key and the paths from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        parseIntentModel()
        showLoadingProgress()
        initListeners()
    }

    private fun showLoadingProgress() {
        pictureLoadingRootView.visibility = View.VISIBLE
        LoganUtils.logDebug(LOG_TAG, "资源包已经下载")
        // parsePictureModel runs first because readModel, which the downloaded check and the
        // download both read, is only filled in there. Each posted runnable writes one percentage
        // after process*15 ms. The label therefore counts 0–9% over 135 ms, and, for a package
        // already on disk, 0–79% over 1185 ms; onLoadingFinished continues from 80%.
        parsePictureModel()
        for (process in 0 until 10) {
            session_root.postDelayed(
                {
                    loadingProcess.text = String.format(
                        getString(R.string.picture_loading),
                        "$process%"
                    )
                }, (process * 15).toLong()
            )
        }
        // Missing package: download it. downloadPictureBook drives the label from 10% to 80% by
        // itself and calls loadReadWebView on completion.
        if (!hasPictureBookDownloaded(readModel)) {
            LoganUtils.logDebug(LOG_TAG, "绘本包未下载")
            parsePictureModel()
            downloadPictureBook(readModel)
        } else {
            LoganUtils.logDebug(LOG_TAG, "绘本包已经下载")
            for (process in 0 until 80) {
                session_root.postDelayed(
                    {
                        loadingProcess.text = String.format(
                            getString(R.string.picture_loading),
                            "$process%"
                        )
                    }, (process * 15).toLong()
                )
            }
            // Cached package: load at once. The 80–100% part follows when the page, or
            // loadReadWebView on the Cocos path, calls onLoadingFinished.
            loadReadWebView()
        }
    }

    /**
     * Posts 21 label updates, 80% to 100%, at process*15 ms, which is 1200–1500 ms after this
     * call; the post for 100% also hides the progress overlay. It is wrapped in runOnUiThread
     * because the JS bridge's loadFinished calls it.
     */
    private fun onLoadingFinished() {
        LoganUtils.logDebug(LOG_TAG, "loadingFinished is called")
        runOnUiThread {
            for (process in 80..100) {
                session_root.postDelayed(
                    {
                        if (process == 100) {
                            pictureLoadingRootView.visibility = View.GONE
                        }
                        loadingProcess.text = String.format(
                            getString(R.string.picture_loading),
                            "$process%"
                        )
                    }, (process * 15).toLong()
                )
            }
        }
    }

    //判断当前绘本包是否已经下载和解压缩完成
    private fun hasPictureBookDownloaded(model: PictureModel): Boolean {
        // Same directory that loadReadWebView loads the plain reader from: <external
        // files>/picture/<picBookId>/picture_book_web/. Whether it counts as cached is left to the
        // view model.
        val webPath = "${getExternalFilesDir(null)?.absolutePath}" +
            "/picture" +
            "${File.separator}" +
            "${model.picBookId}" +
            "${File.separator}" +
            "picture_book_web" +
            "${File.separator}"
        LoganUtils.logDebug(LOG_TAG, "Web Path :$webPath")
        return viewModel.isResourceCached(model, webPath)
    }

    /**
     * Looks up the cached course resource under "<bookName>_<picBookId>", the same name
     * downloadPictureBook gives the package; for example book "Cat" with id 12 gives "Cat_12".
     * When nothing is cached it returns without touching session or readModel.
     */
    private fun parsePictureModel() {
        LoganUtils.logDebug(LOG_TAG, "parsePictureModel is called ")
        courseInfo =
            CourseResourceManager.getResource("${pictureModel.bookName}_${pictureModel.picBookId}")
        if (courseInfo == null) {
            return
        }
        pictureItems.addAll(courseInfo!!.courseModel.courseInfoList)
        if (pictureItems.isNotEmpty()) {
            for (item in pictureItems) {
                // Only items with id 9 and at least one session count. If several match, the last
                // one in the list wins, because each match overwrites session and readModel.
                if (item.id == 9 && item.sessionList.isNotEmpty()) {
                    session = item.sessionList[0]
                    val bookReadModel = PictureModel(
                        picBookId = pictureModel.picBookId,
                        bookName = pictureModel.bookName,
                        resourceVersion = pictureModel.resourceVersion,
                        webUrl = item.sessionList[0].lottieUrl,
                        readingLottieUrl = item.sessionList[0].lottieUrl,
                        picType = item.sessionList[0].picType
                    )
                    // picType is copied back so that pictureModel and readModel agree on the book
                    // type.
                    pictureModel.picType = item.sessionList[0].picType
                    readModel = bookReadModel
                }
            }
        }
        LoganUtils.logDebug(LOG_TAG, "parsePictureModel is called mReadModel:$readModel")
    }

    /**
     * Downloads the package from model.webUrl to <external
     * files>/picture/<picBookId>/picture_book_web.zip through viewModel.downloadCourseAndCache.
     * Progress events update the label, an error hides the overlay with a toast, and completion
     * tracks an event and loads the web view.
     */
    private fun downloadPictureBook(model: PictureModel) {
        LoganUtils.logDebug(LOG_TAG, "下载绘本包 Url:${model.resourceUrl}")
        val saveDirPath = "${getExternalFilesDir(null)?.absolutePath}" +
            "/picture" +
            File.separator +
            "${model.picBookId}" +
            "${File.separator}"
        val freeSpaceMb = StorageUtils.getExternalFreeSpaceMb()
        LoganUtils.logDebug(LOG_TAG, "initView memorySize: $freeSpaceMb")
        // With less than 200 MB free there is no download and no web view; the user stays on this
        // screen with the overlay hidden.
        if (freeSpaceMb < 200) {
            showToast("存储空间不足，请清理磁盘空间后重试")
            pictureLoadingRootView.visibility = View.GONE
            return
        }
        val saveDirPathDir = File(saveDirPath)
        if (!saveDirPathDir.exists()) {
            val mkdirs = saveDirPathDir.mkdirs()
            LoganUtils.logDebug(LOG_TAG, "Create picture book folder $mkdirs : ${saveDirPathDir.path}")
        }
        val webFilePath = "${saveDirPath}picture_book_web.zip"
        LoganUtils.logDebug(LOG_TAG, "web filePath: $webFilePath")

        // name must equal the key that parsePictureModel builds for CourseResourceManager.
        val courseInfo =
            CourseBaseInfo(
                id = model.picBookId,
                url = model.webUrl,
                zipPath = webFilePath,
                name = "${model.bookName}_${model.picBookId}",
                version = model.resourceVersion
            )

        // ioToMain delivers the results on the main thread, so all three handlers may touch views
        // directly.
        val downloadDisposable = viewModel.downloadCourseAndCache(courseInfo, webFilePath)
            .ioToMain()
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    // temp的求法，下载占总体进度的70%，共计80%
                    val temp = 80.0 / 56.0
                    LoganUtils.logDebug(LOG_TAG, "temp:$temp progress:${it.progress}")

                    // temp is 80/56 ≈ 1.4286, so result = progress × 0.7 + 10. Progress 0 gives
                    // 10%, 50 gives 45% and 100 gives 80%, which fits between the 0–9% start and
                    // the 80–100% finish.
                    val result = (it.progress / temp) + 10.0
                    LoganUtils.logDebug(LOG_TAG, "result:$result")

                    loadingProcess.text = String.format(getString(R.string.picture_loading), "${result.toInt()}%")
                },
                {
                    it.printStackTrace()
                    pictureLoadingRootView.visibility = View.GONE
                    showToast("网路异常，请稍后重试")
                },
                {
                    LoganUtils.logDebug(LOG_TAG, "绘本包下载完成。。。")
                    val params: MutableMap<String, Any?> = HashMap()
                    params["course"] = CourseTrackHelper.getCourse()
                    AnalyticsTracker.trackEvent("read_download_book_resource_package_success", AnalyticsTracker.buildParams(params))
                    loadReadWebView()
                }
            )
        // Registered in the inherited disposable container, like the other subscriptions here.
        downloadDisposable.addTo(this.disposable)
    }

    /**
     * Runs only when isValidClick allows it for the animation view. It plays the finish Lottie
     * once with its sound, and after 1800 ms swaps from the draw view back to the read view,
     * whenever the animation itself ends.
     */
    private fun playDrawFinishAnimation() {
        if (isValidClick(interactiveLottieAnimationView)) {
            LoganUtils.logDebug(LOG_TAG, "imageAssetsFolderName：picture/picture_draw_finish/images")
            LoganUtils.logDebug(LOG_TAG, "jsonPath：picture/picture_draw_finish/picture_draw_finish.json")
            LottiePlayUtils.playAnimation(
                interactiveLottieAnimationView, "picture/picture_draw_finish/picture_draw_finish.json",
                "picture/picture_draw_finish/images"
            )
            interactiveLottieAnimationView.setRepeatCount(0)
            // 直接播放音效
            MediaUtil.playMp3("picture_draw_finish.mp3", 1)

            Handler(Looper.getMainLooper()).postDelayed(
                {
                    drawWebView.visibility = View.GONE
                    readWebView.visibility = View.VISIBLE
                }, 1800
            )
            // When the animation ends, the listener hides the view and removes itself, so repeated
            // finishes don't pile up listeners on the same view.
            interactiveLottieAnimationView.addAnimatorListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                        LoganUtils.logDebug(LOG_TAG, "onAnimationRepeat")
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        LoganUtils.logDebug(LOG_TAG, "onAnimationEnd")
                        interactiveLottieAnimationView.visibility = View.GONE
                        interactiveLottieAnimationView.removeAnimatorListener(this)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        LoganUtils.logDebug(LOG_TAG, "onAnimationCancel")
                    }

                    override fun onAnimationStart(animation: Animator) {
                        LoganUtils.logDebug(LOG_TAG, "onAnimationStart")
                    }
                }
            )
        }
    }

    /**
     * Hides the small loading overlay that startWebView may have left showing. It also shows the
     * invite overlay if the page asked for it while the activity was paused.
     */
    override fun onResume() {
        super.onResume()
        isResumed = true
        setLoadingVisible(false)
        if (showInviteOnResume) {
            showInviteView()
            showInviteOnResume = false
        }
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    /**
     * The web views are destroyed after super.onDestroy. Unregistering from EventBus stops
     * handleReadFinish and handleReciteFinish from reaching this activity afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseCocosWebView()
        readWebView.destroy()
        drawWebView.destroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Blanks the Cocos view with about:blank and clears its state first; destroy comes last
     * because the view can't be used after it.
     */
    private fun releaseCocosWebView() {
        lantelorReadWebView.loadUrl("about:blank")
        lantelorReadWebView.stopLoading()
        lantelorReadWebView.clearFormData()
        lantelorReadWebView.clearMatches()
        lantelorReadWebView.clearSslPreferences()
        lantelorReadWebView.clearDisappearingChildren()
        lantelorReadWebView.clearHistory()
        lantelorReadWebView.clearAnimation()
        lantelorReadWebView.removeAllViews()
        lantelorReadWebView.freeMemory()
        lantelorReadWebView.destroy()
    }

    /**
     * Posted by the bridge's openNativePage; tracks the finish and opens the result overlay.
     */
    @Subscribe
    fun handleReadFinish(event: PicBookIdHolder) {
        LoganUtils.logDebug(LOG_TAG, "handleReadFinish:${event.picBookId}")
        val params: MutableMap<String, Any?> = HashMap()
        params["course"] = CourseTrackHelper.getCourse()
        AnalyticsTracker.trackEvent("read_finish_picture_book", AnalyticsTracker.buildParams(params))
        showReadResult()
    }

    /**
     * Only the plain read view gets the refreshIsRecite event. When the Cocos view is in use, the
     * score event is only logged.
     */
    @Subscribe
    fun handleReciteFinish(event: PicBookScoreHolder) {
        LoganUtils.logDebug(LOG_TAG, "handleReciteFinish:${event.score}")
        if (readWebView.visibility == View.VISIBLE) {
            sendNativeEvent("refreshIsRecite")
        }
    }

    private fun initListeners() {
        commonBack.setOnClickListenerWithEffect {
            handleBackScene()
        }
        // Closing the invite overlay restarts the start scene in the visible reader.
        inviteBack.setOnClickListenerWithEffect {
            inviteRootView.visibility = View.GONE
            callStartScene()
        }
        // 拦截结果页的触摸事件
        readResultView.setOnTouchListener { _, _ -> true }
        // The start scene is requested first, and the result overlay stays on top for 700 ms
        // before it is hidden.
        againTextView.setOnClickListenerWithEffect {
            val params: MutableMap<String, Any?> = HashMap()
            params["course"] = CourseTrackHelper.getCourse()
            AnalyticsTracker.trackEvent("read_picture_book_results_page_click_again", AnalyticsTracker.buildParams(params))
            callStartScene()
            againTextView.postDelayed(
                {
                    readResultView.visibility = View.GONE
                }, 700
            )
        }
        goHomeTextView.setOnClickListenerWithEffect {
            val params: MutableMap<String, Any?> = HashMap()
            params["course"] = CourseTrackHelper.getCourse()
            AnalyticsTracker.trackEvent("read_picture_book_results_page_click_back_homepage", AnalyticsTracker.buildParams(params))
            finish()
        }
    }

    /**
     * Reached from an EventBus subscriber or from the Cocos onStop callback, hence runOnUiThread
     * for the overlay. The recite submit ignores its outcome apart from printing errors. The
     * finished count is fetched separately 1000 ms later and is not chained to the submit.
     */
    private fun showReadResult() {
        runOnUiThread {
            readResultView.visibility = View.VISIBLE
        }

        // Both ids are sent as strings: sessionId from the read session, picBookId from the intent
        // model.
        val submitReciteDisposable = viewModel.submitReciteRecord(sessionId = session.sessionId.toString(), picBookId = pictureModel.picBookId.toString())
            .ioToMain()
            .subscribe(
                {
                },
                {
                    it.printStackTrace()
                },
                {
                }
            )
        submitReciteDisposable.addTo(this.disposable)

        session_root.postDelayed(
            {
                val fetchReadFinishDisposable = viewModel.fetchReadFinishRecord()
                    .ioToMain()
                    .subscribe(
                        {
                            alreadyReadNum.text = it.finishedCount.toString()
                        },
                        {
                            LoganUtils.logDebug(LOG_TAG, "${it.message}")
                        }
                    )
                fetchReadFinishDisposable.addTo(this.disposable)
            }, 1000
        )
    }

    /**
     * Restarts whichever reader is visible: the plain view through the page's
     * window.startScence('start'), the Cocos view through startScene(). Each branch also hides the
     * invite overlay, and with neither reader visible nothing happens.
     */
    private fun callStartScene() {
        LoganUtils.logDebug(LOG_TAG, "需要调用js方法 startScence")
        if (readWebView.visibility == View.VISIBLE) {
            readWebView.evaluateJavascript("window.startScence(\'start\')", null)
            if (inviteRootView.visibility == View.VISIBLE) {
                inviteRootView.visibility = View.GONE
            }
        }
        if (lantelorReadWebView.visibility == View.VISIBLE) {
            lantelorReadWebView.startScene()
            if (inviteRootView.visibility == View.VISIBLE) {
                inviteRootView.visibility = View.GONE
            }
        }
    }

    /**
     * Back order: an open draw view closes first, otherwise currentScene decides. "start" is
     * tested before "main", so "main_start" finishes the activity, "main" returns to the start
     * scene and any other name finishes.
     */
    private fun handleBackScene() {
        if (drawWebView.visibility == View.VISIBLE) {
            drawWebView.visibility = View.GONE
            readWebView.visibility = View.VISIBLE
            return
        }
        LoganUtils.logDebug(LOG_TAG, "currentScene:$currentScene")
        if (currentScene.contains("start")) {
            LoganUtils.logDebug(LOG_TAG, "start Scene")
            finish()
        } else if (currentScene.contains("main")) {
            LoganUtils.logDebug(LOG_TAG, "main Scene")
            callStartScene()
        } else {
            LoganUtils.logDebug(LOG_TAG, "other Scene")
            finish()
        }
    }

    /**
     * Wraps the event as {"eventName": event} in a DataHolder of type 1, the type
     * dispatchNativeEvent uses for the read view, and hands it to the read view.
     */
    private fun sendNativeEvent(event: String) {
        val jsonObject = JSONObject()
        jsonObject.put("eventName", event)
        readWebView.handleDispatchNativeEvent(DataHolder(jsonObject.toString(), 1))
    }

    /**
     * Heartbeats from the loader are ignored.
     */
    override fun heartBeat(isHearting: Boolean) {
    }

    /**
     * System back goes through the same scene logic as the on-screen back button instead of
     * closing the activity directly.
     */
    override fun onBackPressed() {
        LoganUtils.logDebug(LOG_TAG, "onBackPressed")
        handleBackScene()
    }

    /**
     * Missing extras leave the default models in place; an extra of another type fails at the
     * cast.
     */
    private fun parseIntentModel() {
        intent?.getSerializableExtra("pictureModel")?.let {
            pictureModel = it as PictureModel
            LoganUtils.logDebug(LOG_TAG, "mPictureModel:${pictureModel}")
        }
        intent?.getSerializableExtra("invite_info")?.let {
            inviteInfo = it as InviteInfo
        }
    }

    /**
     * Sets up a plain reader or draw view with JavaScript, DOM storage, file-URL access for the
     * unpacked package and autoplay without a gesture; universal access from file URLs stays off.
     * Remote debugging follows the app's debuggable flag. At the end a WebJsBridge bound to this
     * view is registered as "maodou", which is how page scripts reach the bridge methods.
     */
    private fun configWebView(webView: JavaScriptAndroidWebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        webView.webChromeClient = object : WebChromeClient() {}
        webView.webViewClient = object : WebViewClient() {}
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.useWideViewPort = false
        webView.settings.domStorageEnabled = true
        webView.settings.setGeolocationEnabled(true)
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView.settings.run {
            javaScriptEnabled = true
            // The suffix is appended to whatever agent string the view already has, so configuring
            // the same view twice appends it twice.
            userAgentString = "$userAgentString pc}"
            mediaPlaybackRequiresUserGesture = false
        }
        // 开启硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val webJsBridge = WebJsBridge(webView)
        LoganUtils.logDebug(LOG_TAG, "ReadWebViewJs():$webJsBridge")
        webView.addJavascriptInterface(webJsBridge, "maodou")
    }

    /**
     * Methods that page JavaScript calls, which may arrive off the main thread; those that change
     * views hop to runOnUiThread. The bound webView tells dispatchNativeEvent which reader sent an
     * event.
     */
    inner class WebJsBridge(private val webView: JavaScriptAndroidWebView) : BaseJsBridge() {
        @JavascriptInterface
        fun loadFinished() {
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "loadFinished is called")
            onLoadingFinished()
        }

        @JavascriptInterface
        fun markLearningProgress(currentPage: Int) {
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "markLearningProgress")
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "动态绘本学习进度 currentPage :$currentPage")
        }

        /**
         * Shows the invite overlay now if the activity is resumed, otherwise defers it to
         * onResume.
         */
        @JavascriptInterface
        fun showAssistanceMask() {
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "showAssistanceMask")
            runOnUiThread {
                if (isResumed) {
                    showInviteView()
                } else {
                    showInviteOnResume = true
                }
            }
        }

        /**
         * Only records the scene name; handleBackScene reads it later.
         */
        @JavascriptInterface
        fun loadScene(data: String) {
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "loadScene：$data")
            currentScene = data
        }

        /**
         * Expects JSON with an integer voucherCount, an optional title (default "提示") and a
         * callback array of JS function names. The dialog's first click listener calls
         * callback[0](). The second consumes a ticket for the book and, on response code "0",
         * calls callback[1](). For example, callback ["a","b"] evaluates "a()" or "b()". Either
         * call is made only when the array has more than one entry, and every path dismisses the
         * dialog.
         */
        @JavascriptInterface
        fun showReadingVoucherAlert(data: String) {
            val json = JSONObject(data)
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "showReadingVoucherAlert:$data")
            // A missing or non-integer voucherCount, such as "3" sent as a string, shows nothing.
            if (json.opt("voucherCount") == null || json.opt("voucherCount") !is Int) {
                return
            }
            val title = if (json.opt("title") != null) {
                json.opt("title").toString()
            } else {
                "提示"
            }
            val promptFragment =
                ARouter.getInstance().build("/dialog/PictureClickPromptFragment")
                    .withSerializable("title", title)
                    .withInt("voucherCount", json.opt("voucherCount") as Int)
                    .navigation(this@PictureReadActivity) as PictureClickPromptFragment
            promptFragment.setClickListeners(
                {
                    val callback = json.opt("callback")
                    val tickets = if (callback is JSONArray) callback else null
                    if (tickets != null && tickets.length() > 1) {
                        LoganUtils.logDebug(BRIDGE_LOG_TAG, "参数：${tickets[0]}")
                        readWebView?.evaluateJavascript(
                            "${tickets[0]}()",
                            null)
                    }
                    promptFragment.dismiss()
                },
                {
                    // Network errors and non-"0" codes both dismiss the dialog with the same toast
                    // and skip the callback.
                    val consumeDisposable = viewModel.consumeTicket(pictureModel.picBookId.toString())
                        .ioToMain()
                        .subscribe(
                            {
                                LoganUtils.logDebug(BRIDGE_LOG_TAG, it.toString())
                                if (it.code == "0") {
                                    LoganUtils.logDebug(BRIDGE_LOG_TAG, "接口成功")
                                    val callback = json.opt("callback")
                                    val tickets = if (callback is JSONArray) callback else null
                                    if (tickets != null && tickets.length() > 1) {
                                        LoganUtils.logDebug(BRIDGE_LOG_TAG, "参数：${tickets[1]}")
                                        readWebView?.evaluateJavascript(
                                            "${tickets[1]}()",
                                            null)
                                    }
                                    promptFragment.dismiss()
                                } else {
                                    LoganUtils.logDebug(BRIDGE_LOG_TAG, "接口code不是0")
                                    promptFragment.dismiss()
                                    showToast("网路异常，请稍后重试")
                                }
                            },
                            {
                                LoganUtils.logDebug(BRIDGE_LOG_TAG, "接口失败")
                                promptFragment.dismiss()
                                showToast("网路异常，请稍后重试")
                                it.printStackTrace()
                            }
                        )
                    consumeDisposable.addTo(this@PictureReadActivity.disposable)
                }
            )
            promptFragment.show(supportFragmentManager, "PictureClickPromptFragment")
        }

        @JavascriptInterface
        fun finishReadingPictureBook() {
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "finishReadingPictureBook")
        }

        /**
         * Reports completion through EventBus; this activity's handleReadFinish receives it and
         * shows the result overlay.
         */
        @JavascriptInterface
        fun openNativePage() {
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "openNativePage")
            EventBus.getDefault().post(PicBookIdHolder(Integer.valueOf(pictureModel.picBookId)))
        }

        /**
         * Opens the recite screen with the intent model.
         */
        @JavascriptInterface
        fun showReciteView() {
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "showReciteView")
            navigateToRecite()
        }

        /**
         * Saves a painting sent as base64 into <external
         * cache>/<uid>/<picBookId>/picture/<fileName>, then tells the read view where it is with a
         * shouldLoadPaintImage event. Empty data, "undefined" and a missing or non-string
         * base64String are ignored; fileName defaults to picture_paint_result.
         */
        @JavascriptInterface
        fun savePaintImage(data: String) {
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "savePaintImage：$data")
            if (TextUtils.isEmpty(data) || data == "undefined") return
            val json = JSONObject(data)
            if (json.opt("base64String") == null || json.opt("base64String") !is String) {
                return
            }
            var base64String = json.opt("base64String") as String
            val fileName = if (json.opt("fileName") != null && json.opt("fileName") is String) {
                json.opt("fileName") as String
            } else {
                "picture_paint_result"
            }

            if (base64String.startsWith("data:image/png;base64,") ||
                base64String.startsWith("data:image/*;base64,") ||
                base64String.startsWith("data:image/jpg;base64,")) {
                base64String = base64String.split(",")[1]
            }

            val b = Base64.decode(base64String, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(b, 0, b.size)
            val saveDir =
                File(
                    "${externalCacheDir?.path}${File.separator}${AuthManager.instance.uid}" +
                        "${File.separator}${pictureModel.picBookId}" +
                        "${File.separator}picture"
                )
            if (!saveDir.exists()) {
                saveDir.mkdirs()
            }

            val file = File(saveDir, "$fileName")
            // The canonical path must stay inside saveDir; a fileName such as "../x" resolves
            // outside it and the save is abandoned.
            if (!file.canonicalPath.startsWith(saveDir.canonicalPath + File.separator)) {
                LoganUtils.logDebug(BRIDGE_LOG_TAG, "fileName 参数错误！")
                return
            }
            // An earlier file with the same name is deleted so that the new bitmap replaces it.
            if (file.exists()) {
                LoganUtils.logDebug(BRIDGE_LOG_TAG, "之前文件已存在！")
                file.delete()
            }
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "saveDir:${saveDir.absolutePath}")
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "file:${file.absolutePath}")
            BitmapUtil.saveFileToFileDir(bitmap, saveDir, file)
            val resultObject = JSONObject()
            val dataObject = JSONObject()
            dataObject.put("imagePath", file.absolutePath)
            resultObject.put("eventName", "shouldLoadPaintImage")
            resultObject.put("data", dataObject)
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "resultObject:$resultObject")
            // The event object is inlined into the script as a JS object literal.
            runOnUiThread {
                readWebView.evaluateJavascript(
                    "window.dispatchNativeEvent($resultObject)",
                    null
                )
            }
        }

        /**
         * Compares the bound view with the two readers. From the read view it switches to the draw
         * view and tags the event 1; from the draw view it switches back and tags it 2. Any other
         * view keeps tag 0 and switches nothing. The raw data is then posted through EventBus in a
         * DataHolder.
         */
        @JavascriptInterface
        fun dispatchNativeEvent(data: String) {
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "dispatchNativeEvent:$data")
            var drawType = 0
            when (webView) {
                readWebView -> {
                    drawType = 1
                    runOnUiThread {
                        readWebView.visibility = View.GONE
                        drawWebView.visibility = View.VISIBLE
                    }
                }
                drawWebView -> {
                    drawType = 2
                    runOnUiThread {
                        readWebView.visibility = View.VISIBLE
                        drawWebView.visibility = View.GONE
                    }
                }
            }

            EventBus.getDefault().post(DataHolder(data, drawType))
        }

        /**
         * Opens a drawing page in drawWebView; params must be JSON with a non-empty "name". The
         * URL gets the name and screen size appended: url "index.html" with name "cat" on a
         * 1920×1080 screen gives "index.html?name=cat&w=1920&h=1080". The read view is hidden and
         * the loading overlay shown until the page finishes, when the draw view appears. Parse and
         * cast errors, including a missing name, are caught and printed.
         */
        @JavascriptInterface
        fun startWebView(url: String, params: String?) {
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "startWebView:$url")
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "startWebView:$params")

            try {
                val json = JSONObject(params)
                if (!TextUtils.isEmpty(json["name"] as String)) {
                    val w = ScreenUtils.getScreenWidth(this@PictureReadActivity)
                    val h = ScreenUtils.getScreenHeight(this@PictureReadActivity)
                    val result = "$url?name=${json["name"]}&w=$w&h=$h"
                    LoganUtils.logDebug(BRIDGE_LOG_TAG, "result:$result")

                    runOnUiThread {
                        readWebView.visibility = View.GONE
                        drawWebView.loadUrl(result)
                        setLoadingVisible(true)
                        // drawWebView's client is replaced on every call, so only the latest
                        // onPageFinished hook applies.
                        drawWebView.setWebViewClient(object : WebViewClient() {
                            override fun onPageFinished(view: android.webkit.WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                LoganUtils.logDebug(BRIDGE_LOG_TAG, "drawWebView --> onPageFinished")
                                setLoadingVisible(false)
                                drawWebView.visibility = View.VISIBLE
                            }
                        })
                    }
                } else {
                    LoganUtils.logDebug(BRIDGE_LOG_TAG, "params 参数传递错误！")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Despite its name, this only plays the draw-finish animation, which returns to the read
         * view; it does not close the activity.
         */
        @JavascriptInterface
        fun finish() {
            LoganUtils.logDebug(BRIDGE_LOG_TAG, "finish")
            runOnUiThread {
                playDrawFinishAnimation()
            }
        }
    }

    /**
     * Routes Cocos scene events: onStart restarts the scene, onStop shows the read result, and
     * onSceneScore only logs and never calls its callback. The file access settings match those in
     * configWebView.
     */
    private fun configCocosWebView(webView: CWCocosWebView) {
        cocosNativeApi.setSceneCallback(object : CocosSceneCallback {
            override fun onStart() {
                LoganUtils.logDebug(LOG_TAG, "onStart")
                webView.startScene()
            }

            override fun onStop() {
                LoganUtils.logDebug(LOG_TAG, "onStop")
                showReadResult()
            }

            override fun onSceneScore(score: Int, isFailed: Int, callback: () -> Unit) {
                LoganUtils.logDebug(LOG_TAG, "onSceneScore")
            }
        })
        webView.setNativeApi(cocosNativeApi)
        webView.settings.run {
            javaScriptEnabled = true
            allowFileAccess = true
            setAllowFileAccessFromFileURLs(true)
            setAllowUniversalAccessFromFileURLs(false)
        }
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
    }

    /**
     * Chooses the reader by readModel.picType. A value of 2 means the Cocos view, loaded from
     * picture_book_web/; anything else means the plain view, loaded from
     * picture_book_web/web-mobile/. The query string carries read and recite flags, uid,
     * sessionId, API host, book id and names. After the view model resolves fileUrl,
     * PictureBookAction loads the page. The Cocos path finishes the progress at once, while the
     * plain path waits for the page's loadFinished call. A resolve error hides the progress
     * overlay.
     */
    private fun loadReadWebView() {
        LoganUtils.logDebug(LOG_TAG, "loadReadWebView")
        val params: MutableMap<String, Any?> = HashMap()
        params["course"] = CourseTrackHelper.getCourse()
        AnalyticsTracker.trackEvent("read_enter_picture_book", AnalyticsTracker.buildParams(params))
        val webViewBridgeListener = PictureBookAction(this)
        val isLanteLorPic = readModel.picType == 2
        LoganUtils.logDebug(LOG_TAG, "isLanteLorPic : $isLanteLorPic")
        val fileUrl = if (!isLanteLorPic) {
            "${getExternalFilesDir(null)?.absolutePath}" +
                "/picture" +
                File.separator +
                "${readModel.picBookId}" +
                File.separator +
                "picture_book_web" +
                "/web-mobile/"
        } else {
            "${getExternalFilesDir(null)?.absolutePath}" +
                "/picture" +
                File.separator +
                "${readModel.picBookId}" +
                File.separator +
                "picture_book_web" +
                File.separator
        }
        LoganUtils.logDebug(LOG_TAG, "fileUrl: $fileUrl")
        val path = "file://$fileUrl" +
            "?appVersion=3.1.0" +
            "&isRead=${pictureModel.hasRead}" +
            "&isRecite=${pictureModel.hasRecite}" +
            "&uid=${AuthManager.instance.uid}" +
            "&sessionId=${session.sessionId}" +
            "&envHost=${BackendEnv.instance.apiUrl}" +
            "&sharePicBookId=${pictureModel.picBookId}" +
            "&picBookEnName=${pictureModel.bookEnName}" +
            "&picBookName=${pictureModel.bookName}" +
            "&appScene=0"
        LoganUtils.logDebug(LOG_TAG, "baseUrl: $path")
        // The chosen view is shown and configured before loading and the other reader is hidden.
        // This visibility is what callStartScene and handleReciteFinish test to find the active
        // reader.
        if (isLanteLorPic) {
            lantelorReadWebView.visibility = View.VISIBLE
            readWebView.visibility = View.GONE
            configCocosWebView(lantelorReadWebView)
        } else {
            readWebView.visibility = View.VISIBLE
            lantelorReadWebView.visibility = View.GONE
            configWebView(readWebView)
        }
        val subscribe = viewModel.resolveFileUrl(fileUrl).ioToMain().subscribe(
            {
                LoganUtils.logDebug(LOG_TAG, "load pic finish one")
                if (isLanteLorPic) {
                    webViewBridgeListener.loadPictureBook(lantelorReadWebView, path, it, session)
                    onLoadingFinished()
                } else {
                    webViewBridgeListener.loadPictureBook(
                        readWebView,
                        path,
                        it,
                        session,
                        question,
                        WebJsBridge(readWebView))
                }
            },
            {
                it.printStackTrace()
                pictureLoadingRootView.visibility = View.GONE
            }
        )
        subscribe.addTo(this.disposable)
    }

    /**
     * Small Lottie loading overlay, separate from the percentage overlay; hiding it also cancels
     * the animation.
     */
    private fun setLoadingVisible(isVisible: Boolean) {
        if (isVisible) {
            loadingCl.visibility = View.VISIBLE
            loadingAv.imageAssetsFolder = "images"
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimWithoutSystemScaleValue(loadingAv)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    /**
     * Passes the intent model, not readModel, to the recite screen.
     */
    private fun navigateToRecite() {
        ARouter.getInstance().build("/ui/PictureReciteActivity")
            .withSerializable("pictureModel", pictureModel)
            .navigation(this)
    }

    /**
     * Builds a fresh adapter on each call and fills it with the invitees, padded with placeholder
     * entries (last flag true) up to need_cnt. For example, 1 invitee with need_cnt 3 gives 2
     * placeholders; when there are more invitees than need_cnt, all are kept.
     */
    private fun showInviteView() {
        inviteAdapter = InvitePersonAdapter(this, false)
        inviteRootView.visibility = View.VISIBLE
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = inviteAdapter
        val tips = inviteInfo.title + inviteInfo.desc
        tipsTextView2.text = tips
        tipsTextView3.text = inviteInfo.tips
        val sourceData = arrayListOf<InviteUserInfo>()
        sourceData.addAll(inviteInfo.invite.invitees)
        if (sourceData.size < inviteInfo.invite.need_cnt) {
            while (sourceData.size < inviteInfo.invite.need_cnt) {
                sourceData.add(InviteUserInfo("", "", "", "", "", true))
            }
        }
        LoganUtils.logDebug(LOG_TAG, "sourceData:$sourceData")
        inviteAdapter!!.setData(sourceData)
        // The share button sends a mini-program path carrying the inviter's uid and avatar and the
        // shared book's name, cover and id, with the title and image taken from share_tip.
        inviteTextView.setOnClickListenerWithEffect {
            var sharePath =
                "pages/help/help?source=app&inviteUid=${AuthManager.instance.uid}&avatarUrl=${AuthManager.instance.userInfo2?.avatarUrl}" +
                    "&sharePicBookName=${inviteInfo.invite.share_pic_book_name}" +
                    "&sharePicBookEnName=${inviteInfo.invite.share_pic_book_en_name}" +
                    "&shareCover=${inviteInfo.invite.share_cover}" +
                    "&sharePicBookId=${inviteInfo.invite.share_pic_book_id}"
            ShareUtil.shareMiniProgram(inviteInfo.invite.share_tip.title, "", inviteInfo.invite.share_tip.imgUrl, sharePath)
        }
    }
}
