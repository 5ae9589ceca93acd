/*
 * Shows a bottom-anchored payment sheet with a product's name and price breakdown, lets the user
 * pick WeChat or Alipay, and starts a third-party payment through ThirdPay. onCreateView sizes and
 * anchors the window. onViewCreated then runs createViewModel, which reads the arguments and fills
 * the price views, and after that configureWindow, which wires the click and selection listeners.
 * The checked radio button is mirrored into payType, which the pay button reads together with the
 * order number and price taken from the arguments. paySubmitted is set only by the pay button and
 * is handed to the single OnDismissListener when the dialog closes, however it was closed.
 */
package com.baijiahulian.maodou.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.data.vo.PayOrderInfo
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.pay.sdk.third.ThirdPay
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R

class PayDialogFragment : BaseDialogFragment<BaseViewModel>(), View.OnClickListener {

    companion object

    private var orderNumber: Long = 0
    private var price: Float = 0f
    private var onDismissListener: OnDismissListener? = null

    /**
     * Stays false unless the pay button was pressed, so closing by an outside touch reports false
     * to the listener.
     */
    private var paySubmitted = false
    private var payOrderInfo = PayOrderInfo()

    /**
     * Defaults to WeChat to agree with createViewModel checking the WeChat button. That check
     * happens before the group listener exists, so it never updates this field itself.
     */
    private var payType: ThirdPay.PayType = ThirdPay.PayType.PAY_WEIXIN

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window feature must be requested before content is added. The window is then
        // stretched to full width, sized to its content and pinned to the bottom with the
        // BottomDialogAnimation style.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.apply {
            decorView?.setPadding(0, 0, 0, 0)
            val lp: WindowManager.LayoutParams? = attributes
            lp?.width = WindowManager.LayoutParams.MATCH_PARENT
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp?.gravity = Gravity.BOTTOM
            lp?.windowAnimations = R.style.BottomDialogAnimation
            attributes = lp
            setBackgroundDrawable(ColorDrawable())
        }
        return inflater.inflate(R.layout.fragment_pay_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(true)
        // Order matters: createViewModel checks the WeChat button before configureWindow attaches
        // the group listener, so that first check leaves payType at its default.
        createViewModel()
        configureWindow()
    }

    /**
     * 读取参数并初始化数据显示
     */
    fun createViewModel() {
        // The arguments must hold order_number as Long, price as Float and order_info as
        // PayOrderInfo; a missing key casts null to a non-null type and throws.
        orderNumber = arguments?.get("order_number") as Long
        // This price, not any total shown below, is what onClick passes to ThirdPay.pay.
        price = arguments?.get("price") as Float
        payOrderInfo = arguments?.get("order_info") as PayOrderInfo

        LoganUtils.logDebug("PayDialogFragment", "payOrderInfo:$payOrderInfo")

        val productNameFontTextView = requireView().findViewById<FontTextView>(PoetryResources.ViewIds.productName)
        productNameFontTextView.text = payOrderInfo.productName

        // A coupon wins over productPricing: when both are present, only this branch runs. For
        // example, a productPrice of 99.0 and a coupon of 20 show a discount of 20.0 and a total
        // of 79.0.
        if (payOrderInfo.couponAccount != null) {
            //   有优惠券时, 显示原价、优惠金额和实付价格
            val productOriginalPriceFontTextView =
                requireView().findViewById<FontTextView>(PoetryResources.ViewIds.productOriginalPrice)
            productOriginalPriceFontTextView.text = "${payOrderInfo.productPrice}"

            val couponAccount = payOrderInfo.couponAccount!!
            //   优惠券金额转换为浮点类型
            val f: Float = couponAccount.toFloat()
            LoganUtils.logDebug("PayDialogFragment", "折扣:$f")
            val couponAccountFontTextView = requireView().findViewById<FontTextView>(PoetryResources.ViewIds.couponAccount)
            couponAccountFontTextView.text = String.format(getString(R.string.coupon_discount_money), f.toString())

            val productTotalPriceFontTextView =
                requireView().findViewById<FontTextView>(PoetryResources.ViewIds.productTotalPrice)
            productTotalPriceFontTextView.text =
                String.format(getString(R.string.price), (payOrderInfo.productPrice - f).toString())
        } else if (payOrderInfo.productPricing != null) {
            val productOriginalPriceFontTextView =
                requireView().findViewById<FontTextView>(PoetryResources.ViewIds.productOriginalPrice)
            productOriginalPriceFontTextView.text = "${payOrderInfo.productPricing}"

            val couponAccount = payOrderInfo.productPricing!! - payOrderInfo.productPrice
            //   原价与现价之差作为优惠金额
            val f: Float = 0f
            LoganUtils.logDebug("PayDialogFragment", "折扣:$f")
            val couponAccountFontTextView = requireView().findViewById<FontTextView>(PoetryResources.ViewIds.couponAccount)
            couponAccountFontTextView.text = String.format(getString(R.string.coupon_discount_money), couponAccount.toString())

            val productTotalPriceFontTextView =
                requireView().findViewById<FontTextView>(PoetryResources.ViewIds.productTotalPrice)
            productTotalPriceFontTextView.text =
                String.format(getString(R.string.price), payOrderInfo.productPrice.toString())
        } else {
            //   没有优惠信息, 优惠金额显示为0
            val productOriginalPriceFontTextView =
                requireView().findViewById<FontTextView>(PoetryResources.ViewIds.productOriginalPrice)
            // Original and total both show productPrice, since nothing is subtracted.
            productOriginalPriceFontTextView.text = "${payOrderInfo.productPrice}"

            val couponAccountFontTextView = requireView().findViewById<FontTextView>(PoetryResources.ViewIds.couponAccount)
            couponAccountFontTextView.text = String.format(getString(R.string.coupon_discount_money), 0.0.toString())

            val productTotalPriceFontTextView =
                requireView().findViewById<FontTextView>(PoetryResources.ViewIds.productTotalPrice)
            productTotalPriceFontTextView.text =
                String.format(getString(R.string.price), payOrderInfo.productPrice.toString())
        }


        val selectPayWayRg = requireView().findViewById<RadioGroup>(PoetryResources.ViewIds.selectPayWayRg)
        val wxPayWayRb = requireView().findViewById<RadioButton>(PoetryResources.ViewIds.wxPayWayRb)
        selectPayWayRg.check(wxPayWayRb.id)
    }

    fun configureWindow() {
        // Tapping a whole row goes through onClick, which checks that row's radio button in the
        // group.
        requireView().findViewById<RelativeLayout>(PoetryResources.ViewIds.wxPayWayRl).setOnClickListener(this)
        // When a button becomes checked, the check is forwarded to the group so the group's
        // listener sets payType; unchecking is ignored.
        requireView().findViewById<RadioButton>(PoetryResources.ViewIds.wxPayWayRb)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    val selectPayWayRg = requireView().findViewById<RadioGroup>(PoetryResources.ViewIds.selectPayWayRg)
                    selectPayWayRg.check(buttonView.id)
                }
            }
        requireView().findViewById<RelativeLayout>(PoetryResources.ViewIds.zfbPayWayRl).setOnClickListener(this)
        requireView().findViewById<RadioButton>(PoetryResources.ViewIds.zfbPayWayRb)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    val selectPayWayRg = requireView().findViewById<RadioGroup>(PoetryResources.ViewIds.selectPayWayRg)
                    selectPayWayRg.check(buttonView.id)
                }
            }

        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.payAtNow).setOnClickListener(this)
        //  选择
        requireView().findViewById<RadioGroup>(PoetryResources.ViewIds.selectPayWayRg)
            .setOnCheckedChangeListener { group, checkedId ->

                LoganUtils.logDebug("PayDialogFragment", "checkedId: $checkedId")
                val wxPayWayRb = requireView().findViewById<RadioButton>(PoetryResources.ViewIds.wxPayWayRb)
                // An id matching neither button leaves payType unchanged.
                if (checkedId == wxPayWayRb.id) {
                    //   微信支付
                    payType = ThirdPay.PayType.PAY_WEIXIN

                } else {
                    val zfbPayWayRb = requireView().findViewById<RadioButton>(PoetryResources.ViewIds.zfbPayWayRb)
                    if (checkedId == zfbPayWayRb.id) {
                        //   支付宝支付
                        payType = ThirdPay.PayType.PAY_ALIPAY
                    }
                }

            }
    }


    override fun onClick(v: View?) {
        // Views are matched by reference against fresh lookups of each clickable view; clicks from
        // any other view fall through with no effect.
        when (v) {
            requireView().findViewById<RelativeLayout>(PoetryResources.ViewIds.wxPayWayRl) -> {
                val selectPayWayRg = requireView().findViewById<RadioGroup>(PoetryResources.ViewIds.selectPayWayRg)
                val wxPayWayRb = requireView().findViewById<RadioButton>(PoetryResources.ViewIds.wxPayWayRb)
                selectPayWayRg.check(wxPayWayRb.id)
            }
            requireView().findViewById<RelativeLayout>(PoetryResources.ViewIds.zfbPayWayRl) -> {
                val selectPayWayRg = requireView().findViewById<RadioGroup>(PoetryResources.ViewIds.selectPayWayRg)
                val zfbPayWayRb = requireView().findViewById<RadioButton>(PoetryResources.ViewIds.zfbPayWayRb)
                selectPayWayRg.check(zfbPayWayRb.id)
            }
            requireView().findViewById<FontTextView>(PoetryResources.ViewIds.payAtNow) -> {
                //  点击立即支付, 埋点   ### 产品字段:route_product_detail , 点击-支付-立即支付-按钮
                EventTracker.trackEvent("route_product_detail", "click_the_pay_now_button")
                //   记录已经发起支付, 关闭对话框时回调给监听者
                paySubmitted = true

                //   点击确认支付
                ThirdPay.pay(
                    activity, orderNumber, price, payType,
                    1001
                )
                // paySubmitted is already true here, so this dismissal reports a submitted payment
                // to the listener; the sheet closes right after the payment call is started.
                dismiss()
            }
        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every dismissal, including outside touches enabled in onViewCreated; nothing is
        // reported if no listener was set.
        onDismissListener?.onDismissed(paySubmitted)
    }

    /**
     * 供外部设置监听事件
     */
    fun setDismissListener(onDismissListener: OnDismissListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.onDismissListener = onDismissListener
    }

    /**
     * Tells the host, on close, whether the pay button was pressed; it carries no result of the
     * payment itself.
     */
    interface OnDismissListener {
        /**
         * 设置监听回调
         * submitted  标识是否发起支付请求
         */
        fun onDismissed(submitted: Boolean)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
