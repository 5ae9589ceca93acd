/*
 * Sets up a WebView for a JavaScript page that talks to native code through a lazily created
 * CocosBridge. URL loads are offered to the bridge first, each finished page load calls
 * bridge.init, and console output is logged by ConsoleWebChromeClient. Each overridden host call
 * (setNativeApi, resume, pause, dispatch, sendEvent) is passed straight to the same bridge, so the
 * view keeps no state of its own beyond its settings.
 */
package com.baijiahulian.maodou.lantelor

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.AttributeSet
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixtavan.ei.common.utils.LoganUtils
import com.valravia.lantelor.study.ui.cocos.CocosBridge
import com.valravia.lantelor.study.ui.cocos.NativeApi
import com.valravia.xzkit.extensions.appinfo.getVersionName

class CopyLanteLorCocosWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CopyXZWebView(context, attrs, defStyleAttr) {
    companion object {
    }

    /**
     * Created on first access; the CocosBridge gets this view as its host.
     */
    private val bridge by lazy {
        CocosBridge(this)
    }

    init {
        initializeWebView()
    }

    /**
     * 初始化 [CopyLanteLorCocosWebView]
     */
    private fun initializeWebView() {
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        // setWebContentsDebuggingEnabled is static, so this sets remote debugging for every
        // WebView in the process, following the app's debuggable flag.
        setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LoganUtils
                    .logDebug("CopyLanteLorCocosWebView", "shouldOverrideUrlLoading:$url")
                // Returning true keeps the WebView from loading a URL the bridge consumed; other
                // URLs get default handling.
                if (bridge.handleUrl(url)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                LoganUtils.logDebug("CopyLanteLorCocosWebView", "onPageFinished:$url")
                // Runs after every page finish, reloads included, so bridge.init can be called
                // more than once per view.
                bridge.init(view.context)
            }
        }
        webChromeClient = ConsoleWebChromeClient()
        settings.defaultTextEncodingName = "UTF-8"
        settings.useWideViewPort = false
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        settings.javaScriptEnabled = true
        // Appends to the existing agent, so the page still sees the stock WebView identification
        // plus the app version name.
        settings.userAgentString = settings.userAgentString + " LanteLor/${context.getVersionName()}"
        // Local pages read their own package's files, but reach no other origin.
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccess = true
        settings.allowFileAccessFromFileURLs = true
        settings.mediaPlaybackRequiresUserGesture = false
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    override fun setNativeApi(nativeApi: NativeApi) {
        bridge.setNativeApi(nativeApi)
    }

    override fun resume() {
        bridge.resume()
    }

    override fun pause() {
        bridge.pause()
    }

    override fun dispatch(params: Any, header: Map<String, String>?, config: Map<String, Any>) {
        // The casts only widen type arguments to nullable ones, which erasure leaves unchecked at
        // runtime.
        @Suppress("UNCHECKED_CAST")
        bridge.setParameter(
            params,
            header as Map<String?, String?>?,
            config as Map<String?, Any?>
        )
    }


    override fun sendEvent(
        key: String,
        evtCode: Long,
        result: Int,
        reason: String?,
        stopReason: Int,
        text: String
    ) {
        bridge.notifyAudioEvaluatingDidEnd(key, evtCode, result, reason, stopReason, text)
    }
}
