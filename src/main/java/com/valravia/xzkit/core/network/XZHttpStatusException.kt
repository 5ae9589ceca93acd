package com.valravia.xzkit.core.network

/**
 * A response outside 2xx: its status code and message.
 */
open class XZHttpStatusException(
    val code: Int,
    override val message: String
) : Exception(message)
