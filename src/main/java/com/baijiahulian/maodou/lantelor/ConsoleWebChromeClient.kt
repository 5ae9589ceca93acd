/*
 * Sends every JavaScript console message from the WebView to LoganUtils debug logging, with its
 * level and text, then returns WebChromeClient's default result.
 */
package com.baijiahulian.maodou.lantelor

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.ixtavan.ei.common.utils.LoganUtils

internal class ConsoleWebChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        LoganUtils
            .logDebug(
                "CopyLanteLorCocosWebView",
                "onConsoleMessage LEVEL:${consoleMessage?.messageLevel()} = ${consoleMessage?.message()}"
            )
        return super.onConsoleMessage(consoleMessage)
    }
}
