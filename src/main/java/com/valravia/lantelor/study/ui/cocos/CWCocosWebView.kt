/*
 * Sets up a web view that hosts locally loaded pages and wires its callbacks into a CocosBridge.
 * Console errors from the page are logged and passed to the bridge. The bridge gets the first
 * chance to handle every URL the page tries to load. The bridge is initialised after each finished
 * page load. The public methods only forward calls to the same bridge instance, so a native API
 * handed to it is used by every later callback.
 */
package com.valravia.lantelor.study.ui.cocos

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.View
import android.webkit.WebSettings
import com.ixtavan.ei.common.utils.LoganUtils
import com.valravia.xzkit.extensions.appinfo.getVersionName
import com.growingio.android.sdk.autoburry.VdsAgent
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.lantelor.common.webview.ConsoleMessageChromeClient
import com.lantelor.common.webview.XZWebView
import com.lantelor.common.webview.XZWebViewConsoleError

class CWCocosWebView @JvmOverloads @Throws(PackageManager.NameNotFoundException::class) constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : XZWebView(context, attrs, defStyleAttr) {
    /**
     * The bridge is created lazily on first access, which happens only from callbacks or public
     * methods, so CocosBridge always receives a fully constructed view.
     */
    private val bridge: CocosBridge by lazy {
        CocosBridge(this)
    }

    companion object {}

    init {
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        // This is a static setting, so it affects every WebView in the process; debugging turns on
        // only when the manifest's debuggable bit is set in the flags, because the masked value is
        // then nonzero.
        WebView.setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        val icw = object : ConsoleMessageChromeClient() {
            override fun getUserAgent(): String {
                return settings.userAgentString
            }

            override fun onConsoleError(error: XZWebViewConsoleError) {
                LoganUtils.logDebug("COCOSWEBVIEW", "onConsoleError:${error.message}")
                bridge.reportError(error)
            }
        }
        webChromeClient = icw
        // The same client instance is registered with VdsAgent, so its callbacks and those seen by
        // VdsAgent stay the same object.
        VdsAgent.setWebChromeClient(this, icw)
        val cwvc = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LoganUtils.logDebug("COCOSWEBVIEW", "shouldOverrideUrlLoading:$url")
                // If the bridge returns true, the load is consumed; otherwise the default handling
                // decides.
                return bridge.handleUrl(url) || super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                LoganUtils.logDebug("COCOSWEBVIEW", "onPageFinished:$url")
                // This runs after every finished load, including reloads, so bridge.init may be
                // called more than once.
                bridge.init(view.context)
            }
        }
        webViewClient = cwvc

        settings.defaultTextEncodingName = "UTF-8"
        settings.useWideViewPort = false
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        // http images and audio may load on https pages; insecure scripts are blocked
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        settings.javaScriptEnabled = true
        // The version is appended to the existing agent, and getUserAgent above returns the
        // extended string.
        settings.userAgentString += " LanteLor/${context.getVersionName()}"
        // Local pages read their own package's files, but reach no other origin.
        settings.setAllowUniversalAccessFromFileURLs(false)
        settings.allowFileAccess = true
        settings.setAllowFileAccessFromFileURLs(true)
        settings.mediaPlaybackRequiresUserGesture = false
        // The hardware layer applies to the whole view, which keeps page rendering on the GPU.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    fun setNativeApi(nativeApi: NativeApi) {
        bridge.setNativeApi(nativeApi)
    }

    fun restartBridge() {
        bridge.restart()
    }

    /** Tells the loaded scene to start. */
    fun startScene() {
        bridge.startScene()
    }
}
