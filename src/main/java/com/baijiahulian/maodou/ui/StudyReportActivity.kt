/*
 * Shows the post-lesson screen, which can play a preview or parent-meeting video before handing
 * off to the study report web page. onCreate reads the intent extras, and the "from" extra,
 * compared against activity class simple names, picks the path: callers not from SessionActivity
 * that need no report go through showLearnReport, while SessionActivity callers, or any caller
 * asking for a report, fetch the learn report through the view model. A successful report can
 * store a popup payload and then calls initPlayer, which for SessionActivity chooses a VOD-auth
 * stream, a plain URL, the parent video via playUrl, or skips straight on. goToStudyReportWeb
 * works in two phases: while needPopWindow is set it only shows the popup, and onResume calls it
 * again once EmptyEvent has marked the popup dismissed, when it routes to the web activity and
 * finishes. Flags such as noPreviewVideo, noParentVideo, fromCourseActivity and readyCount carry
 * state between these asynchronous callbacks.
 */
package com.baijiahulian.maodou.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.player.IPlayer
import com.aliyun.player.aliyunplayerbase.view.tipsview.TipsView
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidAuth
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.DialogClickListener
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.course.MaodouLovePoemCourseActivity
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.data.api.AuthBean
import com.baijiahulian.maodou.data.vo.CouponInfo
import com.baijiahulian.maodou.data.vo.ReportCanBuy
import com.baijiahulian.maodou.data.vo.ReportCanBuyInfo
import com.baijiahulian.maodou.dialog.CouponDialogFragment
import com.baijiahulian.maodou.dialog.EmptyEvent
import com.baijiahulian.maodou.home.CourseRouteParams
import com.baijiahulian.maodou.home.HomeSpareOne
import com.baijiahulian.maodou.ui.widgets.ExitDialog
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.utils.VidAuthFactory
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.activity_study_report.*
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements View.OnClickListener so the activity itself can be the click handler passed to
 * commonBack in setupBackButton.
 */
class StudyReportActivity : MvvmActivity<CourseDataViewModel>(), View.OnClickListener {
    /**
     * Created once on the first showErrorDialog call and reused afterwards.
     */
    private var errorDialog: ExitDialog? = null//错误提示
    /**
     * Set only by onEvent when an EmptyEvent arrives; it is one of the three conditions onResume
     * checks before navigating to the web report.
     */
    private var experienceDialogDismissed = false
    /**
     * Popup payload taken from the learn report response; its fields are forwarded as route extras
     * in showExperienceClassFinishDialog.
     */
    private var popWindow: CommonPopWindow? = null//学习报告接口返回的弹窗
    /**
     * Together with noParentVideo, decides in playUrl's completion branch whether to play the
     * parent video next or leave for the report.
     */
    private var noPreviewVideo = false//没有预告视频
    private var noParentVideo = false//没有视频家长会视频
    /**
     * Clears itself on its first run, so later afterUnlockAction?.run() calls do nothing.
     */
    private var afterUnlockAction: Runnable? = Runnable {
        afterUnlockAction = null
    }//解锁购课弹框之后的动作
    /**
     * Run from checkBothReady; it shows the coupon flow once and then nulls itself so a repeat run
     * cannot open a second coupon dialog.
     */
    private var afterCouponAction: Runnable? = Runnable {
        showCouponDialog()
        afterCouponAction = null
    }//优惠券之后的动作
    /**
     * When true, onResume after a restart does not resume playViewPreview; set on video completion
     * and for course-activity callers, cleared when the parent video starts.
     */
    private var fromCourseActivity: Boolean = false
    private var couponDialog: CouponDialogFragment? = null
    private var couponInfo: CouponInfo? = null
    /**
     * Only the value 1 makes showUnlockFormalClass open the purchase dialog; any other value runs
     * afterUnlockAction directly.
     */
    private var unlockFlag = 0
    /**
     * Set in onRestart and cleared at the end of every onResume, so only the resume that follows a
     * restart can resume the player.
     */
    private var restarted = false
    /**
     * Its pending callbacks and messages are removed in onDestroy.
     */
    private val handler = Handler()
    /**
     * Incremented in checkBothReady; the coupon action fires only on the call that makes it
     * exactly 2, so a first call (1) and any later call (3, 4, ...) do nothing.
     */
    private var readyCount = AtomicInteger(0)//就绪计数器
    /**
     * Built in initPreviewData and passed to the web report as course_session_name.
     */
    private var sessionName = ""//课次名称
    /**
     * Looked up by findCanBuyById; while null, that lookup returns an empty ReportCanBuy.
     */
    private var canBuyInfo: ReportCanBuyInfo? = null//可购课程
    /**
     * Consumed once by goToStudyReportWeb, which clears it after showing the popup so the next
     * call navigates instead.
     */
    private var needPopWindow = false//是否需要关闭学习报告页弹出弹窗
    /**
     * Becomes true only through the post in showExperienceClassFinishDialog.
     */
    private var showExperienceDialog = false//是否需要弹出弹窗
    /**
     * True only after a learn report response with code "0".
     */
    private var learnReportCalled = false
    /**
     * Reused for the non-VOD preview URL; playUrl builds its own UrlSource instead.
     */
    private val urlSource = UrlSource()
    /**
     * Read from the key_video_url extra; an empty value means no URL preview.
     */
    private var videoUrl: String? = ""

