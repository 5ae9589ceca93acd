/*
 * Shows a full-screen popup whose content and click destination come from fragment arguments,
 * either from a serialized CanBuy bean or from individual keys. The content is an image, a looping
 * Lottie animation, a video with a shaking confirm button, or a certificate. onViewCreated works
 * in a fixed order: createViewModel parses the arguments into the private fields and picks the
 * media by mediaType, then listeners, close-button visibility and the back-key hook are set up.
 * Taps on the media go through judgeVerify, which either reveals the parent-verification container
 * or calls doAction. doAction routes by targetType through RouteDistributeUtils, tracks a click
 * event and dismisses. On dismiss an EmptyEvent is posted to EventBus, and onDestroyView releases
 * the video player, the animation and the audio player.
 */
package com.baijiahulian.maodou.dialog

import android.Manifest
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.source.UrlSource
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.TitleBarClickListener
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.data.vo.CanBuy
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.ui.RouteActivity
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.RouteDistributeUtils
import com.bumptech.glide.Glide
import com.valdenix.maodou.poetry.R
import com.tbruyelle.rxpermissions2.RxPermissions
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus

open class RouteDialogFragment<ViewModel> : BaseDialogFragment<BaseViewModel>() {

    /**
     * Read from the "hasFinishExpNum" argument; it defaults to 0 when arguments are null.
     */
    private var finishedExpNum = 0
    /**
     * Simple class name of the launching activity; it is compared with HomePoemActivity to decide
     * whether ShowStateEvent is posted on open and on back press.
     */
    private var fromActivity = ""
    /**
     * Non-null only when the arguments carry "can_buy_bean"; doAction reads its courseInfo to
     * choose course navigation over plain navigation.
     */
    private var canBuy: CanBuy? = null
    /**
     * Set to true only when showVideo or showLottie dismisses the popup for lack of media;
     * onViewCreated reads it to skip the shown-event tracking.
     */
    private var emptyVideo = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // One layout holds every media variant; each show method turns only the views it needs to
        // VISIBLE.
        return LayoutInflater.from(context).inflate(R.layout.fragment_img_dialog, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background means only the layout's own views are drawn, which lets
        // the immediate-action and type-5 paths look invisible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        createViewModel()
        initListeners()
        configureWindow()
        registerKeyListener()
        // This check must run after createViewModel, because that call may already have set
        // emptyVideo and dismissed the popup. When that happens, no "read_pop_up_window" event is
        // recorded.
        if (!emptyVideo) {
            AnalyticsTracker.trackEvent(
                "read_pop_up_window",
                AnalyticsTracker.buildParams(
                    HashMap<String, String>().apply {
                        put("entrance_mode", entranceMode)
                    },
                ),
            )
        }
    }

