/*
 * Shows the same purchase popup layout as a trial-course variant, driven entirely by the CanBuy
 * bean argument. The bean supplies the background image, a remote voice URL with a local-path
 * fallback, and an external link. onViewCreated wires clicks and logs the popup event, and
 * onActivityCreated reads the arguments, loads the image and plays audio. Tapping the image opens
 * the link in a vertical-screen web view and then dismisses. A LoginViewModel is typed in through
 * a factory, and the from-type argument is only logged.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.NetworkUtils
import com.baijiahulian.maodou.data.vo.CanBuy
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.fragment_unlock_layout.*

class UnlockCourseTestDialogFragment : BaseDialogFragment<LoginViewModel>() {

    // Stays -1 only when there are no arguments; if a bundle exists without the key, Bundle.getInt
    // yields 0.
    private var paramFromType = -1
    private var canBuyModel = CanBuy()



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_unlock_layout, container, false)
    }

    // Returns the factory that builds the LoginViewModel named as this dialog's type parameter.
    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactory.createLoginViewModelFactory()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureWindow()
        // Logged as soon as the view exists; a separate success event fires only if the image
        // actually loads.
        AnalyticsTracker.trackEvent("exper_course_popup", "{}")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        createViewModel()
    }

    private fun createViewModel() {
        arguments?.let {
            // Read only for the debug log below; nothing else in this class uses it.
            paramFromType = it.getInt("arg_param_from_type")
        }
        LoganUtils.logDebug("UnlockCourseTestDialogFragment", "paramFromType:$paramFromType")


        arguments?.getSerializable("can_buy_bean")?.let { buyModel ->
            canBuyModel = buyModel as CanBuy
        }

        LoganUtils.logDebug("UnlockCourseTestDialogFragment", "canBuyModel:$canBuyModel")
        val params: MutableMap<String, String> = HashMap()
        params["entrance_mode"] = canBuyModel.entrancemode
        AnalyticsTracker.trackEvent("pop_up_window", AnalyticsTracker.buildParams(params))
        closeImgBtn.visibility = View.GONE
        // When buyImgUrl is empty, no load starts and none of these callbacks runs, so closeImgBtn
        // keeps the GONE state set just above.
        if (TextUtils.isEmpty(canBuyModel.buyImgUrl).not()) {
            Glide.with(requireActivity()).asBitmap()
                .load(canBuyModel.buyImgUrl)
                .into(object : CustomViewTarget<ImageView, Bitmap>(unlockBgimg) {

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    closeImgBtn?.visibility = View.VISIBLE
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    AnalyticsTracker.trackEvent("exper_course_popup_success", "{}")
                    unlockBgimg?.setImageBitmap(resource)
                    closeImgBtn?.visibility = View.VISIBLE
                }

                override fun onResourceCleared(placeholder: Drawable?) {
                    closeImgBtn?.visibility = View.VISIBLE
                }
            })
        }
        LoganUtils.logDebug("UnlockCourseTestDialogFragment", "voiceUrl:" + canBuyModel.buyVoiceUrl)
        LoganUtils.logDebug("UnlockCourseTestDialogFragment", "voiceAssertPath:" + canBuyModel.voiceAssertPath)
        // Remote audio is preferred. For example, if the device is offline and both fields are
        // set, voiceAssertPath plays with mode 1. If the device is online but buyVoiceUrl is
        // empty, it also falls back to voiceAssertPath. If both are empty, nothing plays.
        if (NetworkUtils.isNetworkConnected() && !TextUtils.isEmpty(canBuyModel.buyVoiceUrl)) {
            MediaUtil.playMp3(canBuyModel.buyVoiceUrl, 2)
        } else if (!TextUtils.isEmpty(canBuyModel.voiceAssertPath)) {
            MediaUtil.playMp3(canBuyModel.voiceAssertPath, 1)
        }
    }

    private fun configureWindow() {
        closeImgBtn.setOnClickListenerWithEffect {
            dismiss()
        }
        // Unlike the regular-course popup, this handler sets no request code; dismissal happens
        // inside openBuyLink on both paths.
        unlockBgimg.setOnClickListenerWithoutEffect {
            val params: MutableMap<String, String> = HashMap()
            params["entrance_mode"] = canBuyModel.entrancemode
            AnalyticsTracker.trackEvent("click_pop_up_window", AnalyticsTracker.buildParams(params))
            openBuyLink()
        }
    }

    private fun openBuyLink() {
        // 跳转外链
        val url = canBuyModel.buyLink
        // An empty link skips navigation and just closes the popup.
        if (TextUtils.isEmpty(url)) {
            LoganUtils.logDebug("UnlockCourseTestDialogFragment", "后端下发url为空，点击直接关闭弹窗")
            dismiss()
            return
        }
        LoganUtils.logDebug("UnlockCourseTestDialogFragment", "linkUrl:$url")
        ARouter.getInstance().build("/ui/verticalscreenwebview")
            .withString("url", url)
            .navigation(requireContext())
        // Dismisses only after the navigation request has been issued, so the popup closes behind
        // the web view.
        dismiss()
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
