package com.valravia.lantelor.study.ui.cocos

import android.webkit.WebView
import com.ixtavan.ei.user.UserInfo
import com.lantelor.common.webview.jsbridge.lastUrl
import com.lantelor.common.webview.jsbridge.pageMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class CocosBridgeTest {

    /** A host app's NativeApi: records the calls and holds the last callback for the test to run. */
    class RecordingApi : NativeApi {
        /**
         * Each handled call appends one line here in call order, so a test can compare the whole
         * list at once.
         */
        val calls = mutableListOf<String>()
        /**
         * submitScore stores the callback instead of running it, so a test can check that no
         * answer goes out until the native side calls back.
         */
        var pending: (() -> Unit)? = null
        override fun start() { calls.add("start") }
        override fun stop() = TODO()
        override fun sceneStart(index: Int) = TODO()
        override fun sceneStop(index: Int) = TODO()
        override fun submitScore(index: Int, score: Int, callback: () -> Unit) {
            calls.add("score $index $score")
            pending = callback
        }
        override fun exit() = TODO()
        override fun playVibrate() = TODO()
        override fun getUserInfo(): UserInfo = TODO()
        override fun getPoint(): Int = TODO()
        override fun runAction(type: Int, key: String, autoClose: Boolean, callback: () -> Unit) = TODO()
        override fun startAudioEvaluating(evaluatorType: Int, duration: Int, text: String, category: Int, index: Int,
                                          callback: () -> Unit) = TODO()
        override fun stopAudioEvaluate() = TODO()
        override fun startRecordAudio(needUpload: Int, index: Int, callback: () -> Unit) = TODO()
        override fun stopRecordAudio() = TODO()
        override fun setCache(key: String, value: String, isUserCache: Boolean) = TODO()
        override fun getCache(key: String, isUserCache: Boolean): String {
            calls.add("getCache $key $isUserCache")
            // A fixed value, so a test can find it again in the answer's data.value.
            return "level-3"
        }
        override fun logEvent(eventKey: String, eventId: String, eventType: String, attributes: String?) {
            calls.add("event $eventKey $eventId $eventType $attributes")
        }
        override fun reportError(exception: Exception) = TODO()
    }

    private val api = RecordingApi()
    /**
     * The API is set before any message arrives, since every dispatch the tests make goes to this
     * object.
     */
    private val webView = CWCocosWebView(RuntimeEnvironment.getApplication()).apply { setNativeApi(api) }
    /** The platform web view under X5, whose client is the one the page's navigations go through. */
    private val page = webView.view as WebView
    /**
     * The client Robolectric recorded for the page. Tests call its onPageFinished and
     * shouldOverrideUrlLoading as the platform would.
     */
    private val client = shadowOf(page).webViewClient

    init {
        // Marks a page as finished loading at a file URL before any test sends, as a real page
        // load would.
        client.onPageFinished(page, "file:///game/index.html")
    }

    /** The page's side: signal, then hand over its queue when the bridge asks; true if the view took both. */
    private fun send(queue: String): Boolean {
        // This URL only announces pending messages. The view answers by loading the _fetchQueue
        // script, which the next line checks.
        val signalled = client.shouldOverrideUrlLoading(page, "yy://__QUEUE_MESSAGE__/")
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", webView.lastUrl)
        return signalled && client.shouldOverrideUrlLoading(page,
            "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8"))
    }

    /**
     * The view's last load carries the reply message. Its responseData is itself a JSON string,
     * parsed here into an object with code and message or data.
     */
    private fun answer(): JSONObject = JSONObject(pageMessage(webView.lastUrl).getString("responseData"))

    @Test
    fun sceneScoreReachesNativeApiAndIsAnsweredWhenNativeCallsBack() {
        assertTrue(send("""[{"handlerName":"onSceneScore","data":"{\"index\":2,\"score\":3}","callbackId":"js_cb_1"}]"""))
        assertEquals(listOf("score 2 3"), api.calls)
        // No reply yet: the last load is still the fetch request, because submitScore is holding
        // the callback.
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", webView.lastUrl)

        api.pending!!.invoke()
        // The reply appears only once the held callback runs, with code 0 and the page's
        // callbackId as its responseId.
        assertEquals(0L, answer().getLong("code"))
        assertEquals("js_cb_1", pageMessage(webView.lastUrl).getString("responseId"))
    }

    @Test
    fun cachedValueComesBackUnderValueAndEventWithNullAttributesStillReachesNative() {
        send("""[{"handlerName":"getCacheWithKey","data":"{\"key\":\"lv\",\"isUserCache\":true}","callbackId":"js_cb_2"}]""")
        assertEquals("level-3", answer().getJSONObject("data").getString("value"))

        send("""[{"handlerName":"logEvent","data":"{\"eventKey\":\"k\",\"eventId\":\"e1\",\"attributes\":null}"}]""")
        // The page's data gives no eventType, so the "2" in the record comes from the view. A null
        // attributes value does not stop the call.
        assertEquals(listOf("getCache lv true", "event k e1 2 null"), api.calls)
    }

    @Test
    fun unknownMethodGetsCode1AndMalformedScoreGetsAnEmptyAnswer() {
        send("""[{"handlerName":"openShop","data":"{}","callbackId":"js_cb_3"}]""")
        // An unknown handlerName still gets an answer to its callbackId, with code 1 and this
        // message.
        assertEquals(1L, answer().getLong("code"))
        assertEquals("not find method", answer().getString("message"))

        send("""[{"handlerName":"onSceneScore","data":"not json","callbackId":"js_cb_4"}]""")
        // Unparseable data gets a code-0 answer and never reaches submitScore, so no callback is
        // held.
        assertEquals(0L, answer().getLong("code"))
        assertNull(api.pending)
    }
}
