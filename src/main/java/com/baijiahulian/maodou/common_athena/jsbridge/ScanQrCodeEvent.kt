/*
 * Handles the H5 scanQrCode call by opening a scanning screen and replying with its result.
 * handleEvent keeps the H5 callback in a field and requests the camera; on grant it builds an
 * Intent for an ARouter route and launches it through JsBridgeRegistry with request code 1,
 * registering itself. The registry later calls onActivityResult, which answers the stored callback
 * with a JSON scanResult.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * 一些与二维码的操作
 */
@JsBridgeEventName("scanQrCode")
class ScanQrCodeEvent : JsBridgeEvent {

    companion object

    /**
     * h5传入的回调方法
     */
    private var callback: JSBridgeWebView.ResponseCallback<Any>? = null

    override fun handleEvent(athenaWebViewActivity: AthenaWebViewActivity, jsBridge: JsBridgeRegistry, jsBridgeWebView: JSBridgeWebView, data: Any?, jsBridgeCallback: JSBridgeWebView.ResponseCallback<Any>?) {
        // 保存h5的回调对象
        callback = jsBridgeCallback
        // 申请相机权限
        RxPermissions(athenaWebViewActivity)
                .requestEach(Manifest.permission.CAMERA)
                .subscribe(object : Consumer<Any> {
                    // If the camera is refused, only a toast is shown and the stored callback is
                    // never answered.
                    override fun accept(t: Any) {
                        val permission = t as Permission

                        when {
                            permission.granted -> {
                                val post = ARouter.getInstance().build("/home/HomePoemActivity")
                                // completion resolves the route so that post.destination, read on
                                // the next line, holds the target Activity class.
                                LogisticsCenter.completion(post)
                                val intent = Intent(athenaWebViewActivity, post.destination)
                                intent.putExtra("backtoLastActivity", true)
                                // Request code 1 is what onActivityResult checks; a second call
                                // before the result arrives replaces the stored callback, so only
                                // the newer one is answered.
                                jsBridge.startActivityForEvent(athenaWebViewActivity, intent, 1, this@ScanQrCodeEvent)
                            }
                            permission.shouldShowRequestPermissionRationale -> {
                                showToast("需要相机权限")
                            }
                            else -> {
                                showToast("需要配置相机权限")
                            }
                        }
                    }

                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val jsonObject = JSONObject()
        // The key is always present in the reply, even when the screen was cancelled or returned
        // no extra.
        jsonObject.put("scanResult", "")

        // 判断是否通过二维码拿到数据
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val result = data?.getStringExtra("backtoLastActivity")
            LoganUtils.instance.logDebugMessage("网页扫码结果为:$result")
            if (result != null) {
                jsonObject.put("scanResult", result)
            }
        }

        // 传递处理结果
        callback?.onResult(jsonObject)
    }

}
