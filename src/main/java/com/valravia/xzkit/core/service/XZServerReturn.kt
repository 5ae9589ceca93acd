/*
 * Wraps a server response's code, data, message and extra stack text; the no-argument constructor
 * gives code 0 and null data.
 */
package com.valravia.xzkit.core.service

import java.io.Serializable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * @param T 服务器返回的data的泛型类型
 */
open class XZServerReturn<T> : Serializable {
    val code: Long?
    val data: T?
    val message: String
    // 服务端给到的额外信息
    val stackMessage: String

    constructor(code: Long?, data: T?, message: String = "", stackMessage: String = "") {
        this.code = code
        this.data = data
        this.message = message
        this.stackMessage = stackMessage
    }

    constructor() {
        code = 0L
        data = null
        message = ""
        stackMessage = ""
    }

    /**
     * 获取data字段的类型
     */
    fun getGenericType(): Type {
        // This works only on a subclass that fixes T, such as object : XZServerReturn<User>() {};
        // a plain instance has Object as its superclass, and the cast throws.
        return (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    }
}
