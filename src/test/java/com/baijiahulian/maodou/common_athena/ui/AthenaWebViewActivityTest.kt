/*
 * Drives AthenaWebViewActivity under Robolectric against a test backend. open logs a user in or
 * clears the user, builds the activity, and idles the main looper until the web view has loaded an
 * http page; the first tests read the token and membership query parameters from that page. The
 * bridge tests go through send, which plays the page's side of the JS bridge by calling the web
 * view client directly. They then check the activity's state, the downloaded file, or the reply
 * loaded back into the web view. Membership state is set to 2 for each test and restored
 * afterwards.
 */
package com.baijiahulian.maodou.common_athena.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import android.os.Looper
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.common_athena.R
import com.baijiahulian.maodou.common_athena.config.HostConfig
import com.ixtavan.ei.common.EiSdk
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.google.gson.Gson
import com.lantelor.common.webview.jsbridge.pageMessage
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URLEncoder
import android.Manifest

@RunWith(RobolectricTestRunner::class)
class AthenaWebViewActivityTest {
    /**
     * Read when JUnit creates the instance for a test, before setUp changes it, so the After
     * method can put back the value that test started with.
     */
    private val vipBefore = ConfigCache.instance.vipState

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        EiSdk.init(app, "test-app")
        ARouter.init(app)
        TestBackend.answer("/", "")
        ConfigCache.instance.vipState = 2
    }

    @After
    fun membershipAsBefore() {
        ConfigCache.instance.vipState = vipBefore
    }

    /** Opens the page as the stand-in's user [phone] (with [info] in their profile), or logged out. */
    private fun open(phone: String?, vararg info: Pair<String, Any>): Pair<AthenaWebViewActivity, JSBridgeWebView> {
        // When logged out, the user info is set to null and no token can be fetched. Otherwise
        // each info pair is added as JSON to the account's profile before login, so the activity
        // sees it.
        if (phone == null) AuthManager.instance.setUserInfo = null else {
            info.forEach { (key, value) -> TestBackend.backend.accountFor(phone).info.add(key, Gson().toJsonTree(value)) }
            TestBackend.login(phone)
        }
        val activity = Robolectric.buildActivity(AthenaWebViewActivity::class.java).setup().get()
        // The web view is taken as the first child of rootView; the cast fails if another view
        // comes first.
        val webView = activity.findViewById<ViewGroup>(R.id.rootView)!!.getChildAt(0) as JSBridgeWebView
        repeat(100) { // until the token's answer has loaded the page
            shadowOf(Looper.getMainLooper()).idle()
            // Polls at most 100 times with 20 ms sleeps. On timeout it still returns, which lets
            // the logged-out test check that no page loaded.
            if (page(webView) != null) return activity to webView
            Thread.sleep(20)
        }
        return activity to webView
    }

    /**
     * A missing last URL, or one not starting with http, counts as no page loaded.
     */
    private fun page(webView: JSBridgeWebView) = shadowOf(webView).lastLoadedUrl?.takeIf { it.startsWith("http") }

    @Test
    fun pageOpensAtTheImVendorWithTheTokenAndTheUsersMembership() {
        val (_, webView) = open("13800000421", "nickName" to "小明", "identity" to 5)
        val url = Uri.parse(page(webView))
        assertEquals(HostConfig.PRODUCT.im_vendor + "/auth/authorize", "${url.scheme}://${url.authority}${url.path}")
        val account = TestBackend.backend.accountFor("13800000421")
        // The token in the URL must be the one the backend stored for that account.
        assertEquals(account.state.get("imToken").asString, url.getQueryParameter("authToken"))
        assertEquals(account.uid, url.getQueryParameter("customerId"))
        assertEquals("小明", url.getQueryParameter("displayName"))
        // vip state 2 (lifetime card) and identity 5 (upgrade by check-in)
        assertEquals("""{"会员权益":"终身卡-打卡升级学"}""", url.getQueryParameter("extend"))
    }

    @Test
    fun noTokenForAnUnknownUserLeavesThePageUnloaded() {
        val (activity, webView) = open(null)
        assertNull(page(webView))
        assertFalse(activity.isFinishing)
    }

    /** The page's side: signal, then hand over its queue (a JSON array); the script is in since the page finished. */
    @Suppress("DEPRECATION")
    private fun JSBridgeWebView.send(queue: String) {
        val client = shadowOf(this).webViewClient
        client.onPageFinished(this, HostConfig.PRODUCT.im_vendor)
        assertTrue(client.shouldOverrideUrlLoading(this, "yy://__QUEUE_MESSAGE__/"))
        // The queue JSON is URL-encoded so its quotes and braces survive in the URL;
        // shouldOverrideUrlLoading returns true for both bridge URLs when it intercepts them.
        assertTrue(client.shouldOverrideUrlLoading(this, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8")))
        // Runs whatever the handlers queued on the main looper before the caller checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun setPageBackEventFromThePageReachesItsHandler() {
        val (activity, webView) = open("13800000422")
        assertFalse(activity.isFinishing)
        // The data field is itself a JSON string, hence the escaped quotes; BackType 1 makes the
        // activity finish.
        webView.send("""[{"handlerName":"setPageBack","data":"{\"BackType\":1}"}]""")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun privilegeCheckAnswersThePageWhetherThePermissionIsHeld() {
        val (_, webView) = open("13800000422")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        webView.send("""[{"handlerName":"checkIndicatePrivilege","data":"{\"type\":\"microphone\"}","callbackId":"cb1"}]""")
        // The reply to callbackId cb1 is loaded back into the web view, so it is parsed from the
        // last loaded URL.
        val answer = pageMessage(shadowOf(webView).lastLoadedUrl)
        assertEquals("cb1" to "true", answer.getString("responseId") to answer.getString("responseData"))
    }

    @Test
    fun privilegeCheckWithoutATypeAnswersFalseAndAsksForNothing() {
        val (_, webView) = open("13800000422")
        val errors = mutableListOf<Throwable>()
        // Collects any error RxJava could not deliver. The handler is reset in finally so it
        // cannot leak into later tests.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            webView.send("""[{"handlerName":"checkIndicatePrivilege","data":"{}","callbackId":"cb1"}]""")
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
        val answer = pageMessage(shadowOf(webView).lastLoadedUrl)
        assertEquals("cb1" to "false", answer.getString("responseId") to answer.getString("responseData"))
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun saveToLocalDownloadsIntoTheDownloadFolderAndNowhereElse() {
        val (activity, webView) = open("13800000422")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val url = TestBackend.backend.publish("poem.txt", "床前明月光".toByteArray(), "text/plain")
        // The name with ../ is sent first; the final check shows that it did not land one
        // directory above the download folder.
        for (name in listOf("../poem.txt", "poem.txt")) {
            webView.send("""[{"handlerName":"saveToLocal","data":"{\"filename\":\"$name\",\"type\":1,\"url\":\"$url\"}"}]""")
        }
        val saved = File(activity.getExternalFilesDir(null), "maodou/read/download/poem.txt")
        // The download does not finish before send returns. The loop polls up to 250 times at 20
        // ms, about five seconds, while the file is still empty.
        var tries = 250
        while (saved.length() == 0L && tries-- > 0) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("床前明月光", saved.readText())
        // The saved file's grandparent is maodou/read, which is where ../poem.txt would resolve
        // from the download folder.
        assertFalse(File(saved.parentFile!!.parentFile, "poem.txt").exists())
    }

    @Test
    fun fileChooserGivesThePageThePickedImageOrNothingWhenCancelled() {
        val (activity, webView) = open("13800000422")
        // Records each answer the page gets. The callback turns the Uri array into a list so that
        // null and lists compare by value.
        val answers = mutableListOf<List<Uri>?>()
        val images = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = null
        }
        val image = Uri.parse("content://media/external/images/1")
        // Cancel first, then OK, each with the same result intent carrying the image.
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            assertTrue(shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, { answers += it?.toList() }, images))
            val chooser = shadowOf(activity).nextStartedActivityForResult
            // The chooser intent wraps the pick intent in EXTRA_INTENT, whose type must follow the
            // page's accept types.
            assertEquals("image/*", chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
            shadowOf(activity).receiveResult(chooser.intent, result, Intent().setData(image))
        }
        // A cancelled pick answers null even though the result intent carried data.
        assertEquals(listOf(null, listOf(image)), answers)
    }
}
