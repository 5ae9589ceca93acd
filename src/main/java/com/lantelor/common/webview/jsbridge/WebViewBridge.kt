/*
 * Connects app-level BridgeHandler and ResponseCallback objects to a lazily created BridgeImpl,
 * translating them to and from JsBridge's handler and CallBackFunction types. Incoming JS calls
 * reach registered or default handlers, and their responses return to JS on the main thread.
 * Native-to-JS calls are also issued from the main thread. init should run before URLs are
 * handled.
 */
package com.lantelor.common.webview.jsbridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.github.lzyzsd.jsbridge.BridgeHandler as JsBridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.lantelor.logging.Logger
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

open class WebViewBridge(private val webView: WebViewHost) {

    companion object {
        private const val LOG_TAG = "XZWebViewBridge"
    }

    /**
     * Deferred so BridgeImpl is built on the first method call, not at construction.
     */
    private val lazyBridge = lazy {
        BridgeImpl(webView)
    }

    private val bridgeImpl by lazyBridge

    fun init(context: Context) {
        bridgeImpl.init(context)
    }

    /**
     * The URL is UTF-8 percent-decoded before BridgeImpl sees it, e.g. "%7B" becomes "{"; null
     * passes through as null, and on UnsupportedEncodingException the raw URL is used.
     */
    fun handleUrl(url: String?): Boolean {
        val temp: String? = try {
            url?.let { URLDecoder.decode(it, "UTF-8") }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            url
        }
        return bridgeImpl.handleUrl(temp)
    }

    /**
     * Wraps the app handler as the bridge's default; its response may arrive on any thread, so the
     * reply to JS is routed through dispatchOnMain.
     */
    fun registerDefaultHandler(handler: BridgeHandler) {
        bridgeImpl.setDefaultHandler(object : JsBridgeHandler {
            override fun handler(data: String?, callback: CallBackFunction) {
                Logger.debug(LOG_TAG) { "not find native api, call default handler, date = $data" }
                handler.handle(data, object : ResponseCallback {
                    override fun onResponse(data: String?) {
                        Logger.debug(LOG_TAG) { "not find native api, on default native handler callback" }
                        dispatchOnMain {
                            callback.onCallBack(data)
                        }
                    }
                })
            }
        })

    }

    /**
     * handlerName is captured by both wrappers for logging only; as with the default handler,
     * replies to JS are forced onto the main thread.
     */
    fun registerHandler(handlerName: String, handler: BridgeHandler) {
        Logger.debug(LOG_TAG) { "register native handler: $handlerName" }
        bridgeImpl.registerHandler(handlerName, object : JsBridgeHandler {
            override fun handler(data: String?, callback: CallBackFunction) {
                Logger.debug(LOG_TAG) { "call native handler: $handlerName" }
                handler.handle(data, object : ResponseCallback {
                    override fun onResponse(data: String?) {
                        Logger.debug(LOG_TAG) { "on native handler [$handlerName] callback" }
                        dispatchOnMain {
                            callback.onCallBack(data)
                        }
                    }
                })
            }
        })
    }

    /**
     * The whole call runs on the main thread; a null callBack passes null to BridgeImpl, so no
     * response reaches the app.
     */
    fun callHandler(handlerName: String, data: String?, callBack: ResponseCallback?) {
        Logger.debug(LOG_TAG) { "call JS handler: $handlerName, data = $data" }
        dispatchOnMain {
            bridgeImpl.callHandler(handlerName, data, callBack?.let { object : CallBackFunction {
                override fun onCallBack(response: String?) {
                    Logger.debug(LOG_TAG) { "on JS handler [$handlerName] callback, response = $response" }
                    it.onResponse(response)
                }
            } })
        }

    }

    /**
     * On the main thread the task runs before this returns; otherwise it is posted and runs later,
     * after the caller continues.
     */
    private fun dispatchOnMain(task: () -> Unit) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            Logger.debug(LOG_TAG) {
                "is main thread"
            }
            task.invoke()
        } else {
            Logger.debug(LOG_TAG) {
                "is not main thread"
            }
            Handler(Looper.getMainLooper()).post(MainThreadTask(task))
        }
    }
}
