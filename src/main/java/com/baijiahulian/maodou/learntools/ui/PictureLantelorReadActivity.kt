/*
 * Shows a picture book inside a Cocos web view, after making sure its two downloaded packages are
 * on disk. The PictureModel from the intent drives checkResources, which either downloads the
 * resource zip or parses the course resource already loaded. Parsing fills courseItems and takes
 * session and readModel from the first session of the course item with id 9. readModel then
 * supplies the web package URL, and once that package is cached, loadReadWebView builds a file URL
 * with query parameters and hands it to PictureBookAction. One text view shows progress in bands:
 * 0–10% for the resource package, 10–80% for the web package, and 80–100% for a final animation
 * that hides the loading overlay. EventBus registration spans onCreate to onDestroy; finish events
 * and the web view's stop callback both bring up the result overlay.
 */
package com.baijiahulian.maodou.learntools.ui

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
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
import com.baijiahulian.maodou.learntools.adapter.InvitePersonAdapter
import com.baijiahulian.maodou.learntools.model.InviteInfo
import com.baijiahulian.maodou.learntools.model.InviteUserInfo
import com.baijiahulian.maodou.learntools.model.PictureModel
import com.baijiahulian.maodou.learntools.picbook.PicBookIdHolder
import com.baijiahulian.maodou.learntools.picbook.PicBookScoreHolder
import com.baijiahulian.maodou.learntools.viewmodel.PictureHomeViewModel
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.utils.ShareUtil
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.view.DataHolder
import com.valravia.lantelor.study.ui.cocos.CWCocosWebView
import com.valdenix.maodou.poetry.R
import com.tencent.smtt.sdk.WebView
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_picture_lantelor_read.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * Hosts readWebView, which plays the book, and drawWebView. As a WebViewBridgeListener it receives
 * bridge callbacks.
 */
class PictureLantelorReadActivity : MvvmActivity<PictureHomeViewModel>(), WebViewBridgeListener {

    /**
     * Supplies the factory MvvmActivity uses to create the PictureHomeViewModel behind the
     * download, cache-check, URL-resolving and finish-count calls below.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createPictureHomeViewModelFactory()
    }

    //绘本课程详情
    private var courseInfo: CourseResourceLoader? = null

    //邀请人员适配器
    private var adapter: InvitePersonAdapter? = null
    /**
     * Set to true in onResume and to false in onPause, so it tracks whether the activity is in the
     * foreground.
     */
    private var resumed = false
    /**
     * When true, onResume shows the invite panel and then clears the flag, so the panel appears
     * once per request.
     */
    private var showInviteOnResume = false

    //读取session的整体数据包
    private var session = Session()

    //question实体
    private var question = Question()

    //绘本对象
    private var pictureModel = PictureModel()
    /**
     * Starts empty and is replaced by parsePictureModel with a model built from the id-9 session.
     * Its webUrl is the package fetched by downloadWebPackage, and its picType selects how
     * startScene talks to the page.
     */
    private var readModel = PictureModel()
    /**
     * Filled from the invite_info extra; it stays a default InviteInfo when that extra is missing.
     */
    private var inviteInfo = InviteInfo()

    //session数据拆解存储列表
    private val courseItems = mutableListOf<CourseInfo2>()

    //提供给cocos WebView的原生接口
    private val nativeApi = LanteLorNativeApiAdapter()

