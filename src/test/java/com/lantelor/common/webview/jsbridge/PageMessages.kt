package com.lantelor.common.webview.jsbridge

import android.os.Looper
import android.webkit.WebView
import com.lantelor.common.webview.XZWebView
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

/** An XZWebView as the bridge's host, with the page script already injected. */
fun readyPage(makeBridge: (XZWebView) -> WebViewBridge): Pair<XZWebView, WebViewBridge> {
    val webView = XZWebView(RuntimeEnvironment.getApplication())
    val bridge = makeBridge(webView)
    bridge.init(webView.context)
    return webView to bridge
}

/** What the X5 view last loaded into its platform web view (Robolectric's ShadowWebView). */
val XZWebView.lastUrl: String?
    get() {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(view as WebView).lastLoadedUrl
    }

/** The page's side of one exchange: signal, then hand over the queue (a JSON array) when asked. */
fun WebViewBridge.receiveFromPage(webView: XZWebView, queue: String) {
    check(handleUrl("yy://__QUEUE_MESSAGE__/"))
    check(webView.lastUrl == "javascript:WebViewJavascriptBridge._fetchQueue();")
    check(handleUrl("yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8")))
}

/** The message a javascript: URL hands to the page, parsed back. */
fun pageMessage(url: String?): JSONObject {
    val prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative("
    check(url != null && url.startsWith(prefix) && url.endsWith(");")) { "not a message: $url" }
    return JSONObject(url.substring(prefix.length, url.length - 2))
}
