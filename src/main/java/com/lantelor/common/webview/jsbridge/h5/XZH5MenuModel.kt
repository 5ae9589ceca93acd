/*
 * Wraps a list of menu items, empty when none is given.
 */
package com.lantelor.common.webview.jsbridge.h5

data class XZH5MenuModel(
  val menuItemList: List<XZH5MenuItem> = emptyList()
)
