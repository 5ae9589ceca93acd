/*
 * Generic result envelope with a code, a payload, a message and stack text; every field except the
 * payload has a default.
 */
package com.valravia.lantelor.study.ui.cocos

data class CWCocosBridgeReturn<T>(
    val code: Long = 0L,
    val data: T,
    val message: String = "",
    val stackMessage: String = ""
)
