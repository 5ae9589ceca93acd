/*
 * The URL list has no default and must be given, while current defaults to empty.
 */
package com.lantelor.common.webview.jsbridge.h5

data class XZH5PreviewImageModel(
  val urls: List<String>,
  val current : String = ""
)
