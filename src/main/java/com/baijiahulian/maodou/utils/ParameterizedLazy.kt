/*
 * Builds a value from the first caller's argument, re-checking under a lock so only one thread
 * builds it; later calls reuse that value, and the builder is released afterwards.
 */
package com.baijiahulian.maodou.utils

open class ParameterizedLazy<T, A>(creator: (A) -> T) {
    @Volatile private var value: T? = null // 存储值
    private var creator: ((A) -> T)? = creator // 存储用于创建的lambda块

    fun getValue(param: A): T {
        return value ?: synchronized(this) { // 如果不为空就返回，否则同步获取
            value ?: creator!!.invoke(param).apply { // 仍为空则进行创建
                value = this // 存储避免重复构建
                creator = null // 清空lambda避免持有引用
            }
        }
    }
}
