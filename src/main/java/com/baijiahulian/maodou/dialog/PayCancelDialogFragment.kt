/*
 * Shows a full-screen dialog built around one image, which defaults to a bundled drawable unless
 * an "imgId" argument supplies another resource. When shown, it tracks an analytics event carrying
 * the "entrancemode" argument, and it tracks another event when the image is tapped. Taps on the
 * close icon and the image are forwarded to a PayCancelListener registered through
 * setDismissListener. The listener receives the dialog, and the fragment does not dismiss itself
 * on either tap. onDestroy calls MediaUtil.releasePlayer.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.utils.MediaUtil
import com.valdenix.maodou.poetry.R

/**
 * @className: PayCancelDialogFragment
 * @description: 付费取消弹窗
 */
class PayCancelDialogFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * Null until setDismissListener is called. While null, taps only produce the analytics event.
     */
    private var listener: PayCancelListener? = null
    /**
     * Filled in onViewCreated and reused by the image tap handler, so both events carry the same
     * entrance mode.
     */
    private var entranceMode = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A window feature must be requested before content is added to the window, so this runs
        // here before the layout is inflated and attached.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog?.window
        window?.decorView?.setPadding(0, 0, 0, 0)
        // Width fills the screen, height wraps content and the window is centered. The attributes
        // are reassigned so the window applies the changes.
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        window?.attributes = lp
        // 要为弹窗加这句，防止对话框内容周围显示
        window?.setBackgroundDrawable(ColorDrawable())
        return inflater.inflate(R.layout.fragment_pay_cancel_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // An outside tap cancels the dialog directly, without reaching the listener.
        dialog?.setCanceledOnTouchOutside(true)
        // Wires the click handlers. It must run after the view exists because it uses requireView.
        createViewModel()
        configureWindow()

        // Falls back to an empty string when arguments are null or the key is missing, so the
        // analytics map never holds null.
        entranceMode = arguments?.getString("entrancemode", "") ?: ""
        val properties = HashMap<String, String>().apply {
            put("entrance_mode", entranceMode)
        }
        AnalyticsTracker.trackEvent("read_pop_up_window", AnalyticsTracker.buildParams(properties))
    }

    private fun configureWindow() {
        // 0 stands for no image given; it is also what getInt returns for a missing key or null
        // arguments. In that case the default drawable is shown.
        val imgId = arguments?.getInt("imgId") ?: 0
        if (imgId == 0){
            requireView().findViewById<ImageView>(R.id.bgImageView)
                .setImageResource(R.drawable.pay_stay_cancle_bg)
        }else {
            requireView().findViewById<ImageView>(R.id.bgImageView)
                .setImageResource(imgId)
        }

    }

    fun createViewModel() {
        requireView().findViewById<ImageView>(R.id.payCloseImageView).apply {
            this.setOnClickListenerWithoutEffect {
                // Passes the fragment itself so the listener can dismiss it.
                listener?.onCloseClick(this@PayCancelDialogFragment)
            }
        }

        requireView().findViewById<ImageView>(R.id.bgImageView).apply {
            this.setOnClickListenerWithoutEffect {
                // The listener runs before the click analytics event is tracked.
                listener?.onBackgroundClick(this@PayCancelDialogFragment)

                val properties = HashMap<String, String>().apply {
                    put("entrance_mode", entranceMode)
                }
                AnalyticsTracker.trackEvent("read_click_pop_up_window", AnalyticsTracker.buildParams(properties))

            }

        }
    }

    /**
     * Despite its name, this registers the handler for both the close tap and the image tap.
     */
    fun setDismissListener(onSelectListener: PayCancelListener) {
        this.listener = onSelectListener
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs when the fragment is destroyed, after its view is gone, rather than at the moment
        // of dismiss.
        MediaUtil.releasePlayer()
    }

    interface PayCancelListener {
        fun onCloseClick(dialog: DialogFragment)
        fun onBackgroundClick(dialog: DialogFragment)
    }
}
