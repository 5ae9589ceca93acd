/*
 * Holds a single jump URL string, empty when not supplied.
 */
package com.lantelor.common.webview.jsbridge.h5

data class XZH5JumpModel(
  val jumpUrl: String = ""
)