    companion object {
        private const val TAG = "StudyReportActivity"
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.createCourseDataViewModelFactory()

    override fun getLayoutId() = R.layout.activity_study_report

    //活动ID
    private var activityId = 0
    //体验课id
    private var firstCourseId = 0
    //是否需要生成免费课的报告
    private var needCreateStudyReport = false
    /**
     * Alibaba VOD id of the preview video, read only for SessionActivity callers; a non-empty
     * value is required for the VOD-auth path in initPlayer.
     */
    private var previewVideoId: String? = ""
    /**
     * EventBus is registered before readIntentExtras, which may start the report request, so
     * EmptyEvent can reach onEvent once the popup is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoganUtils.instance.logDebug(TAG, "onCreate")
        EventBus.getDefault().register(this)
        readIntentExtras()
        // Hides this activity's own overlay at start; while the report request runs, loading is
        // shown through stateLayout instead.
        showLoading(false)
        setupBackButton()
        EventTracker.trackEvent("second_course_finish_popup", "enter_the_learning_report_page")
    }

    override fun onStart() {
        super.onStart()
        LoganUtils.instance.logDebug(TAG, "onStart")
    }

    private fun setupBackButton() {
        commonBack.setOnClickListenerWithEffect(this)
    }

    /**
     * Toggles the full-screen loading overlay; showing it loads the Lottie animation from assets
     * and sets the tip text, hiding it cancels the animation.
     */
    private fun showLoading(show: Boolean, textRes: Int = R.string.loading_text) {
        if (show) {
            loadingCl.visibility = View.VISIBLE
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimWithoutSystemScaleValue(loadingAv)
            loadingTipFtv.text = getString(textRes)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    /**
     * Reached from playUrl when the player reports its error state; Retry calls reTry on the
     * player, Exit releases the MediaUtil player and finishes.
     */
    private fun showErrorDialog() {
        LoganUtils.instance.logDebug(TAG, "showErrorDialog() called")
        if (errorDialog == null) {
            errorDialog = ExitDialog.ExitDialogBuilder(this)
                .withTitle(getString(R.string.load_error))
                .withContent(getString(R.string.works_upload_tips))
                .withConfirmText(getString(R.string.common_retry))
                .withCancelText(getString(R.string.exit))
                .withConfirmListener(object : ExitDialog.ConfirmListener {
                    override fun onConfirm(dialog: Dialog?) {
                        dialog?.dismiss()
                        playViewPreview.reTry()
                    }
                })
                .withCancelListener(object : ExitDialog.CancelListener {
                    override fun onCancel(dialog: Dialog?) {
                        dialog?.dismiss()
                        MediaUtil.releasePlayer()
                        finish()
                    }
                })
                .create()
            errorDialog!!.show()
        } else {
            // For an existing dialog, show is called only when it is not already on screen, so it
            // is never shown twice over itself.
            if (!errorDialog?.isShowing!!) {
                errorDialog?.show()
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        LoganUtils.instance.logDebug(TAG, "onRestart")
        restarted = true
    }
    override fun onResume() {
        super.onResume()
        LoganUtils.instance.logDebug(TAG, "onResume")
        // The player is resumed only after a real restart and only while no video has just
        // completed or been skipped for a course-activity caller.
        if (restarted && !fromCourseActivity) {
            playViewPreview.onResume()
        }
        restarted = false
        LoganUtils.instance.logDebug(TAG, "onResume" + " hasLearnReportApiCalled:" + learnReportCalled +
                " flagShowExperienceClassFinishDialog:" + showExperienceDialog +
                " isExperienceClassFinishDialogDismissed:" + experienceDialogDismissed)
        // Needs all three flags: the report succeeded, the popup was shown, and the popup reported
        // dismissal. By then needPopWindow is false, so goToStudyReportWeb navigates instead of
        // showing the popup again.
        if (learnReportCalled && showExperienceDialog && experienceDialogDismissed) {
            goToStudyReportWeb()
        }
    }

    @Subscribe
    fun onEvent(event: EmptyEvent) {
        LoganUtils.instance.logDebug(TAG, "onEvent is called")
        experienceDialogDismissed = true
    }

    override fun onPause() {
        super.onPause()
        LoganUtils.instance.logDebug(TAG, "onPause")
        // Releases the shared MediaUtil player, separate from playViewPreview, which onStop and
        // onDestroy handle.
        MediaUtil.releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        LoganUtils.instance.logDebug(TAG, "onStop")
        playViewPreview.onStop()
    }

    /**
     * Unregisters from EventBus to match onCreate, destroys the player view and web view, and
     * drops any messages still queued on handler.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        LoganUtils.instance.logDebug(TAG, "onDestroy")
        releasePlayer()
        studyReportWebView.destroy()
        handler.removeCallbacksAndMessages(null)
    }

    private fun releasePlayer() {
        playViewPreview.onDestroy()
    }

    //从意图中获取活动ID以及是否需要生成学习报告
    private fun readIntentExtras() {
        // A missing extra gives activityId 0, which is still forwarded to the web report.
        activityId = intent.getIntExtra("activity_id", 0)
        needCreateStudyReport = intent.getBooleanExtra("need_create_studyreport", false)
        LoganUtils.instance.logDebug(TAG, "activityId:$activityId")
        // Runs before the branch below because sessionName and the video fields it fills are
        // needed later by initPlayer and goToStudyReportWeb.
        initPreviewData()
        // Example: from CourseActivity with need_create_studyreport false, no request is made and
        // showLearnReport runs; from SessionActivity, or with the flag true, the report is
        // requested first.
        if (SessionActivity::class.java.simpleName != intent.getStringExtra("from")
                && !needCreateStudyReport
        ) {
            showLearnReport()
        } else {
            requestLearnReport()
        }
    }

    private fun showExperienceClassFinishDialog() {
        LoganUtils.instance.logDebug(TAG, "showExperienceClassFinishDialog is called")
        // Exactly API 26 gets the popup as a routed DialogFragment built from individual popWindow
        // fields; every other API level routes an activity with the whole popWindow as one
        // serializable extra. Missing numeric fields default to 0, and closeButton to 1.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            (ARouter.getInstance()
                    .build("/dialog/routeDialog")
                    .withString("imgUrl", popWindow?.imgUrl)
                    .withString("voiceUrl", popWindow?.voiceUrl)
                    .withString("entrancemode", popWindow?.entrancemode)
                    .withInt("to", popWindow?.to ?: 0)
                    .withString("route", popWindow?.route)
                    .withString("URL", popWindow?.link)
                    .withInt("mediaType", popWindow?.mediaType ?: 0)
                    .withString("mediaUrl", popWindow?.mediaUrl)
                    .withString("buttonText", popWindow?.buttonText)
                    .withInt("closeButton", popWindow?.closeButtonDisplay ?: 1)
                    .withString("fromActivity", this.javaClass.simpleName)
                    .navigation(this) as DialogFragment).show(supportFragmentManager, "commonDialogFragment")
        } else {
            ARouter.getInstance()
                    .build("/ui/RouteActivity")
                    .withSerializable("route", popWindow)
                    .navigation()
        }
        // The flag is set on a later main-thread pass, not inline; onResume navigates only once
        // this flag, learnReportCalled and experienceDialogDismissed are all true.
        window.decorView.post {
            showExperienceDialog = true
        }
    }

    //获取学习报告
    private fun requestLearnReport() {
        stateLayout?.showLoading()
        EventTracker.trackEvent("second_course_finish_popup", "learning_report_request_pop_up")
        // Requests the report for the current course id and user id, with work on IO and results
        // delivered on the main thread.
        mViewModel.getLearnReport(CourseInfoManager.instance.courseId, AuthManager.instance.uid)
                .ioToMain()
                .subscribe({ it ->
                    if (stateLayout?.isLoading()!!) {
                        stateLayout!!.hideLoading()
                        stateLayout!!.showContent()
                    }
                    // Any code other than "0" is handled the same way as a failed request: network
                    // error page plus analytics event.
                    if (it.code == "0") {
                        LoganUtils.instance.logDebug(TAG, "接口回调成功 isNeedPop:${it.data?.isNeedPop} transport:${it.transport}")
                        learnReportCalled = true
                        // A missing id becomes 0 and is sent to the web report as course_first_id.
                        firstCourseId = it.data?.firstFinishCourseId ?: 0
                        // A popup is kept only when isNeedPop is true and a transport payload
                        // exists; otherwise the plain report path runs.
                        if (it.data?.isNeedPop == true && it.transport != null) {
                            EventTracker.trackEvent("second_course_finish_popup", "learning_report_return_pop_up")
                            needPopWindow = true
                            popWindow = it.transport//满足弹窗条件,保存弹窗
                            // SessionActivity callers do not navigate here; their popup waits
                            // until the video flow from initPlayer reaches goToStudyReportWeb.
                            if (SessionActivity::class.java.simpleName != intent.getStringExtra("from")) {
                                goToStudyReportWeb()
                            }
                        } else {//显示学习报告
                            showLearnReport()
                        }
                        // Called in both branches; it only acts for SessionActivity callers.
                        initPlayer()
                    } else {
                        //网络错误兜底页面
                        stateLayout?.showNetworkError()
                        reportNetworkErrorPage()
                    }
                }) {
                    it.printStackTrace()
                    LoganUtils.instance.logDebug(TAG, "learnReport() error $it")
                    stateLayout?.showNetworkError()
                    reportNetworkErrorPage()
                }.addTo(mDisposable)

    }

    /**
     * Sends the network-error-page analytics event with the current course name and a fixed
     * condition value.
     */
    private fun reportNetworkErrorPage() {
        val map = HashMap<String, String>()
        map["course"] = PoemScoreStore.courseName
        map["condition"] = "学习报告"
        AnalyticsTracker.trackEvent("read_enter_network_error_page", AnalyticsTracker.buildParams(map))
    }

    /**
     * Shows loading again and repeats the report request.
     */
    override fun onRetryClick() {
        LoganUtils.instance.logDebug(TAG, "onNetworkRetry() called")
        stateLayout?.showLoading()
        requestLearnReport()
    }

    private fun initPreviewData() {
        // Takes the course prefix up to its first "_", or all of it if there is none, and appends
        // the session name extra; prefix "P1_x" with extra "S2" gives "P1S2".
        sessionName = PoemScoreStore.courseSessionPrefix.substringBefore("_") + intent?.getStringExtra("course_session_name")
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            previewVideoId = intent.getStringExtra("key_video_ali_yun_id")
            videoUrl = intent.getStringExtra("key_video_url")
            LoganUtils.instance.logDebug(TAG, "initPreviewData previewVideoID: $previewVideoId")
            LoganUtils.instance.logDebug(TAG, "initPreviewData mVideoUrl: $videoUrl")
            LoganUtils.instance.logDebug(TAG, "initPreviewData parentBuyVideoUrl: ${PoemScoreStore.parentBuyVideoUrl}")
            LoganUtils.instance.logDebug(TAG, "initPreviewData parentVideoUrl: ${PoemScoreStore.parentVideoUrl}")
            //有预告视频,预告视频不为空或者有视频家长会 或者有课次文档里带的
            if (!TextUtils.isEmpty(previewVideoId) || PoemScoreStore.parentVideoUrl.isNotEmpty() || !TextUtils.isEmpty(videoUrl)) {
                playViewPreview.visibility = View.VISIBLE
                playviewbg.visibility = View.VISIBLE
            }
            // Seeds the two flags that playUrl's completion branch later updates.
            noPreviewVideo = TextUtils.isEmpty(previewVideoId)
            noParentVideo = PoemScoreStore.parentVideoUrl.isEmpty()
        }
    }

    /**
     * Chooses what plays after the report: nothing, the parent video, a VOD stream, or a plain
     * URL, with both "no video" paths leading toward the web report.
     */
    private fun initPlayer() {
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            //没有预告视频
            if (TextUtils.isEmpty(previewVideoId) && TextUtils.isEmpty(videoUrl)) {
                LoganUtils.instance.logDebug(TAG, "没有预告视频")
                noPreviewVideo = true
                if (PoemScoreStore.parentVideoUrl.isEmpty()) {
                    LoganUtils.instance.logDebug(TAG, "没有预告视频 ,也没有视频家长会")
                    showCoupon()
                } else {
                    LoganUtils.instance.logDebug(TAG, "没有预告视频 ,有视频家长会")
                    showFormalClassVideo()
                }
            } else {
                LoganUtils.instance.logDebug(TAG, "有预告视频")
                // VOD requires both vodFlag2 == 1 and a non-empty id; with vodFlag2 == 1 but only
                // a URL, the URL branch is taken.
                if (ConfigCache.instance.vodFlag2 == 1 && !TextUtils.isEmpty(previewVideoId)) { //vodFlag == 1 同时aliVideoId 不为空， Vod 启用
                    LoganUtils.instance.logDebug(TAG, "vodFlag == 1 同时aliVideoId 不为空， Vod 启用")
                    fetchVodAuth()
                } else { //Vod 不启用
                    LoganUtils.instance.logDebug(TAG, "Vod 不启用")
                    val url = videoUrl
                    LoganUtils.instance.logDebug(TAG, "url 播放:$url")
                    // An empty URL sets no source, but the listeners below are still installed.
                    if (!TextUtils.isEmpty(url)) {
                        urlSource.uri = url
                        playViewPreview?.setLocalSource(urlSource)
                        playViewPreview?.visibility = View.VISIBLE
                        playViewPreview?.autoPlay = true
                        playViewPreview?.setShowLockBtn(false)
                        playViewPreview?.backButton?.visibility = View.GONE
                    }
                }
                setPlayerListeners()
                // The player's own back button goes through onBackPressed, which tears down the
                // player and opens the report.
                playViewPreview?.backButton?.setOnClickListenerWithEffect {
                    onBackPressed()
                }
            }
        }
    }

    /**
     * 获取vid auth后播放
     */
    private fun fetchVodAuth() {
        // Only reached when initPlayer has checked previewVideoId is non-empty, so the !! holds
        // there.
        mViewModel.getVodInfo(previewVideoId!!).ioToMain().subscribe({ response ->
            if (response.code == "0") {
                val data = (response.data as AuthBean)
                LoganUtils.instance.logDebug(TAG, "auth:${data.auth}")
                // Builds a VidAuth from the video id and the returned auth string and hands it to
                // the player with autoplay on.
                val auth: VidAuth = VidAuthFactory.createVidAuth(previewVideoId!!, data.auth)
                playViewPreview?.autoPlay = true
                playViewPreview?.setAuthInfo(auth)
                playViewPreview?.visibility = View.VISIBLE
                playViewPreview?.setShowLockBtn(false)
            } else {
                showLoading(false)
                // A non-"0" response puts its code and message into the player's error tip view.
                playViewPreview?.showErrorTipView(response.code, null, response.msg)
            }
        }) {
            LoganUtils.instance.logDebug(TAG, "接口失败,播放url")
            showLoading(false)
            // A failed request shows the tip view with code "400" and a network-error message.
            playViewPreview?.showErrorTipView("400", null, "网络错误")
        }.addTo(mDisposable)
    }

    /**
     * Installs play-state, error, tip-click and loading listeners on playViewPreview; called from
     * initPlayer and showFormalClassVideo.
     */
    private fun setPlayerListeners() {
        playViewPreview?.setOnPlayStateChangedListener { playState ->
            when {
                // For the state the code logs as prepared, the overlay is hidden, auto bitrate is
                // selected and the screen lock is applied.
                playState == 2 -> {//准备倒视频源
                    LoganUtils.instance.logDebug(TAG, "IPlayer.prepared")
                    showLoading(false)
                    playViewPreview?.selectAutoBitrateTrack()
                    playViewPreview?.lockScreen(true)
                }
                // For the state logged as completion, the player is destroyed and hidden and the
                // report flow continues.
                playState == 6 -> {//预告视频播放完成
                    LoganUtils.instance.logDebug(TAG, "IPlayer.completion")
                    playViewPreview?.onDestroy()
                    hidePlayer()
                    goToStudyReportWeb()
                }
            }
        }
        // Errors only hide the loading overlay; the tip view listener below handles retries.
        playViewPreview?.setOnErrorListener {
            //视频播放错误
            showLoading(false)
        }
        playViewPreview?.setOnTipClickListener(object : TipsView.OnTipClickListener {
            override fun onStopPlay() {//错误关闭
                LoganUtils.instance.logDebug(TAG, "onStopPlay")
            }

            override fun onRetryPlay(errorCode: String) {//错误重试
                LoganUtils.instance.logDebug(TAG, "onRetryPlay:$errorCode")
                // Retries the current source and restarts playback.
                playViewPreview?.reTry()
                playViewPreview?.start()
            }

            override fun onRefreshSts() {
                LoganUtils.instance.logDebug(TAG, "onRefreshSts:")
            }

            override fun onReplay() {
                LoganUtils.instance.logDebug(TAG, "onReplay:")
            }

            override fun onContinuePlay() {
                LoganUtils.instance.logDebug(TAG, "onContinuePlay:")
            }

            override fun onWait() {
                LoganUtils.instance.logDebug(TAG, "onWait:")
            }

            override fun onExit() {
                LoganUtils.instance.logDebug(TAG, "onExit:")
            }

        })
        // Maps the player's buffering start and end onto the activity's loading overlay.
        playViewPreview?.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingEnd() {
                LoganUtils.instance.logDebug(TAG, "onLoadingEnd")
                showLoading(false)
                playViewPreview?.visibility = View.VISIBLE
            }

            override fun onLoadingBegin() {
                LoganUtils.instance.logDebug(TAG, "onLoadingBegin")
                showLoading(true)
            }

            override fun onLoadingProgress(percent: Int, netSpeed: Float) {
                LoganUtils.instance.logDebug(TAG, "onLoadingProgress---p0:$percent +    p1:$netSpeed")
            }
        })
    }

    /**
     * 没有可播放的视频，隐藏播放器并进入学习报告页。
     */
    private fun showCoupon() {
        // Hides the player and continues to the report.
        LoganUtils.instance.logDebug(TAG, "showCoupon --> called")
        hidePlayer()
        goToStudyReportWeb()
    }

    private fun hidePlayer() {
        LoganUtils.instance.logDebug(TAG, "hidePlayer")
        playviewbg.visibility = View.GONE
        playViewPreview.visibility = View.GONE
    }

    private var playFinishedCount = 0

    /**
     * Plays a URL with a new UrlSource and replaces the play-state listener: state 7 opens the
     * error dialog, state 6 marks which video ended.
     */
    private fun playUrl(url: String) {
        LoganUtils.instance.logDebug(TAG, "播放url:$url")
        val source = UrlSource()
        source.uri = url
        playViewPreview.setLocalSource(source)

        playViewPreview.setOnPlayStateChangedListener { playerState ->
            if (playerState == 7) {
                LoganUtils.instance.logError(TAG, "onPlayerError error:")
                showErrorDialog()
            } else if (playerState == 6) {
                fromCourseActivity = true
                playFinishedCount++
                LoganUtils.instance.logDebug(TAG, "onPlayerStateChanged mPlayFinished: ")
                // When the finished url equals previewVideoId the preview counts as done; any
                // other url marks the parent video done.
                if (url == previewVideoId) {
                    LoganUtils.instance.logDebug(TAG, "onPlayerStateChanged previewVideoUrl: $url")
                    noPreviewVideo = true
                } else {
                    LoganUtils.instance.logDebug(TAG, "onPlayerStateChanged url: $url")
                    noParentVideo = true
                }
                // Example: after the parent video ends, noParentVideo becomes true; if
                // noPreviewVideo is already true, showCoupon opens the report, otherwise nothing
                // further happens here.
                if (noPreviewVideo) {
                    LoganUtils.instance.logDebug(TAG, "onPlayerStateChanged: $noParentVideo")
                    if (noParentVideo) {
                        LoganUtils.instance.logDebug(TAG, "onPlayerStateChanged: parentVideoHasPlayed finish")
                        showCoupon()
                    } else {//家长会视频还没播放
                        LoganUtils.instance.logDebug(TAG, "onPlayerStateChanged: parentVideoStartPlay")
                        showFormalClassVideo()
                    }
                }
            }
        }
    }

    /**
     * Does nothing when parentVideoUrl is empty; otherwise plays it looped, without controller or
     * lock button, and shows the startFormalClass view.
     */
    private fun showFormalClassVideo() {
        if (!TextUtils.isEmpty(PoemScoreStore.parentVideoUrl)) {
            setPlayerListeners()
            playUrl(PoemScoreStore.parentVideoUrl)
            playViewPreview?.setUseController(false)
            startFormalClass?.visibility = View.VISIBLE
            playViewPreview?.setLoop(true)
            playViewPreview?.setShowLockBtn(false)
            // Cleared so that onResume after a restart resumes this video.
            fromCourseActivity = false
        }
    }

    /**
     * 计数到达2时，执行优惠券之后的动作。
     */
    private fun checkBothReady() {
        if (readyCount.incrementAndGet() == 2) {
            afterCouponAction?.run()
        }
    }

    /**
     * With the player visible, back leaves the video and goes to the report; otherwise it finishes
     * unless the coupon dialog is showing, in which case the press is ignored.
     */
    override fun onBackPressed() {
        LoganUtils.instance.logDebug(TAG, "onBackPressed " + playViewPreview.visibility)
        if (playViewPreview.visibility == View.VISIBLE) {
            hidePlayer()
            playViewPreview.onDestroy()
            goToStudyReportWeb()
        } else if (!isCouponDialogShowing()) {
            finish()
        }
    }

    private var couponListener: DialogClickListener? = null
    private var unlockListener: DialogClickListener? = null

    /**
     * 显示优惠券
     */
    private fun showCouponDialog() {
        // Only SessionActivity callers get the coupon and unlock flow.
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            //还没有领取优惠券时展示
            if (couponInfo != null && couponInfo?.hasCoupon != 1) {
                val integer = couponInfo?.couponAmount
                couponDialog = ARouter.getInstance()
                        .build("/dialog/CouponDialogFragment")
                        .withString("arg_param_money", integer.toString())
                        .navigation(this) as CouponDialogFragment
                // On any click, the unlock dialog opens first, then the coupon request is sent;
                // its result is only logged.
                couponListener = object : DialogClickListener {
                    override fun onClick(which: Int, dialog: DialogInterface) {
                        showUnlockFormalClass()
                        mViewModel.coupon(AuthManager.instance.uid).ioToMain().subscribe({
                            LoganUtils.instance.logDebug(TAG, "获取优惠券成功")
                        }) {
                            it.printStackTrace()
                        }.addTo(mDisposable)
                    }
                }
                couponDialog?.setDialogResultListener(couponListener)
                couponDialog?.show(supportFragmentManager, "CouponDialogFragment")
            } else {
                showUnlockFormalClass()
            }
        }
    }

