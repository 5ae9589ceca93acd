/*
 * Shows a retention dialog on the payment detail page: when its view is created it sets a
 * background image, plays a sound clip and logs a view event. Taps on the close icon and on the
 * background image are passed to one OnSelectListener, and the background tap also logs a click
 * event. The dialog never dismisses itself and leaves that to the listener. The audio started in
 * configureWindow is paired with MediaUtil.releasePlayer in onDestroy.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.utils.MediaUtil
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R

/**
 * 支付详情页挽留弹窗
 */
class PayStayDetailDialogFragment : BaseDialogFragment<BaseViewModel>() {

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pay_cancel_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
        createViewModel()
        configureWindow()

        val params: MutableMap<String, String> = HashMap()
        params["entrance_mode"] = "详情页挽留弹窗"
        // Logged each time the view is created, with the same entrance_mode value as the
        // background click event.
        AnalyticsTracker.trackEvent("read_pop_up_window", AnalyticsTracker.buildParams(params))
    }


    override fun onDestroy() {
        super.onDestroy()
        MediaUtil.releasePlayer()
    }


    /**
     * 设置背景图并播放音频
     */
    private fun configureWindow() {

        requireView().findViewById<ImageView>(PoetryResources.ViewIds.bgImageView).setImageResource(
                R.drawable.pay_stay_detail_bg_maodou_love_poem
        )

        //    播放音频
        MediaUtil.playMp3("pay_stay_detail_dialog_bg.mp3", 1)
    }


    /**
     * 设置点击监听
     */
    fun createViewModel() {
        requireView().findViewById<ImageView>(PoetryResources.ViewIds.payCloseImageView).setOnClickListenerWithoutEffect {
            // The listener receives this fragment so it can close it; without a listener the tap
            // does nothing.
            listener?.onCloseClicked(this)
        }

        requireView().findViewById<ImageView>(PoetryResources.ViewIds.bgImageView).setOnClickListenerWithoutEffect {
            val params: MutableMap<String, String> = HashMap()
            params["entrance_mode"] = "详情页挽留弹窗"
            AnalyticsTracker.trackEvent("read_click_pop_up_window", AnalyticsTracker.buildParams(params))

            listener?.onDetailClicked(this)
        }
    }

    /**
     * 点击选择监听
     */
    private var listener: OnSelectListener? = null

    /**
     * 供外部设置监听事件
     */
    fun setDismissListener(onSelectListener: OnSelectListener) {
        // Stores the OnSelectListener despite the method's name; a later call replaces the earlier
        // one.
        listener = onSelectListener
    }

    interface OnSelectListener {
        /**
         * 点击背景图片时回调
         */
        fun onDetailClicked(fragment: DialogFragment)

        /**
         * 点击关闭按钮时回调
         */
        fun onCloseClicked(fragment: DialogFragment)
    }

    override fun isFullScreen(): Boolean {
        return true
    }

}
