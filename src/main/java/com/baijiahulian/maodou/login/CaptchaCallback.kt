/*
 * Callback for a captcha check: a validate token on success, a code and message on failure.
 */
package com.baijiahulian.maodou.login

interface CaptchaCallback {

    fun onSuccess(validate: String)

    fun onError(code: Int, msg: String)
}
