/*
 * Callback that XZWebView invokes with the new and previous scroll offsets.
 */
package com.lantelor.common.webview

/**
 * WebView 滚动监听
 */
interface ScrollChangeListener {
    fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int)
}
