package com.baijiahulian.maodou.tos

/**
 * TOS 操作回调：
 * 1. 成功时回调 onSuccess。
 * 2. 失败时透传异常供调用方决定是否重试。
 */
interface TosCallback {
    /**
     * Success carries no result data.
     */
    fun onSuccess()
    fun onError(exception: Throwable)
}
