/*
 * Shows one poem's learning hub. It reads a PictureModel and invite info from the intent and makes
 * sure the offline course package is on disk, downloading its zip first if needed. It then splits
 * the course chapters into reading sessions and other sessions, fills the poem text list and
 * decides which entry tiles are visible. Tapping the reading tile queries the user's ticket, which
 * leads to opening the reader, downloading the web package first, or a coupon prompt. Score events
 * from EventBus refresh the stars, and isResumed gates navigation when a download finishes.
 */
package com.baijiahulian.maodou.learntools.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.ConfigCache
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.data.CourseInfo2
import com.baijiahulian.maodou.course.data.CourseResourceLoader
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.course.manager.CourseResourceManager
import com.baijiahulian.maodou.course.question.manager.initLearnQuestionConfig
import com.baijiahulian.maodou.data.vo.QueryTicket
import com.baijiahulian.maodou.dialog.PictureClickPromptFragment
import com.baijiahulian.maodou.learntools.adapter.PoemTextAdapter
import com.baijiahulian.maodou.learntools.model.InviteInfo
import com.baijiahulian.maodou.learntools.model.PictureModel
import com.baijiahulian.maodou.learntools.picbook.PicBookScoreHolder
import com.baijiahulian.maodou.learntools.viewmodel.PictureHomeViewModel
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.LottiePlayUtils
import com.baijiahulian.maodou.utils.PictureScoreUtils
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.bumptech.glide.Glide
import com.valdenix.maodou.poetry.R

import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_picture_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 启蒙学习中心，包含背诵挑战、跟读练习等
 */
class LearnMainActivity : MvvmActivity<PictureHomeViewModel>() {
    companion object {
        /**
         * Tag for every log line written by this screen.
         */
        private const val TAG = "PictureMainActivity"
    }

    /**
     * True only between onResume and onPause. A finished web download checks it, so the reader
     * opens only if this screen is in the foreground at that moment.
     */
    private var isResumed = false

    /**
     * Replaced by the intent extra when one is present. Its picBookId and bookName build every
     * file path and the resource key. Its score is updated by handleReciteFinish.
     */
    private var pictureModel: PictureModel = PictureModel()

    // 阅读理解的 model
    private var readingModel: PictureModel = PictureModel()

    // 课程数据
    private var courseData: CourseResourceLoader? = null
    /**
     * Sessions of the chapter with id 10. They feed findSessionByType and the tile visibility
     * checks, and are only ever appended to.
     */
    private val sessions = mutableListOf<Session>()
    /**
     * Sessions of the chapter with id 9. A non-empty list makes the reading tile visible.
     */
    private val readingSessions = mutableListOf<Session>()
    private val courseChapters = mutableListOf<CourseInfo2>()

    /**
     * Created in initView. It stays null until then, which is why showPoemContent calls it with a
     * safe call.
     */
    private var adapter: PoemTextAdapter? = null

    //用户权益
    private var queryTicket: QueryTicket = QueryTicket()

    //邀请人信息
    private var inviteInfo = InviteInfo()

    override fun getLayoutId(): Int {
        return R.layout.activity_picture_main
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        // The factory is cast on return, so a factory of another type fails here with a
        // ClassCastException.
        return ViewModelFactory.createPictureHomeViewModelFactory() as ViewModelProvider.Factory
    }