    /**
     * 展示解锁购课弹框。
     */
    private fun showUnlockFormalClass() {
        LoganUtils.instance.logDebug(TAG, "showUnlockFormalClass: $unlockFlag")
        if (unlockFlag == 1) {
            unlockListener = object : DialogClickListener {
                override fun onClick(which: Int, dialog: DialogInterface) {
                    afterUnlockAction?.run()
                }
            }
            LoganUtils.instance.logDebug(TAG, "showUnlockFormalClass 111:")
            // Uses the purchase entry with id 1; if none is found, the empty ReportCanBuy supplies
            // the route extras.
            val buy = findCanBuyById(1)
            ARouter.getInstance()
                    .build("/dialog/UnlockCourseDialogFragment")
                    .withString("course_buy_url", buy.buyLink)
                    .withString("course_buy_bg_url", buy.buyImgUrl)
                    .withString("course_buy_btn", buy.buttonText)
                    .withString("course_buy_FROM", this.javaClass.simpleName)
                    .navigation(this).let { fragment ->
                        (fragment as BaseDialogFragment<BaseViewModel>).setDialogResultListener(unlockListener)
                        fragment.show(supportFragmentManager, "UnlockDialogFragment")
                    }
        } else {
            LoganUtils.instance.logDebug(TAG, "showUnlockFormalClass 000: ")
            afterUnlockAction?.run()
        }
    }

