/*
 * Holds a page title, which defaults to an empty string when absent.
 */
package com.lantelor.common.webview.jsbridge.h5

data class XZH5TitleModel(
    val title: String = ""
)
