/*
 * Shows a full-screen image popup for a course purchase offer and sends the user on to a WeChat
 * mini program when they tap the image. onViewCreated runs initView first, which reads the
 * background URL, voice URL and CanBuy bean from the arguments, so playVoice afterwards sees the
 * voice URL already set. The close button stays hidden until Glide reports the bitmap ready,
 * cleared or failed. Tapping the image calls the view model's clickExpBtn. Only a successful reply
 * reaches configureWindow, which posts a HomeSpareThree event, opens the mini program and
 * dismisses, while a failure goes to ExpClickErrorHandler and leaves the dialog open.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.NetworkUtils
import com.ixtavan.ei.common.utils.showToast
import com.baijiahulian.maodou.data.vo.CanBuy
import com.baijiahulian.maodou.home.HomeSpareThree
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import com.valdenix.maodou.poetry.wxapi.WxAppletHelper
import com.valdenix.maodou.poetry.wxapi.WxConfig
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

class ImgDialogFragment : BaseDialogFragment<LoginViewModel>() {
    /**
     * Stays empty until initView reads course_buy_voice_url, and playVoice skips playback while it
     * is empty.
     */
    private var voiceUrl = ""
    /**
     * Starts as a default CanBuy and is replaced only when the arguments carry can_buy_bean, so
     * both pop_up_window events send the default's entrancemode when the bean is absent.
     */
    private var canBuyModel = CanBuy()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_img_dialog, container, true)
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createLoginViewModelFactory()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LoganUtils.logDebug("ImgDialogFragment", "onViewCreated")
        initView()
        playVoice()
        AnalyticsTracker.trackEvent("exper_course_popup", "{}")
    }

    private fun initView() {
        // Hidden first so the popup cannot be closed before the image load settles; each of the
        // three target callbacks below makes it visible again.
        requireView().findViewById<ImageView>(PoetryResources.ViewIds.closeImgBtn)
            .visibility = View.GONE
        Glide.with(requireActivity())
            .asBitmap()
            .load(arguments?.getString("course_buy_bg_url"))
            .into(object :
                        CustomViewTarget<ImageView, Bitmap>(requireView().findViewById(PoetryResources.ViewIds.dialogImg)) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    AnalyticsTracker.trackEvent("exper_course_popup_success", "{}")
                    // The lookup goes through the nullable fragment view because the load can
                    // finish after the view is gone, in which case nothing is set.
                    this@ImgDialogFragment.view?.findViewById<ImageView>(PoetryResources.ViewIds.dialogImg)
                        ?.setImageBitmap(resource)
                    //必须显示背景和关闭按钮
                    this@ImgDialogFragment.view?.findViewById<ImageView>(PoetryResources.ViewIds.closeImgBtn)
                        ?.visibility = View.VISIBLE
                }

                // A cleared request also shows the close button, so the user can still leave
                // without the image.
                override fun onResourceCleared(placeholder: Drawable?) {
                    this@ImgDialogFragment.view?.findViewById<ImageView>(PoetryResources.ViewIds.closeImgBtn)
                        ?.visibility = View.VISIBLE
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    this@ImgDialogFragment.view?.findViewById<ImageView>(PoetryResources.ViewIds.closeImgBtn)
                        ?.visibility = View.VISIBLE
                }
            })
        requireView().findViewById<ImageView>(PoetryResources.ViewIds.closeImgBtn)
            .setOnClickListenerWithEffect {
                dismiss()
            }
        // A missing argument, or a null arguments bundle, gives an empty string rather than null.
        voiceUrl = arguments?.getString("course_buy_voice_url") ?: ""
        arguments?.getSerializable("can_buy_bean")?.let {
            canBuyModel = it as CanBuy
        }
        AnalyticsTracker.trackEvent("pop_up_window",
                AnalyticsTracker.buildParams(HashMap<String, String>().apply {
                    put("entrance_mode", canBuyModel.entrancemode)
                })
        )
        LoganUtils.logDebug("ImgDialogFragment", "canBuyModel:$canBuyModel")
        requireView().findViewById<ImageView>(PoetryResources.ViewIds.dialogImg)
            .setOnClickListenerWithoutEffect {
                AnalyticsTracker.trackEvent("click_pop_up_window",
                        AnalyticsTracker.buildParams(HashMap<String, String>().apply {
                            put("entrance_mode", canBuyModel.entrancemode)
                        })
                )
                // The result is observed through ioToMain, and the subscription is added to the
                // base class's disposables. Only success calls configureWindow; an error goes to
                // ExpClickErrorHandler, which keeps the dialog showing so the user can tap again.
                mViewModel.clickExpBtn()
                    .ioToMain()
                    .subscribe({
                        LoganUtils.logDebug("ImgDialogFragment", "用户点击体验课按钮接口成功:${it.code}")
                        configureWindow()
                    }, ExpClickErrorHandler)
                    .addTo(disposables)
            }
    }

    private fun configureWindow() {
        EventBus.getDefault().post(HomeSpareThree())
        // getString with a default falls back only when the key is missing or null, and arguments
        // itself may be null, so the check below is still needed. For example, a null bundle
        // yields "pages/index/index?to=followWechat" followed by WxConfig.pathSuffix().
        val scheme = arguments?.getString("course_buy_wechatscheme", "followWechat")
        // An empty scheme falls back to the default one
        WxAppletHelper.openWXApplet(
                "pages/index/index?to=" + (if (scheme.isNullOrEmpty()) "followWechat" else scheme) + WxConfig.pathSuffix()
        )
        AnalyticsTracker.trackEvent("exper_course_popup_click", "{}")
        // Dismissal is posted to the close button's message queue, so it runs after this success
        // callback returns rather than inside it.
        requireView().findViewById<ImageView>(PoetryResources.ViewIds.closeImgBtn).post {
            dismiss()
        }
    }

    private fun playVoice() {
        LoganUtils.logDebug("ImgDialogFragment", "voiceUrl:$voiceUrl")
        // Plays only when the device is online and a voice URL was given; otherwise the popup
        // stays silent.
        if (NetworkUtils.isNetworkConnected()) {
            if (voiceUrl.isNotEmpty()) {
                MediaUtil.playMp3(voiceUrl, 2)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {}

    /**
     * Tells the base dialog to open this popup full screen.
     */
    override fun isFullScreen(): Boolean {
        return true
    }
}

/**
 * Shared error consumer for the clickExpBtn request. It logs the message and shows a network error
 * toast, but does not dismiss the dialog.
 */
private object ExpClickErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        logError(e)
    }

    private fun logError(e: Throwable) {
        LoganUtils.logDebug("ImgDialogFragment", "用户点击体验课按钮接口失败${e.message}")
        showToast("网路异常，请稍后重试")
    }
}