    /**
     * Returns the first entry in list order whose id matches; with null info, a null list or no
     * match, returns a new empty ReportCanBuy.
     */
    private fun findCanBuyById(id: Int): ReportCanBuy {
        canBuyInfo?.let { info ->
            info.canBuyList?.forEach { buy ->
                if (buy.id == id) {
                    return buy
                }
            }
        }
        return ReportCanBuy()
    }

    /**
     * 优惠券弹框是否正在展示。
     */
    private fun isCouponDialogShowing(): Boolean {
        // Any exception while checking is logged and treated as not showing.
        try {
            if (couponDialog != null
                    && couponDialog!!.dialog != null
                    && couponDialog!!.dialog!!.isShowing) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 返回按钮的点击事件。
     */
    override fun onClick(v: View?) {
        // Only commonBack is handled; other views are ignored.
        if (v == commonBack) {
            onBackPressed()
        }
    }

    private fun showLearnReport() {
        // Posts HomeSpareOne and counts toward readyCount; SessionActivity callers also post
        // CourseRouteParams(2, courseId).
        EventBus.getDefault().post(HomeSpareOne())
        LoganUtils.instance.logDebug(TAG, "showLearnReport: ")
        LoganUtils.instance.logDebug(TAG, "从哪里跳入--->" + intent.getStringExtra("from"))
        checkBothReady()
        if (SessionActivity::class.java.simpleName == intent.getStringExtra("from")) {
            EventBus.getDefault().post(CourseRouteParams(2, CourseInfoManager.instance.courseId))
        }
        // CourseActivity and MaodouLovePoemCourseActivity callers skip the player and go straight
        // to the report.
        if (MaodouLovePoemCourseActivity::class.java.simpleName == intent.getStringExtra("from")
                || CourseActivity::class.java.simpleName == intent.getStringExtra("from")) {
            fromCourseActivity = true
            hidePlayer()
            goToStudyReportWeb()
        }
    }

    /**
     * First call with needPopWindow set only shows the popup and clears the flag; the next call,
     * from onResume or a video end, posts HomeSpareOne, opens the web report with the collected
     * extras (course_progress defaults to 100) and finishes.
     */
    private fun goToStudyReportWeb() {
        LoganUtils.instance.logDebug(TAG, "goToStudyReportWeb is called isNeedPopWindow:$needPopWindow")
        if (needPopWindow) {
            showExperienceClassFinishDialog()
            needPopWindow = false
            return
        }
        EventBus.getDefault().post(HomeSpareOne())
        ARouter.getInstance()
                .build("/ui/StudyReportWebViewActivity")
                .withString("course_session_name", sessionName)
                .withString("from", intent.getStringExtra("from"))
                .withInt("activity_id", activityId)
                .withInt("course_progress", intent.getIntExtra("course_progress", 100))
                .withBoolean("course_is_exp", intent.getBooleanExtra("course_is_exp", false))
                .withInt("course_first_id", firstCourseId)
                .navigation(this)
        finish()
    }
}
