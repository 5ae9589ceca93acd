/*
 * Shows a prompt that offers to open a WeChat mini program. After the view is created it makes the
 * title bold and wires two buttons. Cancel only dismisses, while OK launches a fixed mini program
 * page through WxAppletHelper and then dismisses. No arguments are read and no state is kept
 * between calls.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import com.valdenix.maodou.poetry.wxapi.WxAppletHelper

/**
 * 提示打开微信小程序
 */
class WeChatNoticeDialogFragment : BaseDialogFragment<BaseViewModel>() {

    companion object {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_we_chat_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background lets the layout's own shape show. Unlike the invite
        // dialogs, this one makes no setCanceledOnTouchOutside call.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        createViewModel()
        configureWindow()
        initListener()
    }

    /**
     * Left empty because this dialog loads no arguments.
     */
    private fun createViewModel() {
    }

    private fun configureWindow() {
        // Fake bold is applied to the view's Paint instead of swapping the typeface, so the
        // current font is kept.
        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.weChatNoticeTitle).paint.isFakeBoldText = true
    }

    private fun initListener() {
        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.weChatNoticeCancel).setOnClickListenerWithEffect { dismiss() }
        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.weChatNoticeOK).setOnClickListenerWithEffect {
            // The page path and its query string are passed to WxAppletHelper unchanged, and the
            // dialog is dismissed after the launch call returns.
            WxAppletHelper.launchMiniProgram("pages/index/index?to=wechatNotice")
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
