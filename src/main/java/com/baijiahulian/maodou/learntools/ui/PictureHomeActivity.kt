/*
 * Runs the picture-book home screen: a horizontal strip of levels above a three-column grid of
 * books, plus downloads, the paywall, background music and pop-ups. onCreate registers with
 * EventBus, binds the music service and calls refreshCurrentLevel. That goes through changeLevel,
 * which either reuses the cached picRespone or fetches it, and loadDataFinished then fills both
 * adapters and sets the arrow views. Tapping a book opens the reader, starts or queues a download
 * through startDownload (at most three at once, tracked in downloadingTasks and pendingDownloads),
 * or shows an unlock dialog. isResumed, toggled by onResume and onPause, decides whether pop-ups
 * and the verification dialog appear at once or wait for the next onResume.
 */
package com.baijiahulian.maodou.learntools.ui

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.utils.ScreenUtils
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.common.http.CommonPopWindowEvent
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.AppInstallUtils
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.AppVersion
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.a.DownloadUtil.DownloadState
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.event.LogoutEvent
import com.baijiahulian.maodou.home.HomeSpareOne
import com.baijiahulian.maodou.learntools.adapter.PicBookLevelAdapter
import com.baijiahulian.maodou.learntools.model.Level
import com.baijiahulian.maodou.learntools.model.PictureBooks
import com.baijiahulian.maodou.learntools.model.PictureHomeInviteInfo
import com.baijiahulian.maodou.learntools.model.PictureModel
import com.baijiahulian.maodou.learntools.model.PictureModelResponse
import com.baijiahulian.maodou.learntools.picbook.PicBookIdHolder
import com.baijiahulian.maodou.learntools.picbook.PicBookScoreHolder
import com.baijiahulian.maodou.learntools.viewmodel.PictureHomeViewModel
import com.baijiahulian.maodou.ui.ActionCode
import com.baijiahulian.maodou.ui.BgMusicService
import com.baijiahulian.maodou.ui.MusicBinder
import com.baijiahulian.maodou.utils.HomeKeyMonitor
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.utils.StorageUtils
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.valdenix.maodou.poetry.R
import com.tencent.smtt.sdk.QbSdk
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File
import java.io.Serializable
import java.util.HashMap
import java.util.LinkedList
import kotlinx.android.synthetic.main.activity_picture_home.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CancelAdapt
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The activity is its own click listener for commonBack and parentCenterImg; it implements
 * CancelAdapt, and getResources below reapplies the density conversion by hand.
 */
class PictureHomeActivity : MvvmActivity<PictureHomeViewModel>(), View.OnClickListener, CancelAdapt {
    override fun getViewModelFactory(): ViewModelProvider.Factory?
        = ViewModelFactory.createPictureHomeViewModelFactory()
    override fun getLayoutId(): Int
        = R.layout.activity_picture_home

    /**
     * Set in loadDataFinished from bannerInfo.isVip of the cached response: true only when a
     * response exists and isVip is 1.
     */
    private var iconShow: Boolean = false

    /**
     * Cached response for all levels. The first fetch in changeLevel stores it, and later level
     * changes pick groups from it without a network request. While it is null, refreshCurrentLevel
     * works from level 0.
     */
    var picRespone: PictureModelResponse? = null

    private var gridLayoutManager: GridLayoutManager? = null

    /**
     * Set by onCommonPopWindowEvent and cleared by showCommonDialogIfNeeded, so a pop-up received
     * while paused is shown on the next onResume.
     */
    private var pendingPopWindow: Boolean = false
    private var commonPopWindow: CommonPopWindow? = null

    /**
     * 家长中心验证弹窗
     */
    private var pendingVerificationDialog: Boolean = false
    /**
     * True between onResume and onPause. showVerificationDialog and onCommonPopWindowEvent use it
     * to choose between showing now and deferring.
     */
    private var isResumed: Boolean = false
    private var verificationDialog: BaseDialogFragment<*>? = null

    private var bgMusicBinder: MusicBinder? = null
    /**
     * Guards unbindBgMusicService so unbindService runs at most once; cleared on unbind and on
     * disconnect.
     */
    private var serviceBound = true

    val pictureAdapter = PicHomeAdapter()
    private val levelAdapter = PicBookLevelAdapter(this)
    /**
     * Shared with levelAdapter through setLevels. loadDataFinished rebuilds it from
     * picRespone.levelList each time, and its size decides whether the right arrow shows.
     */
    var levelList = mutableListOf<Level>()
    var inviteInfo: PictureHomeInviteInfo = PictureHomeInviteInfo()
    /**
     * Running downloads keyed by text. startDownload treats a size of three as full and queues
     * further requests.
     */
    private val downloadingTasks = HashMap<String, Observable<DownloadState>>()
    /**
     * FIFO queue of downloads waiting for a free slot; the front entry is taken when a running
     * task completes or fails.
     */
    private val pendingDownloads = LinkedList<PendingDownload>()

