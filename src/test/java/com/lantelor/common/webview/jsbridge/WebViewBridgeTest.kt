package com.lantelor.common.webview.jsbridge

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.lantelor.common.webview.XZWebView

@RunWith(RobolectricTestRunner::class)
class WebViewBridgeTest {

    /**
     * Builds a handler that records each incoming data string and answers at once with
     * answer(data).
     */
    private fun handler(answer: (String?) -> String?, seen: MutableList<String?>) = object : BridgeHandler {
        override fun handle(data: String?, callback: ResponseCallback) {
            seen.add(data)
            callback.onResponse(answer(data))
        }
    }

    @Test
    fun pageMessageReachesNamedHandlerAndItsAnswerGoesBackAsTheJsCallback() {
        val seen = mutableListOf<String?>()
        val (webView, bridge) = readyPage { WebViewBridge(it) }
        bridge.registerHandler("getPoem", handler({ "{\"title\":\"静夜思\",\"done\":\"100%\"}" }, seen))

        bridge.receiveFromPage(webView, """[{"handlerName":"getPoem","data":"{\"id\":7}","callbackId":"js_cb_1"}]""")

        assertEquals(listOf<String?>("{\"id\":7}"), seen)
        val url = webView.lastUrl!!
        // '%' would be percent-decoded out of a javascript: URL, so it travels as a JS escape
        assertFalse(url, url.contains('%'))
        val answer = pageMessage(url)
        // The page's callbackId comes back as responseId, so the page can match the answer to its
        // call.
        assertEquals("js_cb_1", answer.getString("responseId"))
        assertEquals("{\"title\":\"静夜思\",\"done\":\"100%\"}", answer.getString("responseData"))
    }

    @Test
    fun unknownNameReachesTheDefaultHandler() {
        val seen = mutableListOf<String?>()
        val (webView, bridge) = readyPage { WebViewBridge(it) }
        bridge.registerHandler("known", handler({ "known" }, mutableListOf()))
        // The default handler takes any name that has no registered handler; the handler for known
        // is never asked.
        bridge.registerDefaultHandler(handler({ "no such handler" }, seen))

        bridge.receiveFromPage(webView, """[{"handlerName":"nope","data":"x","callbackId":"js_cb_2"}]""")

        assertEquals(listOf<String?>("x"), seen)
        assertEquals("no such handler", pageMessage(webView.lastUrl).getString("responseData"))
    }

    @Test
    fun answerGivenOnAnotherThreadIsLoadedOnTheMainThread() {
        val (webView, bridge) = readyPage { WebViewBridge(it) }
        var worker: Thread? = null
        bridge.registerHandler("slow", object : BridgeHandler {
            override fun handle(data: String?, callback: ResponseCallback) {
                // Answers from a new thread, so the bridge has to move the javascript: load onto
                // the main looper.
                worker = Thread { callback.onResponse("late") }.apply { start() }
            }
        })
        bridge.handleUrl("yy://__QUEUE_MESSAGE__/")
        // Here the queue goes in without URL encoding.
        bridge.handleUrl("yy://return/_fetchQueue/[{\"handlerName\":\"slow\",\"callbackId\":\"js_cb_3\"}]")
        // Joining ensures the callback has run before the URL is checked.
        worker!!.join()

        val view = webView.view as android.webkit.WebView
        // Before the main looper runs, the last load is still the fetch request, not the answer.
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(view).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("late", pageMessage(shadowOf(view).lastLoadedUrl).getString("responseData"))
    }

    @Test
    fun nativeCallCarriesNameAndDataAndGetsThePageResponse() {
        val webView = XZWebView(RuntimeEnvironment.getApplication())
        val bridge = WebViewBridge(webView)
        val responses = mutableListOf<String?>()
        bridge.callHandler("setParameter", "{\"level\":2}", object : ResponseCallback {
            override fun onResponse(data: String?) {
                responses.add(data)
            }
        })
        // held until the page script is in
        assertNull(webView.lastUrl)
        // init injects the page script, then sends the call that was waiting.
        bridge.init(webView.context)

        val call = pageMessage(webView.lastUrl)
        assertEquals("setParameter", call.getString("handlerName"))
        assertEquals("{\"level\":2}", call.getString("data"))
        bridge.receiveFromPage(webView,
            """[{"responseId":"${call.getString("callbackId")}","responseData":"ok"}]""")
        assertEquals(listOf<String?>("ok"), responses)
    }

    @Test
    fun initInjectsThePageScriptAndOtherUrlsAreLeftToTheWebView() {
        val (webView, bridge) = readyPage { WebViewBridge(it) }
        assertTrue(webView.lastUrl!!.startsWith("javascript:/* Page side of the URL-scheme bridge"))
        assertTrue(webView.lastUrl!!.contains("window.WebViewJavascriptBridge = bridge;"))
        // handleUrl returns false for URLs outside the bridge scheme, which leaves them to the
        // WebView.
        assertFalse(bridge.handleUrl("https://example.org/poem"))
    }
}
