package com.lantelor.common.webview.jsbridge

import android.content.Context
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.lantelor.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * URL-scheme bridge engine. The page script ([JS_ASSET], injected by [init]) queues its messages
 * and signals "yy://__QUEUE_MESSAGE__/"; native asks for the queue, which comes back as
 * "yy://return/_fetchQueue/<json array>", and hands each message to its handler. Answers and
 * native calls go to the page by loading "javascript:" URLs into the host.
 */
internal class BridgeImpl(private val webView: WebViewHost) {

    companion object {
        private const val LOG_TAG = "XZBridgeImpl"
        private const val JS_ASSET = "WebViewBridge.js"
        private const val SCHEME = "yy://"
        private const val RETURN_DATA = SCHEME + "return/"
        private const val FETCH_QUEUE = "_fetchQueue"
        private const val JS_FETCH_QUEUE = "javascript:WebViewJavascriptBridge._fetchQueue();"
    }

    private val handlers = mutableMapOf<String, BridgeHandler>()
    private val responseCallbacks = mutableMapOf<String, CallBackFunction>()
    private var defaultHandler: BridgeHandler? = null
    private var uniqueId = 0L

    /** Messages for the page sent before its script was injected; null once it has been. */
    private var startupMessages: MutableList<JSONObject>? = mutableListOf()

    fun init(context: Context) {
        val script = context.assets.open(JS_ASSET).bufferedReader().use { it.readText() }
        webView.loadUrl("javascript:$script")
        val pending = startupMessages ?: return
        startupMessages = null
        pending.forEach { dispatch(it) }
    }

    fun handleUrl(url: String?): Boolean {
        if (url == null || !url.startsWith(SCHEME)) {
            return false
        }
        if (url.startsWith(RETURN_DATA)) {
            val rest = url.substring(RETURN_DATA.length)
            if (rest.startsWith("$FETCH_QUEUE/")) {
                handleQueue(rest.substring(FETCH_QUEUE.length + 1))
            }
        } else {
            webView.loadUrl(JS_FETCH_QUEUE)
        }
        return true
    }

    fun setDefaultHandler(handler: BridgeHandler) {
        defaultHandler = handler
    }

    fun registerHandler(name: String, handler: BridgeHandler) {
        handlers[name] = handler
    }

    fun callHandler(name: String, data: String?, callback: CallBackFunction?) {
        val message = JSONObject().put("handlerName", name).put("data", data)
        if (callback != null) {
            val callbackId = "native_cb_${++uniqueId}"
            responseCallbacks[callbackId] = callback
            message.put("callbackId", callbackId)
        }
        send(message)
    }

    private fun handleQueue(json: String) {
        val messages = try {
            JSONArray(json)
        } catch (e: JSONException) {
            Logger.warn(LOG_TAG) { "bad message queue: $json" }
            return
        }
        for (i in 0 until messages.length()) {
            messages.optJSONObject(i)?.let { handleMessage(it) }
        }
    }

    private fun handleMessage(message: JSONObject) {
        val responseId = message.text("responseId")
        if (responseId != null) {
            responseCallbacks.remove(responseId)?.onCallBack(message.text("responseData"))
            return
        }
        val callbackId = message.text("callbackId")
        val answer = CallBackFunction { data ->
            if (callbackId != null) {
                send(JSONObject().put("responseId", callbackId).put("responseData", data))
            }
        }
        val handler = message.text("handlerName")?.let { handlers[it] } ?: defaultHandler
        handler?.handler(message.text("data"), answer)
    }

    private fun send(message: JSONObject) {
        val pending = startupMessages
        if (pending != null) pending.add(message) else dispatch(message)
    }

    private fun dispatch(message: JSONObject) {
        // The JSON goes in as a JS literal. A javascript: URL is percent-decoded before it runs,
        // so '%' (only ever inside a string) is written as a JS escape, as are the two line
        // separators that a JS string may not hold.
        val literal = message.toString()
            .replace("%", "\\u0025")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")
        webView.loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative($literal);")
    }

    private fun JSONObject.text(key: String): String? = if (isNull(key)) null else get(key).toString()
}
