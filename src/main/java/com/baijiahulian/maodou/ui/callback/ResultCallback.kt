package com.baijiahulian.maodou.ui.callback

/**
 * @describe 成功或失败回调
 */
interface ResultCallback {
    /**
     * 成功
     */
    fun onSuccess()

    /**
     * 失败
     */
    fun onFailed()
}
