package com.lantelor.common.webview.jsbridge

/**
 * JS和Native之间信息交互接口
 *
 */
interface BridgeHandler {
    /**
     * 信息加强交互
     */
    fun handle(data: String?, callback: ResponseCallback)
}
