/*
 * An exception whose userVisible flag tells callers whether its message can be shown to users as
 * is.
 */
package com.valravia.xzkit.core.service

/**
 * 自定义全局异常类，作为接口返回异常、网络异常等异常的包装
 * @param userVisible ：代表message的可读性，如果此异常时服务器或业务返回的失败信息或网络错误等无法被用户理解的信息，应设置为false
 * 如果是要展示给用户的信息、toast等，应设置为true，此时message可以直接用于向用户展示
 * 如果用户构造时只传入了一个参数 cause : Throwable，则message使用 e.message，userVisible自动设置为false
 */
open class XZError (
    val userVisible: Boolean = false,
    override val message: String?,
    override val cause: Throwable? = null) : Exception(message, cause) {

    /**
     * userVisible can still be set explicitly here; message is null when the cause has none.
     */
    constructor(userVisible: Boolean = false, cause: Throwable) : this(userVisible, cause.message, cause)
}
