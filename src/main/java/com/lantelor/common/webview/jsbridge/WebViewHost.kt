/*
 * Minimal web view contract: loading a URL string.
 */
package com.lantelor.common.webview.jsbridge

interface WebViewHost {

    fun loadUrl(url: String)
}
