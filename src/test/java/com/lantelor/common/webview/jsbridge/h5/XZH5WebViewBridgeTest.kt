/*
 * Checks XZH5WebViewBridge wired to a NativeService. A subclass supplies Gson for JSON and
 * registers the jump and pay handlers, and FakeService records which service methods were reached.
 * Page messages go in through receiveFromPage, and the JSON answer is read back from the last
 * javascript: URL.
 */
package com.lantelor.common.webview.jsbridge.h5

import com.google.gson.Gson
import com.lantelor.common.webview.jsbridge.WebViewHost
import com.lantelor.common.webview.jsbridge.pageMessage
import com.lantelor.common.webview.jsbridge.readyPage
import com.lantelor.common.webview.jsbridge.receiveFromPage
import com.lantelor.common.webview.jsbridge.lastUrl
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XZH5WebViewBridgeTest {

    /** A host app's H5 bridge: JSON through Gson, handlers under the names its pages use. */
    class AppH5Bridge(webView: WebViewHost, service: NativeService) : XZH5WebViewBridge(webView, service) {
        private val gson = Gson()
        override fun <T> toJson(data: T): String = gson.toJson(data)
        override fun <T> fromJson(json: String, cls: Class<T>): T = gson.fromJson(json, cls)

        /**
         * Handlers are registered in the constructor, so they exist before readyPage calls init.
         */
        init {
            registerHandler("jump", JumpHandler())
            registerHandler("pay", PayHandler())
        }
    }

    /** Answers jumps at once; records what reached it. */
    class FakeService : NativeService {
        val calls = mutableListOf<String>()
        /**
         * Answers synchronously with 1, so the answer is already loaded when receiveFromPage
         * returns.
         */
        override fun jump(jumpUrl: String?, callback: (isSuccess: Int?) -> Unit) {
            calls.add("jump $jumpUrl")
            callback(1)
        }
        /**
         * Records the call but never answers; the pay test expects it not to be reached at all.
         */
        override fun pay(type: Int, data: Any, callback: (code: Int, msg: String) -> Unit) {
            calls.add("pay $type")
        }
        override fun getToken(callback: (token: String?) -> Unit) = TODO()
        override fun refreshToken(invalidToken: String?, callback: (token: String?) -> Unit) = TODO()
        override fun checkLogin(callback: (isLogin: Boolean) -> Unit) = TODO()
        override fun chooseAddress(callback: (addressId: Long) -> Unit) = TODO()
        override fun pickImages(count: Int, maxBytes: Int, compressQuality: Int, callback: (urls: List<String>) -> Unit) = TODO()
    }

    @Test
    fun jumpMessageReachesNativeServiceAndItsResultGoesBack() {
        val service = FakeService()
        val (webView, bridge) = readyPage { AppH5Bridge(it, service) }

        bridge.receiveFromPage(webView,
            """[{"handlerName":"jump","data":"{\"jumpUrl\":\"app://poem/12\"}","callbackId":"js_cb_1"}]""")

        assertEquals(listOf("jump app://poem/12"), service.calls)
        // responseData is itself JSON: code 0 on success, with the service's value under
        // data.isSuccess.
        val result = JSONObject(pageMessage(webView.lastUrl).getString("responseData"))
        assertEquals(0L, result.getLong("code"))
        assertEquals(1, result.getJSONObject("data").getInt("isSuccess"))
    }

    @Test
    fun payWithoutOrderDataAnswersCode3AndNeverReachesTheService() {
        val service = FakeService()
        val (webView, bridge) = readyPage { AppH5Bridge(it, service) }

        // The data has a type but no order data, so PayHandler must answer code 3 without calling
        // the service.
        bridge.receiveFromPage(webView, """[{"handlerName":"pay","data":"{\"type\":1}","callbackId":"js_cb_2"}]""")

        assertEquals(emptyList<String>(), service.calls)
        assertEquals(3L, JSONObject(pageMessage(webView.lastUrl).getString("responseData")).getLong("code"))
    }
}
