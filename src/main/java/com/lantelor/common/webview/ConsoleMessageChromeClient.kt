/*
 * Logs every X5 WebView console message at a level matching its own, then turns errors and
 * WebGL-related messages into XZWebViewConsoleError values for the subclass. Subclasses supply the
 * user agent text added to each log line and receive classified errors through onConsoleError. A
 * WebGL-not-supported message also switches the shared TbsManager off before the error is
 * delivered.
 */
package com.lantelor.common.webview

import com.growingio.android.sdk.autoburry.VdsAgent
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.lantelor.logging.Logger

/**
 * 自定义的WebChromeClient
 * 
 * 重写 onConsoleMessage 方法，将所有 console.log 输出转换为可读的事件信息并打印到日志
 */
abstract class ConsoleMessageChromeClient : WebChromeClient() {

    /**
     * Called once per console message, while the log line is built.
     */
    abstract fun getUserAgent(): String

    abstract fun onConsoleError(error : XZWebViewConsoleError)

    override fun onProgressChanged(webView: WebView?, newProgress: Int) {
        VdsAgent.onProgressChangedStart(webView, newProgress)
        super.onProgressChanged(webView, newProgress)
        VdsAgent.onProgressChangedEnd(webView, newProgress)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        val logMsgTemplate =
            "TBS-X5 WebView console [${consoleMessage.messageLevel()}]: ${consoleMessage.message()} -- userAgent: ${getUserAgent()}"
        // Levels other than these three go to debug output.
        when (consoleMessage.messageLevel()){
            ConsoleMessage.MessageLevel.DEBUG -> Logger.debug("XZWebView") { logMsgTemplate }
            ConsoleMessage.MessageLevel.ERROR -> Logger.error("XZWebView") { logMsgTemplate }
            ConsoleMessage.MessageLevel.WARNING -> Logger.warn("XZWebView") { logMsgTemplate }
            else -> Logger.debug("XZWebView") { logMsgTemplate }
        }

        // WebGL 截持
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR
            || consoleMessage.message().contains(other = "webgl", ignoreCase = true)) {
            // The gate and the WebGL support check ignore case, so "Not Support WebGL" maps to
            // CODE_WEB_GL_NOT_SUPPORT.
            val error = XZWebViewConsoleError(
                code = when {
                    // 判断 WebGL not support
                    consoleMessage.message().contains(other = "not support webgl", ignoreCase = true) -> XZWebViewConsoleError.CODE_WEB_GL_NOT_SUPPORT
                    // This match is case-sensitive, unlike the two checks above; an ERROR message
                    // matching neither pattern gets CODE_UNKNOWN_ERROR.
                    consoleMessage.message().contains(other = "Failed to execute 'shaderSource' on 'WebGLRenderingContext'") -> {
                        XZWebViewConsoleError.CODE_WEB_GL_SHADER_TYPE_ERROR
                    }
                    else -> {
                        XZWebViewConsoleError.CODE_UNKNOWN_ERROR
                    }
                },
                message = logMsgTemplate
            )
            // Clearing the shared flag makes later TbsManager.install calls return at once.
            if (error.code == XZWebViewConsoleError.CODE_WEB_GL_NOT_SUPPORT) {
                TbsManager.enabled = false
            }
            onConsoleError(error)
        }
        // Returns true for every message, reporting it as handled.
        return true
    }
}
