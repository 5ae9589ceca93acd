package com.lantelor.common.webview

/**
 * TBS-X5 安装或加载完成的回调码
 */
val acceptedCodes = listOf(200, 220)
