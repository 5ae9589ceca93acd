/*
 * One menu entry with an integer id, icon URL and text, all defaulted.
 */
package com.lantelor.common.webview.jsbridge.h5

data class XZH5MenuItem(
  val id: Int = 0,
  /**图标*/
  val iconUrl : String = "",
  val text: String = ""
)
