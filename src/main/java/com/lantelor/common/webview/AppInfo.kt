package com.lantelor.common.webview

/**
 * 描述应用的基本信息
 * [appName] 应用名称
 * [version] 应用版本号
 * [extras] 可选的额外键值对
 */
class AppInfo (
    val appName: String? = null,
    val version: String? = null,
    val extras: Map<String, String>? = null
)