    /**
     * readIntentExtras must run before initView, because initView loads the cover and checks the
     * local package using pictureModel. The EventBus registration here is paired with the
     * unregister in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initLearnQuestionConfig()
        EventBus.getDefault().register(this)
        readIntentExtras()
        bindListeners()
        initView()
        setFullScreen(true)
    }

    /** Hides or shows the status bar over this screen. */
    private fun setFullScreen(fullScreen: Boolean) {
        val flag = android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
        if (fullScreen) window.addFlags(flag) else window.clearFlags(flag)
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun readIntentExtras() {
        // The cast throws if the extra holds some other Serializable type. Without the extra, the
        // default models are kept.
        intent?.getSerializableExtra("pictureModel")?.let {
            pictureModel = it as PictureModel
            LoganUtils.logDebug(TAG, "mPictureModel:${pictureModel}")
        }

        intent.getSerializableExtra("invite_info")?.let {
            inviteInfo = it as InviteInfo
            LoganUtils.logDebug(TAG, "inviteInfo:${inviteInfo}")
        }
    }

    /**
     * Picks the reading path from the queried ticket. If canRead is 1, it does a full read with
     * isTrialRead false. Otherwise, any remaining coupons open the prompt dialog, and zero coupons
     * lead to a trial read. Example: canRead 0 with remaindReadCoupon 2 shows the dialog with a
     * count of 2.
     */
    private fun onReadClicked(view: View) {
        val readCouponCount = queryTicket.remaindReadCoupon
        LoganUtils.logDebug(TAG, "readCouponCount:${readCouponCount}")
        val isUsed = queryTicket.canRead == 1
        LoganUtils.logDebug(TAG, "isUsed:${isUsed}")
        if (isUsed){
            // Readiness is checked on readingModel's web folder, but the reader is handed
            // pictureModel.
            if (isWebPictureReady(readingModel)) {
                openReadingPage(pictureModel, false, inviteInfo)
            } else {
                downloadWebPicture(view, readingModel, false)
            }
        } else {
            if (readCouponCount > 0){
                //试读以外的逻辑 调用弹窗
                showPromptDialog(readImageView,readCouponCount)
            }else{
                if (isWebPictureReady(readingModel)) {
                    openReadingPage(pictureModel, true, inviteInfo)
                } else {
                    downloadWebPicture(view, readingModel, true)
                }
            }

        }

    }

    /**
     * Linear scan that returns the first session of the given type. When none matches it returns a
     * new empty Session, so callers never get null.
     */
    private fun findSessionByType(sessionType: Int): Session {
        sessions.forEach {
            if (it.sessionType == sessionType) {
                return it
            }
        }
        return Session()
    }

    @SuppressLint("CheckResult")
    private fun bindListeners() {
        commonBack.setOnClickListenerWithEffect {
            finish()
        }

        // Each tap sends a new ticket request. The result is stored before onReadClicked runs
        // because that method reads queryTicket. A failure only prints a stack trace and shows
        // nothing to the user.
        readConstraintLayout.setOnClickListenerWithEffect {
            viewModel.queryTicket(pictureModel.picBookId.toString())
                    .ioToMain().subscribe({ queryTicket ->
                        this.queryTicket = queryTicket
                        LoganUtils.logDebug(TAG, "queryTicket:${this.queryTicket}")
                        onReadClicked(readConstraintLayout)

                    }, StackTracePrinter)
                    .addTo(disposable)

        }

        reciteChallengeConstraintLayout.setOnClickListenerWithEffect {
            // Navigation happens first, then the analytics event is sent with the book name as its
            // course parameter.
            openPictureRecite()
            val param = HashMap<String, String>()
            param["course"] = pictureModel.bookName
            AnalyticsTracker.trackEvent("click_recite", AnalyticsTracker.buildParams(param))
        }

        listenRelativeLayout.setOnClickListenerWithEffect {
            openReciteStudy()
            val param = HashMap<String, String>()
            param["course"] = pictureModel.bookName
            AnalyticsTracker.trackEvent("click_listen_poetry", AnalyticsTracker.buildParams(param))
        }

        exerciseRelativeLayout.setOnClickListenerWithEffect {
            openReciteChallenge()
            val param = HashMap<String, String>()
            param["course"] = pictureModel.bookName
            AnalyticsTracker.trackEvent("click_follow_up", AnalyticsTracker.buildParams(param))
        }
    }

    /**
     * 跟读练习
     */
    private fun openReciteChallenge() {
        // Differs from openReciteStudy only in learn_type, 1 here versus 0 there. Both pass the
        // session of type 8.
        ARouter.getInstance().build("/ui/ReciteActivity")
                .withInt("learn_type", 1)
                .withSerializable("session", findSessionByType(8))
                .withSerializable("pictureModel", pictureModel)
                .navigation(this)
    }

    /**
     * 听诗学习
     */
    private fun openReciteStudy() {
        ARouter.getInstance().build("/ui/ReciteActivity")
                .withInt("learn_type", 0)
                .withSerializable("session", findSessionByType(8))
                .withSerializable("pictureModel", pictureModel)
                .navigation(this)
    }

    /**
     * 背诵挑战
     */
    private fun openPictureRecite() {
        ARouter.getInstance().build("/ui/PictureReciteActivity")
                .withSerializable("session", findSessionByType(8))
                .withSerializable("pictureModel", pictureModel)
                .navigation(this)
    }

    private fun openReadingPage(pictureModel: PictureModel?, isTrialRead:Boolean, inviteInfo: InviteInfo) {
        // picType 1 routes to PictureReadingActivity. Any other value, including a null model,
        // routes to PictureLantelorReadActivity.
        val routePath: String = if (pictureModel?.picType == 1) {
            "/ui/PictureReadingActivity"
        } else {
            "/ui/PictureLantelorReadActivity"
        }
        // The target screen gets the model, the invite info and the trial flag under these keys.
        ARouter.getInstance().build(routePath)
                .withSerializable("pictureModel", pictureModel)
                .withSerializable("invite_info",inviteInfo)
                .withBoolean("isTrialRead", isTrialRead)
                .navigation(this)
    }

    /**
     * 判断离线资源是否存在
     */
    private fun isLocalPictureReady(pictureModel: PictureModel):Boolean {
        // Gives filesDir/picture/<picBookId>/picture_book/. For example, picBookId 42 becomes
        // .../files/picture/42/picture_book/. Whether that folder is usable is decided by
        // viewModel.isResourceValid.
        val rootPath = filesDir.absolutePath + "/picture" + File.separator + pictureModel
                .picBookId + File.separator + "picture_book" + File.separator
        LoganUtils.logDebug(TAG, "Picture Path :${rootPath}")

        return viewModel.isResourceValid(pictureModel, rootPath)
    }

    private fun isWebPictureReady(readingModel: PictureModel):Boolean {
        // Same layout with a picture_book_web folder. Here the check is viewModel.isResourceCached
        // instead.
        val rootPath = filesDir.absolutePath + "/picture" + File.separator + readingModel
                .picBookId + File.separator + "picture_book_web" + File.separator
        LoganUtils.logDebug(TAG, "Web Path :${rootPath}")
        return viewModel.isResourceCached(readingModel, rootPath)
    }

    /**
     * Shows the loading overlay, checks free space, creates the folder and downloads resourceUrl
     * into picture_book.zip. On completion it calls loadCourseData. The resource key
     * bookName_picBookId (for example "Poem_42") must match the key loadCourseData looks up.
     */
    private fun downloadPicture(pictureModel: PictureModel) {
        pictureLoadingRootView.isVisible = true
        // Path: /picture/
        val rootPath = filesDir.absolutePath + "/picture" + File.separator + pictureModel
                .picBookId + File.separator

        val size = FileUtils2.getExternalFreeSpaceMb()
        LoganUtils.logDebug(TAG, "initView memorySize: ${size}")
        // Below 200 (megabytes, going by the helper's name) the download is refused. The overlay
        // is hidden again before returning.
        if (size < 200) {
            pictureLoadingRootView.isVisible = false
            showToast("存储空间不足，请清理磁盘空间后重试")
            return
        }
        val rootFile = File(rootPath)
        if (!rootFile.exists()) {
            // The result of mkdirs is only logged, and the download goes ahead even if it was
            // false.
            val isSuccess = rootFile.mkdirs()
            LoganUtils.logDebug(TAG, "Create picture book folder ${isSuccess} : ${rootFile.path}")
        }

        val savedPath = rootPath + "picture_book.zip"
        val mCourseInfo = CourseBaseInfo(pictureModel.picBookId, pictureModel.resourceUrl, savedPath,
                "${pictureModel.bookName}_${pictureModel.picBookId}", pictureModel.resourceVersion)
        // Progress events rewrite the percentage text. An error hides the overlay and hands off to
        // DownloadErrorHandler. Completion hides the overlay and parses the data. The subscription
        // is added to disposable.
        viewModel.downloadCourse(mCourseInfo, savedPath)
                .ioToMain().subscribeOn(Schedulers.io())
                .subscribe({ state ->
                    loadingProcess.text = String.
                    format(getString(R.string.picture_loading),"${state.progress}%")
                }, { e ->
                    pictureLoadingRootView.isVisible = false
                    DownloadErrorHandler.accept(e)
                }) {
                    pictureLoadingRootView.isVisible = false
                    loadCourseData()
                }
                .addTo(disposable)
    }

    private fun loadCourseData() {
        // A null result ends the method quietly. The poem text stays empty and every tile keeps
        // its visibility from the layout.
        courseData = CourseResourceManager.getResource("${pictureModel.bookName}_${pictureModel.picBookId}")
        val course = courseData
        if (course == null) {
            return
        }
        val courseModel = course.courseModel

        courseModel.apply {
            courseId
            courseInfoList.size
        }
        // Appended, not replaced, so calling this method twice would duplicate chapters and
        // sessions.
        courseChapters.addAll(course.courseModel.courseInfoList)

        // 解析数据
        if (courseChapters.isNotEmpty()) {
            courseChapters.forEach {
                // readingModel is built from the first session. webUrl and readingLottieUrl both
                // take that session's lottieUrl, and picType is copied too. If several id-9
                // chapters have sessions, the last one sets the model, while all their sessions
                // are collected.
                if (it.id == 9) { // 阅读理解
                    if (it.sessionList.isNotEmpty()) {
                        readingSessions.addAll(it.sessionList)
                        readingModel = PictureModel(picBookId = pictureModel.picBookId,
                                bookName = pictureModel.bookName,
                                webUrl = it.sessionList[0].lottieUrl,
                                resourceVersion = pictureModel.resourceVersion,
                                readingLottieUrl = it.sessionList[0].lottieUrl,
                                picType = it.sessionList[0].picType)

                    }
                } else if (it.id == 10) {
                    sessions.addAll(it.sessionList)
                }
            }
        }
        // Both steps need the parsed lists, so they run only after the chapter loop.
        showPoemContent()
        updateEntryVisibility()
    }

    /**
     * 下载图片资源
     */
    @SuppressLint("CheckResult")
    private fun downloadWebPicture(view: View, pictureModel: PictureModel, isTrialRead : Boolean) {
        LoganUtils.logDebug(TAG,"下载web Url:${pictureModel.resourceUrl}")
        // Disabled to stop repeated taps. It is enabled again on every exit path: too little
        // space, an error, or completion.
        view.isEnabled = false;

        val rootPath = filesDir.absolutePath + "/picture" + File.separator + pictureModel
                .picBookId + File.separator

        val size = FileUtils2.getExternalFreeSpaceMb()
        LoganUtils.logDebug(TAG, "initView memorySize: ${size}")
        if (size < 200) {
            view.isEnabled = true;
            showToast("存储空间不足，请清理磁盘空间后重试")
            return
        }
        val rootFile = File(rootPath)
        if (!rootFile.exists()) {
            val isSuccess = rootFile.mkdirs()
            LoganUtils.logDebug(TAG, "Create picture book folder ${isSuccess} : ${rootFile.path}")
        }

        // Unlike downloadPicture, the URL here is webUrl, saved as picture_book_web.zip under the
        // same resource key.
        val savedPath = rootPath + "picture_book_web.zip"
        val mCourseInfo = CourseBaseInfo(pictureModel.picBookId, pictureModel.webUrl, savedPath,
                "${pictureModel.bookName}_${pictureModel.picBookId}", pictureModel.resourceVersion)

       // The wave view and percentage text show only while the download runs. Both are hidden on
       // error and on completion.
       readDownloadWaveView.isVisible = true
       picProgressTv.isVisible = true
       readDownloadWaveView.startAnim()
        viewModel.downloadCourseAndCache(mCourseInfo, savedPath)
                .ioToMain().subscribeOn(Schedulers.io())
                .subscribe({ state ->
                    readDownloadWaveView.setProgressValue(state.progress)
                    picProgressTv.text = "${state.progress}%"

                }, { throwable ->
                   view.isEnabled = true;
                   readDownloadWaveView.isVisible = false
                   picProgressTv.isVisible = false
                   showToast("下载失败,请稍后重试")
                   throwable.printStackTrace()
                }) {
                   readDownloadWaveView.isVisible = false
                   picProgressTv.isVisible = false
                   view.isEnabled = true;
                   // Navigation uses this.pictureModel, the activity's model, not the readingModel
                   // passed in. If the screen is paused, the download still finishes but nothing
                   // opens.
                   if (isResumed) { // activity 处于前台
                       LoganUtils.logDebug(TAG,"当前页面处于前台，进行跳转")
                       openReadingPage(this.pictureModel, isTrialRead, inviteInfo)
                   }
                }
                .addTo(disposable)
    }

    /**
     * Lights the first n of three stars. Any value outside 0 to 3 leaves the current selection
     * unchanged.
     */
    private fun updateStars(stars: Int) {
        when (stars) {
            0 -> {
                leftStarImageView.isSelected = false
                middleStarImageView.isSelected = false
                rightStarImageView.isSelected = false
            }
            1 -> {
                leftStarImageView.isSelected = true
                middleStarImageView.isSelected = false
                rightStarImageView.isSelected = false
            }
            2 -> {
                leftStarImageView.isSelected = true
                middleStarImageView.isSelected = true
                rightStarImageView.isSelected = false
            }
            3 -> {
                leftStarImageView.isSelected = true
                middleStarImageView.isSelected = true
                rightStarImageView.isSelected = true
            }
        }
    }

    private fun initView() {
        // The adapter is attached before the data loads, so setLines in showPoemContent reaches a
        // live list.
        Glide.with(this).load(pictureModel.coverImg).into(coverImageView)
        adapter = PoemTextAdapter(this)
        poemRecyclerView.layoutManager = LinearLayoutManager(this)
        poemRecyclerView.adapter = adapter

        // 判断离线资源是否存在
        if (!isLocalPictureReady(pictureModel)) {
            // Asynchronous: loadCourseData runs later, from the download's completion. In the else
            // branch it runs right away.
            downloadPicture(pictureModel)
        } else {
            loadCourseData()
        }

        updateMemberVisibility()
    }

    private fun updateMemberVisibility() {
        // A userTag of 0 hides the label with INVISIBLE, so its layout space is kept.
        if (ConfigCache.instance.userTag == 0) {
            memberTextView.visibility = View.INVISIBLE
        } else {
            memberTextView.visibility = View.VISIBLE
        }
    }

    private fun playChallengeAnimation() {
        // Stars come from the score last stored on pictureModel, converted by
        // PictureScoreUtils.toStars.
        updateStars(PictureScoreUtils.toStars(pictureModel.score))
        LottiePlayUtils.playAnimation(challengeLottie, "picture/recite/challenge_swing/data.json", "picture/recite/challenge_swing/images")
    }

    @Subscribe
    fun handleReciteFinish(event : PicBookScoreHolder) {
        // View updates are posted to the main thread, which works whichever thread EventBus
        // delivers on. Storing the score keeps a later playChallengeAnimation consistent with the
        // new stars.
        runOnUiThread {
            LoganUtils.logDebug(TAG, "handleReciteFinish ${event}")
            val newStars = PictureScoreUtils.toStars(event.score)
            pictureModel.score = event.score
            updateStars(newStars)
        }
    }

    /**
     * 诗词内容
     */
    private fun showPoemContent() {
        LoganUtils.logDebug(TAG, "古诗内容：" + pictureModel.poem_info)
        titleTextView.text = pictureModel.poem_info.poem_name //题目
        nameTextView.text = pictureModel.poem_info.dynasty + "  " + pictureModel.poem_info.author //朝代、作者
        val lineList = mutableListOf<String>()
        if (!TextUtils.isEmpty(pictureModel.poem_info.content)) {
            // Each "|" separates one displayed line, so "a|b|c" becomes three rows. Empty content
            // gives an empty list, which clears the adapter.
            lineList.addAll(pictureModel.poem_info.content.split("|"))
        }
        adapter?.setLines(lineList)
    }

    private fun updateEntryVisibility() {
        // Every flag starts false, so a tile with no matching session is hidden.
        var hasReading = false          // 阅读理解
        var hasStudy = false            // 趣味听诗
        var hasExercise = false         // 跟读练习
        var hasChallenge = false        // 背诵挑战
        if (!readingSessions.isNullOrEmpty()) {
            LoganUtils.logDebug(TAG, "阅读理解 入口显示")
            hasReading = true
        }
        if (!sessions.isNullOrEmpty()){
            sessions.forEach {
                // Session types other than 8, 10 and 11 do not affect any tile.
                when (it.sessionType) {
                    8 -> {
                        LoganUtils.logDebug(TAG, "背诵挑战 入口显示")
                        hasChallenge = true
                    }
                    10 -> {
                        LoganUtils.logDebug(TAG, "趣味听诗 入口显示")
                        hasStudy = true
                    }
                    11 -> {
                        LoganUtils.logDebug(TAG, "跟读练习 入口显示")
                        hasExercise = true
                    }
                }
            }
        }

        listenRelativeLayout.isVisible = hasStudy
        exerciseRelativeLayout.isVisible = hasExercise
        readConstraintLayout.isVisible = hasReading
        reciteChallengeConstraintLayout.isVisible = hasChallenge
        // The challenge animation plays only when its tile is shown.
        if (hasChallenge) {
            playChallengeAnimation()
        }
    }

    /**
     * 打开弹框
     */
    private fun showPromptDialog(anchor : View,voucherCount : Int) {
        // The dialog is built through ARouter and cast. It gets the prompt title and the coupon
        // count to display.
        val fragment = ARouter.getInstance().build("/dialog/PictureClickPromptFragment").withSerializable("title", getString(R.string.picture_prompt))
                .withInt("voucherCount", voucherCount).navigation(this) as PictureClickPromptFragment

        // The first listener only dismisses the dialog. The second consumes a ticket and then
        // continues to reading.
        fragment.setClickListeners(DismissClickListener(fragment), object : View.OnClickListener {
            @SuppressLint("CheckResult")
            override fun onClick(v: View) {
                viewModel.consumeTicket(pictureModel.picBookId.toString())
                        .ioToMain().subscribe({ consumeTicket ->
                            LoganUtils.logDebug(TAG,"${consumeTicket.toString()}")

                            // After a successful consume, this follows the same ready-or-download
                            // branch as a full read, with isTrialRead false. The anchor passed
                            // from onReadClicked is readImageView, so that is the view disabled
                            // during the download.
                            fragment.dismiss()
                            //消费权益成功 进行下载/跳转
                            if (isWebPictureReady(readingModel)) {
                                openReadingPage(pictureModel, false, inviteInfo)
                            } else {
                                downloadWebPicture(anchor, readingModel, false)
                            }
                        },{ throwable ->
                            LoganUtils.logDebug(TAG,"接口失败")
                            // On failure the dialog is closed and a network toast is shown; no
                            // reading path is started.
                            fragment.dismiss()
                            showToast("网路异常，请稍后重试")
                            throwable.printStackTrace()
                        }).addTo(disposable)
            }
        })
        fragment.show(supportFragmentManager, "PictureClickPromptFragment")
    }

    /**
     * Holds the dialog so that a click can dismiss it.
     */
    private class DismissClickListener constructor(val fragment: PictureClickPromptFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.dismiss()
        }
    }

    /**
     * Error handler for the main package download: shows a failure toast and prints the trace.
     */
    private object DownloadErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            showToast("下载失败,请稍后重试")
            e.printStackTrace()
        }
    }

    /**
     * Error handler for the ticket query: only prints the trace.
     */
    private object StackTracePrinter : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            e.printStackTrace()
        }
    }
}
