/*
 * Plays a video full screen and leaves when it ends or is skipped. onCreate reads the intent
 * extras and then picks a source. If ConfigCache vodFlag2 is 1 and video_ali_yun_id is non-empty,
 * it fetches VOD auth through CourseViewModel and hands a VidAuth to the player; otherwise it
 * plays video_url directly. Player state and buffering callbacks drive a shared loading overlay.
 * When from is 1, the skip button shows, completion and skip open HomeActivity, and back is
 * ignored; other values let back leave and report the seconds watched.
 */
package com.baijiahulian.maodou.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.aliyunplayerbase.view.tipsview.TipsView
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidAuth
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.config.ConfigCache
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.data.api.AuthBean
import com.baijiahulian.maodou.home.HomeActivity
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.VidAuthFactory
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.Player

class StartingVideoActivity : MvvmActivity<CourseViewModel>(), View.OnClickListener, Player.EventListener {
    companion object {
        private const val TAG = "StartingVideoActivity"
    }

    /**
     * Bound in initViews, which must run before any other method touches the player.
     */
    private lateinit var playView: AliyunVodPlayerView

    //是否已查看完视频
    private var completed = false

    // 进来的位置 0 为默认状态
    private var from = 0

    // 上传结课的 关联信息
    private var courseSessionName = ""
    /**
     * courseTitle and courseSessionName are joined as "title_session" for the course parameter of
     * the attend and quit events. Both default to "" when the extras are absent.
     */
    private var courseTitle = ""
    private var aliVideoId: String? = ""

    /**
     * The uri is set only on the non-VOD path in initPlayer.
     */
    private var localSource = UrlSource()
    override fun getViewModelFactory(): ViewModelProvider.Factory =
        ViewModelFactory.createCourseViewModel()

