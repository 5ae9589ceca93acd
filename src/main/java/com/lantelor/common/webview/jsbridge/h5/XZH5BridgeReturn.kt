/*
 * Wraps a bridge result of type T with a numeric code and messages, and can read T back at
 * runtime.
 */
package com.lantelor.common.webview.jsbridge.h5

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class XZH5BridgeReturn<T>(
  val code: Long = 0L,
  val data: T?,
  val message: String = "",
  val stackMessage: String = "",
) {
  constructor() : this(0L, null)

  /**
   * 获取范型的类型
   *
   */
  fun getGenericType(): Type {
    /**
     * getGenericSuperclass(): 获得带有泛型的父类
     * Type是 Java 编程语言中所有类型的公共高级接口。它们包括原始类型、参数化类型、数组类型、类型变量和基本类型。
     */
    val type = javaClass.genericSuperclass
    /**
     * ParameterizedType 表示一种参数化类型，比如Collection<String>
     */
    val p = type as ParameterizedType
    val typeArguments = p.actualTypeArguments
    // Works only on a direct subclass that fixes T, e.g. object : XZH5BridgeReturn<Foo>() {}
    // returns Foo; otherwise the ParameterizedType cast throws.
    return typeArguments[0]
  }
}