    /**
     * initViews must run before refreshCurrentLevel, because changeLevel and loadDataFinished use
     * levelRv, both adapters and the loading views that initViews sets up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoganUtils.d("PictureHomeActivity", "onCreate")
        AnalyticsTracker.trackEvent("read_browse_picture_book_homepage")
        //事件注册
        EventBus.getDefault().register(this)
        bindBgMusicService()
        parseIntent()
        initViews()
        //默认加载当前等级的书籍分组
        refreshCurrentLevel()
        //提前初始化X5浏览器环境
        preloadX5Environment()
        showMaoDouAppIcon()
    }


    /**
     * Runs a one-time demo scroll of the grid for users not yet recorded. pictureScrollGuide holds
     * user ids separated by commas. isGuide becomes true when the current id is in that list, or
     * equals the whole value when there is no comma. True means the demo is skipped. Otherwise the
     * id is recorded first. After 2000 ms the grid scrolls down by the screen height minus 100 dp
     * over 1000 ms, and 1200 ms later scrolls back by the same amount. Example: a 1920 px screen
     * where 100 dp is 300 px gives dy = 1620.
     */
    private fun showScrollGuide() {
        val pictureScrollGuide = ConfigCache.instance.pictureScrollGuide
        LoganUtils.d("PictureHomeActivity", "pictureScrollGuide:$pictureScrollGuide")
        var isGuide = true
        if (pictureScrollGuide.isEmpty()) {
            isGuide = false
        } else if (pictureScrollGuide.contains(",")) {
            val split = pictureScrollGuide.split(",")
            isGuide = false
            for (child in split) {
                if (AuthManager.instance.userInfo2?.userId == child) {
                    isGuide = true
                    break
                }
            }
        } else {
            isGuide = AuthManager.instance.userInfo2?.userId == pictureScrollGuide
        }
        LoganUtils.d("PictureHomeActivity", "isGuide:$isGuide")
        if (!isGuide) {
            val screenHeight = ScreenUtils.getHeight(this)
            val height100 = AutoSizeUtils.dp2px(this, 100.toFloat())
            val dy = screenHeight-height100
            markScrollGuideShown()
            picHomeRecyclerView.postDelayed({
                picHomeRecyclerView.smoothScrollBy(0,dy, null, 1000)
                picHomeRecyclerView.postDelayed({
                    picHomeRecyclerView.smoothScrollBy(0, -dy, null, 1000)
                }, 1200)
            }, 2000)
        }
    }

    /**
     * Appends the current user id to pictureScrollGuide, separated by a comma, or stores it alone
     * when the value is empty. Example: a stored "42" plus user 7 becomes "42,7", which
     * showScrollGuide then splits.
     */
    private fun markScrollGuideShown() {
        val pictureScrollGuide = ConfigCache.instance.pictureScrollGuide
        if (pictureScrollGuide.isEmpty()) {
            ConfigCache.instance.pictureScrollGuide = AuthManager.instance.userInfo2?.userId.toString()
        } else {
            ConfigCache.instance.pictureScrollGuide = pictureScrollGuide + "," + AuthManager.instance.userInfo2?.userId.toString()
        }
    }

    /**
     * Reselects the current level. When picRespone is already cached, this needs no new request.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LoganUtils.d("PictureHomeActivity", "onNewIntent is called")
        //刷新当前的等级
        refreshCurrentLevel()
    }

    /**
     * On the main thread, each call reapplies AutoSize conversion with a 375 dp design size based
     * on height (the false argument). Calls from other threads get the resources unconverted.
     */
    override fun getResources(): Resources {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensity(super.getResources(), 375f, false)
        }

