package com.baijiahulian.maodou.lantelor

import android.os.Looper
import com.lantelor.common.webview.jsbridge.pageMessage
import com.valravia.lantelor.study.ui.cocos.CocosBridgeTest.RecordingApi
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class CopyLanteLorCocosWebViewTest {
    private val api = RecordingApi()
    private val webView = CopyLanteLorCocosWebView(RuntimeEnvironment.getApplication()).apply { setNativeApi(api) }
    private val client = shadowOf(webView).webViewClient

    /**
     * Initialisers and this block run in declaration order, so webView and client exist when the
     * page is marked finished, before every test.
     */
    init {
        client.onPageFinished(webView, "file:///game/index.html")
    }

    private val lastUrl: String?
        get() {
            // Idles the main looper first, so loads posted to it have happened.
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(webView).lastLoadedUrl
        }

    @Test
    fun pageMessageReachesNativeApiAndIsAnswered() {
        // A handled URL returns true; this one makes the bridge ask the page for its queue.
        assertTrue(client.shouldOverrideUrlLoading(webView, "yy://__QUEUE_MESSAGE__/"))
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", lastUrl)
        val queue = """[{"handlerName":"onStart","data":null,"callbackId":"js_cb_1"}]"""
        // The page answers with its queue URL-encoded after the return prefix.
        assertTrue(client.shouldOverrideUrlLoading(webView, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8")))

        // The single onStart message becomes exactly one call, start.
        assertEquals(listOf("start"), api.calls)
        val answer = pageMessage(lastUrl)
        assertEquals("js_cb_1", answer.getString("responseId"))
        // The reply carries the callbackId back as responseId, with code 0.
        assertEquals(0L, JSONObject(answer.getString("responseData")).getLong("code"))
        // Pages of the game itself load as usual.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/level2.html"))
    }

    @Test
    fun evaluationResultAndGameParametersGoToThePage() {
        // The arguments reappear in the page message: 1200 as duration, 3 as score, and the text.
        webView.sendEvent("line-1", 1200L, 0, null, 3, "床前明月光")
        val event = pageMessage(lastUrl)
        assertEquals("audioEvaluatingDidEnd", event.getString("handlerName"))
        val result = JSONObject(event.getString("data"))
        assertEquals(1200L, result.getLong("duration"))
        assertEquals(3, result.getInt("score"))
        assertEquals("床前明月光", result.getString("text"))

        // params and config travel together in one setParameter message; the null argument is not
        // checked.
        webView.dispatch(mapOf("level" to 2), null, mapOf("speed" to 1))
        val parameters = pageMessage(lastUrl)
        assertEquals("setParameter", parameters.getString("handlerName"))
        val data = JSONObject(parameters.getString("data"))
        assertEquals(2, data.getJSONObject("params").getInt("level"))
        assertEquals(1, data.getJSONObject("config").getInt("speed"))
    }
}
