/*
 * Holds a single integer type value that defaults to zero.
 */
package com.lantelor.common.webview.jsbridge.h5

data class XZH5TitleBarModeModel(
  val type: Int = 0
)
