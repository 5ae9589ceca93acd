/*
 * Abstract WebView base that also implements WebViewHost and fixes the calls a host screen makes:
 * supplying a NativeApi, resume and pause, dispatching parameters with optional headers and
 * config, and delivering audio evaluation results through sendEvent.
 */
package com.baijiahulian.maodou.lantelor

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.lantelor.common.webview.jsbridge.WebViewHost
import com.valravia.lantelor.study.ui.cocos.NativeApi

abstract class CopyXZWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr), WebViewHost {
    abstract fun setNativeApi(nativeApi: NativeApi)

    abstract fun resume()

    abstract fun pause()

    abstract fun dispatch(params: Any, header: Map<String, String>?, config: Map<String, Any>)

    abstract fun sendEvent(key: String, evtCode: Long, result: Int, reason: String?, stopReason: Int, text: String)
}
