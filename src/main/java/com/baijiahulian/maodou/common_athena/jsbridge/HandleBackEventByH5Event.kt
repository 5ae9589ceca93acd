/*
 * Lets the H5 page supply a back url: the url from the JSON data is added to the collection
 * returned by clearMainThreadHandler(); other data is ignored, and the callback is never answered.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import org.json.JSONObject

/**
 * 让H5指定Native的返回地址
 */
@JsBridgeEventName("handleBackEventByH5")
class HandleBackEventByH5Event : JsBridgeEvent {

    override fun handleEvent(athenaWebViewActivity: AthenaWebViewActivity, jsBridge: JsBridgeRegistry, jsBridgeWebView: JSBridgeWebView, data: Any?, callback: JSBridgeWebView.ResponseCallback<Any>?) {
        if (data != null && data is JSONObject) {
            val backUrl = data.optString("url")
            athenaWebViewActivity.clearMainThreadHandler().add(backUrl)
        }
    }

}