    private fun configureWindow() {
        LoganUtils.instance.logDebug("RouteDialogFragment", "initView 关闭按钮是否显示:$closeButton")
        // A value of 1 shows the close button and 2 hides it. Any other value, such as 0, leaves
        // the visibility declared in the layout.
        when (closeButton) {
            1 -> requireView().findViewById<ImageView>(R.id.closeImgBtn).visibility = View.VISIBLE
            2 -> requireView().findViewById<ImageView>(R.id.closeImgBtn).visibility = View.GONE
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LoganUtils.instance.logDebug("RouteDialogFragment", "通用弹窗 onDismiss")
        // Listeners elsewhere receive this event on every dismissal, whether it comes from a tap,
        // a route, a missing-media path or the back key.
        EventBus.getDefault().post(EmptyEvent())
    }

    private fun addTimeInterval(params: java.util.HashMap<String, String>) {
        // A time interval is added only while the player is visible. Because judgeVerify hides the
        // player when parent verification is shown, a confirm tap on that path sends no
        // time_interval.
        if (requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer) != null &&
            requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer).visibility == View.VISIBLE
        ) {
            try {
                // Converts the player position from milliseconds to whole seconds, so 12500
                // becomes 12. It falls back to -1 when the view or position is null.
                val currentPosition =
                    requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.currentPosition?.div(
                        1000,
                    )?.toInt() ?: -1
                params.put("time_interval", currentPosition.toString())
            } catch (e: Exception) {
                LoganUtils.instance.logError("RouteDialogFragment", "e.error:${e.message}")
            }
        }
    }

    /**
     * Selects the content in createViewModel: 1 is image, 2 is video, 3 is Lottie, 4 is
     * certificate, 5 is no content with an immediate action, 6 only logs, and anything else is
     * treated as an image.
     */
    private var mediaType = 0
    /**
     * Selects the destination in doAction: 1 is an in-app route, 2 is a mini program, 3 is a web
     * page opened from url, 4 is navigateWithoutRoute, and 0 is just dismiss.
     */
    private var targetType = 0
    private var route = ""
    private var url = ""
    private var voiceUrl = ""
    private var voiceAssetPath = ""
    private var lottieZipAssetPath = ""
    private var entranceMode = ""
    private var imgUrl = ""
    private var imgId = 0
    private var mediaUrl = ""
    private var lottieUrl = ""
    private var buttonText = ""
    /**
     * Starts at 1 so the close button shows unless the arguments say otherwise.
     */
    private var closeButton = 1
    /**
     * Stays -1 unless the "miniEnv" key is present; it is passed unchanged to navigateToMiniApp.
     */
    private var miniEnv = -1
    private var miniAppKey = ""
    /**
     * When true, createViewModel skips all media and runs doAction once the root view has posted.
     */
    private var doActionImmediately = false
    private var firstClass = false
    private var pictureNumber = -1
    /**
     * When true, taps reveal containerLayout instead of navigating. Only the key-based argument
     * path can set it.
     */
    private var showParentVerify = false

    open fun createViewModel() {
        LoganUtils.instance.logDebug("RouteDialogFragment", "parseIntent is called")
        // Missing arguments give 0 and an empty string, so the home-page checks below do not
        // match.
        finishedExpNum = arguments?.getInt("hasFinishExpNum") ?: 0
        fromActivity = arguments?.getString("fromActivity", "") ?: ""
        LoganUtils.instance.logDebug("RouteDialogFragment", "fromActivityName:$fromActivity")

        // 从首页弹窗
        if (fromActivity == HomePoemActivity::class.java.simpleName) {
            // Pairs with ShowStateEvent(false), which the back key posts, so the home screen can
            // track whether this popup is up.
            EventBus.getDefault().post(ShowStateEvent(true))
        }

        // When a bean is present, the display and routing fields come from it. The mini-program,
        // immediate-action, first-class, picture-number and parent-verify fields then keep their
        // defaults.
        val canBuyBean = arguments?.getSerializable("can_buy_bean")
        if (canBuyBean != null) {
            LoganUtils.instance.logDebug("RouteDialogFragment", "从活动弹窗过来")
            canBuy = canBuyBean as CanBuy
            canBuy?.let {
                mediaType = it.mediaType
                targetType = it.to
                route = it.route ?: ""
                url = it.buyLink ?: ""
                voiceUrl = it.buyVoiceUrl ?: ""
                voiceAssetPath = it.voiceAssertPath ?: ""
                lottieZipAssetPath = it.lottieZipAssertPath ?: ""
                entranceMode = it.entrancemode ?: ""
                imgUrl = it.buyImgUrl ?: ""
                imgId = it.buyImgId

                // 视频
                mediaUrl = it.mediaUrl ?: ""

                // 动画
                lottieUrl = it.lottieUrl ?: ""

                // 按钮
                buttonText = it.buttonText ?: ""
                // The bean's value follows the same 1/2 convention that configureWindow applies.
                closeButton = it.closeButtonDisplay
            }
            LoganUtils.instance.logDebug("RouteDialogFragment", "showParentVerify:$showParentVerify")
        } else {
            LoganUtils.instance.logDebug("RouteDialogFragment", "之前通用弹窗过来")
            // Bundle.getInt returns 0 for a missing key, so an absent "mediaType" falls to the
            // else branch of the media switch. An absent "to" means TO_DEFAULT.
            mediaType = arguments?.getInt("mediaType") ?: 0
            targetType = arguments?.getInt("to") ?: 0
            route = arguments?.getString("route") ?: ""
            url = arguments?.getString("URL") ?: ""
            voiceUrl = arguments?.getString("voiceUrl") ?: ""
            voiceAssetPath = arguments?.getString("voice_asset_path") ?: ""
            lottieZipAssetPath = arguments?.getString("lottie_zip_asset_path") ?: ""
            entranceMode = arguments?.getString("entrancemode") ?: ""

            // 图片
            imgUrl = arguments?.getString("imgUrl") ?: ""
            // Used only when imgUrl is empty; showImage then loads this resource id.
            imgId = arguments?.getInt("imgId") ?: 0

            // 视频
            mediaUrl = arguments?.getString("mediaUrl") ?: ""

            // 动画
            lottieUrl = arguments?.getString("lottieUrl") ?: ""

            // 按钮
            buttonText = arguments?.getString("buttonText") ?: ""
            // Bundle.getInt returns 0 for a missing key, so the fallback of 1 applies only when
            // arguments is null. A stored or defaulted 0 leaves the close button at its layout
            // visibility.
            closeButton = arguments?.getInt("closeButton")
                ?: 1

            // miniProgram
            if (arguments != null && arguments!!.containsKey("miniEnv")) {
                miniEnv = arguments?.getInt("miniEnv") ?: -1
            }
            miniAppKey = arguments?.getString("miniAppKey") ?: ""
            doActionImmediately =
                arguments?.getBoolean("doActionImmediately") ?: false

            firstClass = arguments?.getBoolean("first_class") ?: false

            // As with closeButton, -1 survives only when arguments is null; a missing key yields
            // 0.
            pictureNumber = arguments?.getInt("pictureNumber") ?: -1
            showParentVerify = arguments?.getBoolean("showParentVerify") ?: false
            LoganUtils.instance.logDebug("RouteDialogFragment", "showParentVerify:$showParentVerify")
        }

        // The background is made transparent so nothing flashes before routing. post defers
        // doAction until the view's message queue runs. The activity check avoids routing from an
        // activity that is finishing or already destroyed.
        if (doActionImmediately) {
            LoganUtils.instance.logDebug("RouteDialogFragment", "doActionImmediatly")
            requireView().findViewById<ConstraintLayout>(R.id.routeRootView).setBackgroundColor(Color.TRANSPARENT)
            requireView().findViewById<ConstraintLayout>(R.id.routeRootView).post {
                if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
                    doAction()
                }
            }
            return
        }

        LoganUtils.instance.logDebug(
            "RouteDialogFragment",
            "mediaType:$mediaType" +
                "  to : $targetType" +
                "  route:$route" +
                "  url: $url" +
                "  voiceUrl:$voiceUrl" +
                "  entranceMode:$entranceMode" +
                " ",
        )

        LoganUtils.instance.logDebug(
            "RouteDialogFragment",
            "imgUrl:$imgUrl" +
                "  videoUrl : $mediaUrl" +
                "  lottieUrl:$lottieUrl" +
                "  buttonText: $buttonText" +
                "  canClose:$closeButton" +
                "  miniEnv:$miniEnv" +
                " miniAppKey:$miniAppKey",
        )

        // Each case turns on its own views. Video and certificate play their own audio or sound,
        // Lottie and image add the optional voice, and type 6 shows nothing.
        when (mediaType) {
            5 -> {
                LoganUtils.instance.logDebug("RouteDialogFragment", "type EMPTY")
                // This guards a layout that lacks routeRootView; without the root there is nothing
                // to post doAction to, so the popup just closes.
                if (requireView().findViewById<ConstraintLayout>(R.id.routeRootView) == null) {
                    LoganUtils.instance.logDebug("RouteDialogFragment", "root view is null")
                    this@RouteDialogFragment.dismiss()
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.routeRootView)
                        .setBackgroundColor(Color.TRANSPARENT)
                    // Uses the same deferred and guarded doAction as the immediate-action path
                    // above.
                    requireView().findViewById<ConstraintLayout>(R.id.routeRootView).post {
                        if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
                            doAction()
                        }
                    }
                }
            }
            2 -> {
                LoganUtils.instance.logDebug("RouteDialogFragment", "type video")
                showVideo()
            }
            4 -> {
                LoganUtils.instance.logDebug("RouteDialogFragment", "type CERTIFICATE")
                showCertificate()
            }
            3 -> {
                LoganUtils.instance.logDebug("RouteDialogFragment", "type lottie")
                showLottie()
                playVoice()
            }
            1 -> {
                LoganUtils.instance.logDebug("RouteDialogFragment", "type img")
                showImage()
                playVoice()
            }
            6 -> {
                // Only logs; no view is made visible for this type.
                LoganUtils.instance.logDebug("RouteDialogFragment", "type LONG_IMG")
            }
            else -> {
                LoganUtils.instance.logDebug("RouteDialogFragment", "type else")
                showImage()
                playVoice()
            }
        }
    }

    private fun registerKeyListener() {
        LoganUtils.instance.logDebug("RouteDialogFragment", "registerKeyboardListener is called")
        // Returning false leaves the back key unconsumed, so the dialog's own back handling still
        // dismisses it after the event is posted.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                LoganUtils.instance.logDebug("RouteDialogFragment", "物理返回键按下")
                if (fromActivity == HomePoemActivity::class.java.simpleName) {
                    EventBus.getDefault().post(ShowStateEvent(false))
                }
            }
            false
        }
    }

    private fun initListeners() {
        // The close button dismisses directly, skipping judgeVerify and the click tracking.
        requireView().findViewById<ImageView>(R.id.closeImgBtn)?.setOnClickListenerWithEffect {
            dismiss()
        }

        // 图片
        requireView().findViewById<ImageView>(R.id.dialogImg)?.setOnClickListener {
            // An image tap goes through parent verification before any routing.
            judgeVerify()
        }

        requireView().findViewById<ImageView>(R.id.reStartBtn)?.setOnClickListenerWithEffect {
            // Hides the replay button and restarts the same mediaUrl from the beginning. The
            // tracked event includes the position read just after the restart.
            requireView().findViewById<ImageView>(R.id.reStartBtn)?.visibility = View.GONE
            playVideo(mediaUrl)
            val params =
                java.util.HashMap<String, String>()
            params["entrance_mode"] = entranceMode
            params["picture_number"] = pictureNumber.toString()
            addTimeInterval(params)
            EventTracker.trackEventWithParams("second_course_finish_popup", "Click_the_replay_button", params)
        }

        // 视频
        requireView().findViewById<FontTextView>(R.id.sureButton)?.setOnClickListenerWithEffect {
            // Pauses first so playback stops on both outcomes of judgeVerify, routing away or
            // showing verification.
            requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.pause()
            judgeVerify()

            val params =
                java.util.HashMap<String, String>()
            params["entrance_mode"] = entranceMode
            params["picture_number"] = pictureNumber.toString()
            addTimeInterval(params)
        }

        // 动画
        requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView).setOnClickListenerWithEffect {
            // The animation loops forever, so it is paused before verification or routing.
            requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView).pauseAnimation()
            judgeVerify()
        }
    }

    /**
     * Gate in front of doAction. With showParentVerify it shows containerLayout and hides every
     * media view and the confirm button, and nothing is routed at that point. Without it, it
     * routes immediately.
     */
    private fun judgeVerify() {
        LoganUtils.instance.logDebug("RouteDialogFragment", "doActionJudgeVerify is called showParentVerify:$showParentVerify")
        if (showParentVerify) {
            requireView().findViewById<FrameLayout>(R.id.containerLayout)?.apply {
                visibility = View.VISIBLE
            }
            // pause 视频&动画
            requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.pause()
            requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView)?.pauseAnimation()

            // 隐藏 视频&动画&确定按钮
            requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView)?.visibility = View.GONE
            requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.visibility = View.GONE
            // Stops the infinite shake from startShakeAnimation before the button container is
            // hidden.
            requireView().findViewById<ConstraintLayout>(R.id.sureConstraintLayout).clearAnimation()
            requireView().findViewById<ConstraintLayout>(R.id.sureConstraintLayout)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.sureButtonBg)?.visibility = View.GONE
            requireView().findViewById<FontTextView>(R.id.sureButton)?.visibility = View.GONE

            requireView().findViewById<ImageView>(R.id.dialogImg)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.dialogRecyclerView)?.visibility = View.GONE

            requireView().findViewById<ImageView>(R.id.dialogLongOpenBtn)?.visibility = View.GONE
        } else {
            doAction()
        }
    }

    /**
     * Shared by the first show and the replay button. Looping is off, so the completion listener
     * fires once at the end of each playback.
     */
    private fun playVideo(url: String) {
        val urlSource = UrlSource()
        urlSource.uri = url
        requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.setLocalSource(urlSource)
        requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.setLoop(false)
        requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.start()
    }

    private fun showVideo() {
        LoganUtils.instance.logDebug("RouteDialogFragment", "showVideo videoUrl:$mediaUrl")
        // An empty URL dismisses the popup and marks emptyVideo, which suppresses the shown-event
        // tracking in onViewCreated.
        if (TextUtils.isEmpty(mediaUrl)) {
            LoganUtils.instance.logDebug("RouteDialogFragment", "后端下发videoUrl为空")
            emptyVideo = true
            dismiss()
            return
        }
        requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.sureConstraintLayout)?.visibility = View.VISIBLE

        requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.setAddControlView(false)

        if (buttonText.isEmpty()) {
            LoganUtils.instance.logDebug("RouteDialogFragment", "后端下发buttonText 为空")
            // Fallback label used when no button text was supplied.
            requireView().findViewById<FontTextView>(R.id.sureButton)?.text = "领取福利"
        } else {
            requireView().findViewById<FontTextView>(R.id.sureButton)?.text = buttonText
        }

        // 抖动按钮
        startShakeAnimation()

        // Reaching the end of the video acts like tapping confirm, going through judgeVerify.
        requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.setOnCompletionListener {
            LoganUtils.instance.logDebug("RouteDialogFragment", "视频播放完成,自动跳转")
            judgeVerify()
        }

        // playback errors are ignored
        requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.setOnErrorListener(NoopErrorListener)

        playVideo(mediaUrl)
    }

    /**
     * 创建焦点View的水平平移动画
     */
    private fun startShakeAnimation() {
        // The offsets run from -3 dp to +3 dp, converted to pixels for the screen. Each 150 ms leg
        // reverses forever, so one full left-right cycle takes 300 ms.
        val startOffset = AutoSizeUtils.dp2px(requireContext(), -3f).toFloat()
        val endOffset = AutoSizeUtils.dp2px(requireContext(), 3f).toFloat()
        val anim: Animation = TranslateAnimation(startOffset, endOffset, 0f, 0f).apply {
            duration = 150
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        requireView().findViewById<ConstraintLayout>(R.id.sureConstraintLayout).startAnimation(anim)
    }

    /**
     * Picks the remote image when imgUrl is set, otherwise the packaged resource imgId.
     */
    private fun showImage() {
        LoganUtils.instance.logDebug(
            "RouteDialogFragment",
            "showImg imgUrl:$imgUrl" +
                "  voice:$voiceUrl" +
                "  imageid: $imgId" +
                "  voiceId:$voiceAssetPath",
        )
        requireView().findViewById<ImageView>(R.id.dialogImg)?.visibility = View.VISIBLE
        if (imgUrl.isEmpty()) {
            // With no imgUrl the resource id comes from the bean or the "imgId" argument.
            requireView().findViewById<ImageView>(R.id.dialogImg)?.setImageResource(imgId)
        } else {
            Glide.with(requireActivity()).load(imgUrl).into(requireView().findViewById<ImageView>(R.id.dialogImg))
        }
    }

    private fun showLottie() {
        // Fallback order: a remote Lottie URL, then an unpacked asset folder, then a static image
        // shown in the same view, and otherwise dismiss.
        requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView).visibility = View.VISIBLE

        if (lottieUrl.isNotEmpty()) {
            LoganUtils.instance.logDebug("RouteDialogFragment", "后端下发lottieUrl不为空")
            // Lottie downloads the animation itself; the failure listener closes the popup if
            // loading fails.
            requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView).setAnimationFromUrl(lottieUrl)
            requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView).setFailureListener {
                LoganUtils.instance.logDebug("RouteDialogFragment", "lottieUrl 下载失败")
                dismiss()
            }
            // RESTART with INFINITE replays from the first frame without end until judgeVerify or
            // onDestroyView stops it.
            requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView).repeatMode =
                ValueAnimator.RESTART
            requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView).repeatCount = ValueAnimator.INFINITE
            requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView).playAnimWithoutSystemScaleValue(
                requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView),
            )
        } else {
            LoganUtils.instance.logDebug("RouteDialogFragment", "后端下发lottieUrl为空")
            // The asset folder must contain data.json plus an images subfolder with the frames it
            // references.
            if (lottieZipAssetPath.isNotEmpty()) {
                LoganUtils.instance.logDebug("RouteDialogFragment", "lottieZipAssertPath:$lottieZipAssetPath")
                requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView)
                    ?.setAnimation("$lottieZipAssetPath/data.json")
                requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView)
                    ?.setImageAssetsFolder("$lottieZipAssetPath/images")
                requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView)?.setFailureListener {
                    LoganUtils.instance.logDebug("RouteDialogFragment", "lottieUrl 下载失败")
                    dismiss()
                }
                requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView)?.repeatMode =
                    ValueAnimator.RESTART
                requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView)?.repeatCount = ValueAnimator.INFINITE
                requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView)?.playAnimWithoutSystemScaleValue(
                    requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView),
                )
            } else {
                if (imgUrl.isEmpty()) {
                    LoganUtils.instance.logDebug("RouteDialogFragment", "后端下发lottieUrl为空 同时imgUrl为空")
                    // With no animation and no image there is nothing to show, so the popup closes
                    // and the shown-event tracking is skipped.
                    emptyVideo = true
                    dismiss()
                } else {
                    LoganUtils.instance.logDebug("RouteDialogFragment", "后端下发lottieUrl为空 同时imgUrl不空")
                    // LottieAnimationView is an ImageView, so Glide can place a static picture in
                    // it.
                    Glide.with(requireActivity()).load(imgUrl)
                        .into(requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView))
                }
            }
        }
    }

    /**
     * A remote voiceUrl takes priority and is played with mode 2. The asset path is used only when
     * no URL is given, with mode 1. With neither, nothing plays.
     */
    private fun playVoice() {
        if (voiceUrl.isNotEmpty()) {
            MediaUtil.playMp3(voiceUrl, 2)
        } else {
            if (voiceAssetPath.isEmpty()) return
            MediaUtil.playMp3(voiceAssetPath, 1)
        }
    }

    /**
     * Routes by targetType and then always tracks "read_click_pop_up_window" and dismisses. Any
     * targetType outside 0–4 reaches only the tracking and dismiss.
     */
    private fun doAction() {
        LoganUtils.instance.logDebug("RouteDialogFragment", "doAction is called")
        when (targetType) {
            1 -> {
                LoganUtils.instance.logDebug("RouteDialogFragment", "TO_APP route:$route")
                if (isNotEmpty(route)) {
                    // A route without "/" is treated like an empty one, and the popup closes.
                    if (route.contains("/")) {
                        // courseInfo can be present only on the CanBuy path; the argument path
                        // leaves canBuy null and uses plain navigate.
                        if (canBuy?.courseInfo != null) {
                            LoganUtils.instance.logDebug("RouteDialogFragment", "activityBean.courseInfo != null")
                            RouteDistributeUtils.getInstance().navigateToCourse(
                                route,
                                canBuy,
                                "",
                            )
                        } else {
                            LoganUtils.instance.logDebug("RouteDialogFragment", "activityBean.courseInfo == null")
                            RouteDistributeUtils.getInstance().navigate(route)
                        }
                    } else {
                        LoganUtils.instance.logDebug("RouteDialogFragment", "TO_APP route 为空")
                        dismiss()
                    }
                } else {
                    LoganUtils.instance.logDebug("RouteDialogFragment", "TO_APP route 为空")
                    dismiss()
                }
            }
            2 -> {
                LoganUtils.instance.logDebug("RouteDialogFragment", "TO_WX route:$route")
                if (isNotEmpty(route)) {
                    // miniEnv stays -1 when the argument was absent.
                    RouteDistributeUtils.getInstance().navigateToMiniApp(route, miniEnv, miniAppKey)
                } else {
                    dismiss()
                }
            }
            3 -> {
                LoganUtils.instance.logDebug("RouteDialogFragment", "TO_APP_H5 link:$url")
                if (isNotEmpty(url)) {
                    RouteDistributeUtils.getInstance().openPayWebView(url)
                } else {
                    LoganUtils.instance.logDebug("RouteDialogFragment", "TO_APP_H5 url 为空")
                    dismiss()
                }
            }
            4 -> {
                // Needs no route or url; the popup is dismissed right after.
                RouteDistributeUtils.getInstance().navigateWithoutRoute()
                dismiss()
            }
            0 -> {
                LoganUtils.instance.logDebug("RouteDialogFragment", "TO_DEFAULT")
                dismiss()
            }
        }

        // Reached by every branch, including the ones that dismissed for an empty route, so every
        // doAction call is counted as a click.
        val params =
            java.util.HashMap<String, String>()
        params["entrance_mode"] = entranceMode
        AnalyticsTracker.trackEvent(
            "read_click_pop_up_window",
            AnalyticsTracker.buildParams(params),
        )
        dismiss()
    }

    private fun isNotEmpty(content: String?): Boolean {
        // Treats both null and "" as empty.
        return !content.isNullOrEmpty()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LoganUtils.instance.logDebug("RouteDialogFragment", "onDestroyView")
        // Releases the video player, stops the looping animation and frees the audio player used
        // by playVoice and the certificate sound.
        requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.onDestroy()
        requireView().findViewById<LottieAnimationView>(R.id.dialogLottieView)?.cancelAnimation()
        MediaUtil.releasePlayer()
        // A RouteActivity host is finished together with the popup.
        if (requireActivity() is RouteActivity) {
            requireActivity().finish()
        }
        // Cached views belong to the destroyed hierarchy, so the cache is emptied before any new
        // view can be created.
        clearViewCache()
    }

    override fun onStop() {
        super.onStop()
        LoganUtils.instance.logDebug("RouteDialogFragment", "onStop")
        // Forwards the lifecycle to the player only when a video is shown; the player stays hidden
        // for the other media types.
        if (requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer) != null &&
            requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer).visibility == View.VISIBLE
        ) {
            requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.onStop()
        }
    }

    override fun onResume() {
        super.onResume()
        LoganUtils.instance.logDebug("RouteDialogFragment", "onResume")
        // Resumes the player only when it is visible, which mirrors onStop.
        if (requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer) != null &&
            requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer).visibility == View.VISIBLE
        ) {
            requireView().findViewById<AliyunVodPlayerView>(R.id.dialogPlayer)?.onResume()
        }
    }

    /**
     * 展示证书
     */
    private fun showCertificate() {
        // Fills the certificate with the user's nickname and today's date. A null nickname leaves
        // the name text empty.
        requireView().findViewById<ConstraintLayout>(R.id.certificatesRootView).visibility = View.VISIBLE
        requireView().findViewById<FontTextView>(R.id.nameTextView).text =
            AuthManager.instance.userInfo2?.nickName
        requireView().findViewById<FontTextView>(R.id.dateTextView).text = currentDate()
        requireView().findViewById<FontTextView>(R.id.hasFinishedTextView).text = "1"
        // The count and the course type are filled in but kept INVISIBLE, so they still take space
        // in the layout without showing.
        requireView().findViewById<FontTextView>(R.id.hasFinishedTextView).visibility = View.INVISIBLE
        // Read directly from the arguments, because createViewModel does not parse this key.
        val courseTypeName = arguments?.getString("courseTypeName") ?: ""
        LoganUtils.instance.logDebug("RouteDialogFragment", "courseTypeName:$courseTypeName")
        requireView().findViewById<FontTextView>(R.id.courseTypeNameTextView).text = courseTypeName
        requireView().findViewById<FontTextView>(R.id.courseTypeNameTextView).visibility = View.INVISIBLE
        // post runs after layout, when bgTopImageView has its measured width. Each margin is a
        // fixed share of that width; at 1000 px the name gets a 270 px left margin, the date 286
        // px, the count 380 px and the course type 200 px right margins.
        requireView().findViewById<FontTextView>(R.id.nameTextView).post {
            LoganUtils.instance.logDebug(
                "RouteDialogFragment",
                "bgTopImageView2:" +
                    "${requireView().findViewById<ImageView>(R.id.bgTopImageView).width}" +
                    "  ${requireView().findViewById<ImageView>(R.id.bgTopImageView).height}",
            )

            // 名字左边距
            val txtLayoutParams = requireView().findViewById<FontTextView>(R.id.nameTextView).layoutParams as ConstraintLayout.LayoutParams
            txtLayoutParams.leftMargin = (requireView().findViewById<ImageView>(R.id.bgTopImageView).width.times(0.270)).toInt()
            requireView().findViewById<FontTextView>(R.id.nameTextView).layoutParams = txtLayoutParams

            // 时间距离右边距
            val dateLayoutParams = requireView().findViewById<FontTextView>(R.id.dateTextView).layoutParams as ConstraintLayout.LayoutParams
            dateLayoutParams.rightMargin = (requireView().findViewById<ImageView>(R.id.bgTopImageView).width.times(0.286)).toInt()
            requireView().findViewById<FontTextView>(R.id.dateTextView).layoutParams = dateLayoutParams

            // 已学课程距离右边距
            val finishLayoutParams = requireView().findViewById<FontTextView>(R.id.hasFinishedTextView).layoutParams as ConstraintLayout.LayoutParams
            finishLayoutParams.rightMargin = (requireView().findViewById<ImageView>(R.id.bgTopImageView).width.times(0.380)).toInt()
            requireView().findViewById<FontTextView>(R.id.hasFinishedTextView).layoutParams = finishLayoutParams

            // 课程类型距右边距
            val courseTypeLayoutParams = requireView().findViewById<FontTextView>(R.id.courseTypeNameTextView).layoutParams as ConstraintLayout.LayoutParams
            courseTypeLayoutParams.rightMargin = (requireView().findViewById<ImageView>(R.id.bgTopImageView).width.times(0.200)).toInt()
            requireView().findViewById<FontTextView>(R.id.courseTypeNameTextView).layoutParams = courseTypeLayoutParams
        }

        requireView().findViewById<ImageView>(R.id.leftImageView).setOnClickListenerWithEffect {
            dismiss()
        }

        requireView().findViewById<ImageView>(R.id.selectRightImageView).setOnClickListenerWithEffect {
            // From API 29 the image is saved without requesting WRITE_EXTERNAL_STORAGE. Older
            // versions ask first through RxPermissions.
            if (Build.VERSION.SDK_INT >= 29) {
                saveCertificateImage()
                dismiss()
            } else {
                // The result is handled on the main thread, and the subscription joins
                // disposables.
                RxPermissions(requireActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .ioToMain()
                    .subscribe(
                        { grant ->
                            if (grant) {
                                saveCertificateImage()
                                dismiss()
                            } else {
                                // On denial the certificate stays open and a common dialog with
                                // the "storage_permission" style is shown.
                                showCommonDialog("storage_permission")
                            }
                        },
                        { throwable ->
                            LoganUtils.instance.logDebug("RouteDialogFragment", throwable.message.toString())
                            // If the permission request fails, the failure is logged and the popup
                            // closes without saving.
                            dismiss()
                        },
                    )
                    .addTo(disposables)
            }
        }

        // The certificate sound is a packaged asset, played with the same mode 1 that playVoice
        // uses for asset paths.
        MediaUtil.playMp3("certificate_bg.mp3", 1)
    }

    /**
     * Closes the CommonStyleDialogFragment it was built for when its middle title-bar action is
     * clicked.
     */
    internal class StyleDialogClickListener constructor(private val fragment: CommonStyleDialogFragment) : TitleBarClickListener {

        override fun onMiddleClick(view: View) {
            super.onMiddleClick(view)
            fragment.dismiss()
        }
    }

    /**
     * ARouter resolves the path to a CommonStyleDialogFragment instance; the style string selects
     * its content. The fragment is shown on the activity's fragment manager with a listener that
     * closes it.
     */
    private fun showCommonDialog(style: String) {
        val commonStyleDialogFragment = ARouter.getInstance()
            .build("/common_dialog/CommonStyleDialogFragment")
            .withString("style", style)
            .navigation(requireActivity()) as CommonStyleDialogFragment
        commonStyleDialogFragment.dismissListener = StyleDialogClickListener(commonStyleDialogFragment)
        commonStyleDialogFragment.show(requireActivity().supportFragmentManager, "CommonStyleDialogFragment")
    }

    /**
     * 保存证书到相册
     */
    private fun saveCertificateImage() {
        // Inserts the rendered certificate into the device image collection. Using the current
        // millis in the title keeps repeated saves distinct.
        val bitmap = captureCertificate()
        MediaStore.Images.Media.insertImage(
            requireActivity().contentResolver,
            bitmap,
            "示例应用_" + System.currentTimeMillis() + ".jpg",
            "",
        )
        showToast("奖状保存成功～")
    }

    /**
     * 当前日期
     */
    private fun currentDate(): String {
        // Builds the date as year.MM.dd with a zero-padded month and day. Calendar.MONTH is
        // zero-based, hence the +1, so month index 2 with day 5 gives "03" and "05".
        val date = Date()
        val calendar = Calendar.getInstance()
        calendar.time = date
        var year = "" + calendar[Calendar.YEAR]
        var month = if (calendar[Calendar.MONTH] + 1 < 10) {
            "0" + (calendar[Calendar.MONTH] + 1)
        } else {
            (calendar[Calendar.MONTH] + 1).toString()
        }
        var day = if (calendar[Calendar.DAY_OF_MONTH] < 10) {
            "0" + calendar[Calendar.DAY_OF_MONTH]
        } else {
            "" + calendar[Calendar.DAY_OF_MONTH]
        }

        return "$year.${month}.${day}"
    }

    /**
     * 递归生成图片
     */
    private fun captureCertificate(): Bitmap {
        // The bitmap matches the laid-out size of certificatesConstraintLayout, and
        // Bitmap.createBitmap rejects a width or height of 0. The certificate must therefore be
        // measured before a save. RGB_565 stores 16 bits per pixel with no alpha channel.
        val returnedBitmap = Bitmap.createBitmap(
            requireView().findViewById<ConstraintLayout>(R.id.certificatesConstraintLayout).width,
            requireView().findViewById<ConstraintLayout>(R.id.certificatesConstraintLayout).height,
            Bitmap.Config.RGB_565,
        )
        val canvas = Canvas(returnedBitmap)
        // draw renders the view and all its children as they currently appear, including the name
        // and date set in showCertificate.
        requireView().findViewById<ConstraintLayout>(R.id.certificatesConstraintLayout).draw(canvas)
        return returnedBitmap
    }

    /**
     * Maps view ids to lookup results for findViewCached. It is created on first use and emptied
     * by clearViewCache.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns the cached view for id, or looks it up in the fragment's current view and stores it.
     * It returns null without caching when the fragment has no view.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) viewCache = hashMapOf()
        var view: View? = viewCache!![id]
        if (view == null) {
            view = this.view ?: return null
            view = view.findViewById<View>(id)
            // A null lookup result is stored too, but the null check above repeats the lookup on
            // the next call.
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Reports full-screen mode to BaseDialogFragment for this popup.
     */
    override fun isFullScreen(): Boolean {
        return true
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Discards every player error, so a failed video leaves the popup open with its button still
     * usable.
     */
    private object NoopErrorListener : IPlayer.OnErrorListener {
        override fun onError(error: ErrorInfo?) {}
    }

    companion object
}
