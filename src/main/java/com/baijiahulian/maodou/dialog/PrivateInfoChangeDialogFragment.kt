/*
 * Shows a privacy-change notice as a dialog, built from a PrivacyBean read from the arguments
 * under "privacy_bean". onCreateView returns only an empty transparent FrameLayout. onViewCreated
 * inflates the real layout into it, turns the text between the first 《 and the first 》 into a
 * tappable span that opens the bean's link in WebViewActivity, and wires the two buttons. Agree
 * notifies the OnAgreeListener and dismisses. Exit dismisses and finishes the host activity. An
 * agree tap reaches a caller only if setDismissListener was called before it.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.LoganUtils
import me.jessyan.autosize.utils.ScreenUtils
import com.ixtavan.ei.config.PrivacyBean
import com.baijiahulian.maodou.ui.WebViewActivity
import com.baijiahulian.maodou.utils.NoBaseLineUrlSpan
import com.baijiahulian.maodou.utils.ViewClickListener
import com.valdenix.maodou.poetry.R
import me.jessyan.autosize.AutoSizeCompat

class PrivateInfoChangeDialogFragment : BaseDialogFragment<BaseViewModel>() {
    private var layout: FrameLayout? = null
    private var privacyBean: PrivacyBean? = null
    private var listener: OnAgreeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoganUtils.instance.logDebug(TAG, " onCreate   H : ${ScreenUtils.getScreenSize(requireContext())[0]}  W: " +
                "${ScreenUtils.getScreenSize(requireContext())[1]}  d : ${requireActivity().resources.displayMetrics.density}")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LoganUtils.instance.logDebug(TAG, " onCreateView   H : ${ScreenUtils.getScreenSize(requireContext())[0]}  W: " +
                "${ScreenUtils.getScreenSize(requireContext())[1]}  d : ${requireActivity().resources.displayMetrics.density}")
        // A missing argument casts to null, and onViewCreated then dismisses the dialog.
        privacyBean = arguments?.getSerializable("privacy_bean") as PrivacyBean?
        LoganUtils.instance.logDebug(TAG, "privacyBean:$privacyBean")
        // With no context, layout stays null and so does the returned view.
        context?.let {
            layout = FrameLayout(it)
            layout?.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            layout?.setBackgroundColor(Color.TRANSPARENT)
        }
        // A transparent window background means only the inflated layout draws anything visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return layout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LoganUtils.instance.logDebug(TAG, " onActivityCreated 1   H : ${ScreenUtils.getScreenSize(requireContext())[0]}  W: " +
                "${ScreenUtils.getScreenSize(requireContext())[1]}  d : ${requireActivity().resources.displayMetrics.density}")
        // Passes 375 as the AutoSize design size with false as the third argument; the logs before
        // and after record the density change.
        AutoSizeCompat.autoConvertDensity(resources, 375f, false)
        LoganUtils.instance.logDebug(TAG, " onActivityCreated 2  H : ${ScreenUtils.getScreenSize(requireContext())[0]}  W: " +
                "${ScreenUtils.getScreenSize(requireContext())[1]}  d : ${requireActivity().resources.displayMetrics.density}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LoganUtils.instance.logDebug(TAG, "H : ${ScreenUtils.getScreenSize(requireContext())[0]}  W: " +
                "${ScreenUtils.getScreenSize(requireContext())[1]}  d : ${requireActivity().resources.displayMetrics.density}")
        // attachToRoot is false, so the view appears only through addView below; an early return
        // leaves it unattached.
        val rootView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_private_info_change_dialog, layout, false)
        // run yields Unit, so a null bean dismisses and leaves onViewCreated.
        val privacyData = privacyBean ?: return run {
            dismiss()
            LoganUtils.instance.logDebug(TAG, "数据为空 或者不符合条件")
        }
        // Content needs both brackets, because the split below depends on both indexes.
        if (privacyData.content.isEmpty() || !privacyData.content.contains("《") || !privacyData.content.contains("》")) {
            dismiss()
            LoganUtils.instance.logDebug(TAG, "数据为空 或者不符合条件")
            return
        }
        try {
            rootView.findViewById<TextView>(R.id.privateProtocolTitle).text = privacyData.title
            // For "Read 《Policy》 now", indexStart is 5 and indexEnd is 12. That gives "Read ",
            // then "《Policy》", then " now". Only the first of each bracket is used.
            val indexStart = privacyData.content.indexOf("《")
            val indexEnd = privacyData.content.indexOf("》")
            LoganUtils.instance.logDebug(TAG, "indexStart:$indexStart  indexEnd:$indexEnd")
            val startContent = privacyData.content.substring(0, indexStart)
            // indexEnd + 1 keeps both brackets inside the link text.
            val protocolName = privacyData.content.substring(indexStart, indexEnd + 1)
            val linkContent = SpannableString(protocolName)
            // The span covers the whole protocol name, from 0 to its length.
            linkContent.setSpan(
                    NoBaseLineUrlSpan(
                            requireActivity().getColor(R.color.color_FF8901),
                            object : ViewClickListener {
                                override fun onClick(v: View) {
                                    // The click reads the privacyBean field at tap time, not the
                                    // local privacyData.
                                    startActivity(
                                            WebViewActivity.createIntent(requireActivity(), privacyBean!!.link)
                                    )
                                }
                            }), 0, linkContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val endContent = privacyData.content.substring(indexEnd + 1, privacyData.content.length)
            val contentBuilder = SpannableStringBuilder()
            contentBuilder.append(startContent).append(linkContent).append(endContent)
            rootView.findViewById<TextView>(R.id.privateProtocolTv).text = contentBuilder
            // LinkMovementMethod routes touches on the text to the span's click handler.
            rootView.findViewById<TextView>(R.id.privateProtocolTv).movementMethod = LinkMovementMethod()
        } catch (exp: Exception) {
            LoganUtils.instance.logError(TAG, "错误：${exp.message}")
        }
        layout?.addView(rootView)
        rootView.findViewById<View>(R.id.agreeBtn).setOnClickListenerWithEffect {
            // With no listener set, the agree tap only dismisses.
            getDismissListener()?.onAgree()
            dismiss()
        }
        rootView.findViewById<View>(R.id.exitBtn).setOnClickListenerWithEffect {
            // Declining dismisses the dialog and also finishes the host activity.
            dismiss()
            requireActivity().finish()
        }
    }

    fun setDismissListener(listener: OnAgreeListener?) {
        this.listener = listener
    }

    fun getDismissListener(): OnAgreeListener? {
        return listener
    }

    /**
     * A caller implements this and registers it with setDismissListener to learn that the user
     * agreed.
     */
    interface OnAgreeListener {
        fun onAgree()
    }

    companion object {
        private const val TAG = "PrivateInfoChangeDialogFragment"
    }
}
