/*
 * Lets page-to-native calls arrive at typed handlers and sends native-to-page calls through the
 * bridge. registerHandler adapts a BridgeHandler to the bridge's string handler, parsing the
 * incoming data and posting the string answer back on the main thread. BridgeClient stays the
 * client the platform calls, because setWebViewClient only stores the outer client. BridgeClient
 * lets the bridge claim its URLs first, re-injects the bridge when each page finishes, and
 * forwards the listed callbacks to the stored client.
 */
package com.ixtavan.lib.jsbridge

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lantelor.common.webview.jsbridge.WebViewBridge
import com.lantelor.common.webview.jsbridge.WebViewHost
import org.json.JSONException
import org.json.JSONObject
import com.lantelor.common.webview.jsbridge.BridgeHandler as PageHandler
import com.lantelor.common.webview.jsbridge.ResponseCallback as PageCallback

/**
 * A platform WebView that carries the page bridge ([WebViewBridge], page script
 * assets/WebViewBridge.js injected when a page finishes). Data from the page reaches a handler as a
 * JSONObject when it is a JSON object, else as the string; results go back as their toString().
 * Answers and calls to the page are posted on [mainThreadHandler], so clearing it drops pending ones.
 */
open class JSBridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs), WebViewHost {

    interface ResponseCallback<T> {
        fun onResult(result: T?)
    }

    interface BridgeHandler<T, R> {
        fun handle(data: T?, callback: ResponseCallback<R>?)
    }

    private val mainThreadHandler = Handler(Looper.getMainLooper())
    private val bridge = WebViewBridge(this)
    /**
     * Starts as a plain WebViewClient, so the forwards work before any client is set.
     */
    private var client = WebViewClient()

    init {
        // Calls super because the override below only stores the client. This is the client the
        // platform actually calls.
        super.setWebViewClient(BridgeClient())
    }

    /** The given client sees every page event; bridge URLs are taken out before it does. */
    override fun setWebViewClient(client: WebViewClient) {
        this.client = client
    }

    @Suppress("UNCHECKED_CAST")
    fun <T, R> registerHandler(name: String?, handler: BridgeHandler<T, R>) {
        // A null name registers nothing. The cast is unchecked, so the handler receives a
        // JSONObject, a String or null, whatever T is declared as.
        bridge.registerHandler(name ?: return, object : PageHandler {
            override fun handle(data: String?, callback: PageCallback) {
                handler.handle(parse(data) as T?, object : ResponseCallback<R> {
                    override fun onResult(result: R?) {
                        // The answer may come on any thread; posting moves the reply to the main
                        // thread, where the WebView is used. A null result goes back as null.
                        mainThreadHandler.post { callback.onResponse(result?.toString()) }
                    }
                })
            }
        })
    }

    fun callHandler(name: String, data: Any?) {
        // Posted even from the main thread, so the call runs after the current task. No reply
        // callback is passed, so the page's answer is not received here.
        mainThreadHandler.post { bridge.callHandler(name, data?.toString(), null) }
    }

    private fun parse(data: String?): Any? = try {
        // Only text starting with "{" after leading whitespace is tried as JSON. Arrays, numbers
        // and malformed objects stay strings: "[1,2]" reaches the handler as a String.
        if (data != null && data.trimStart().startsWith("{")) JSONObject(data) else data
    } catch (e: JSONException) {
        data
    }

    private inner class BridgeClient : WebViewClient() {
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
            bridge.handleUrl(url) || client.shouldOverrideUrlLoading(view, url)

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            bridge.handleUrl(request.url.toString()) || client.shouldOverrideUrlLoading(view, request)

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) =
            client.onPageStarted(view, url, favicon)

        override fun onPageFinished(view: WebView, url: String) {
            // Injects the bridge on every finished page, because a newly loaded page starts
            // without it. The outer client hears of the finish after the injection is requested.
            bridge.init(context)
            client.onPageFinished(view, url)
        }

        override fun onLoadResource(view: WebView, url: String) = client.onLoadResource(view, url)

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) =
            client.onReceivedError(view, request, error)

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) =
            client.onReceivedHttpError(view, request, errorResponse)

        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean =
            client.onRenderProcessGone(view, detail)
    }
}
