/*
 * An X5 WebView that adds SDK and app tokens to its user agent when it is constructed. It also
 * forwards scroll changes to one optional ScrollChangeListener.
 */
package com.lantelor.common.webview

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView
import com.lantelor.common.webview.jsbridge.WebViewHost

/**
 * XZWebView 是基于 TBS-X5 WebView 的扩展组件，
 * 会在 UserAgent 中追加 SDK 与应用信息。
 */
open class XZWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr), WebViewHost{

    private var scrollListener: ScrollChangeListener? = null

    /**
     * Example: appName "Demo", version "2.1" and extras {ch=a} give "App/Demo (version/2.1;
     * ch/a)". A null userAgentInfo gives "App/null (version/null)".
     */
    private val appUserAgent
        get() = buildString {
            append("App/${TbsManager.userAgentInfo?.appName}")

            append(" (version/${TbsManager.userAgentInfo?.version}")
            TbsManager.userAgentInfo?.extras?.forEach{ (key, value) ->
                append("; $key/$value")
            }
            append(")")
        }

    private val sdkUserAgent
        get() = "XZWebView/1.0.0 (JSBridge/2)"

    /**
     * 设置WebView滚动监听器
     * @param listener 滚动监听器
     */
    fun setWebViewScrollChangeListener(listener: ScrollChangeListener) {
        // Replaces any earlier listener; only one is held.
        scrollListener = listener
    }

    private fun appendUserAgent(userAgent: String) {
        settings.userAgentString = "${settings.userAgentString} $userAgent"
    }


    /**
     * 重写滚动回调，通知滚动监听器
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.onScrollChanged(l, t, oldl, oldt)
    }

    init {
        // Runs after the property initializers, and the SDK token lands before the app token.
        // Setting TbsManager.userAgentInfo later does not change views that are already built.
        appendUserAgent(userAgent = sdkUserAgent)
        appendUserAgent(userAgent = appUserAgent)
    }

}