        return super.getResources()
    }

    /**
     * isResumed is set first, so pop-up events arriving from here on show at once. Music restarts
     * before the early return, so it plays even while a common pop-up takes over. While a pop-up
     * is shown, the invite-info request, the deferred verification dialog and the density check
     * all wait for a later onResume.
     */
    override fun onResume() {
        super.onResume()
        isResumed = true
        //重置一个诗词成绩存储器的存储名
        PoemScoreStore.fileName = ""
        EventBus.getDefault().post(ActionCode(2))
        playBgMusic2(true)
        if (showCommonDialogIfNeeded()) {
            LoganUtils.d("PictureHomeActivity", "如果需要出通用弹窗，则不再出现其他弹窗和刷新界面，等待通用弹窗消失后再处理")
            return
        }
        // Deferred to a later main-loop turn. The result replaces inviteInfo: its isVip gates
        // downloads in homeItemClickListener, and its inviteInfo field is passed to the reader.
        // Errors are only printed.
        picHomeRecyclerView.post {
            mViewModel.fetchPictureHomeData()
                    .ioToMain()
                    .subscribe(Consumer {
                        LoganUtils.d("PictureHomeActivity", "getPicHomeInviteInfo $it")
                        inviteInfo = it
                    }, Consumer {
                        it.printStackTrace()
                    })
                    .addTo(disposable)
        }

        //验证弹窗
        if (pendingVerificationDialog && (verificationDialog == null || verificationDialog?.isAdded == false)) {
            pendingVerificationDialog = false
            verificationDialog?.show(supportFragmentManager, "")
        }
        checkDensity()
    }

    /**
     * The first call stores the current density in BaseActivity.designWidth as a baseline. When a
     * later call sees a higher density, a HomeSpareOne event is posted after 500 ms unless the
     * activity is finishing or destroyed, and onFreshHomeEvent reloads the level. Example:
     * baseline 2.0 and current 2.5 triggers a reload; baseline 2.5 and current 2.0 does not.
     */
    private fun checkDensity() {
        if (BaseActivity.designWidth == 0F) {
            BaseActivity.designWidth = resources.displayMetrics.density
            LoganUtils.d("PictureHomeActivity", "FIRST TO SET Density : " + BaseActivity.designWidth)
        }
        if (BaseActivity.designWidth < resources.displayMetrics.density) {
            LoganUtils.d("PictureHomeActivity", "Density isn't same: " + BaseActivity.designWidth + "  resources.displayMetrics.density" + resources.displayMetrics.density)
            picHomeRecyclerView?.postDelayed({
                if (!isFinishing && !isDestroyed) {
                    EventBus.getDefault().post(HomeSpareOne())
                }
            }, 500)
        }
    }


    /**
     * @return true 表示需要出通用弹窗，那么就不再走之后的环节
     */
    private fun showCommonDialogIfNeeded(): Boolean {
        // Consumes the flag, so each received pop-up is shown once. On API 26 the pop-up becomes a
        // DialogFragment built through ARouter from commonPopWindow's fields; to and mediaType
        // default to 0 and closeButton to 1 when absent.
        if (pendingPopWindow) {
            pendingPopWindow = false
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                (ARouter.getInstance().build("/dialog/routeDialog")
                        .withString("imgUrl", commonPopWindow?.imgUrl)
                        .withString("voiceUrl", commonPopWindow?.voiceUrl)
                        .withString("entrancemode", commonPopWindow?.entrancemode)
                        .withInt("to", commonPopWindow?.to ?: 0)
                        .withString("route", commonPopWindow?.route)
                        .withString("URL", commonPopWindow?.link)
                        .withInt("mediaType", commonPopWindow?.mediaType ?: 0)
                        .withString("mediaUrl", commonPopWindow?.mediaUrl)
                        .withString("buttonText", commonPopWindow?.buttonText)
                        .withInt("closeButton", commonPopWindow?.closeButtonDisplay ?: 1)
                        .withString("fromActivity",javaClass.simpleName)
                        .navigation(this) as DialogFragment)
                        .show(supportFragmentManager, "commonDialogFragment")
            } else {
                // On every other API level, the whole commonPopWindow object is passed to a route
                // activity instead of a dialog.
                ARouter.getInstance().build("/ui/RouteActivity")
                        .withSerializable("route", commonPopWindow)
                        .navigation()
            }
            return true
        }
        return false
    }

    /**
     * Clearing isResumed makes later pop-up events and verification clicks wait for the next
     * onResume. Music is paused here and restarted in onResume.
     */
    override fun onPause() {
        super.onPause()
        isResumed = false
        pictureAdapter.release()
        pauseBgMusic()
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. bgMusicBinder stays null until
     * onServiceConnected, so pause and resume calls before then do nothing.
     */
    private fun bindBgMusicService() {
        val intent = Intent(this, BgMusicService::class.java)
        bindService(intent, bgMusicConnection, BIND_AUTO_CREATE)
    }

    private fun unbindBgMusicService() {
        if (serviceBound) {
            LoganUtils.d("PictureHomeActivity", "unBindService")
            unbindService(bgMusicConnection)
            serviceBound = false
        }
    }


    private val bgMusicConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            LoganUtils.d("PictureHomeActivity", "onServiceConnected")
            // The binder is cast to MusicBinder, so the bound service must return that type.
            bgMusicBinder = service as MusicBinder
            serviceBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            LoganUtils.d("PictureHomeActivity", "onServiceDisconnected")

            // Clearing serviceBound makes unbindBgMusicService skip its unbindService call.
            serviceBound = false
        }
    }

    private fun pauseBgMusic() {
        LoganUtils.d("PictureHomeActivity", "pauseBgMusic() called")
        bgMusicBinder?.pause4()
    }

    private fun resumeBgMusic() {
        LoganUtils.d("PictureHomeActivity", "resumeBgMusic() called")
        bgMusicBinder?.play4()
    }

    @Subscribe
    fun onPlayBgMusic(event: BaseActivity.PlayMusicEvent) {
        LoganUtils.d("PictureHomeActivity", "onPlayBgMusic() called with: event = [$event]")
        if (event.isPlayMusic) {
            resumeBgMusic()
        } else {
            pauseBgMusic()
        }
    }

    private fun parseIntent() {
        // Only is_from == 1 triggers the app-version check; a missing extra reads as 0 and skips
        // it.
        val isFrom = intent?.getIntExtra("is_from", 0)
        LoganUtils.d("PictureHomeActivity", "parseIntent $isFrom")
        if (isFrom != null && isFrom == 1) {
            requestConfigData()
        }
    }

    private fun preloadX5Environment() {
        // Builds an Observable that never emits; its body sets up QbSdk, and the subscription goes
        // through ioToMain. The settings map, the download-without-wifi switch and the init
        // callback are applied before initX5Environment. The callbacks only log, and both
        // subscribe handlers ignore what they receive.
        Observable.create<Nothing> {
            val map = mutableMapOf<String, Any>()
            map["use_speedy_classloader"] = true
            map["use_dexloader_service"] = true
            QbSdk.initTbsSettings(map)
            QbSdk.setDownloadWithoutWifi(true)
            val cb: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
                override fun onViewInitFinished(result: Boolean) {
                    // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                    LoganUtils.d("PictureHomeActivity", "QbSdk onViewInitFinished $result")
                }

                override fun onCoreInitFinished() {
                    LoganUtils.d("PictureHomeActivity", "QbSdk onCoreInitFinished")
                }
            }
            QbSdk.initX5Environment(applicationContext, cb)

        }.ioToMain()
                .subscribe(Consumer {}, Consumer {})
                .addTo(disposable)

    }

    /**
     * 初始化控件
     */
    private fun initViews() {
        // The loading overlay stays until setLoadingState(false) runs in loadDataFinished or
        // handleLoadError.
        setLoadingState(true)
        //标题栏
        commonBack.setOnClickListenerWithEffect(this)
        pictureAdapter.setListener(homeItemClickListener)
        // Three columns. PicHomeItemDecoration keys offsets and the divider on position % 3, so
        // the span count and the decoration must change together.
        gridLayoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        picHomeRecyclerView.layoutManager = gridLayoutManager
        picHomeRecyclerView.addItemDecoration(PicHomeItemDecoration())
        picHomeRecyclerView.adapter = pictureAdapter
        levelAdapter.setOnLevelClickListener(levelClickListener)
        levelRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        levelRv.adapter = levelAdapter
        levelRv.addItemDecoration(LevelItemDecoration())
        // Only the idle state is handled, so snapping and the arrow updates happen once per scroll
        // gesture, after it settles.
        levelRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handleScrollStop(recyclerView)
                }
            }
        })
        parentCenterImg.setOnClickListenerWithEffect(this)
        HomeKeyMonitor.registerHomeKeyListener(this, object : HomeKeyMonitor.ScreenEventListener {
            override fun onScreenEvent() {
                LoganUtils.d("PictureHomeActivity", "homeKey: ")
                playBgMusic2(false)
            }
        })
    }

    /**
     * 滑动等级列表停止滑动的处理方式
     */
    private fun handleScrollStop(recyclerView: RecyclerView) {
        // Once the strip stops, snaps it so the first fully visible level sits at the left edge.
        // The left arrow shows when levels exist before that one, and the right arrow shows when
        // the last fully visible level is not the final one. Example: eight levels with positions
        // 2 to 5 fully visible show both arrows; positions 0 to 3 show only the right. The work is
        // posted and skipped if the activity is finishing or destroyed.
        val firstVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val lastVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        //起始完整的Item
        val firstCompletelyVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        //终止完整的Item
        val lastCompletelyVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()

        LoganUtils.d("PictureHomeActivity", "滑动停止:firstComplete:$firstCompletelyVisibleItem lastComplete:$lastCompletelyVisibleItem first:$firstVisibleItem last:$lastVisibleItem")
        recyclerView.post {
            if (isFinishing || isDestroyed) {
                return@post
            }

            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(firstCompletelyVisibleItem, 0)
            if (firstCompletelyVisibleItem > 0) {
                leftArrowView.visibility = View.VISIBLE
            } else {
                leftArrowView.visibility = View.GONE
            }
            if (lastCompletelyVisibleItem < levelList.size - 1) {
                rightArrowView.visibility = View.VISIBLE
            } else {
                rightArrowView.visibility = View.GONE
            }
        }
    }

    /**
     * 重新拉取新的数据
     */
    @Subscribe
    fun onFreshHomeEvent(event: HomeSpareOne) {
        // Posted by checkDensity after a density rise; it reloads the current level, from the
        // cached response when there is one.
        LoganUtils.d("PictureHomeActivity", "onFreshHomeEvent is called")
        refreshCurrentLevel()
    }

    /**
     * 刷新当前等级
     */
    private fun refreshCurrentLevel() {
        // Passes curHbLevel - 1 as the strip position and curHbLevel as the level id, so the code
        // treats level ids as one-based positions. Example: curHbLevel 3 scrolls to position 2 and
        // selects id 3. With no cached response this gives position -1 (no scroll) and a fetch for
        // level 0.
        val clevel = picRespone?.curHbLevel ?: 0
        changeLevel(clevel - 1, picRespone?.curHbLevel ?: 0)
    }

    /**
     * 请求配置信息拉取
     */
    private fun requestConfigData() {
        LoganUtils.d("PictureHomeActivity", "requestConfigData is called")
        // Fetches version info for the current uid and hands it to showUpgradeDialog; errors are
        // only printed.
        mViewModel.fetchAppVersion(AuthManager.instance.uid)
                .map {
                    it
                }
                .ioToMain()
                .subscribe(Consumer<AppVersion> {
                    showUpgradeDialog(it)
                }, Consumer {
                    it.printStackTrace()
                })
                .addTo(disposable)
    }

    /**
     * 升级弹窗
     */
    private fun showUpgradeDialog(it: AppVersion) {
        // Only upgrade == 1 shows the dialog. Navigation or cast failures are caught and printed,
        // so the screen carries on without it.
        if (it.upgrade != 1) {
            return
        }

        try {
            (ARouter.getInstance().build("/dialog/AppUpgradeDialogFragment")
                    .withSerializable("key_version", it as Serializable)
                    .navigation(this) as BaseDialogFragment<*>)
                    .show(supportFragmentManager, "AppUpgradeDialogFragment")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 跳转到绘本阅读页面
     */
    private fun openPictureRead(model: PictureModel?) {
        LoganUtils.d("PictureHomeActivity", "goToPictureReadActivity is called model.charge :${model?.charge} ")

        // Sends the book model with the invite data from onResume's request. Until that request
        // succeeds, inviteInfo is a default-constructed instance.
        ARouter.getInstance().build("/ui/PictureReadingActivity")
                .withSerializable("pictureModel", model)
                .withSerializable("invite_info", inviteInfo.inviteInfo)
                .navigation(this)
    }

    override fun onBackPressed() {
        // Finishes directly instead of calling super.
        finish()
    }

    override fun onClick(v: View?) {
        when (v) {
            commonBack -> finish()
            parentCenterImg -> {
                showVerificationDialog()
            }
        }
    }

    /**
     * 将当前等级发送给服务器
     */
    private fun notifyServerLevelChanged(levelId: Int) {
        LoganUtils.d("PictureHomeActivity", "notifyServerLevelChanged is called levelId:$levelId")
        // Success is ignored and failures are only logged, so the local selection made in
        // changeLevel stays even if the server never records it.
        mViewModel.submitReadProgress(levelId)
                .ioToMain()
                .subscribe(Consumer {}, Consumer {
                    LoganUtils.d("PictureHomeActivity", "notifyServerLevelChanged error :$it")
                })
                .addTo(disposable)
    }

    /**
     * 改变绘本分级的处理，选中指定的分级item去显示图书
     */
    private fun changeLevel(position: Int, level: Int) {
        // Marks as selected only the level whose levelId equals level, scrolls the strip in a
        // posted step, then loads the books. With a cached response, selectPictureGroup is
        // evaluated on the calling thread before Observable.just wraps it, so only delivery goes
        // through ioToMain. Without one, the fetch path below runs.
        LoganUtils.d("PictureHomeActivity", "changeLevel is called level:$level position:$position picRespone:${picRespone == null}")

        levelList.forEach {
            it.isSelected = it.levelId == level
        }
        levelAdapter.notifyDataSetChanged()
        levelRv.post {
            if (isFinishing || isDestroyed) {
                return@post
            }

            // Position 0 needs no scroll, and the -1 that refreshCurrentLevel passes when nothing
            // is cached is skipped here.
            if (position > 0) {
                LoganUtils.d("PictureHomeActivity", "scroll to $position")
                val linearLayoutManager = levelRv.layoutManager as LinearLayoutManager
                linearLayoutManager.scrollToPositionWithOffset(position, 0)
            }
        }

        if (picRespone != null) {
            Observable.just(mViewModel.selectPictureGroup(level, picRespone!!))
                    .ioToMain()
                    .subscribe(Consumer {
                        loadDataFinished(it)
                    }, Consumer {
                        handleLoadError(it)
                    }, Action {

                    })
                    .addTo(disposable)
        } else {
            // With no cached response, the fetched response is stored in picRespone inside map, so
            // later level changes reuse it without another request. A failed fetch or mapping goes
            // to the error page, and picRespone stays null so the next refresh fetches again.
            mViewModel.fetchPictureBook(level)
                    .map { t: PictureModelResponse ->
                        picRespone = t
                        mViewModel.selectPictureGroup(level, t)
                    }
                    .ioToMain()
                    .subscribe(Consumer {
                        loadDataFinished(it)
                    }, Consumer {
                        // A failed fetch is tracked as a network-error page entry, with the
                        // current PoemScoreStore.fileName as course, before the error page is
                        // shown.
                        val map = HashMap<String, Any>()
                        map["course"] = PoemScoreStore.fileName
                        map["condition"] = "绘本首页"
                        AnalyticsTracker.trackEvent("read_enter_network_error_page", AnalyticsTracker.buildParams(map))
                        handleLoadError(it)
                    }, Action {
                        //完成
                    })
                    .addTo(disposable)
        }
    }

    /**
     * 所有请求结束之后的处理方式
     */
    private fun loadDataFinished(it: PictureBooks) {
        // Runs after a level's books arrive. It hides loading and shows content only if
        // stateLayout was still loading. It then replaces levelList with the cached response's
        // levels, or an empty list when there is no response, and fills both adapters on the main
        // thread.
        LoganUtils.d("PictureHomeActivity", "loadDataFinished ${it.items.size}")
        if (stateLayout?.isLoading()!!) {
            stateLayout!!.hideLoading()
            stateLayout!!.showContent()
        }
        iconShow = picRespone != null && picRespone!!.bannerInfo.isVip == 1
        LoganUtils.d("PictureHomeActivity", "iconShow:$iconShow")
        val list = it.items
        // Captured before the clear, so it tells whether any levels had been loaded before this
        // call; only a first load runs showScrollGuide.
        val empty = levelList.isEmpty()
        levelList.clear()
        levelList.addAll(picRespone?.levelList ?: mutableListOf())

        // setAll runs on the Main dispatcher, together with both notifyDataSetChanged calls and
        // all view work.
        lifecycleScope.launch(context = Dispatchers.Main) {
            pictureAdapter.setAll(list, picRespone ?: PictureModelResponse())
            withContext(Dispatchers.Main) {
                if (empty) {
                    showScrollGuide()
                }

                pictureAdapter.notifyDataSetChanged()
                levelAdapter.setLevels(levelList)
                // Jumps to the last item and, one posted turn later, back to position 0, leaving
                // the grid at its top after the data swap.
                picHomeRecyclerView.post {
                    picHomeRecyclerView.scrollToPosition(pictureAdapter.itemCount - 1)
                    picHomeRecyclerView.post {
                        picHomeRecyclerView.scrollToPosition(0)
                    }
                }

                //获取起始完整的Item
                val layoutManager = levelRv.layoutManager as LinearLayoutManager
                // Read right after setLevels from the strip's current layout. handleScrollStop
                // recomputes both arrows after every scroll. Example: five levels with 0 to 4 all
                // fully visible hide both arrows.
                val current = layoutManager.findFirstCompletelyVisibleItemPosition()
                val last = layoutManager.findLastCompletelyVisibleItemPosition()

                if (current > 0) {
                    leftArrowView.visibility = View.VISIBLE
                } else {
                    leftArrowView.visibility = View.GONE
                }

                LoganUtils.d("PictureHomeActivity", "re:$current size:${levelList.size} lastComplete:$last")
                if (last < levelList.size - 1) {
                    rightArrowView.visibility = View.VISIBLE
                } else {
                    rightArrowView.visibility = View.GONE
                }
                setLoadingState(false)
            }
        }
    }

    /**
     * 一本绘本的下载实现，同时最多下载3本，其余进入等待队列
     */
    private fun startDownload(position: Int, model: PictureModel, task: Observable<DownloadState>) {
        // At most three downloads run at once; a fourth request is queued in pendingDownloads and
        // its task is not subscribed until a running one completes or fails. Both the completion
        // and the error callbacks dequeue the next entry; the error callback also frees the map
        // entry and resets the state to 0.
        if (downloadingTasks.size == 3) {
            LoganUtils.d("PictureHomeActivity", "正在下载的数目已经到3个")
            val pendingDownload = PendingDownload(position, model, task)
            pendingDownloads.offerLast(pendingDownload)
            model.downloadState = 3
            pictureAdapter.notifyItemChanged(position, "progress")
            return
        }
        LoganUtils.d("PictureHomeActivity", "正在下载的数目不到3个")
        // The key is bookName_picBookId, the same text homeItemClickListener passes to
        // CourseBaseInfo.
        downloadingTasks["${model.bookName}_${model.picBookId}"] = task
        task.ioToMain()
                .subscribe(Consumer<DownloadState> {
                    // Each progress emission sets state 1 and the new progress, then redraws only
                    // that cell through the progress payload.
                    model.downloadState = 1
                    model.downloadProgress = it.progress
                    pictureAdapter.notifyItemChanged(position, "progress")
                }, Consumer {
                    LoganUtils.d("PictureHomeActivity", "${model.getKey()} 下载失败:${it.message}")
                    downloadingTasks.remove(model.getKey())
                    model.downloadState = 0
                    pictureAdapter.notifyItemChanged(position, "progress")
                    // A failure frees a slot, so the oldest queued download starts at once; the
                    // failed book returns to state 0 and can be tapped again.
                    pendingDownloads.pollFirst()?.let {
                        startDownload(it.position, it.model, it.task)
                    }
                }, Action {
                    LoganUtils.d("PictureHomeActivity", "下载完成")
                    downloadingTasks.remove(model.getKey())
                    pendingDownloads.pollFirst()?.let {
                        LoganUtils.d("PictureHomeActivity", "缓存队列不为空，取出一个进行下载")
                        startDownload(it.position, it.model, it.task)
                    } ?: kotlin.run {
                        LoganUtils.d("PictureHomeActivity", "缓存队列为空")
                    }

                    // State 2 is set after the next queued task has been started; once set,
                    // tapping this book opens the reader instead of downloading.
                    model.downloadState = 2
                    pictureAdapter.notifyItemChanged(position, "progress")
                })
                .addTo(disposable)
    }

    /**
     * 下载标识
     */
    private fun isBookDownloaded(model: PictureModel): Boolean {
        // Builds <external files dir>/picture/<picBookId>/picture_book/ and lets the view model
        // judge whether the resources there are valid. It sits beside the picture_book.zip path
        // built in homeItemClickListener.
        val picPrefix = "${this.getExternalFilesDir(null)?.absolutePath}/picture${File.separator}"
        val picMiddle = "${model.picBookId}${File.separator}"
        val picSuffix = "picture_book${File.separator}"

        val picPath = picPrefix + picMiddle + picSuffix
        LoganUtils.d("PictureReadActivity", "Picture Path :$picPath")
        return mViewModel.isResourceValid(model, picPath)
    }

    /**
     * 加载异常的处理方式
     */
    private fun handleLoadError(e: Throwable) {
        // Shows a toast, switches stateLayout to the network error page and hides the loading
        // overlay. picRespone is left as it was, so a retry refetches only when nothing was
        // cached.
        showToast("列表加载异常，请检查网络或退出重进")
        LoganUtils.d("PictureHomeActivity", "loadDataError $e")
        e.printStackTrace()
        stateLayout?.showNetworkError()
        setLoadingState(false)
    }

    override fun onRetryClick() {
        super.onRetryClick()
        LoganUtils.d("PictureHomeActivity", "onNetworkRetry")

        // Shows loading again and reloads the current level, the same path as onCreate.
        stateLayout?.showLoading()
        refreshCurrentLevel()
    }

    /**
     * 设置loading状态
     */
    private fun setLoadingState(isLoading: Boolean) {
        // backgroundColorCover is hidden in both cases. Loading plays lottie_loading.json with
        // images from the images asset folder; otherwise the overlay is hidden and the animation
        // cancelled.
        backgroundColorCover.visibility = View.GONE
        if (isLoading) {
            loadingCl.visibility = View.VISIBLE
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimWithoutSystemScaleValue(loadingAv)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    @Subscribe
    fun handleReadFinish(event: PicBookIdHolder) {
        // Hops to the UI thread because EventBus by default delivers on the poster's thread. Only
        // the first book with a matching id is marked as read, a null id matches nothing, and the
        // whole grid is redrawn.
        runOnUiThread {
            LoganUtils.d("PictureHomeActivity", "handleReadFinish $event")
            for (book in pictureAdapter.getPictures()) {
                val forDiffId = book.picBookId
                if (event.picBookId != null && forDiffId == event.picBookId) {
                    book.hasRead = 1
                    break
                }
            }
            pictureAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe
    fun onCommonPopWindowEvent(event: CommonPopWindowEvent) {
        // Keeps only the latest pop-up, replacing one not yet shown. It appears now if resumed;
        // otherwise the next onResume shows it.
        LoganUtils.d("PictureHomeActivity", "onCommonPopWindowEvent ${event.w}  isResume : $isResumed")
        pendingPopWindow = true
        commonPopWindow = event.w
        if (isResumed) {
            showCommonDialogIfNeeded()
        }
    }

    @Subscribe
    fun handleLoginOutEvent(event: LogoutEvent) {
        // Logout closes this screen.
        finish()
    }

    @Subscribe
    fun handleReciteFinish(event: PicBookScoreHolder) {
        // Like handleReadFinish, but copies the event's score onto the first book with a matching
        // id.
        runOnUiThread {
            LoganUtils.d("PictureHomeActivity", "handleReciteFinish $event")

            for (book in pictureAdapter.getPictures()) {
                val forDiffId = book.picBookId
                if (event.picBookId != null && forDiffId == event.picBookId) {
                    book.score = event.score
                    break
                }
            }
            pictureAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses an attached verification dialog before unregistering from EventBus, unbinding
        // the music service and removing the home-key listener.
        if (verificationDialog != null && verificationDialog?.isAdded == true) {
            verificationDialog?.dismiss()
            verificationDialog = null
        }
        EventBus.getDefault().unregister(this)
        unbindBgMusicService()
        HomeKeyMonitor.unregisterHomeKeyListener(this)
    }

    /**
     * 验证弹窗
     */
    private fun showVerificationDialog() {
        // Replaces any attached dialog with a fresh instance from ARouter. While paused, the
        // dialog is only created, and pendingVerificationDialog makes onResume show it. The click
        // is tracked either way.
        if (verificationDialog != null && verificationDialog?.isAdded == true) {
            verificationDialog?.dismissAllowingStateLoss()
            verificationDialog = null
        }

        verificationDialog = ARouter.getInstance().build("/dialog/VerificationDialogFragment")
                .navigation(MainApplication.instance) as BaseDialogFragment<*>
        if (isResumed) {
            verificationDialog?.show(supportFragmentManager, "VerificationDialogFragment")
        } else {
            pendingVerificationDialog = true
        }
        AnalyticsTracker.trackEvent("read_homepage_click_parent_center")
    }

    /**
     * 首页检测猫豆爱古诗是否已安装
     */
    private fun showMaoDouAppIcon() {
        // When the other package is installed, the image gets a tracked click that launches that
        // app's splash activity.
        if (AppInstallUtils.isAppInstalled(this, "com.baijiahulian.maodou")) {
            LoganUtils.d("PictureHomeActivity", "已经安装猫豆爱古诗")
            maodouAppImg.visibility = View.GONE
            maodouAppImg.setOnClickListenerWithoutEffect {
                AnalyticsTracker.trackEvent("read_homepage_click_poetry_entrance")
                AppInstallUtils.startApp(this, "com.baijiahulian.maodou", "com.baijiahulian.maodou.ui.SplashActivity")
            }
        } else {
            LoganUtils.d("PictureHomeActivity", "没有安装猫豆爱古诗")
            maodouAppImg.visibility = View.GONE
        }
    }

    /**
     * 绘本项目的内容分割，直接通过分割器来设置
     */
    private inner class PicHomeItemDecoration : RecyclerView.ItemDecoration() {

        /**
         * Decoded once per decoration instance from the activity's resources.
         */
        private val dividerBitmap = BitmapFactory.decodeResource(resources, R.drawable.picture_home_item_divider)
        private val dividerPaint = Paint()

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            LoganUtils.d("PicHomeAdapter", "position:$position ${pictureAdapter.getPictures().getOrNull(position)?.bookName}")
            when (position % 3) {
                0 -> {
                    LoganUtils.d("PicHomeAdapter", "$position == " + "0" + " ${pictureAdapter.getPictures().getOrNull(position)?.bookName}")
                    outRect.left = AutoSizeUtils.dp2px(parent.context, 45.toFloat())
                    if (position >= 3) {
                        outRect.bottom = AutoSizeUtils.dp2px(parent.context, 10.toFloat())
                        outRect.top = AutoSizeUtils.dp2px(parent.context, 10.toFloat())
                    } else {
                        outRect.bottom = AutoSizeUtils.dp2px(parent.context, 10.toFloat())
                        outRect.top = AutoSizeUtils.dp2px(parent.context, 0.toFloat())
                    }
                }
                1 -> {
                    LoganUtils.d("PicHomeAdapter", "$position == " + "1" + " ${pictureAdapter.getPictures().getOrNull(position)?.bookName}")
                    outRect.left = AutoSizeUtils.dp2px(parent.context, 16.toFloat())
                    if (position >= 3) {
                        outRect.bottom = AutoSizeUtils.dp2px(parent.context, 10.toFloat())
                        outRect.top = AutoSizeUtils.dp2px(parent.context, 10.toFloat())
                    } else {
                        outRect.bottom = AutoSizeUtils.dp2px(parent.context, 10.toFloat())
                        outRect.top = AutoSizeUtils.dp2px(parent.context, 0.toFloat())
                    }
                }
                2 -> {
                    LoganUtils.d("PicHomeAdapter", "$position == " + "2" + " ${pictureAdapter.getPictures().getOrNull(position)?.bookName}")
                    outRect.left = AutoSizeUtils.dp2px(parent.context, (-14).toFloat())
                    if (position >= 3) {
                        outRect.bottom = AutoSizeUtils.dp2px(parent.context, 10.toFloat())
                        outRect.top = AutoSizeUtils.dp2px(parent.context, 10.toFloat())
                    } else {
                        outRect.bottom = AutoSizeUtils.dp2px(parent.context, 10.toFloat())
                        outRect.top = AutoSizeUtils.dp2px(parent.context, 0.toFloat())
                    }
                }
            }
        }

        /**
         * Draws the divider bitmap once per row: at x 0, 86 dp below the top of each first-column
         * child. Children in the other columns draw nothing.
         */
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                when (parent.getChildAdapterPosition(child) % 3) {
                    0 -> {
                        c.drawBitmap(dividerBitmap, 0f, child.top.toFloat() + AutoSizeUtils.dp2px(parent.context, 86.toFloat()), dividerPaint)
                    }
                }
            }
        }
    }

    /**
     * 书籍的等级点击事件监听
     */
    private val levelClickListener = object : PicBookLevelAdapter.OnLevelClickListener {
        // A tap reloads the books for that level and reports the level to the server.
        override fun onLevelSelected(position: Int, level: Int) {
            changeLevel(position, level)
            notifyServerLevelChanged(level)
        }
    }

    /**
     * 绘本点击事件监听
     */
    private val homeItemClickListener = object : PicHomeAdapter.OnItemClickListener {
        // Decides access first: VIP users may download any book, others only books whose charge is
        // not 2. Allowed books then branch on downloadState. Blocked books get an unlock dialog
        // whose URL carries the user's uid and phone, and any tap that reaches the end is tracked
        // with the book name.
        override fun onItemClick(position: Int, model: PictureModel, view: View) {
            LoganUtils.d("PictureHomeActivity", "homeItemClickListener $position ${model.picBookId}")

            //每次打开一个诗词，就设置一下文件的存储名
            PoemScoreStore.fileName = model.bookName

            var downloadFlag: Boolean
            if (inviteInfo.isVip == 1) {
                LoganUtils.d("PictureHomeActivity", "已开通VIP")
                downloadFlag = true
            } else {
                LoganUtils.d("PictureHomeActivity", "未开通VIP")
                downloadFlag = if (model.charge == 2) {
                    LoganUtils.d("PictureHomeActivity", "不免费")
                    false
                } else {
                    LoganUtils.d("PictureHomeActivity", "免费")
                    true
                }
            }

            LoganUtils.d("PictureHomeActivity", "downloadFlag:$downloadFlag")

            if (downloadFlag) {
                // States as set in startDownload: 1 downloading, 2 downloaded, 3 queued; 0 or any
                // other value means not yet downloaded.
                when (model.downloadState) {
                    1 -> {
                        //正在下载
                        showToast("正在下载中")
                    }
                    2 -> {
                        LoganUtils.d("PictureHomeActivity", "已下载")
                        //打开绘本
                        openPictureRead(model)
                    }
                    3 -> {
                        showToast("正在排队中")
                    }
                    else -> {
                        //检查存储空间
                        val picPrefix = "${this@PictureHomeActivity.getExternalFilesDir(null)?.absolutePath}/picture${File.separator}"
                        val picMiddle = "${model.picBookId}${File.separator}"

                        val picPath = picPrefix + picMiddle

                        val memorySize = StorageUtils.getExternalFreeSpaceMb()
                        LoganUtils.d("PictureHomeActivity", "initView memorySize: $memorySize")
                        // Needs at least 200 from getExternalFreeSpaceMb. The return leaves
                        // onItemClick with the state unchanged, so this tap is not tracked and can
                        // be retried after clearing space.
                        if (memorySize < 200) {
                            showToast("存储空间不足，请清理磁盘空间后重试")
                            return
                        }
                        val path = File(picPath)
                        if (!path.exists()) {
                            val create = path.mkdirs()
                            LoganUtils.d("PictureHomeActivity", "Create picture book folder $create : ${path.path}")
                        }
                        // Resulting path: <external files
                        // dir>/picture/<picBookId>/picture_book.zip.
                        val resourcePath = picPath + "picture_book.zip"
                        LoganUtils.d("PictureHomeActivity", "resource filePath: $resourcePath")
                        val baseInfo = CourseBaseInfo(model.picBookId
                                , model.resourceUrl, resourcePath
                                , "${model.bookName}_${model.picBookId}"
                                , model.resourceVersion
                        )

                        val download = mViewModel.downloadCourse(baseInfo, resourcePath)

                        // startDownload decides whether the returned task is subscribed now or
                        // queued behind three running ones.
                        startDownload(position, model, download)
                    }
                }
            } else {
                //弹付费弹窗
                val buyLink = "${BackendEnv.instance.apiUrl}/pay/productDetails?uid=${AuthManager.instance.userInfo2?.uid}&phone=${AuthManager.instance.userInfo2?.phone}"
                LoganUtils.d("PictureHomeActivity", "buyLink：$buyLink")

                (ARouter.getInstance()
                        .build("/dialog/routeDialog")
                        .withInt("imgId", R.drawable.click_no_open_picture_dialog)
                        .withString("entrancemode", "未解锁绘本弹窗")
                        .withInt("mediaType", 1)
                        .withInt("to", 3)
                        .withString("voice_asset_path", "picbook_unlock.mp3")
                        .withString("URL", buyLink)
                        .navigation() as BaseDialogFragment<*>)
                        .show(supportFragmentManager, "ROUTE_DIALOG")
            }
            AnalyticsTracker.trackEvent("read_picture_book_homepage_click_picture_book", AnalyticsTracker.buildParams(hashMapOf("course" to model.bookName)))
        }
    }

    /**
     * Captures the grid position at request time; startDownload later uses it for
     * notifyItemChanged.
     */
    class PendingDownload(val position: Int, val model: PictureModel, val task: Observable<DownloadState>)

    companion object
}
