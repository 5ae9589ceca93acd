package com.valravia.xzkit.core.network

/**
 * 请求结果
 */
sealed class Outcome<out V, out E: Exception> {

    /**
     * 成功值
     */
    open val value: V? get() = (this as? Success<V, *>)?.value
}
