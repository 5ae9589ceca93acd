/*
 * Image-pick options whose three integer fields fall back to defaults when omitted.
 */
package com.lantelor.common.webview.jsbridge.h5

data class XZH5PickImageModel(
  /** 选择数量*/
  val count: Int = 1,
  /** 限制大小，默认 2048 */
  val maxSize: Int = 2 * 1024,
  /** 图片压缩比 默认 80 */
  val compressQuality: Int = 80
)
