/*
 * Shows a money amount taken from the fragment arguments as the amount followed by 元, with the
 * digits enlarged, plus a button that only dismisses the dialog. The amount is read in onCreate
 * under ARG_PARAM_MONEY, and configureWindow formats it once the view exists. When no amount was
 * passed, the amount view keeps the text it has in the layout.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.dpToPx
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R

class CouponDialogFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * Stays null when arguments are missing or have no value under ARG_PARAM_MONEY.
     */
    private var money: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            money = getString(ARG_PARAM_MONEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_coupon_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        createViewModel()
        configureWindow()
        initListener()
    }

    private fun configureWindow() {
        // Example: money "20" gives "20元". The span covers indexes 0 to 2, which are just the
        // digits, so 元 keeps the layout's text size.
        val spannable: Spannable = SpannableString(money + "元")
        // When money is null the concatenation above gives "null元", but let skips it, so that text
        // is never shown.
        money?.let {
            // With dip false, AbsoluteSizeSpan reads its size as pixels, so 34dp is converted by
            // dpToPx first.
            spannable.setSpan(AbsoluteSizeSpan(dpToPx(34f), false), 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            view!!.findViewById<FontTextView>(ViewIds.moneyNumber).text = spannable
        }
    }

    private fun initListener() {
        view!!.findViewById<FontTextView>(ViewIds.receive).setOnClickListenerWithEffect{
            dismiss()
        }
    }

    private fun createViewModel() {
    }

    companion object {

        /**
         * Callers must store the amount as a String under this key, because onCreate reads it with
         * getString.
         */
        private const val ARG_PARAM_MONEY = "arg_param_money"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
