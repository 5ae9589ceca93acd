/*
 * Share request with title, info, image and jump URLs; shareType defaults to 1 and platform to 0.
 */
package com.lantelor.common.webview.jsbridge.h5

data class XZH5ShareModel(
  val title: String = "",
  val info: String = "",
  val imageUrl: String = "",
  val jumpUrl: String = "",
  /**分享类型*/
  val shareType: Int = 1,
  /**分享平台*/
  val platform: Int = 0
)
