/*
 * Runs a full-screen check that asks the user to tap three random digits, shown as numerals, in
 * order, then runs an action chosen by the sourceCome argument. onViewCreated reads the arguments,
 * wires the nine digit buttons, draws a question and plays a prompt sound. Each tap appends to
 * selectedNumbers and calls checkAnswer, which compares the taps with targetNumbers. A wrong
 * prefix shakes the panel, then resetNumberButtons clears the taps and draws a new question. A
 * full match dispatches by source; the download path runs through startDownload,
 * checkInstallPermission, onResume and installApp.
 */
package com.baijiahulian.maodou.dialog

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.a.DownloadUtil
import com.ixtavan.ei.c.MarketTools
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.rx.RetryFunction
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.AppInstallUtils
import com.ixtavan.ei.common.utils.UriUtils
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.home.HomeActivity
import com.baijiahulian.maodou.rnlib.DownloadFinishedEvent
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.MediaUtil
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import com.growingio.android.sdk.collection.GrowingIO
import com.meituan.android.walle.WalleChannelReader
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Random

class VerificationPoemDialogFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * Nine digit button ids; initViews wires a click handler on each, and resetNumberButtons
     * restores the unselected look of each after a wrong answer.
     */
    private val buttonIds = arrayListOf(
        R.id.btn1,
        R.id.btn2,
        R.id.btn3,
        R.id.btn4,
        R.id.btn5,
        R.id.btn6,
        R.id.btn7,
        R.id.btn8,
        R.id.btn9
    )

    /**
     * Text for each digit 1 to 9 used in the question; configureWindow looks up all three targets
     * here, and a key outside 1..9 would print "null" in the template.
     */
    private val chineseNumerals = mutableMapOf(
        1 to "壹",
        2 to "贰",
        3 to "叁",
        4 to "肆",
        5 to "伍",
        6 to "陆",
        7 to "柒",
        8 to "捌",
        9 to "玖"
    )

    // 弹框来源,决定校验通过后的处理方式
    private var sourceCome: Int = 0

    /**
     * Indicator moved horizontally by startDownload to mirror progress; nullable because it is
     * looked up by id in initViews.
     */
    private var downloadLottie: LottieAnimationView? = null

    /**
     * Receives the percentage text on each progress event of startDownload.
     */
    private var downloadText: FontTextView? = null

    /**
     * Shown in place of the question panel once an in-app download starts; assigned in initViews,
     * so reading it before onViewCreated throws.
     */
    private lateinit var downloadProgressLayout: ViewGroup

    /**
     * 热爱阅读 订阅的h5地址
     */
    private var subjectUrl = ""

    /**
     * From the "giftName" argument; sent as the product_page analytics value and passed to the
     * payment page for source 4.
     */
    private var giftName: String = ""

    /**
     * 下载完的文件
     */
    private var apkFile: File? = null

    /**
     * Set right after the unknown-sources settings screen is opened; onResume reads it on the way
     * back to retry the install.
     */
    private var hasGivePermission: Boolean = false


    /**
     * Called on a correct answer when sourceCome is 2 or 3; checkAnswer throws a RuntimeException
     * if it is still null at that point.
     */
    var verificationRightListener: ScanDialogCallback? = null

    /**
     * ScaleAnimation：缩放动画（第一次弹出缩放动画）
     */
    private val scaleAnimation = ScaleAnimation(
        1.2f, 1f, 1.2f,1f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    )


    override fun isFullScreen(): Boolean = true


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the dialog attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_verification_dialog, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background leaves only the layout's own shapes visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Missing arguments fall back to 0 and empty strings; an empty subjectUrl makes the
        // download branches close the dialog instead of downloading.
        sourceCome = arguments?.getInt("sourceCome") ?: 0
        subjectUrl = arguments?.getString("intent_extend_subject_url") ?: ""
        giftName = arguments?.getString("giftName") ?: ""
        LoganUtils.logDebug(TAG, "sourceCome:$sourceCome")
        LoganUtils.logDebug(TAG, "downLoadUrlForLoveRead:$subjectUrl")
        LoganUtils.logDebug(TAG, "giftName" + giftName)
        initViews(view)
        // Draws the first question, so targetNumbers is filled before any tap can reach
        // checkAnswer.
        configureWindow()

        // The block runs once the host activity's lifecycle reaches RESUMED, and only then starts
        // the entry scale.
        requireActivity().lifecycleScope.launchWhenResumed {
            showScaleAnimation()
        }
        // Source 1 logs a reading event and plays its own clip, source 4 logs with giftName as
        // product_page, and every other value, including the default 0, plays Y16.mp3.
        when (sourceCome) {
            1 -> {
                AnalyticsTracker.trackEvent(eventId = "read_pop_up_parent_verification_window", params = "{}")
                MediaUtil.playMp3(
                    fileName = "parent_center_to_start_download_love_poem.mp3",
                    type = 1
                )
            }
            4 -> {
                AnalyticsTracker.trackEvent(
                    eventId = "pop_up_parent_verification_window",
                    params = AnalyticsTracker.buildParams(
                        mapOf(
                            "product_page" to giftName
                        )
                    )
                )
                MediaUtil.playMp3(
                    fileName = "Y16.mp3",
                    type = 1
                )
            }
            2 -> {
                MediaUtil.playMp3(
                    fileName = "Y16.mp3",
                    type = 1
                )
            }
            3 -> {
                MediaUtil.playMp3(
                    fileName = "Y16.mp3",
                    type = 1
                )
            }
            else -> {
                MediaUtil.playMp3(
                    fileName = "Y16.mp3",
                    type = 1
                )
            }
        }
    }

    /**
     * Scales the root layout from 120% down to full size around its center over 200 ms and keeps
     * the end state; the listener clears the animation from the root once it ends.
     */
    private fun showScaleAnimation() {
        LoganUtils.logDebug("BaseDialogFragment", "showScaleAnimation is called")
        scaleAnimation.fillAfter = true
        scaleAnimation.duration = 200
        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation?) {
                LoganUtils.logDebug("BaseDialogFragment", "onAnimationStart")
            }

            override fun onAnimationEnd(animation: Animation?) {
                LoganUtils.logDebug("BaseDialogFragment", "onAnimationEnd")
                val clickView =
                    view?.findViewById<ConstraintLayout>(PoetryResources.ViewIds.rootConstraintLayout)
                clickView?.animation = null
            }

            override fun onAnimationRepeat(animation: Animation?) {
                LoganUtils.logDebug("BaseDialogFragment", "onAnimationRepeat")
            }
        })
        val clickView =
            view?.findViewById<ConstraintLayout>(PoetryResources.ViewIds.rootConstraintLayout)
        clickView?.startAnimation(scaleAnimation)
    }

    /**
     * Stops the prompt sound started in onViewCreated whenever the dialog leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        MediaUtil.releasePlayer()
    }


    /**
     * Runs for every dismissal, including those from checkAnswer, but only source 1 logs a close
     * event.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        when (sourceCome) {
            1 -> {
                AnalyticsTracker.trackEvent(eventId = "read_close_parent_verification", params = "{}")
            }
        }
    }

    /**
     * 随机生成三个不同的数字作为题目
     */
    private fun configureWindow() {
        // Clearing first matters because resetNumberButtons calls this again for every new
        // question.
        targetNumbers.clear()
        val random = Random()
        val set = HashSet<Int>()
        // Draws from 1..9 until three distinct values are held; repeats are absorbed by the set,
        // so draws 4, 7, 4, 2 leave {4, 7, 2}.
        do {
            val number = random.nextInt(9) + 1 // 生成1到9之间的随机数
            set.add(number)
        } while (set.size != 3) // 直到集合中有三个不同的数字
        // The answer order is the set's iteration order, not the draw order; the question text
        // below is built from this same list, so text and answer agree.
        targetNumbers.addAll(set)

        val questionTextView =
            view?.findViewById<FontTextView>(PoetryResources.ViewIds.questionTextView)
        questionTextView?.text =
            "${chineseNumerals[targetNumbers[0]]}${chineseNumerals[targetNumbers[1]]}${chineseNumerals[targetNumbers[2]]}"
    }

    /**
     * Caches the download views, wires the close button, and gives each digit button a handler
     * that records the digit, marks the button selected and runs checkAnswer.
     */
    private fun initViews(view: View) {
        downloadProgressLayout = view.findViewById(R.id.downloadProgressLayout)
        downloadLottie = view.findViewById(R.id.downloadLottie)
        downloadText = view.findViewById(R.id.downloadText)
        val closeImageBtn =
            this.view?.findViewById<ImageView>(PoetryResources.ViewIds.closeImageBtn)
        closeImageBtn?.setOnClickListenerWithEffect {
            // Closing here runs no source action; onDismiss is the only follow-up.
            dismiss()
        }
        for (i in buttonIds.indices) {
            val button = view.findViewById<TextView>(buttonIds[i])
            button.setOnClickListenerWithoutEffect {
                // The digit comes from the button's own text, so each label must parse as an Int;
                // a button stays tappable once selected, so a second tap adds the digit again and
                // fails the check.
                val number = button.text.toString().toInt()
                selectedNumbers.add(number)
                 button.setBackgroundResource(R.drawable.verification_number_selected_bg_new)
                button.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                checkAnswer(button)
            }
        }
    }

    /**
     * Compares the taps so far with the same positions in targetNumbers, so a wrong tap is caught
     * at once. Example: target [2, 5, 8]; taps [2, 6] fail at index 1, taps [2, 5] wait for a
     * third, taps [2, 5, 8] reach the success branch.
     */
    private fun checkAnswer(view: TextView) {
        // 先逐个比对
        var isContinue = true
        for (index in selectedNumbers.indices) {
            if (targetNumbers[index] != selectedNumbers[index]) {
                isContinue = false
                break
            }
        }
        if (!isContinue) {
            // resetNumberButtons runs only when the shake ends, so taps made during the shake are
            // cleared along with the wrong one.
            val lin = requireView().findViewById<FrameLayout>(PoetryResources.ViewIds.containerLayout)
            AnimationUtils.shakeView(
                viewGroup = lin,
                callback = object : AnimationListener {
                    override fun onAnimStart() {
                    }

                    override fun onAnimEnd() {
                        resetNumberButtons()
                    }

                })
            if (sourceCome == 1) {
                AnalyticsTracker.trackEvent(eventId = "read_parent_verification_failed", params = "{}")
            }
        } else {
            // A correct prefix shorter than three just waits for more taps; only a full match runs
            // the source action.
            if (targetNumbers.size == selectedNumbers.size) {
                when (sourceCome) {
                    // Source 1 tries the app store first, then launching an installed copy, then
                    // an in-app download from subjectUrl.
                    1 -> {
                        AnalyticsTracker.trackEvent(eventId = "read_parent_verification_successful", params = "{}")
                        GrowingIO.getInstance().setPeopleVariable("poetry_ancient_source", "爱阅读扩科")
                        // A missing channel becomes an empty string before it is handed to
                        // openAppStore.
                        val marketChannel =
                            WalleChannelReader.getChannel(MainApplication.instance) ?: ""
                        LoganUtils.logDebug(TAG, "channel:$marketChannel")
                        val jumpToMarketResult = MarketTools.openAppStore(
                            channel = marketChannel,
                            context = MainApplication.instance.applicationContext,
                            packageName = "com.baijiahulian.maodou"
                        )
                        LoganUtils.logDebug(TAG, "jumpToMarketResult:$jumpToMarketResult")
                        if (jumpToMarketResult) {
                            LoganUtils.logDebug(TAG, "跳转市场")
                            // 已跳转应用市场,关闭弹框
                            AnalyticsTracker.trackEvent(eventId = "read_jump_to_the_application_market", params = "{}")
                            dismiss()
                        } else {
                            // 未能跳转应用市场,判断应用是否已经安装
                            if (AppInstallUtils.isAppInstalled(
                                    requireContext(),
                                    "com.baijiahulian.maodou"
                                )
                            ) {
                                // 已经安装此应用,就直接跳转
                                LoganUtils.logDebug(TAG, "已安装")
                                // Launches the installed app's splash activity and posts
                                // DownloadFinishedEvent, the same event installApp posts, before
                                // closing.
                                AppInstallUtils.startApp(
                                    requireContext(),
                                    "com.baijiahulian.maodou",
                                    "com.baijiahulian.maodou.ui.SplashActivity"
                                )
                                EventBus.getDefault().post(DownloadFinishedEvent())
                                dismiss()
                            } else {
                                // 没有安装应用，直接从端内下载H5的渠道包
                                // 1.显示下载的ui
                                LoganUtils.logDebug(TAG, "未安装 端内直接下载H5的渠道包")
                                // The question panel and close button are hidden while the
                                // progress layout shows, so the dialog can't be closed from its
                                // button during the download.
                                this.view?.findViewById<FrameLayout>(PoetryResources.ViewIds.containerLayout)
                                    ?.setVisibility(View.INVISIBLE)
                                this.view?.findViewById<ImageView>(PoetryResources.ViewIds.closeImageBtn)
                                    ?.setVisibility(View.INVISIBLE)
                                downloadProgressLayout.visibility = View.VISIBLE
                                // 开始下载
                                if (subjectUrl.isNotEmpty()) {
                                    startDownload(subjectUrl)
                                    AnalyticsTracker.trackEvent(eventId = "read_start_download_poetry", params = "{}")
                                } else {
                                    LoganUtils.logDebug(TAG, "下载链接为空")
                                    dismiss()
                                }
                            }
                        }
                    }
                    4 -> {
                        // Source 4 reads the URL argument again, with an empty default, and opens
                        // the payment page with it and giftName before logging success.
                        val url =
                            arguments?.getString("intent_extend_subject_url", "")
                        LoganUtils.logDebug(
                            TAG,
                            "sourceCome_expand_cate $url"
                        )

                        //发起支付的逻辑
                        ARouter.getInstance()
                            .build("/ui/PayWebViewActivity")
                            .withString("page_source", "扩品页面")
                            .withString("url", url)
                            .withString("giftName",giftName)
                            .navigation(requireContext())
                        AnalyticsTracker.trackEvent(
                            eventId = "parent_verification_successful",
                            params = AnalyticsTracker.buildParams(
                                mapOf(
                                    "product_page" to giftName
                                )
                            )
                        )
                        dismiss()
                    }
                    2, 3 -> {
                        // Sources 2 and 3 hand the success to the registered listener and then
                        // close.
                        val listener = verificationRightListener ?: throw RuntimeException("请注册 verificationRightListener")
                        listener.onAction()
                        dismiss()
                    }
                    6 -> {
                       // Only URLs starting with http open the landscape web page; any other value
                       // just closes the dialog.
                       if (subjectUrl.isNotEmpty() && subjectUrl.startsWith("http")) {
                           ARouter.getInstance()
                               .build("/ui/LandscapeWebViewActivity")
                               .withString("url", subjectUrl)
                               .navigation(requireContext())
                       }
                        dismiss()
                    }
                    // Source 7 skips the market and installed checks and downloads at once; unlike
                    // source 1 it logs no start event.
                    7 -> {
                        // 未安装 端内直接下载H5的渠道包
                        LoganUtils.logDebug(TAG, "未安装 端内直接下载H5的渠道包")
                        this.view?.findViewById<FrameLayout>(PoetryResources.ViewIds.containerLayout)
                            ?.setVisibility(View.INVISIBLE)
                        this.view?.findViewById<ImageView>(PoetryResources.ViewIds.closeImageBtn)
                            ?.setVisibility(View.INVISIBLE)
                        downloadProgressLayout.visibility = View.VISIBLE
                        // 开始下载
                        if (subjectUrl.isNotEmpty()) {
                            startDownload(subjectUrl)
                        } else {
                            LoganUtils.logDebug(TAG, "下载链接为空")
                            dismiss()
                        }
                    }
                    else -> {
                        // Any other source, including the default 0, opens the profile page while
                        // the fragment is attached and posts ActiveJumpEvent.
                        activity?.let {
                            ARouter.getInstance()
                                .build("/ui/ProfileActivity")
                                .navigation(requireContext())
                        }
                        EventBus.getDefault().post(HomeActivity.ActiveJumpEvent())
                        dismiss()
                    }
                }
            }
        }
    }


    // 此处为定义存储数字和选择状态的列表

    private val targetNumbers = ArrayList<Int>()
    /**
     * Digits tapped so far, in tap order; checkAnswer reads it by index against targetNumbers.
     */
    private val selectedNumbers = ArrayList<Int>()
    private val tapWindowSize = 5
    private val tapWindowMillis = 2000L
    private var tapTimestamps = LongArray(tapWindowSize)


    // 清空已选数字,重新出题并重置按钮
    private fun resetNumberButtons() {
        selectedNumbers.clear()
        configureWindow()
        // 重置所有按钮的背景和文本颜色
        buttonIds.forEach { id ->
            view?.findViewById<TextView>(id)?.setBackgroundResource(R.drawable.verification_number_bg_new)
            // Every button gets back the unselected background and default text color, whichever
            // ones were tapped.
            view?.findViewById<TextView>(id)
                ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_B04F21))
        }
    }

    /**
     * Downloads into loveRead.apk in the external cache directory, deleting any leftover file
     * first so the new download starts from nothing.
     */
    private fun startDownload(url: String) {
        LoganUtils.logDebug(TAG, "startDownload is called url:$url")
        apkFile = File(requireContext().externalCacheDir, "loveRead.apk")
        if (apkFile!!.exists()) {
            apkFile!!.delete()
        }
        //210dp的进度条,进度条最大100
        val elePaddingDp = AutoSizeUtils.dp2px(requireContext(), 210f)
        // Pixels per percent of the 210dp track: where 210dp is 630px, each percent is 6.3px, so
        // 40% moves the indicator 252px.
        val progressWithPro = elePaddingDp / 100f
        // The stream is resubscribed under RetryFunction(20) on error, and its result is handled
        // through three callbacks: progress, error and completion.
        val downImg = DownloadUtil.download(url, apkFile?.absolutePath ?: "")
            .retryWhen(RetryFunction(20))
            .ioToMain()
            .subscribe({
                LoganUtils.logDebug(TAG, "下载 progress:${it.progress}")
                downloadLottie?.translationX = it.progress * progressWithPro
                downloadText?.text = "下载中${it.progress}%"
            }, { throwable ->
                throwable.printStackTrace()
                // On failure the indicator returns to the start, a toast shows and the dialog
                // closes.
                downloadLottie?.translationX = 0f
                showToast("下载错误")
                dismiss()
            }, {
                // Installs only if the dialog is still showing; if it was closed during the
                // download, the file stays in the cache and nothing else happens.
                if (dialog?.isShowing == true) {
                    LoganUtils.logDebug(TAG, "VerificationPoemDialogFragment is  show")
                    // canRequestPackageInstalls exists from API 26, so older versions go straight
                    // to the installer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        checkInstallPermission()
                    } else {
                        installApp()
                    }
                } else {
                    LoganUtils.logDebug(TAG, "VerificationPoemDialogFragment is not show")
                }
            })
        // Ties the subscription to the disposables held by the base class.
        downImg.addTo(disposables)
    }

    override fun onResume() {
        super.onResume()
        LoganUtils.logDebug(TAG, "onResume hasGivePermission:${hasGivePermission}")
        // Only a return from the settings screen opened by checkInstallPermission sets this flag;
        // the recheck installs if the user allowed it, or opens the settings again.
        if (hasGivePermission) {
            // Cleared first: a check that opens the settings again sets it for the next return.
            hasGivePermission = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                checkInstallPermission()
            } else {
                installApp()
            }
        }
    }

    /**
     * 安装之前检查安装未知应用的权限,没有权限则跳转到设置页面
     */
    private fun checkInstallPermission() {
        // 先判断应用是否有了安装未知应用的权限
        val install = requireContext().packageManager.canRequestPackageInstalls()
        // Logs whether this app may already request package installs.
        LoganUtils.logDebug(TAG, "startDownload: $install")
        if (install) {
            installApp()
        } else {
            // Opens the unknown-sources settings page for this package; the return is handled by
            // onResume through the flag set below.
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + requireContext().packageName)
            )
            showToast("请选择允许安装应用")
            startActivityForResult(intent, 212)
            hasGivePermission = true
        }
    }

    /**
     * 安装apk
     */
    private fun installApp() {
        LoganUtils.logDebug(TAG, "installApp is called")
        // With no downloaded file there is nothing to install, so the dialog just closes.
        if (apkFile == null) {
            dismiss()
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is set on the installer intent before it is started from the activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // UriUtils turns the file into the URI handed to the installer; on N and later the read
        // grant lets the installer open it.
        val uri = UriUtils.getUriForFile(requireContext(), apkFile)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        requireActivity().startActivity(intent)
        // The event is posted and the dialog closed as soon as the installer is launched, not when
        // installation finishes.
        EventBus.getDefault().post(DownloadFinishedEvent())
        dismiss()
    }

    companion object {
        private const val TAG = "VerificationPoemDialogFragment"
    }

}
