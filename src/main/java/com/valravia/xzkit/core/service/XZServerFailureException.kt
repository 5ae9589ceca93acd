package com.valravia.xzkit.core.service

/**
 * 服务器或业务逻辑返回失败时使用的异常，包装了code、message以及额外信息stackMessage。
 */
open class XZServerFailureException(
    val code: Long,
    override val message: String = "",
    // 服务端给到的额外信息
    val stackMessage: String = ""
) : Exception(message)
