/*
 * Shows a consent dialog whose text carries two tappable titles that open web pages, with buttons
 * to agree or to leave. onCreateView returns an empty transparent FrameLayout held in rootLayout.
 * onViewCreated inflates the real layout into it, builds the spanned text, wires the buttons and
 * then calls setupScrollBar. setupScrollBar measures the text with a StaticLayout and moves a
 * separate scroll bar image in step with the ScrollView. Agreeing stores a flag in ConfigCache and
 * dismisses; exiting also finishes the host activity.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.LoganUtils
import me.jessyan.autosize.utils.ScreenUtils
import com.ixtavan.ei.config.ConfigCache
import com.baijiahulian.maodou.ui.TermsActivity
import com.baijiahulian.maodou.ui.WebViewActivity
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.NoBaseLineUrlSpan
import com.baijiahulian.maodou.utils.ViewClickListener
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

class PrivateProtocolDialogFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * Created in onCreateView and returned as the fragment's view; onViewCreated adds the inflated
     * content to it. It stays null when there is no context, and onCreateView then returns null.
     */
    private var rootLayout: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logs screen height, width and density; the same values are logged at each lifecycle step
        // to compare them.
        LoganUtils.logDebug(
            "PrivateProtocolDialogFragment",
            " onCreate   H : " + ScreenUtils.getScreenSize(requireContext())[1] + "  W: " + ScreenUtils.getScreenSize(requireContext())[0] + "  d : " + requireActivity().resources.displayMetrics.density
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        LoganUtils.logDebug(
            "PrivateProtocolDialogFragment",
            " onCreateView   H : " + ScreenUtils.getScreenSize(requireContext())[1] + "  W: " + ScreenUtils.getScreenSize(requireContext())[0] + "  d : " + requireActivity().resources.displayMetrics.density
        )
        context?.let { context ->
            rootLayout = FrameLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setBackgroundColor(Color.TRANSPARENT)
            }
        }
        // Replaces the dialog window's background with a transparent one, so only the inflated
        // content is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return rootLayout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LoganUtils.logDebug(
            "PrivateProtocolDialogFragment",
            " onActivityCreated 1   H : " + ScreenUtils.getScreenSize(requireContext())[1] + "  W: " + ScreenUtils.getScreenSize(requireContext())[0] + "  d : " + requireActivity().resources.displayMetrics.density
        )
        // Recomputes the density of these resources from a 375 dp size; the false argument bases
        // it on screen height rather than width. The log lines before and after show the change.
        AutoSizeCompat.autoConvertDensity(resources, 375f, false)
        LoganUtils.logDebug(
            "PrivateProtocolDialogFragment",
            " onActivityCreated 2  H : " + ScreenUtils.getScreenSize(requireContext())[1] + "  W: " + ScreenUtils.getScreenSize(requireContext())[0] + "  d : " + requireActivity().resources.displayMetrics.density
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LoganUtils.logDebug(
            "PrivateProtocolDialogFragment",
            "H : " + ScreenUtils.getScreenSize(requireContext())[1] + "  W: " + ScreenUtils.getScreenSize(requireContext())[0] + "  d : " + requireActivity().resources.displayMetrics.density
        )
        // Passing rootLayout with attachToRoot false gives the layout parameters from the parent
        // without attaching it; it is attached later with addView.
        val contentView = LayoutInflater.from(requireActivity())
            .inflate(R.layout.dialog_private_protocol_dialog, rootLayout, false)
        // The span covers the whole title from 0 to length. EXCLUSIVE_EXCLUSIVE keeps text
        // appended next to it in the builder from joining the link.
        val userAgreementSpannable = SpannableString("《用户服务协议》").apply {
            setSpan(
                NoBaseLineUrlSpan(
                    requireActivity().getColor(
                        R.color.color_60C7F6
                    ), object : ViewClickListener {
                        // Tapping this title opens WebViewActivity on the protocol URL; the second
                        // span below opens the policy URL the same way.
                        override fun onClick(view: View) {
                            startActivity(
                                WebViewActivity.Companion.createIntent(
                                    requireActivity(), TermsActivity.getProtocolUrl()
                                )
                            )
                        }
                    }), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        val privacyPolicySpannable = SpannableString("《个人信息保护政策》").apply {
            setSpan(
                NoBaseLineUrlSpan(
                    requireActivity().getColor(
                        R.color.color_60C7F6
                    ), object : ViewClickListener {
                        override fun onClick(view: View) {
                            startActivity(
                                WebViewActivity.Companion.createIntent(
                                    requireActivity(), TermsActivity.getPolicyUrl()
                                )
                            )
                        }
                    }), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // The order of the appends places each link title inside the sentence; the spans are kept
        // when appended to the builder.
        val content = SpannableStringBuilder()
        content.append("欢迎您来到毛豆乐读！\n")
        content.append("\n请您仔细阅读")
        content.append(userAgreementSpannable)
        content.append("和")
        content.append(privacyPolicySpannable)
        content.append("，我们将严格按照政策内容保护好您的个人信息，感谢您的信任。\n")
        content.append("\n1、为了提供更好的服务，我们将收集您的设备信息、操作日志、学习情况等信息，用于账户注册、学习诊断、客服与售后等服务。\n")
        content.append("\n2、在您使用录音、作品等功能时，我们会获取您的麦克风、相册等权限信息。\n")
        content.append("\n3、未经您的授权，我们不会与任何第三方共享或提供您的信息。")
        val privateProtocolTv = contentView.findViewById<FontTextView>(ViewIds.privateProtocolTv)
        privateProtocolTv.text = content
        // Without LinkMovementMethod the TextView does not pass taps to the clickable spans.
        contentView.findViewById<FontTextView>(ViewIds.privateProtocolTv).movementMethod =
             LinkMovementMethod()
        rootLayout?.addView(contentView)
        // requireView() is rootLayout, so this lookup finds the button only because contentView
        // was added on the line above.
        val agreeBtn = requireView().findViewById<FontTextView>(ViewIds.agreeBtn)
        agreeBtn.setOnClickListenerWithEffect {
            // Records consent before closing, so callers reading ConfigCache see the choice.
            ConfigCache.instance.privateProtocol = true
            dismiss()
        }
        val exitBtn = requireView().findViewById<FontTextView>(ViewIds.exitBtn)
        exitBtn.setOnClickListenerWithEffect {
            dismiss()
            // Leaving both closes the dialog and finishes the activity that showed it.
            requireActivity().finish()
        }
        setupScrollBar()
    }

    private fun setupScrollBar() {
        val mDialog = dialog
        if (mDialog != null) {
            // Looks the text up through the dialog, whose content is the fragment view, and reads
            // the spanned text set in onViewCreated.
            val contentTextView: FontTextView =
                mDialog.findViewById<View?>(ViewIds.privateProtocolTv) as FontTextView

            //得到spantext
            val oldText = contentTextView.getText()
            val paint = TextPaint()
            // Re-lays the text with a 14 dp paint at a 375 dp width; the layout height estimates
            // the full text height.
            paint.textSize = AutoSizeUtils.dp2px(requireActivity(), 14f).toFloat()
            val layout = StaticLayout.Builder.obtain(
                oldText,
                0,
                oldText.toString().length,
                paint,
                AutoSizeUtils.dp2px(requireActivity(), 375f)
            )
                .build()
            val canScrollHeight = layout.height
            LoganUtils.logDebug(
                "PrivateProtocolDialogFragment",
                "canScrollHeight:" + canScrollHeight
            )
            // Scrollable distance is text height minus a 155 dp window. At density 2, a 910 px
            // text height gives 910 - 310 = 600 px.
            val range: Float = canScrollHeight.toFloat() - AutoSizeUtils.dp2px(requireActivity(), 155f)
            val scrollView =
                requireView().findViewById<ScrollView>(ViewIds.privateProtocolScroll)

            // Moves the custom scroll bar in proportion to the scrolled distance
            scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                LoganUtils.logDebug(
                    "PrivateProtocolDialogFragment",
                    "scrollY:" + scrollY + " oldScrollY:" + oldScrollY
                )
                // Re-fetched on every scroll event, not cached.
                val scrollBar = requireView().findViewById<ImageView>(ViewIds.scrollBar)
                val maxRange = AutoSizeUtils.dp2px(requireContext(), 95f)
                // The bar travels 95 dp while the text scrolls through range. Continuing the
                // example, maxRange is 190 px, so scrollY 300 moves it 300 × 190 / 600 = 95 px,
                // half its track.
                scrollBar.translationY = scrollY * (maxRange / range)
            })
        }
    }

    /**
     * Only calls the superclass; rootLayout is not cleared here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
