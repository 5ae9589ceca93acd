/*
 * Connects JavaScript bridge calls to a NativeService. Each inner handler parses the incoming JSON
 * string with fromJson, calls one service method, and answers through the ResponseCallback. Most
 * answers are wrapped by buildResult into an XZH5BridgeReturn envelope and serialized with toJson,
 * while login status and image picking send a bare JSON map instead. Subclasses must supply toJson
 * and fromJson, which all handlers share along with the constructor's service. Envelope codes here
 * are 0 for a delivered result, 2 when the service returns no value, and 3 when payment input
 * lacks data.
 */
package com.lantelor.common.webview.jsbridge.h5

import com.lantelor.common.webview.jsbridge.BridgeHandler
import com.lantelor.common.webview.jsbridge.ResponseCallback
import com.lantelor.common.webview.jsbridge.WebViewBridge
import com.lantelor.common.webview.jsbridge.WebViewHost
import com.lantelor.logging.Logger

/**
 * XZ Web View 通信
 */
abstract class XZH5WebViewBridge protected constructor(
    webView: WebViewHost,
    private val service: NativeService
) : WebViewBridge(webView) {

    companion object {
        private const val TAG = "XZH5WebViewBridge"
    }

    /**
     * 构建JS回调
     * @param data Object
     * @param code Long
     * @param message String
     * @param stackMessage String
     * @return String
     */
    fun buildResult(data: Any?, code: Long, message: String = "", stackMessage: String = ""): String {
        // The envelope carries code, data, message and stackMessage, and message and stackMessage
        // default to empty strings.
        val bridgeReturn = XZH5BridgeReturn(code, data, message, stackMessage)
        val json = toJson(bridgeReturn)
        Logger.debug(TAG) { "buildResult: code = $code, message = $message" }
        return json
    }

    /**
     * Every response goes through this, both envelopes and bare maps, so its output format is
     * exactly what JavaScript receives.
     */
    abstract fun <T> toJson(data: T): String

    /**
     * Takes raw strings from JavaScript, and handlers call it only when data is non-null.
     */
    abstract fun <T> fromJson(json: String, cls: Class<T>): T

    // 菜单点击事件回调
    class MenuItemClickCallback : ResponseCallback {
        override fun onResponse(response: String?) {
            Logger.debug(TAG) { "call JS method: onMenuItemClick, response = $response" }
        }
    }

    // 获取Token
    inner class GetTokenHandler : BridgeHandler {
        override fun handle(data: String?, callback: ResponseCallback) {
            service.getToken {
                // Null and blank tokens are treated alike, so an empty string yields code 2 with
                // null data.
                if (it.isNullOrBlank()) {
                    callback.onResponse(buildResult(null, 2L))
                } else {
                    val result = mapOf("token" to it)
                    callback.onResponse(buildResult(result, 0L))
                }
            }
        }
    }

    // 刷新Token
    inner class RefreshTokenHandler : BridgeHandler {
        override fun handle(data: String?, callback: ResponseCallback) {
            // With null data the model is null, so refreshToken still runs with a null
            // invalidToken.
            val model = data?.let { fromJson(it, XZH5RefreshTokenModel::class.java) }
            service.refreshToken(model?.invalidToken) {
                if (it.isNullOrBlank()) {
                    callback.onResponse(buildResult(null, 2L))
                } else {
                    val result = mapOf("token" to it)
                    callback.onResponse(buildResult(result, 0L))
                }
            }
        }
    }

    // 跳转
    inner class JumpHandler : BridgeHandler {
        override fun handle(data: String?, callback: ResponseCallback) {
            val model = data?.let { fromJson(it, XZH5JumpModel::class.java) }
            service.jump(model?.jumpUrl) {
                // Only null counts as failure, so a value such as 0 is still returned under
                // isSuccess with code 0.
                if (it == null) {
                    callback.onResponse(buildResult(null, 2L))
                } else {
                    val result = mapOf("isSuccess" to it)
                    callback.onResponse(buildResult(result, 0L))
                }
            }
        }
    }

    // 支付
    inner class PayHandler : BridgeHandler {
        override fun handle(data: String?, callback: ResponseCallback) {
            val model = data?.let { fromJson(it, XZH5PayModel::class.java) }
            // Null input or a payload without data answers code 3 and never calls pay.
            if (model?.data != null) {
                service.pay(model.type, model.data) { code, msg ->
                    val result = mapOf(
                        "code" to code,
                        "message" to msg,
                        "type" to model.type,
                    )
                    // The envelope code stays 0 whatever the payment outcome, which travels in the
                    // inner code and message, with the request type echoed back.
                    callback.onResponse(buildResult(result, 0L))
                }
            } else {
                callback.onResponse(buildResult(null, 3L))
            }
        }
    }

    // 选择地址
    inner class ChooseAddressHandler : BridgeHandler {
        override fun handle(data: String?, callback: ResponseCallback) {
            service.chooseAddress { id ->
                val result = mapOf("addressId" to id)
                callback.onResponse(buildResult(result, 0L))
            }
        }
    }

    // 查询登录状态
    inner class LoginStatusHandler : BridgeHandler {
        override fun handle(data: String?, callback: ResponseCallback) {
            service.checkLogin { isLogin ->
                val result = mapOf("isLogin" to isLogin)
                // This is sent without the buildResult envelope, so JavaScript gets only the
                // isLogin map.
                callback.onResponse(toJson(result))
            }
        }
    }

    // 选择图片
    inner class PickImageHandler : BridgeHandler {
        override fun handle(data: String?, callback: ResponseCallback) {
            // Missing data falls back to the defaults of XZH5PickImageModel.
            val model = data?.let { fromJson(it, XZH5PickImageModel::class.java) } ?: XZH5PickImageModel()
            model.let {
                val count = it.count
                val maxSize = it.maxSize
                val compressQuality = it.compressQuality
                // maxSize from the model is passed as the maxBytes argument.
                service.pickImages(count, maxSize, compressQuality) { urls ->
                    val result = mapOf("urls" to urls)
                    callback.onResponse(toJson(result))
                }
            }
        }
    }
}
