/*
 * Pairs an integer type with an untyped, nullable data payload, null by default.
 */
package com.lantelor.common.webview.jsbridge.h5

data class XZH5PayModel(
  val type: Int = 0,
  val data: Any? = null
)
