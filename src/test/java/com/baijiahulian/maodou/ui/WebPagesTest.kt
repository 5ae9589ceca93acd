/*
 * Opens the app's web-page activities under Robolectric and exercises their JavaScript bridges,
 * back handling and WeChat requests. Every test starts signed in through setUp. page() fetches
 * what the backend serves at the URL a WebView last loaded, and routed() starts a screen through
 * an ARouter path from a blank activity. During sentToWeChat the app's WeChat API is swapped for a
 * dynamic proxy that records every sendReq call, and the test waits on the main looper until the
 * expected number of requests has arrived.
 */
package com.baijiahulian.maodou.ui

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.home.HomeActivity
import com.baijiahulian.maodou.learntools.model.InviteInfo
import com.baijiahulian.maodou.ui.transfer_introduction.InviteActivity
import com.baijiahulian.maodou.utils.MediaUtil
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.radio.ui.awaitMain
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.valdenix.maodou.poetry.R
import com.valdenix.maodou.poetry.wxapi.WxConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.lang.reflect.Proxy
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    /**
     * The current test's application, used to build the intents of the screens under test.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Signs in before each test, so AuthManager.instance.uid is set for the URLs built below.
        TestBackend.login("13800000501")
    }

    /** The stand-in's page at the address [webView] loaded last. */
    private fun page(webView: WebView) =
        Uri.parse(shadowOf(webView).lastLoadedUrl).let { URL(TestBackend.backend.url(it.path + "?" + it.query)).readText() }

    /** The screen the app's route [path] starts with [url]. */
    private fun <T : Activity> routed(path: String, url: String, screen: Class<T>): T {
        // A plain activity gives ARouter a context to navigate from, so the started intent is
        // recorded on that activity's shadow.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build(path).withString("url", url).navigation(from)
        // The target screen is built from the recorded intent, so it gets the url String extra put
        // in by the route.
        return Robolectric.buildActivity(screen, shadowOf(from).nextStartedActivity).setup().get()
    }

    @Test
    fun policyPageOpensWithTheAppsBridge() {
        // Built with the policy URL from TermsActivity, as the profile screen opens it.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, WebViewActivity.createIntent(app, TermsActivity.getPolicyUrl())).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertTrue(page(webView).contains("<title>隐私政策</title>"))
        // its sound plays until the page destroys it
        val bridge = shadowOf(webView).getJavascriptInterface("maodou") as BaseJsBridge
        // Publishes 16 bytes as an mp3 and registers a 3000 ms duration for that source, so the
        // shadow player can prepare it.
        val voice = TestBackend.backend.publish("policy.mp3", ByteArray(16), "audio/mpeg")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), ShadowMediaPlayer.MediaInfo(3000, 0))
        // The bridge takes a JSON string whose voiceUrl names the audio to play.
        bridge.playAudio("{\"voiceUrl\":\"$voice\"}")
        // Idles the main looper so preparation and start finish before isPlaying is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(MediaUtil.getMediaPlayer()!!.isPlaying)
        bridge.destroyAudio()
        // After destroyAudio, MediaUtil holds no player.
        assertNull(MediaUtil.getMediaPlayer())
    }

    @Test
    fun couponPageSharesThroughTheInvitePageAndGoesHome() {
        val url = BackendEnv.instance.apiUrl + "/couponcode/couponcode?uid=${AuthManager.instance.uid}"
        val activity = routed("/ui/verticalscreenwebview", url, VerticalScreenWebViewActivity::class.java)
        val webView = activity.findViewById<WebView>(R.id.webView)
        // The served coupon page must call maodou.gotoHome, the name under which the bridge is
        // registered.
        assertTrue(page(webView).contains("maodou.gotoHome()"))
        val bridge = shadowOf(webView).getJavascriptInterface("maodou") as VerticalScreenWebViewActivity.JsBridge

        // gotoShare starts InviteActivity from the web screen; building it checks it does not
        // finish during setup.
        bridge.gotoShare("{}")
        val invite = Robolectric.buildActivity(InviteActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertFalse(invite.isFinishing)

        bridge.gotoHome()
        shadowOf(Looper.getMainLooper()).idle()
        // After idling, going home starts HomeActivity and finishes the web screen.
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    /** Runs [block] with a WeChat that takes every request, until it has [count] of them; returns them. */
    private fun sentToWeChat(count: Int, block: () -> Unit): List<BaseReq> {
        // A copy-on-write list, so requests recorded on one thread can be read safely while
        // awaitMain polls.
        val sent = CopyOnWriteArrayList<BaseReq>()
        // The previous API is kept and restored in finally, so later tests get it back even if
        // block or the wait throws.
        val before = MainApplication.wxApi
        // Methods returning a primitive boolean answer true and all others answer null; only
        // sendReq is recorded.
        MainApplication.wxApi = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            if (method.name == "sendReq") sent += args[0] as BaseReq
            if (method.returnType == Boolean::class.javaPrimitiveType) true else null
        } as IWXAPI
        try {
            block()
            // Waits until at least count requests are in; any extra ones are returned as well.
            awaitMain { sent.takeIf { it.size >= count } }
        } finally {
            MainApplication.wxApi = before
        }
        return sent
    }

    @Test
    fun miniProgramCallsOfBothPagesReachWeChatAndOneWithoutAPathDoesNot() {
        val sent = sentToWeChat(2) {
            val coupon = routed("/ui/verticalscreenwebview", BackendEnv.instance.apiUrl + "/couponcode/couponcode?uid=${AuthManager.instance.uid}",
                VerticalScreenWebViewActivity::class.java)
            (shadowOf(coupon.findViewById<WebView>(R.id.webView)).getJavascriptInterface("maodou") as VerticalScreenWebViewActivity.JsBridge)
                .callWeiXinApplet("{\"path\":\"pages/help/help\"}")
            val product = routed("/ui/PayWebViewActivity", BackendEnv.instance.apiUrl + "pay/productDetails?productId=1&uid=${AuthManager.instance.uid}",
                PayWebViewActivity::class.java)
            val bridge = shadowOf(product.findViewById<WebView>(R.id.webView)).getJavascriptInterface("maodou") as PayWebViewActivity<*>.WebJsBridge
            // An empty path is expected to send nothing, so only two requests arrive: the coupon
            // page's and the second product call.
            bridge.callMiniprogram("{\"env\":\"test\",\"name\":\"gh_shop\",\"path\":\"\"}")
            bridge.callMiniprogram("{\"env\":\"test\",\"name\":\"gh_shop\",\"path\":\"pages/buy\"}")
        }.map { it as WXLaunchMiniProgram.Req }
        assertEquals(listOf("pages/help/help", "pages/buy"), sent.map { it.path })
        assertEquals("gh_shop", sent[1].userName)
        // The env value test is expected to become MINIPROGRAM_TYPE_TEST, with name as the
        // userName.
        assertEquals(WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST, sent[1].miniprogramType)
    }

    @Test
    fun aPopUpToAMiniProgramOpensTheAppsOwnInWeChat() {
        val sent = sentToWeChat(1) {
            // The route extra carries a CommonPopWindow whose route is the mini-program path to
            // open.
            val popUp = Robolectric.buildActivity(RouteActivity::class.java, android.content.Intent(app, RouteActivity::class.java)
                .putExtra("route", CommonPopWindow(to = 2, route = "pages/index/index", mediaType = 1))).setup().get()
            // Waits for the pop-up dialog's view, then taps its image to send the request.
            awaitMain { popUp.supportFragmentManager.findFragmentByTag("commonDialogFragment")?.view }.findViewById<View>(R.id.dialogImg).performClick()
        }.single() as WXLaunchMiniProgram.Req
        // The single request uses the pop-up's route as path and the release user name from
        // WxConfig.
        assertEquals(listOf("pages/index/index", WxConfig.getReleaseUserName()), listOf(sent.path, sent.userName))
    }

    @Test
    fun backOnAWebPageGoesBackInItsHistoryBeforeClosing() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, WebViewActivity.createIntent(app, TermsActivity.getPolicyUrl())).setup().get()
        // the page loaded, then the user followed a link on it
        listOf("", "#more").forEach { shadowOf(activity.findViewById<WebView>(R.id.webView)).pushEntryToHistory(TermsActivity.getPolicyUrl() + it) }
        // Two history entries: the first back returns to the earlier one, the second finds no
        // history left and closes the screen.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun landscapePageLoadsWithTheAppsParameters() {
        val url = BackendEnv.instance.apiUrl + "/home/courseIntroduce?courseId=101&userId=${AuthManager.instance.uid}"
        val activity = routed("/ui/LandscapeWebViewActivity", url, LandscapeWebViewActivity::class.java)
        val webView = activity.findViewById<WebView>(R.id.webView)
        // The screen appends app parameters to the given URL; with the test setup channel is null
        // and pageSource is empty.
        assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("&appVersion=3.1.0&channel=null&pageSource="))
        assertTrue(page(webView).contains("课程 101"))
    }

    @Test
    fun inviteShareSendsItsMiniProgramAndClosesWhenTheUserComesBackAndThePassThroughAtOnce() {
        // lateinit because the controller is created inside the lambda but used after it.
        lateinit var share: org.robolectric.android.controller.ActivityController<TransferActivity>
        val sent = sentToWeChat(1) {
            share = Robolectric.buildActivity(TransferActivity::class.java,
                android.content.Intent(app, TransferActivity::class.java).putExtra("invite_info", InviteInfo())).setup()
        }
        val invite = (sent.single() as SendMessageToWX.Req).message.mediaObject as WXMiniProgramObject
        // The shared mini program's path starts with the help page, source=app and the signed-in
        // uid as inviteUid.
        assertTrue(invite.path.startsWith("pages/help/help?source=app&inviteUid=${AuthManager.instance.uid}&"))
        assertFalse(share.get().isFinishing)
        // Pausing and resuming stands for leaving the app and coming back, after which the screen
        // finishes.
        share.pause().resume()
        assertTrue(share.get().isFinishing)
        // EmptyActivity finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(EmptyActivity::class.java).setup().get().isFinishing)
    }
}