    override fun getLayoutId() = R.layout.activity_starting_video

    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters: initViews binds playView and reads from and the course names, which
        // initPlayer, setupListeners and the event below all use. finishIfFlag(false) does
        // nothing.
        super.onCreate(savedInstanceState)
        initViews()
        initPlayer()
        setupListeners()
        finishIfFlag(false)
        AnalyticsTracker.trackEvent("read_course_attend_class", AnalyticsTracker.buildParams(hashMapOf<String, String>().apply { put("course", "${courseTitle}_$courseSessionName") }))
    }

    private fun initViews() {
        playView = findViewById(R.id.playView)
        from = intent?.getIntExtra("from", 0) ?: 0
        LoganUtils.instance.logDebug(TAG,"mFrom:$from")
        courseSessionName = intent.getStringExtra("course_session_name") ?: ""
        courseTitle = intent.getStringExtra("course_title") ?: ""
    }

    /**
     * Requests auth for videoId on an IO thread and handles the reply on the main thread, with the
     * subscription added to mDisposable. Only code "0" counts as success: the auth string and the
     * id build a VidAuth, and playback starts automatically. Any other code hides the overlay and
     * shows the server's code and msg. A failed request shows code "400" with a network-error
     * message.
     */
    private fun loadVodAuth(videoId: String?){
        mViewModel.getVodInfo(videoId!!)
            .ioToMain()
            .subscribe({
                if ("0" == it.code) {
                    val authBean = it.data as AuthBean
                    LoganUtils.instance.logDebug(TAG,"auth:${authBean.auth}")
                    //现在获取到 auth 了
                    val vidAuth: VidAuth =
                        VidAuthFactory.createVidAuth(videoId!!, authBean.auth)
                    playView.setAutoPlay(true)
                    playView.setAuthInfo(vidAuth)
                }else{
                    setLoadingVisible(false)
                    playView.showErrorTipView(it.code,null,it.msg)
                }
            }, {
                LoganUtils.instance.logDebug(TAG,"接口失败,播放url")
                setLoadingVisible(false)
                playView.showErrorTipView("400",null,"网络错误")
            }).addTo(mDisposable)
    }

    /**
     * Showing makes the overlay visible without taking clicks or focus. It also restarts
     * lottie_loading.json from the images asset folder and sets the tip text from toastRes, which
     * defaults to loading_text. Hiding sets the overlay GONE and cancels the animation.
     */
    private fun setLoadingVisible(visible: Boolean, toastRes:Int = R.string.loading_text){
        if (visible) {
            findViewById<ConstraintLayout>(PoetryResources.ViewIds.loadingCl).apply {
                isClickable = false
                isFocusable = false
                visibility = View.VISIBLE
            }
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.loadingAv).apply {
                this.imageAssetsFolder = "images"
                findViewById<LottieAnimationView>(PoetryResources.ViewIds.loadingAv).apply {
                    setAnimation("lottie_loading.json")
                }
                playAnimWithoutSystemScaleValue(this, findViewById(PoetryResources.ViewIds.loadingAv))
            }
            findViewById<FontTextView>(PoetryResources.ViewIds.loadingTipFtv).apply {
                text = getString(toastRes)
            }
        } else {
            findViewById<ConstraintLayout>(PoetryResources.ViewIds.loadingCl).apply {
                visibility = View.GONE
            }
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.loadingAv).apply {
                cancelAnimation()
            }
        }
    }

    private fun initPlayer() {
        aliVideoId = intent.getStringExtra("video_ali_yun_id")
        LoganUtils.instance.logDebug(TAG,"aliVideoId:$aliVideoId")

        if (ConfigCache.instance.vodFlag2 == 1 && !TextUtils.isEmpty(
                aliVideoId
            )
        ) {
            // 优先 vid 播放
            LoganUtils.instance.logDebug(TAG,"vodFlag == 1 同时aliVideoId 不为空， Vod 启用")
            loadVodAuth(aliVideoId)

        } else {
            //不启用
            LoganUtils.instance.logDebug(TAG,"Vod 不启用")
            val url = intent.getStringExtra("video_url")
            LoganUtils.instance.logDebug(TAG,"url 播放:$url")
            // If video_url is also empty, no source is set and the player stays idle.
            if (!TextUtils.isEmpty(url)) {
                localSource.uri = url
                playView.setLocalSource(localSource)
                playView.visibility = View.VISIBLE
                playView.setAutoPlay(true)
            }
        }

        if (from == 1) {
            findViewById<FontTextView>(PoetryResources.ViewIds.skipButton).visibility = View.VISIBLE
        } else {
            findViewById<FontTextView>(PoetryResources.ViewIds.skipButton).visibility = View.GONE
        }

        // backButton may be null, in which case no handler is attached. A tap goes through
        // onBackPressed, so it does nothing when from is 1.
        playView.backButton?.run {
            setOnClickListenerWithEffect { onBackPressed() }
        }
    }

    private fun setupListeners() {
        setLoadingVisible(false)

        findViewById<FontTextView>(PoetryResources.ViewIds.skipButton).setOnClickListenerWithoutEffect(
            this
        )
        // On completion the player is released, and HomeActivity starts only when from is 1.
        // finishIfFlag(true) then closes the screen.
        playView.setOnCompletionListener { // 在播放结束后要做的事情。
            completed = true
            destroyPlayer()
            if (from == 1) {
                //  启动主页
                startActivity(Intent(this@StartingVideoActivity, HomeActivity::class.java))
            }
            AnalyticsTracker.trackEvent("finish_opening_animation", "")
            finishIfFlag(true)
        }
        setupPlayerListeners()

    }

    private fun setupPlayerListeners() {
        playView.setOnPlayStateChangedListener { newState ->
            when (newState) {
                // Once the player is prepared, the overlay is hidden, bitrate selection is left to
                // the player, and the screen is locked.
                IPlayer.prepared -> {
                    LoganUtils.instance.logDebug(TAG,"IPlayer.prepared")
                    setLoadingVisible(false)
                    playView.selectAutoBitrateTrack()
                    playView.lockScreen(true)
                }
            }
        }

        // Buffering shows the overlay with the default tip. The end of buffering hides it and
        // makes playView visible, which the VOD path does not do elsewhere.
        playView.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingEnd() {
                LoganUtils.instance.logDebug(TAG, "onLoadingEnd")
                setLoadingVisible(false)
                playView.apply {
                    visibility = View.VISIBLE
                }
            }

            override fun onLoadingBegin() {
                LoganUtils.instance.logDebug(TAG,"onLoadingBegin")
                setLoadingVisible(true)
            }

            override fun onLoadingProgress(progress: Int, netSpeed: Float) {
                LoganUtils.instance.logDebug(TAG,"onLoadingProgress---p0:$progress +    p1:$netSpeed")
            }
        })

        playView.setOnTipClickListener(object : TipsView.OnTipClickListener {
            override fun onStopPlay() {
                LoganUtils.instance.logDebug(TAG,"onStopPlay")
            }

            // A retry resets the player and starts it again; the other tip actions only log.
            override fun onRetryPlay(errorCode: String) {
                LoganUtils.instance.logDebug(TAG,"onRetryPlay:$errorCode")
                playView.reTry()
                playView.start()
            }

            override fun onRefreshSts() {
                // 刷新sts token
                LoganUtils.instance.logDebug(TAG,"onRefreshSts:")
            }

            override fun onReplay() {
                LoganUtils.instance.logDebug(TAG,"onReplay:")
            }

            override fun onContinuePlay() {
                LoganUtils.instance.logDebug(TAG,"onContinuePlay:")
            }

            override fun onWait() {
                LoganUtils.instance.logDebug(TAG,"onWait:")
            }

            override fun onExit() {
                LoganUtils.instance.logDebug(TAG,"onExit:")
            }
        })
    }

    /**
     * The player follows the activity lifecycle: it resumes and stops with the activity and is
     * released in onDestroy.
     */
    override fun onResume() {
        super.onResume()
        playView.onResume()
        LoganUtils.instance.logDebug(TAG,"playView.playerView:${playView.playerView}")
    }

    override fun onStop() {
        super.onStop()
        playView.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyPlayer()
    }

    override fun onBackPressed() {
        // When from is 1, back is ignored entirely. Otherwise default back handling runs first,
        // then quit_segment is sent with whole seconds watched; for example, currentPosition 83500
        // ms gives time_interval "83".
        if (from != 1) {
            super.onBackPressed()
            var map = hashMapOf<String,String>()
            map["course"] = "${courseTitle}_$courseSessionName"
            map["time_interval"] = (playView.currentPosition/1000).toString()
            LoganUtils.instance.logDebug(TAG,"map:$map")
            AnalyticsTracker.trackEvent(
                "quit_segment",AnalyticsTracker.buildParams(map)
            )
        }
    }

    /**
     * Only the skip button is handled: it opens HomeActivity, reports the skip and finishes. The
     * comparison looks the button up by id each time.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<FontTextView>(PoetryResources.ViewIds.skipButton) -> {
                //  启动主页
                startActivity(Intent(this@StartingVideoActivity, HomeActivity::class.java))
                reportSkip()
                finish()
            }
        }
    }

    /**
     * Uses the same conversion as onBackPressed, so 83500 ms is reported as "83".
     */
    private fun reportSkip() {
        val map = hashMapOf<String, String>().apply {
            put("time_interval", (playView.currentPosition / 1000).toInt().toString())
        }
        AnalyticsTracker.trackEvent("skip_opening_animation", AnalyticsTracker.buildParams(map))
    }

    /**
     * 设定了 就关闭这个页面
     */
    private fun finishIfFlag(flag: Boolean) {
        if (flag) {
            finish()
        }
    }

    /**
     * Called both when playback completes and in onDestroy.
     */
    private fun destroyPlayer() {
        if (playView != null) {
            playView.onDestroy()
        }
    }
}
