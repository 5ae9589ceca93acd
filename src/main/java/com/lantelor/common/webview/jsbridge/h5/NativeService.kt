package com.lantelor.common.webview.jsbridge.h5

/**
 * Native 服务接口
 */
interface NativeService {
    // 打开特定页面，根据URL跳转
    fun jump(jumpUrl: String?, callback: (isSuccess: Int?) -> Unit)

    // 获取 token
    fun getToken(callback: (token: String?) -> Unit)

    // 刷新 token
    fun refreshToken(invalidToken: String?, callback: (token: String?) -> Unit)

    // 调起登录
    fun checkLogin(callback: (isLogin: Boolean) -> Unit)

    // 调起支付
    fun pay(type: Int, data: Any, callback: (code: Int, msg: String) -> Unit)

    // 选择地址
    fun chooseAddress(callback: (addressId: Long) -> Unit)

    // 选择图片
    fun pickImages(
        count: Int, maxBytes: Int, compressQuality: Int, callback: (urls: List<String>) -> Unit
    )
}
