/*
 * Drives WeixinPayActivity, BaseWXPayEntryActivity and AlipayActivity under Robolectric against
 * the server from PayServerRule, and checks PayResult parsing. Each pay screen is started with an
 * intent carrying purchase_id and price. Its outcome is read from the result code and the "code"
 * extra, plus "msg" in the not-installed case. WeChat is made present by installing a package that
 * the WeChat SDK accepts. A filled-in WeixinConfig.appId is taken as the sign that the pay request
 * has gone out.
 */
package com.baijiahulian.pay.sdk.third

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import com.baijiahulian.pay.sdk.PayServerRule
import com.baijiahulian.pay.sdk.third.alipay.AlipayActivity
import com.baijiahulian.pay.sdk.third.alipay.PayResult
import com.baijiahulian.pay.sdk.third.wx.WeixinConfig
import com.baijiahulian.pay.sdk.third.wx.WeixinPayActivity
import com.baijiahulian.pay.sdk.third.wx.ui.BaseWXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ThirdPayActivityTest {
    @get:Rule
    val pay = PayServerRule()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The order string is converted with toLong, so it must be numeric.
     */
    private fun payIntent(cls: Class<out Activity>, order: String) =
        Intent(app, cls).putExtra("purchase_id", order.toLong()).putExtra("price", 9.9f)

    @Test
    fun weixinPayWithoutWeChatEndsNotInstalled() {
        // With no WeChat package installed, the screen ends at once with RESULT_FIRST_USER, code
        // 1003023015 and the not-installed message.
        val activity = Robolectric.buildActivity(WeixinPayActivity::class.java, payIntent(WeixinPayActivity::class.java, "1")).setup().get()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_FIRST_USER, result.resultCode)
        assertEquals(1003023015, result.resultIntent.getIntExtra("code", 0))
        assertEquals(app.getString(R.string.pay_sdk_pay_wx_not_installed), result.resultIntent.getStringExtra("msg"))
    }

    /** Installs WeChat, signed as the WeChat SDK expects it, and starts a WeChat pay that has sent its PayReq. */
    private fun weixinPaySent(order: String): ActivityController<WeixinPayActivity> {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            // getDeclaredField and isAccessible read the SDK's own signature constant, even if it
            // is not public, so the installed package carries exactly that signature.
            val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            signatures = arrayOf(Signature(certificate.apply { isAccessible = true }.get(null) as String))
            // where WeChat takes a pay (the SDK reads it from WeChat's own manifest)
            applicationInfo = android.content.pm.ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = android.os.Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI") }
            }
        })
        WeixinConfig.appId = ""
        val controller = Robolectric.buildActivity(WeixinPayActivity::class.java, payIntent(WeixinPayActivity::class.java, order)).setup()
        pay.idleUntil { WeixinConfig.appId.isNotEmpty() } // the PayReq has gone to WeChat
        return controller
    }

    @Test
    fun weixinPayPollReportsUnpaidThenPaidOnceMarked() {
        val order = pay.server.createOrder("9.90")
        // Two rounds on the same order. In the first, the order is marked paid only after the
        // screen has finished, so that round ends RESULT_CANCELED. The second round's status query
        // then finds it paid and ends RESULT_OK.
        val results = (1..2).map {
            val controller = weixinPaySent(order)
            controller.pause().resume() // back from WeChat: the order status is asked
            pay.idleUntil { controller.get().isFinishing }
            pay.server.markPaid(order)
            shadowOf(controller.get()).resultCode
        }
        assertEquals(listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK), results)
    }

    @Test
    fun weChatResponseReachesThePayScreenThroughTheEntryActivity() {
        val controller = weixinPaySent(pay.server.createOrder("9.90"))
        // A separately built entry activity gets a response of ERR_UNSUPPORT. Idling the looper
        // lets it reach the pay screen, which ends with RESULT_FIRST_USER and code 1003023016.
        val entry = Robolectric.buildActivity(BaseWXPayEntryActivity::class.java).setup().get()
        entry.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_UNSUPPORT })
        shadowOf(Looper.getMainLooper()).idle()
        val result = shadowOf(controller.get())
        assertEquals(Activity.RESULT_FIRST_USER to 1003023016, result.resultCode to result.resultIntent.getIntExtra("code", 0))
    }

    @Test
    fun alipayThroughTheStandInEndsNotPaid() {
        val order = pay.server.createOrder("9.90")
        // The activity finishes on its own. The order was never marked paid, so the result is
        // RESULT_CANCELED.
        val activity = Robolectric.buildActivity(AlipayActivity::class.java, payIntent(AlipayActivity::class.java, order)).setup().get()
        pay.idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun payResultReadsStatusAndMemoEvenWithSeparatorsInside() {
        // The braces around each value are matched as pairs, so the memo keeps its own ';' and
        // '{1}', and the status reads 4000. An empty string gives no status.
        val result = PayResult("resultStatus={4000};memo={订单{1};请重试};result={{\"a\":\"}\"}}")
        assertEquals("4000" to "订单{1};请重试", result.resultStatus to result.memo)
        assertNull(PayResult("").resultStatus)
    }
}
