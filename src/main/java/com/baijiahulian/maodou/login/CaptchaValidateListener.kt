/*
 * Passes results from the captcha library's CaptchaListener on to a CaptchaCallback given through
 * setCallback. Before a callback is set, or after null is passed, results are dropped. onClose and
 * onCaptchaShow do nothing.
 */
package com.baijiahulian.maodou.login

import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener

/**
 * 获取network captcha验证结果接口类
 */
class CaptchaValidateListener : CaptchaListener {
    private var callback: CaptchaCallback? = null

    fun setCallback(callback: CaptchaCallback?) {
        this.callback = callback
    }

    override fun onValidate(result: String?, validate: String?, msg: String?, captchaType: String?, errorValidate: String?) {
        // A null or blank validate counts as a failure with code -1, and errorValidate is used as
        // the message when present.
        if (validate.isNullOrBlank()) {
            callback?.onError(-1, errorValidate ?: "validate 为空")
        } else {
            callback?.onSuccess(validate)
        }
    }

    override fun onClose(closeType: Captcha.CloseType?) {
        // 用户关闭验证码
    }

    override fun onError(code: Int, msg: String?) {
        callback?.onError(code, msg ?: "unknow error")
    }

    override fun onCaptchaShow() {
        // 验证码展示时的回调
    }
}
