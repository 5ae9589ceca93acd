/*
 * Tests PayWebViewActivity's product page and its JavaScript bridge against PayServerRule's pay
 * server, with WebRoutes serving the page for a logged-in TestBackend account. open() builds the
 * activity for a product url. buy() plays the page's script through Device.buy and waits for the
 * pay dialog. runPayScreen runs the pay activity the dialog started and returns its result. Most
 * assertions read the last JavaScript the activity evaluated in the WebView, since the activity
 * answers the page through window.callbackMap calls.
 */
package com.baijiahulian.maodou.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.baijiahulian.maodou.Device
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.backend.BackendServer
import com.baijiahulian.maodou.backend.WebRoutes
import com.baijiahulian.maodou.dialog.PayCancelDialogFragment
import com.baijiahulian.maodou.dialog.PayDialogFragment
import com.baijiahulian.maodou.dialog.PayStayDetailDialogFragment
import com.baijiahulian.maodou.home.HomeSpareOne
import com.baijiahulian.maodou.radio.ui.awaitMain
import com.baijiahulian.maodou.radio.ui.tap
import com.baijiahulian.pay.sdk.PayServerRule
import com.baijiahulian.pay.sdk.third.alipay.AlipayActivity
import com.baijiahulian.pay.sdk.third.wx.WeixinPayActivity
import com.ixtavan.ei.common.http.BackendEnv
import com.valdenix.maodou.poetry.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PayWebViewActivityTest {
    @get:Rule
    val pay = PayServerRule()
    private lateinit var account: BackendServer.Account

    @Before
    fun setUp() {
        account = TestBackend.login("13800000401")
        WebRoutes.payWith(pay.server)
    }

    private fun open(): Pair<PayWebViewActivity<*>, WebView> {
        // The url carries only productId and uid; the activity appends the rest, as the first test
        // checks.
        val url = BackendEnv.instance.apiUrl + "pay/productDetails?productId=1&uid=${account.uid}"
        val activity = Robolectric.buildActivity(PayWebViewActivity::class.java,
            Intent().putExtra("url", url).putExtra("page_source", "home")).setup().get()
        return activity to activity.findViewById(R.id.webView)
    }

    /** What the product page's script does: it is ready, asks for an order, then hands it to buyCourse. */
    private fun buy(webView: WebView): PayDialogFragment {
        Device.buy(webView)
        val activity = webView.context as PayWebViewActivity<*>
        // awaitMain keeps retrying the nullable lookup, so this returns once the dialog has been
        // added after the page's order request.
        return awaitMain { activity.supportFragmentManager.findFragmentByTag("PayDialogFragment") as PayDialogFragment? }
    }

    /** The device runs the pay screen the dialog started and hands its result back. */
    private fun runPayScreen(activity: Activity, screen: Class<out Activity>) {
        // The dialog starts the pay screen for a result from the page activity, so it sits in that
        // activity's shadow queue, and its class shows which provider was chosen.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        val payScreen = Robolectric.buildActivity(screen, started.intent).setup().get()
        // Runs the pay server until the pay screen finishes itself, then delivers its result code
        // and data back to the page activity.
        pay.idleUntil { payScreen.isFinishing }
        shadowOf(activity).receiveResult(started.intent, shadowOf(payScreen).resultCode, shadowOf(payScreen).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun productPageOpensWithTheAppsParametersAndBuyingWithAlipayTellsThePageItIsNotPaid() {
        val (activity, webView) = open()
        // The loaded url must end with the query the app adds: appVersion, channel as the text
        // null, and pageSource taken from the page_source extra.
        assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("productId=1&uid=${account.uid}&appVersion=3.1.0&channel=null&pageSource=home"))
        val dialog = buy(webView)
        // Alipay is picked first; without this tap the dialog pays by WeChat, as the next test
        // shows.
        tap(dialog.requireView().findViewById(R.id.zfbPayWayRl))
        tap(dialog.requireView().findViewById(R.id.payAtNow))
        runPayScreen(activity, AlipayActivity::class.java)
        // A failed pay screen is reported to the page as result fail, and no cancel offer follows.
        assertEquals("javascript:window.callbackMap.getPayRes({\"result\":\"fail\"})", shadowOf(webView).lastEvaluatedJavascript)
        assertNull(activity.supportFragmentManager.findFragmentByTag("payCancelDialogFragment"))
    }

    @Test
    fun weChatNotInstalledEndsThePayAsFailed() {
        val (activity, webView) = open()
        tap(buy(webView).requireView().findViewById(R.id.payAtNow))
        runPayScreen(activity, WeixinPayActivity::class.java)
        assertEquals("javascript:window.callbackMap.getPayRes({\"result\":\"fail\"})", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun afterAPaidPayScreenTheOrderPollTellsThePageWhatTheBackendHolds() {
        val (activity, webView) = open()
        tap(buy(webView).requireView().findViewById(R.id.payAtNow))
        val started = shadowOf(activity).nextStartedActivityForResult
        // The pay screen is never run; RESULT_OK is fed back directly, so only the order poll
        // decides what the page hears.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        // Waits until a payDone call has been evaluated; the order is still unpaid on the backend,
        // so it reports fail and the page stays open.
        awaitMain { shadowOf(webView).lastEvaluatedJavascript?.takeIf { it.contains("payDone") } }
        assertEquals("javascript:window.callbackMap.payDone({\"result\":\"fail\"})", shadowOf(webView).lastEvaluatedJavascript)
        assertFalse(activity.isFinishing)

        // Gson's JsonObject keeps insertion order, so keySet().last() is the order this test just
        // created, which is then marked paid.
        WebRoutes.markPaid(account, account.state.getAsJsonObject("orders").keySet().last())
        // The same result a second time now finds the order paid: the page hears success and the
        // activity finishes.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        awaitMain { activity.takeIf { it.isFinishing } }
        assertEquals("javascript:window.callbackMap.payDone({\"result\":\"success\"})", shadowOf(webView).lastEvaluatedJavascript)
    }

    /** Runs [call] as the page's script reaches the bridge: on the WebView's own thread, not the main one. */
    private fun fromPage(call: () -> Unit) {
        // join makes the call finish on its own thread before idle(), so anything it posted to the
        // main looper runs there.
        Thread(call).apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun thePagesOtherCallsAnswerItRefreshTheHomeAndTheProfileAndClose() {
        // A live ProfileActivity is kept so that bindPhone can be seen reaching an open screen.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        var refreshes = 0
        val home = object { // the home screens reload their views on it, so only on the main thread
            // Counts only deliveries on the main thread, so an event from the bridge thread that
            // is not moved to the main thread leaves the count unchanged.
            @Subscribe fun on(event: HomeSpareOne) { if (Looper.myLooper() == Looper.getMainLooper()) refreshes++ }
        }
        EventBus.getDefault().register(home)
        try {
            val (activity, webView) = open()
            val bridge = shadowOf(webView).getJavascriptInterface("maodou") as PayWebViewActivity<*>.WebJsBridge
            fromPage { bridge.getPageSetting("setting") }
            // Strips the callback wrapper to leave the JSON argument, which must hold result 0 and
            // the app's version in data.
            val setting = shadowOf(webView).lastEvaluatedJavascript.removePrefix("javascript:window.callbackMap.setting(").removeSuffix(")")
            assertEquals(0 to "3.1.0", JSONObject(setting).let { it.getInt("result") to it.getJSONObject("data").getString("appVer") })

            fromPage { bridge.bindPhone("{\"phone\":\"13900000401\"}") }
            // The profile shows the bound phone with its middle four digits masked.
            assertEquals("139xxxx0401", profile.get().findViewById<TextView>(R.id.phoneNumberValueTextView).text.toString())
            assertTrue(ShadowLog.getLogsForTag("EventBus").none { it.type == Log.ERROR }) // the profile took it without failing
            fromPage { bridge.refundSuccess() }
            assertEquals(1, refreshes)

            // the app's pay was cancelled, so the page took the pay itself and tells the app how it ended
            tap(buy(webView).requireView().findViewById(R.id.payAtNow))
            // The app's own pay ends cancelled; after that, payFinished(3) brings up the cancel
            // offer, and payFinished(2) reports success and refreshes the home screens a second
            // time.
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
            fromPage { bridge.payFinished(3) }
            assertNotNull(activity.supportFragmentManager.findFragmentByTag("payCancelDialogFragment"))
            fromPage { bridge.payFinished(2) }
            assertEquals("javascript:window.callbackMap.payDone({\"result\":\"success\"})", shadowOf(webView).lastEvaluatedJavascript)
            assertEquals(2, refreshes)
            fromPage { bridge.finish() }
            assertTrue(activity.isFinishing)
        } finally {
            EventBus.getDefault().unregister(home)
            profile.destroy()
        }
    }

    @Test
    fun leavingThePayChoiceOrThePageOffersToStay() {
        val (activity, webView) = open()
        // Dismissing the pay choice brings up the cancel offer, and tapping its bgImageView
        // reopens the pay dialog.
        buy(webView).dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        val cancel = activity.supportFragmentManager.findFragmentByTag("payCancelDialogFragment") as PayCancelDialogFragment
        tap(cancel.requireView().findViewById(R.id.bgImageView))
        awaitMain { activity.supportFragmentManager.findFragmentByTag("PayDialogFragment") }

        // Back does not close the page here but shows the offer to stay; that offer's close button
        // then finishes the activity.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val stay = activity.supportFragmentManager.findFragmentByTag("PayStayDetailDialogFragment") as PayStayDetailDialogFragment
        tap(stay.requireView().findViewById<View>(R.id.payCloseImageView))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun buyNowOnTheOfferToStayAsksThePageForAnOrder() {
        val (activity, webView) = open()
        (shadowOf(webView).getJavascriptInterface("maodou") as PayWebViewActivity<*>.WebJsBridge).methodsIsOk()
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val stay = activity.supportFragmentManager.findFragmentByTag("PayStayDetailDialogFragment") as PayStayDetailDialogFragment
        tap(stay.requireView().findViewById<View>(R.id.bgImageView))
        // Tapping the offer's bgImageView asks the page to create an order and keeps the activity
        // open.
        assertEquals("javascript:window.callbackMap.notifyCreateOrder()", shadowOf(webView).lastEvaluatedJavascript)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aPageThatFailedToLoadClosesOnBackWithoutOfferingToStay() {
        val (activity, _) = open() // its script never says methodsIsOk
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
