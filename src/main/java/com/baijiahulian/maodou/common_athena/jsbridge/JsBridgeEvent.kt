package com.baijiahulian.maodou.common_athena.jsbridge

import android.content.Intent
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity

/**
 * Implementations need JsBridgeEventName and an entry in JsBridgeRegistry's handlers to be
 * registered. onActivityResult does nothing unless overridden.
 */
interface JsBridgeEvent {
    /**
     * JSBridge处理入口
     * @param jsBridge 网页的registry注册器
     * @param data 数据
     * @param callback h5的回调，通知Native处理结果
     */
    fun handleEvent(athenaWebViewActivity: AthenaWebViewActivity, jsBridge: JsBridgeRegistry, jsBridgeWebView: JSBridgeWebView, data: Any?, callback: JSBridgeWebView.ResponseCallback<Any>?)

    /**
     * JSBridge 调用另一个Activity时绑定的回调接口（扫码，裁剪等等）
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 回调数据
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
