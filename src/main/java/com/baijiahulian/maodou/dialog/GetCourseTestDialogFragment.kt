/*
 * Shows a full-screen dialog promoting a trial course, driven by a serialized CanBuy passed in the
 * arguments. Click listeners are attached when the view is created, and the arguments are read,
 * the image loaded and the voice played once the activity exists. The listeners read canBuyModel
 * only when tapped, so they see the argument value. Tapping the image reports the click through
 * the view model. Only on success does it post an event, open the buy link and close the dialog.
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
import com.alibaba.android.arouter.launcher.ARouter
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
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.fragment_unlock_test_dialog.*
import org.greenrobot.eventbus.EventBus

class GetCourseTestDialogFragment : BaseDialogFragment<LoginViewModel>() {

    companion object

    /**
     * Stays -1 when there are no arguments; with arguments but no such key, Bundle.getInt yields
     * 0. It is only logged.
     */
    private var paramFromType = -1
    /**
     * Empty default, replaced in createViewModel when the arguments hold a serialized CanBuy; the
     * click handlers read it later, at tap time.
     */
    private var canBuyModel = CanBuy()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.fragment_unlock_test_dialog, container, false)
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactory.createLoginViewModelFactory()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        AnalyticsTracker.trackEvent("exper_course_popup", "{}")
    }

    /**
     * Arguments and media are handled here, after onViewCreated, so the views wired in initView
     * already exist when Glide targets unlockBgimg.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        createViewModel()
    }

    /**
     * Reads the arguments, sends the pop-up analytics event with the entrance mode, then starts
     * the image load and the voice playback.
     */
    private fun createViewModel() {
        this.arguments?.let {
            paramFromType = it.getInt("arg_param_from_type")
        }
        LoganUtils.logDebug("GetCourseTestDialogFragment","paramFromType:$paramFromType")
        // The cast throws if the key holds a Serializable of another type.
        arguments?.getSerializable("can_buy_bean")?.let { canBuyModel = it as CanBuy }
        val map = mutableMapOf<String, String>()
        map["entrance_mode"] = canBuyModel.entrancemode
        AnalyticsTracker.trackEvent("pop_up_window", AnalyticsTracker.buildParams(map))
        LoganUtils.logDebug("GetCourseTestDialogFragment","canBuyModel:$canBuyModel")
        // With a null or empty image URL no load starts, and nothing here changes the close
        // button's visibility.
        if (!canBuyModel.buyImgUrl.isNullOrEmpty()) {
            Glide.with(requireActivity())
                .asBitmap()
                .load(canBuyModel.buyImgUrl)
                .into(object : CustomViewTarget<ImageView, Bitmap>(unlockBgimg) {
                    // Only a successful load records the success event, but all three callbacks
                    // show the close button, so the dialog can be closed even without the image.
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        AnalyticsTracker.trackEvent("exper_course_popup_success", "{}")
                        val mUnlockbgIv = unlockBgimg
                        mUnlockbgIv?.setImageBitmap(resource)
                        val mCloseIv = closeImgBtn
                        mCloseIv?.visibility = View.VISIBLE;
                    }

                    // The close button is shown whatever the image load outcome
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        val mCloseIvFail = closeImgBtn
                        mCloseIvFail?.visibility = View.VISIBLE;
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                        val mCloseIvCleared = closeImgBtn
                        mCloseIvCleared?.visibility = View.VISIBLE;
                    }
                })
        }
        LoganUtils.logDebug("GetCourseTestDialogFragment","voiceUrl:${canBuyModel.buyVoiceUrl}")
        // Sound plays only when the device is online and a voice URL is present; otherwise the
        // dialog stays silent.
        if (NetworkUtils.isNetworkConnected() && !canBuyModel.buyVoiceUrl.isNullOrEmpty()) {
            canBuyModel.buyVoiceUrl?.let { MediaUtil.playMp3(it, type = 2) }
        }
    }

    private fun initView() {
        val mCloseIv = closeImgBtn
        // Closing sends no request; only the image tap talks to the server.
        mCloseIv.setOnClickListenerWithEffect {
            this.dismiss()
        }
        val mUnLockBgIv = unlockBgimg
        mUnLockBgIv.setOnClickListenerWithoutEffect {
            val map = mutableMapOf<String, String>()
            map["entrance_mode"] = canBuyModel.entrancemode
            AnalyticsTracker.trackEvent("click_pop_up_window", AnalyticsTracker.buildParams(map))
            AnalyticsTracker.trackEvent("exper_course_popup_click", "{}")
            // The subscription is added to the base class's disposables, tying it to that
            // container rather than leaving it unmanaged.
            mViewModel.clickExpBtn()
                .ioToMain()
                .subscribe({
                    LoganUtils.logDebug("GetCourseTestDialogFragment","用户点击体验课按钮接口成功:${it.code}")
                    LoganUtils.logDebug("GetCourseTestDialogFragment","是不是进详情页：${canBuyModel.switchDetailPage}")
                    // The event is posted and the web view opened first, and the dismiss is posted
                    // to the close button's queue so it runs after this callback returns.
                    EventBus.getDefault().post(HomeSpareThree())
                    openBuyLink()
                    closeImgBtn.post { dismiss() }
                }, {
                    // On failure the dialog stays open and only a toast is shown, so the user can
                    // tap the image again.
                    LoganUtils.logDebug("GetCourseTestDialogFragment","用户点击体验课按钮接口失败${it.message}")
                    showToast("网路异常，请稍后重试")
                })
                .addTo(disposables)
        }
    }

    /**
     * Appends the source parameter to the buy link and opens it in the vertical web view.
     */
    private fun openBuyLink() {
        // With no link there is nothing to open, so the dialog just closes.
        if (canBuyModel.buyLink.isNullOrEmpty()) {
            LoganUtils.logDebug("GetCourseTestDialogFragment","后端下发url为空，点击直接关闭弹窗")
            dismiss()
            return
        }
        val linkUrl = canBuyModel.buyLink
        // For example, source "s" turns "page?a=1" into "page?a=1&source=s" and "page" into
        // "page?source=s"; any '?' in the link selects the '&' form.
        val url: String = if (linkUrl.contains("?")) {
            "$linkUrl&source=${canBuyModel.source}"
        } else {
            "$linkUrl?source=${canBuyModel.source}"
        }
        LoganUtils.logDebug("GetCourseTestDialogFragment","跳转webView的url:$url")
        LoganUtils.logDebug("GetCourseTestDialogFragment","paramFromType:$paramFromType")
        // Opens the /ui/verticalscreenwebview route with the built URL under the key "url", using
        // the activity as the navigation context.
        ARouter.getInstance()
            .build("/ui/verticalscreenwebview")
            .withString("url", url)
            .navigation(requireActivity())
    }

    /**
     * Returning true asks BaseDialogFragment for its full-screen handling.
     */
    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
