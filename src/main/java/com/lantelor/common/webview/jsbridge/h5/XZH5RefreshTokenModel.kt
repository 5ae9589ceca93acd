/*
 * Holds the invalidToken string, which defaults to empty when it is not supplied.
 */
package com.lantelor.common.webview.jsbridge.h5

data class XZH5RefreshTokenModel(
  val invalidToken: String = ""
)
