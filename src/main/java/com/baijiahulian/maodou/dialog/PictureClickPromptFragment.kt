/*
 * Displays a full-screen prompt whose title and voucher count come from the "title" and
 * "voucherCount" arguments, plus a formatted message with two colored spans. Taps on
 * startReadPicture and thinkTwice are forwarded to listeners the host supplies through
 * setClickListeners. The click lambdas read those fields at tap time, so listeners set after the
 * view exists still take effect. In onViewCreated, createViewModel runs before configureWindow
 * because the message embeds voucherCount.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.fragment_picture_click_prompt_dialog.*

/**
 * 描述：点击图片
 */
class PictureClickPromptFragment: BaseDialogFragment<BaseViewModel>() {

    private var thinkTwiceListener: View.OnClickListener? = null
    private var startReadListener: View.OnClickListener? = null

    private var voucherCount: Int? = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_picture_click_prompt_dialog, container, false)
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createViewModel()
        initClickListeners()
        configureWindow()
    }

    private fun createViewModel() {
        val title = arguments?.getString("title")
        // Bundle.getInt yields 0 for a missing key; voucherCount is null only when there are no
        // arguments at all.
        voucherCount = arguments?.getInt("voucherCount")
        // 设置弹窗标题
        promptTitle.text = title
        // 设置弹窗券数量显示
        readCouponCount.text = voucherCount.toString()
    }

    /**
     * 配置弹框
     */
    private fun configureWindow() {
        val originalText = resources.getString(R.string.picture_click_prompt_text)
        // For example, with voucherCount 3 the two placeholders receive "3张" and "1张".
        val valueText = String.format(originalText, "$voucherCount" + "张", "1张")
        val spannableString = SpannableString(valueText)
        // The span ranges are fixed character offsets that do not depend on the count's length. If
        // the text is shorter than 17 characters, setSpan throws; the exception is only printed,
        // and the text is still shown with whatever spans were already applied.
        try {
            val redColor = ForegroundColorSpan(resources.getColor(R.color.color_F4573A, null))
            spannableString.setSpan(redColor, 4, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val greenColor = ForegroundColorSpan(resources.getColor(R.color.color_32B957, null))
            spannableString.setSpan(greenColor, 15, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        promptTextView.text = spannableString
    }

    /**
     * 初始化点击事件
     */
    private fun initClickListeners() {
        startReadPicture
            .setOnClickListenerWithEffect {
                // The safe call makes the tap do nothing when no listener has been supplied.
                startReadListener?.onClick(it)
            }
        thinkTwice
            .setOnClickListenerWithEffect {
                thinkTwiceListener?.onClick(it)
            }
    }

    /**
     * 添加点击交互事件
     */
    fun setClickListeners(
        thinkTwice: View.OnClickListener?,
        startRead: View.OnClickListener?
    ) {
        // Either argument may be null, which makes the matching button ignore taps.
        thinkTwiceListener = thinkTwice
        startReadListener = startRead
    }

    companion object

}
