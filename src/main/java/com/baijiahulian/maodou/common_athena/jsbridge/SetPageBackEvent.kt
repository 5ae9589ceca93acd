/*
 * Passes an integer BackType from the H5 JSON data to athenaWebViewActivity.handleBackType, using
 * 0 when none can be read.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import org.json.JSONObject

/**
 * 让h5强制修改native的返回动作
 */
@JsBridgeEventName("setPageBack")
class SetPageBackEvent : JsBridgeEvent {

    override fun handleEvent(athenaWebViewActivity: AthenaWebViewActivity, jsBridge: JsBridgeRegistry, jsBridgeWebView: JSBridgeWebView, data: Any?, callback: JSBridgeWebView.ResponseCallback<Any>?) {
        // 修改返回模式
        var reg = 0
        if (data != null) {
            try {
                if (data is JSONObject) {
                    // Only an Int value works: {"BackType":2} gives 2, while a missing key or a
                    // value like "2" fails the cast, is caught, and leaves 0.
                    reg = data.opt("BackType") as Int
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        athenaWebViewActivity.handleBackType(reg)
    }

}
