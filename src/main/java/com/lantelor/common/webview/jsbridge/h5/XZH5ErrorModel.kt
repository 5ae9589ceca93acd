/*
 * Carries an error message and integer code, defaulting to empty and zero.
 */
package com.lantelor.common.webview.jsbridge.h5

data class XZH5ErrorModel(
  val message: String = "",
  val errorCode : Int = 0
)
