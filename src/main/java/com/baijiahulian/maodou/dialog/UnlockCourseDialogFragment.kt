/*
 * Shows a full-screen course purchase popup. Its background image, voice prompt and buy-page URL
 * all come from fragment arguments, and a CanBuy bean supplies the analytics entrance mode.
 * onCreate adapts screen density first, and onViewCreated wires the two click handlers.
 * onActivityCreated then reads the arguments, loads the image and plays the voice. The close
 * button stays hidden until the image load settles, tapping the image routes to the pay web page
 * and dismisses, and onPause releases the media player.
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
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.NetworkUtils
import com.baijiahulian.maodou.data.vo.CanBuy
import com.baijiahulian.maodou.ui.StudyReportActivity
import com.baijiahulian.maodou.utils.MediaUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.fragment_unlock_layout.*
import me.jessyan.autosize.AutoSize

class UnlockCourseDialogFragment : BaseDialogFragment<BaseViewModel>() {
    private var voiceUrl = ""
    /**
     * Replaced by the "can_buy_bean" argument when present; otherwise this default instance
     * supplies entrancemode for both analytics events.
     */
    private var canBuyModel = CanBuy()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the height-based density (375 design units) is already
        // applied when the layout is inflated.
        AutoSize.autoConvertDensityBaseOnHeight(requireActivity(), 375f)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_unlock_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureWindow()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        createViewModel()
        AnalyticsTracker.trackEvent("regular_course_popup", "{}")
        AnalyticsTracker.trackEvent("Pop_up_formal_course_purchase_window", "{}")
    }

    private fun createViewModel() {
        // The cast throws ClassCastException if the argument is a Serializable of another type.
        arguments?.getSerializable("can_buy_bean")?.let { buyModel ->
            canBuyModel = buyModel as CanBuy
        }
        val params: MutableMap<String, String> = HashMap()
        params["entrance_mode"] = canBuyModel.entrancemode
        AnalyticsTracker.trackEvent("pop_up_window", AnalyticsTracker.buildParams(params))
        // Hidden so the popup cannot be closed before the image load ends; each Glide callback
        // below makes it visible again, whether the load succeeds, fails or is cleared.
        closeImgBtn.visibility = View.GONE
        val url = arguments?.getString("course_buy_bg_url")
        Glide.with(requireActivity()).asBitmap()
            .load(url)
            .into(object : CustomViewTarget<ImageView, Bitmap>(unlockBgimg) {

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // Safe calls are used because the callback can arrive after the view has been
                    // destroyed.
                    closeImgBtn?.visibility = View.VISIBLE
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    unlockBgimg?.setImageBitmap(resource)
                    closeImgBtn?.visibility = View.VISIBLE
                }

                override fun onResourceCleared(placeholder: Drawable?) {
                    closeImgBtn?.visibility = View.VISIBLE
                }
            })

        // No voice prompt when opened from the study report
        if (arguments?.getString("course_buy_FROM") == StudyReportActivity::class.java.simpleName) return
        // A missing argument becomes an empty string, which the check below treats as having no
        // voice.
        voiceUrl = arguments?.getString("course_buy_voice_url").orEmpty()
        LoganUtils.logDebug("UnlockCourseDialogFragment", "voiceUrl:$voiceUrl")
        // The voice plays only when the device is online and a URL was given; otherwise the popup
        // is silent.
        if (NetworkUtils.isNetworkConnected() && voiceUrl.isNotEmpty()) {
            MediaUtil.playMp3(voiceUrl, 2)
        }

    }


    private fun configureWindow() {
        closeImgBtn.setOnClickListenerWithEffect {
            dismiss()
        }
        // Handlers are wired before createViewModel runs, but canBuyModel is read only at click
        // time, so the argument value is used. The buy page is opened before the dialog is
        // dismissed.
        unlockBgimg.setOnClickListenerWithoutEffect {
            val params: MutableMap<String, String> = HashMap()
            params["entrance_mode"] = canBuyModel.entrancemode
            AnalyticsTracker.trackEvent("click_pop_up_window", AnalyticsTracker.buildParams(params))
            openBuyPage()
            setDialogRequestCode(-1)
            AnalyticsTracker.trackEvent("regular_course_popup_click", "{}")
            AnalyticsTracker.trackEvent("Click_formal_course_purchase_window", "{}")
            dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops any voice prompt once the dialog is no longer in the foreground.
        MediaUtil.releasePlayer()
    }

    private fun openBuyPage() {
        val url = arguments?.getString("course_buy_url").orEmpty()
        // If there is no buy URL, tapping only closes the popup and no page is opened.
        if (TextUtils.isEmpty(url)) {
            LoganUtils.logDebug("UnlockCourseDialogFragment", "后端下发url为空，点击直接关闭弹窗")
            dismiss()
            return
        }
        ARouter.getInstance().build("/ui/PayWebViewActivity")
            .withString("url", url)
            .navigation(requireActivity())
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
