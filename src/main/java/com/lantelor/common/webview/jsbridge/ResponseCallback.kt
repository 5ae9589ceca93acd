package com.lantelor.common.webview.jsbridge

/**
 * 信息传入加强回调
 *
 */
interface ResponseCallback {
    /**
     * 结果回调
     */
    fun onResponse(data: String?)
}