    /**
     * handleBack reads this to choose between finishing the activity and restarting the scene. It
     * starts as start, which makes Back finish.
     */
    private var currentScene = "start"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any work so handleReadFinish and handleReciteFinish can receive
        // events; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // Must run before checkResources, because every package path is built from
        // pictureModel.picBookId.
        readIntentModel()
        checkResources()
        initListeners()
    }

    /**
     * Called once the page has been handed to the web view. Posts 21 updates for 80% to 100%, each
     * delayed by index × 15 ms. So 80% appears at 1200 ms and 100% at 1500 ms, when the loading
     * overlay is also hidden.
     */
    private fun showLoadingFinished() {

        LoganUtils.logDebug(TAG, "loadingFinished is called")
        runOnUiThread {
            for (index in 80..100) {
                session_root.postDelayed({
                    if (index == 100) {
                        pictureLoadingRootView.visibility = View.GONE
                    }
                    loadingProcess.text = String.format(getString(R.string.picture_loading), "$index%")
                }, index * 15L)
            }
        }
    }

    //资源检查
    private fun checkResources() {
        // The overlay stays up until loading finishes; a failed download, too little space or a
        // load error hides it earlier.
        pictureLoadingRootView.visibility = View.VISIBLE
        // If the unpacked picture_book folder is not valid, the zip is downloaded, and the rest of
        // the chain continues from that download's completion callback.
        if (!isResourcePackageReady(pictureModel)) {
            LoganUtils.logDebug(TAG, "资源包未下载")
            downloadResourcePackage(pictureModel)
        } else {
            LoganUtils.logDebug(TAG, "资源包已经下载")
            parsePictureModel()
            // The package is already on disk, so the resource band is only animated: 0% to 9%,
            // posted at 0–135 ms.
            for (index in 0 until 10) {
                session_root.postDelayed({
                    loadingProcess.text = String.format(getString(R.string.picture_loading), "$index%")
                }, index * 15L)
            }

            // readModel gets its webUrl only from parsePictureModel, so this check and any web
            // download must follow the parse above.
            if (!isWebPackageReady(readModel)) {
                LoganUtils.logDebug(TAG, "绘本包未下载")
                parsePictureModel()
                downloadWebPackage(readModel)
            } else {
                LoganUtils.logDebug(TAG, "绘本包已经下载")
                // Both packages are present, so 0–79% is posted at 0–1185 ms. showLoadingFinished
                // then starts its own sequence at 80% with a 1200 ms delay.
                for (index in 0 until 80) {
                    session_root.postDelayed({
                        loadingProcess.text = String.format(getString(R.string.picture_loading), "$index%")
                    }, index * 15L)
                }
                loadReadWebView()
            }
        }
    }

    /**
     * The path is <external files>/picture/<picBookId>/picture_book/, and the view model's
     * isResourceValid decides whether the package counts as ready.
     */
    private fun isResourcePackageReady(pictureModel: PictureModel): Boolean {
        val filePath = "${getExternalFilesDir(null)?.absolutePath}/picture${File.separator}${pictureModel.picBookId}${File.separator}" +
                "picture_book${File.separator}"
        LoganUtils.logDebug(TAG, "Picture Path :$filePath")
        return viewModel.isResourceValid(pictureModel, filePath)
    }

    /**
     * Uses the same book folder but picture_book_web/, and checks it with isResourceCached rather
     * than isResourceValid.
     */
    private fun isWebPackageReady(pictureModel: PictureModel): Boolean {
        val filePath =
            "${getExternalFilesDir(null)?.absolutePath}/picture${File.separator}${pictureModel.picBookId}${File.separator}" +
                    "picture_book_web${File.separator}"
        LoganUtils.logDebug(TAG, "Web Path :$filePath")
        return viewModel.isResourceCached(pictureModel, filePath)
    }

    //下载绘本资源包
    private fun downloadResourcePackage(pictureModel: PictureModel) {
        // Both packages share the per-book folder; this one is saved in it as picture_book.zip.
        val filePath =
            "${getExternalFilesDir(null)?.absolutePath}/picture${File.separator}${pictureModel.picBookId}${File.separator}"
        val memorySize = FileUtils2.getExternalFreeSpaceMb()
        LoganUtils.logDebug(TAG, "initView memorySize: $memorySize")

        // The value from getExternalFreeSpaceMb must be at least 200. Below that, the overlay is
        // hidden and nothing is downloaded.
        if (memorySize < 200) {
            pictureLoadingRootView.visibility = View.GONE
            showToast("存储空间不足，请清理磁盘空间后重试")
            return
        }
        //创建文件夹
        val folder = File(filePath)
        // mkdirs also creates missing parent folders; its result is only logged.
        if (!folder.exists()) {
            val result = folder.mkdirs()
            LoganUtils.logDebug(TAG, "Create picture book folder $result : ${folder.path}")
        }
        val dirFile = filePath + "picture_book.zip"
        LoganUtils.logDebug(TAG, "resource filePath: $dirFile")
        // The fourth argument, bookName_picBookId, is the same key that parsePictureModel later
        // passes to CourseResourceManager.getResource.
        val courseBaseInfo = CourseBaseInfo(
            pictureModel.picBookId, pictureModel.resourceUrl, dirFile,
            pictureModel.bookName + "_" + pictureModel.picBookId, pictureModel.resourceVersion
        )
        viewModel.downloadCourse(courseBaseInfo, dirFile).ioToMain().subscribeOn(Schedulers.io())
            .subscribe({
                // Divides progress by 10 to fit the 0–10% band: for example, a progress of 55
                // shows 5%.
                val rootPro = it.progress / 10.0
                loadingProcess.text = String.format(getString(R.string.picture_loading), "${rootPro.toInt()}%")
            }, {
                pictureLoadingRootView.visibility = View.GONE
                showToast("下载失败,请稍后重试")
                it.printStackTrace()
            }, {
                //完成回调，开始解析json 存储 数据
                LoganUtils.logDebug(TAG, "资源包下载完成。。。。")
                // Completion must parse first, because the parse produces readModel, and
                // downloadWebPackage needs its webUrl.
                parsePictureModel()
                downloadWebPackage(readModel)
            }).addTo(disposable)
    }

    /**
     * Looks up the course resource by bookName_picBookId. If it is absent, the method returns
     * without change, leaving readModel and session as they were.
     */
    private fun parsePictureModel() {
        LoganUtils.logDebug(TAG, "parsePictureModel is called ")
        courseInfo = CourseResourceManager
            .getResource(pictureModel.bookName + "_" + pictureModel.picBookId)
        if (courseInfo == null) {
            return
        }
        courseItems.addAll(courseInfo!!.courseModel.courseInfoList)
        if (courseItems.isNotEmpty()) {
            // If several items have id 9 and sessions, the last one wins, because each match
            // overwrites session and readModel.
            courseItems.forEach {
                //id为9且sessionList不为空时取第一个session
                if (it.id == 9 && it.sessionList.isNotEmpty()) {
                    session = it.sessionList[0]
                    // readModel keeps id, name and version from pictureModel, uses the session's
                    // lottieUrl as both webUrl and readingLottieUrl, and is marked picType 2.
                    readModel = PictureModel(
                        picBookId = pictureModel.picBookId,
                        bookName = pictureModel.bookName,
                        resourceVersion = pictureModel.resourceVersion,
                        webUrl = it.sessionList[0].lottieUrl,
                        readingLottieUrl = it.sessionList[0].lottieUrl,
                        picType = 2
                    )
                }
            }
        }
        LoganUtils.logDebug(TAG, "parsePictureModel is called mReadModel:$readModel")
    }

    //下载绘本web包
    private fun downloadWebPackage(pictureModel: PictureModel) {
        LoganUtils.logDebug(TAG, "下载绘本包 Url:${pictureModel.resourceUrl}")
        // The web zip goes into the same per-book folder as picture_book_web.zip, next to the
        // resource zip.
        val filePath =
            "${getExternalFilesDir(null)?.absolutePath}/picture${File.separator}${pictureModel.picBookId}${File.separator}"
        val memorySize = FileUtils2.getExternalFreeSpaceMb()
        LoganUtils.logDebug(TAG, "initView memorySize: $memorySize")

        if (memorySize < 200) {
            pictureLoadingRootView.visibility = View.GONE
            showToast("存储空间不足，请清理磁盘空间后重试")
            return
        }
        //创建文件夹
        val folder = File(filePath)
        if (!folder.exists()) {
            val result = folder.mkdirs()
            LoganUtils.logDebug(TAG, "Create picture book folder $result : ${folder.path}")
        }
        val dirFile = filePath + "picture_book_web.zip"
        LoganUtils.logDebug(TAG, "web filePath: $dirFile")
        val courseBaseInfo = CourseBaseInfo(
            pictureModel.picBookId, pictureModel.webUrl, dirFile,
            pictureModel.bookName + "_" + pictureModel.picBookId, pictureModel.resourceVersion
        )
        // Uses downloadCourseAndCache, which matches the isResourceCached check that
        // isWebPackageReady applies to this package.
        viewModel.downloadCourseAndCache(courseBaseInfo, dirFile)
            .ioToMain().subscribeOn(Schedulers.io())
            .subscribe({
                // Maps progress into the 10–80% band. temp is 100/70 ≈ 1.43 and 70/7 is the
                // integer 10, so progress 50 gives 50/1.43 + 10 = 45%, and progress 100 gives 80%.
                val temp = 100 / 70.toDouble()
                LoganUtils.logDebug(TAG, "temp:$temp progress:${it.progress}")
                val result = (it.progress / temp + (70 / 7)).toDouble()
                LoganUtils.logDebug(TAG, "result:$result")
                loadingProcess.text = String.format(getString(R.string.picture_loading), "${result.toInt()}%")
            }, {
                pictureLoadingRootView.visibility = View.GONE
                showToast("下载失败,请稍后重试")
                it.printStackTrace()
            }, {
                LoganUtils.logDebug(TAG, "绘本包下载完成。。。")
                val map = HashMap<String, String>()
                map["course"] = PoemScoreStore.getCourseName()
                // Success is reported with the current course name before the page is loaded.
                AnalyticsTracker.trackEvent("read_download_book_resource_package_success", AnalyticsTracker.buildParams(map))
                // Loading the page runs the final 80–100% stage.
                loadReadWebView()
            }).addTo(disposable)

    }

    override fun onResume() {
        super.onResume()
        resumed = true
        playBgMusic2(false)
        // Deferred to onResume so the invite panel is only built while the activity is visible.
        if (showInviteOnResume) {
            showInviteView()
            showInviteOnResume = false
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    /**
     * Heartbeats from the bridge are ignored.
     */
    override fun heartBeat(isHearting: Boolean) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // readWebView is torn down step by step through releaseWebView, while drawWebView is only
        // destroyed.
        releaseWebView()
        drawWebView.destroy()
        EventBus.getDefault().unregister(this)
    }

    private fun releaseWebView() {
        // Navigating to about:blank and stopping loads replaces the running book page before its
        // state is cleared and the view is destroyed.
        readWebView.loadUrl("about:blank")
        readWebView.stopLoading()
        readWebView.clearFormData()
        readWebView.clearMatches()
        readWebView.clearSslPreferences()
        readWebView.clearDisappearingChildren()
        readWebView.clearHistory()
        readWebView.clearAnimation()
        readWebView.removeAllViews()
        readWebView.freeMemory()
        readWebView.destroy()
    }

    /**
     * Runs when a PicBookIdHolder is posted: it records the finish with the course name and shows
     * the result overlay. The book id is only logged.
     */
    @Subscribe
    fun handleReadFinish(event: PicBookIdHolder) {
        LoganUtils.logDebug(TAG, "handleReadFinish:${event.picBookId}")
        val map = HashMap<String, String>()
        map["course"] = PoemScoreStore.getCourseName()
        AnalyticsTracker.trackEvent("read_finish_picture_book", AnalyticsTracker.buildParams(map))
        showReadResult()
    }

    /**
     * A recitation score matters only while the book is showing, so refreshIsRecite is passed to
     * sendEvent just in that case.
     */
    @Subscribe
    fun handleReciteFinish(event: PicBookScoreHolder) {
        LoganUtils.logDebug(TAG, "handleReciteFinish:${event.score}")
        if (readWebView.visibility == View.VISIBLE) {
            sendEvent("refreshIsRecite")
        }
    }

    private fun initListeners() {
        commonBack.setOnClickListenerWithEffect {
            handleBack()
        }

        // Closing the invite panel restarts the scene; while readWebView is visible, startScene
        // also hides the panel.
        inviteBack.setOnClickListenerWithEffect {
            inviteRootView.visibility = View.GONE
            startScene()
        }

        // Returning true consumes every touch, so nothing under the result overlay reacts while it
        // is shown.
        readResultView.setOnTouchListener { v, event ->
            LoganUtils.logDebug(TAG, "蒙层触摸事件拦截")
            true
        }

        againTextView.setOnClickListenerWithEffect {
            val map = HashMap<String, String>()
            map["course"] = PoemScoreStore.getCourseName()
            AnalyticsTracker.trackEvent("read_picture_book_results_page_click_again", AnalyticsTracker.buildParams(map))
            // The scene restarts first and the overlay is lifted 700 ms later, so the restarting
            // page stays covered at first.
            startScene()
            againTextView.postDelayed({
                readResultView.visibility = View.GONE
            }, 700)
        }

        goHomeTextView.setOnClickListenerWithEffect {
            val map = HashMap<String, String>()
            map["course"] = PoemScoreStore.getCourseName()
            AnalyticsTracker.trackEvent("read_picture_book_results_page_click_back_homepage", AnalyticsTracker.buildParams(map))
            // Opens the picture home route and finishes this screen, so it is not left behind it.
            ARouter.getInstance().build("/ui/picturehome").navigation(this)
            finish()
        }


    }

    /**
     * Shows the overlay on the UI thread, since EventBus handlers run on the posting thread. One
     * second later it loads the finished count into alreadyReadNum; a fetch error is only logged
     * and leaves the text unchanged.
     */
    private fun showReadResult() {
        runOnUiThread {
            readResultView.visibility = View.VISIBLE
        }
        session_root.postDelayed({
            viewModel.fetchReadFinishRecord().ioToMain().subscribe({
                alreadyReadNum.text = "累计阅读绘本 ${it.finishedCount} 本"
            }, {
                LoganUtils.logDebug(TAG, "getPictureFinishCount error ${it.message}")
            }).addTo(disposable)
        }, 1000)
    }

    /**
     * Acts only while readWebView is visible. picType 1 pages restart through the JavaScript call
     * window.startScence('start'); other types use CWCocosWebView.startScene. Either way, the
     * invite panel is hidden.
     */
    private fun startScene() {
        LoganUtils.logDebug(TAG, "需要调用js方法 startScence")
        if (readWebView.visibility == View.VISIBLE) {
            if (readModel.picType == 1) {
                readWebView.evaluateJavascript("window.startScence('start')", null)
            } else {
                readWebView.startScene()
            }
            if (inviteRootView.visibility == View.VISIBLE) {
                inviteRootView.visibility = View.GONE
            }
        }
    }

    /**
     * Back first leaves the drawing view. Otherwise, a currentScene containing main restarts the
     * scene, and anything else, start included, finishes the activity.
     */
    private fun handleBack() {
        if (drawWebView.visibility == View.VISIBLE) {
            drawWebView.visibility = View.GONE
            readWebView.visibility = View.VISIBLE
        } else {
            LoganUtils.logDebug(TAG, "currentScene:$currentScene")
            if (currentScene.contains("start")) {
                LoganUtils.logDebug(TAG, "start Scene")
                finish()
            } else if (currentScene.contains("main")) {
                LoganUtils.logDebug(TAG, "main Scene")
                startScene()
            } else {
                LoganUtils.logDebug(TAG, "other Scene")
                finish()
            }
        }
    }

    /**
     * Wraps the name as {"eventName": name} JSON and passes that string, with 1, to a new
     * DataHolder.
     */
    private fun sendEvent(eventName: String) {
        val eventJson = JSONObject()
        eventJson.put("eventName", eventName)
        val msg = eventJson.toString()
        DataHolder(msg, 1)
    }

    /**
     * Sends the system Back key through handleBack, so it follows the same rules as the on-screen
     * back button.
     */
    override fun onBackPressed() {
        LoganUtils.logDebug(TAG, "onBackPressed")
        handleBack()
    }

    private fun readIntentModel() {
        // If an extra is missing, the default PictureModel or InviteInfo stays in place.
        val xZBook = intent?.getSerializableExtra("pictureModel")
        if (xZBook != null) {
            pictureModel = xZBook as PictureModel
            LoganUtils.logDebug(TAG, "mPictureModel:$pictureModel")
        }
        intent?.getSerializableExtra("invite_info")?.let {
            inviteInfo = it as InviteInfo
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_picture_lantelor_read
    }

    /**
     * Installs the scene callback on the shared nativeApi: onStop shows the result overlay, while
     * onStart and onSceneScore only log. It then enables JavaScript and file access, including
     * access from file URLs, but keeps universal access from file URLs off.
     */
    private fun setupWebView(cocosWebView: CWCocosWebView) {
        nativeApi.setSceneCallback(object : CocosSceneCallback {
            override fun onStart() {
                LoganUtils.logDebug(TAG, "onStart")
            }

            override fun onStop() {
                LoganUtils.logDebug(TAG, "onStop")
                showReadResult()
            }

            override fun onSceneScore(total: Int, score: Int, callback: () -> Unit) {
                LoganUtils.logDebug(TAG, "onSceneScore")
            }
        })
        cocosWebView.setNativeApi(nativeApi)
        cocosWebView.settings?.javaScriptEnabled = true
        cocosWebView.settings.allowFileAccess = true
        cocosWebView.settings.setAllowFileAccessFromFileURLs(true)
        cocosWebView.settings.setAllowUniversalAccessFromFileURLs(false)
        cocosWebView.isVerticalScrollBarEnabled = false
        cocosWebView.isHorizontalScrollBarEnabled = false
        //仅调试包开启WebView调试
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
    }

    //加载readWebView
    private fun loadReadWebView() {
        LoganUtils.logDebug(TAG, "loadReadWebView")
        val map = HashMap<String, String>()
        map["course"] = PoemScoreStore.getCourseName()
        AnalyticsTracker.trackEvent("read_enter_picture_book", AnalyticsTracker.buildParams(map))
        val cocosWebViewClient = PictureBookAction(this)
        // Making readWebView visible here also lets startScene and handleReciteFinish act on it.
        readWebView.visibility = View.VISIBLE
        //绘本web包目录路径
        val fileUrl = if (pictureModel.picType == 1) {
            "${getExternalFilesDir(null)?.absolutePath}/picture${File.separator}${pictureModel.picBookId}${File.separator}" +
                    "picture_book_web${"/web-mobile/"}"
        } else {
            "${getExternalFilesDir(null)?.absolutePath}/picture${File.separator}${pictureModel.picBookId}${File.separator}" +
                    "picture_book_web${File.separator}"
        }
        // For picType 1 the page is in the web-mobile subfolder of picture_book_web; otherwise it
        // is in picture_book_web itself.
        LoganUtils.logDebug(TAG, "fileUrl: $fileUrl")
        // Query parameters pass the read and recite state, user id, session id, backend host and
        // book identity to the page; appVersion and appScene are fixed in the string.
        val baseUrl = "file://$fileUrl?appVersion=3.1.0&isRead=${pictureModel.hasRead}" +
                "&isRecite=${pictureModel.hasRecite}&uid=${AuthManager.instance.uid}" +
                "&sessionId=${session.sessionId}&envHost=${BackendEnv.instance.apiUrl}" +
                "&sharePicBookId=${pictureModel.picBookId}&picBookEnName=${pictureModel.bookEnName}" +
                "&picBookName=${pictureModel.bookName}&appScene=0"
        LoganUtils.logDebug(TAG, "baseUrl: $baseUrl")
        // Runs before the page is loaded, so the native API and the settings are already in place.
        setupWebView(readWebView)
        // The resolved value is passed on the main thread, with baseUrl and session, to
        // PictureBookAction.loadPictureBook. On failure the overlay is hidden and a toast is
        // shown.
        viewModel.resolveFileUrl(fileUrl)
            .ioToMain()
            .subscribe({
                LoganUtils.logDebug("CourseDataViewModel", "current end Thread : ${Thread.currentThread().name}")
                cocosWebViewClient.loadPictureBook(readWebView, baseUrl, it, session)
                showLoadingFinished()
            }, {
                it.printStackTrace()
                pictureLoadingRootView.visibility = View.GONE
                showToast("加载失败,请稍后重试")
            })
            .addTo(disposable)
    }

    @SuppressLint("SetTextI18n")
    private fun showInviteView() {

        // Creates a fresh adapter on each call, replacing any earlier one.
        adapter = InvitePersonAdapter(this, false)
        inviteRootView.visibility = View.VISIBLE
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter

        val inviteTips = "${inviteInfo.title}${inviteInfo.desc}"
        tipsTextView2.text = inviteTips

        tipsTextView3.text = inviteInfo.tips
        val sourceData = arrayListOf<InviteUserInfo>()
        sourceData.addAll(inviteInfo.invite.invitees)
        // Pads the list with placeholder InviteUserInfo entries until it has need_cnt items. For
        // example, 1 invitee with need_cnt 3 gets 2 placeholders; lists already at or above
        // need_cnt are left as they are.
        if (sourceData.size < inviteInfo.invite.need_cnt) {
            while (sourceData.size < inviteInfo.invite.need_cnt) {
                val inviteUserInfo = InviteUserInfo("", "", "", "", "", true)
                sourceData.add(inviteUserInfo)
            }
        }
        LoganUtils.logDebug(TAG, "sourceData:$sourceData")
        adapter!!.setData(sourceData)
        // The share path carries the inviter's uid and avatar plus the shared book's name, English
        // name, cover and id; it is passed to ShareUtil.shareMiniProgram with the share tip's
        // title and image.
        inviteTextView.setOnClickListenerWithEffect {
            val path = "pages/help/help?source=app" +
                    "&inviteUid=${AuthManager.instance.uid}" +
                    "&avatarUrl=${AuthManager.instance.userInfo2?.avatarUrl}" +
                    "&sharePicBookName=${inviteInfo.invite.share_pic_book_name}" +
                    "&sharePicBookEnName=${inviteInfo.invite.share_pic_book_en_name}" +
                    "&shareCover=${inviteInfo.invite.share_cover}" +
                    "&sharePicBookId=${inviteInfo.invite.share_pic_book_id}"
            ShareUtil.shareMiniProgram(
                inviteInfo.invite.share_tip.title,
                "",
                inviteInfo.invite.share_tip.imgUrl,
                path
            )
        }
    }

    companion object {
        private const val TAG = "PictureLantelorReadActivity"
    }

}
