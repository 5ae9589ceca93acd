package com.valravia.xzkit.core.network

/**
 * 请求结果
 */
sealed class Outcome<out V: Any, out E: Exception> {

    /**
     * 成功值
     */
    val value: V? get() = (this as? Success<V, *>)?.value
}
