package com.baijiahulian.maodou.common_athena.ui

import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.common_athena.R
import com.baijiahulian.maodou.common_athena.config.HostConfig
import com.ixtavan.ei.common.EiSdk
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.lantelor.common.webview.jsbridge.pageMessage
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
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
import java.io.File
import java.net.URLEncoder
import android.Manifest

/**
 * The backend's token endpoint: a token for a known uid, for the IM client (clientId 5, appType 5);
 * and a file to download.
 */
private object TokenServer : Dispatcher() {
    val server = TestBackend.server

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        if (url.encodedPath == "/files/poem.txt") return MockResponse().setBody("床前明月光")
        if (url.encodedPath != "/api/feihua/v1/user/customer/getAccessToken") return MockResponse().setResponseCode(404)
        val uid = url.queryParameter("uid").orEmpty()
        val body = if (uid.isEmpty() || url.queryParameter("clientId") != "5" || url.queryParameter("appType") != "5") {
            """{"code":"U0002","msg":"unknown user"}"""
        } else {
            """{"code":"0","msg":"","data":{"imToken":"im-$uid"}}"""
        }
        return MockResponse().setBody(body)
    }
}

@RunWith(RobolectricTestRunner::class)
class AthenaWebViewActivityTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        EiSdk.init(app, "test-app")
        ARouter.init(app)
        TestBackend.handle("/api/feihua/v1/user/customer/getAccessToken", TokenServer)
        TestBackend.handle("/files/poem.txt", TokenServer)
        ConfigCache.instance.vipState = 2
    }

    private fun open(user: UserInfo?): Pair<AthenaWebViewActivity, JSBridgeWebView> {
        AuthManager.instance.setUserInfo = user
        val requests = TokenServer.server.requestCount
        val activity = Robolectric.buildActivity(AthenaWebViewActivity::class.java).setup().get()
        val webView = activity.findViewById<ViewGroup>(R.id.rootView)!!.getChildAt(0) as JSBridgeWebView
        var settle = 15 // rounds after the token request for its answer to arrive
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (page(webView) != null || (TokenServer.server.requestCount > requests && --settle == 0)) return activity to webView
            Thread.sleep(20)
        }
        return activity to webView
    }

    private fun page(webView: JSBridgeWebView) = shadowOf(webView).lastLoadedUrl?.takeIf { it.startsWith("http") }

    @Test
    fun pageOpensAtTheImVendorWithTheTokenAndTheUsersMembership() {
        val (_, webView) = open(UserInfo(uid = "u42", userId = "42", nickName = "小明", identity = 5))
        val url = Uri.parse(page(webView))
        assertEquals(HostConfig.PRODUCT.im_vendor + "/auth/authorize", "${url.scheme}://${url.authority}${url.path}")
        assertEquals("im-u42", url.getQueryParameter("authToken"))
        assertEquals("小明", url.getQueryParameter("displayName"))
        // vip state 2 (lifetime card) and identity 5 (upgrade by check-in)
        assertEquals("""{"会员权益":"终身卡-打卡升级学"}""", url.getQueryParameter("extend"))
    }

    @Test
    fun noTokenForAnUnknownUserLeavesThePageUnloaded() {
        val asked = TokenServer.server.requestCount
        val (activity, webView) = open(null)
        assertEquals(asked + 1, TokenServer.server.requestCount)
        assertNull(page(webView))
        assertFalse(activity.isFinishing)
    }

    /** The page's side: signal, then hand over its queue (a JSON array); the script is in since the page finished. */
    @Suppress("DEPRECATION")
    private fun JSBridgeWebView.send(queue: String) {
        val client = shadowOf(this).webViewClient
        client.onPageFinished(this, HostConfig.PRODUCT.im_vendor)
        assertTrue(client.shouldOverrideUrlLoading(this, "yy://__QUEUE_MESSAGE__/"))
        assertTrue(client.shouldOverrideUrlLoading(this, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8")))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun setPageBackEventFromThePageReachesItsHandler() {
        val (activity, webView) = open(UserInfo(uid = "u42"))
        assertFalse(activity.isFinishing)
        webView.send("""[{"handlerName":"setPageBack","data":"{\"BackType\":1}"}]""")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun privilegeCheckAnswersThePageWhetherThePermissionIsHeld() {
        val (_, webView) = open(UserInfo(uid = "u42"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        webView.send("""[{"handlerName":"checkIndicatePrivilege","data":"{\"type\":\"microphone\"}","callbackId":"cb1"}]""")
        val answer = pageMessage(shadowOf(webView).lastLoadedUrl)
        assertEquals("cb1" to "true", answer.getString("responseId") to answer.getString("responseData"))
    }

    @Test
    fun saveToLocalDownloadsIntoTheDownloadFolderAndNowhereElse() {
        val (activity, webView) = open(UserInfo(uid = "u42"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val url = TokenServer.server.url("/files/poem.txt")
        for (name in listOf("../poem.txt", "poem.txt")) {
            webView.send("""[{"handlerName":"saveToLocal","data":"{\"filename\":\"$name\",\"type\":1,\"url\":\"$url\"}"}]""")
        }
        val saved = File(activity.getExternalFilesDir(null), "maodou/read/download/poem.txt")
        var tries = 250
        while (saved.length() == 0L && tries-- > 0) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("床前明月光", saved.readText())
        assertFalse(File(saved.parentFile!!.parentFile, "poem.txt").exists())
    }
}
