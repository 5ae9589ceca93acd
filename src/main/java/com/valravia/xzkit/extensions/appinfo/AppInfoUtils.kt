/*
 * Reads the running app's version name from its own package info, giving an empty string when none
 * is set.
 */
package com.valravia.xzkit.extensions.appinfo

import android.content.Context
import android.content.pm.PackageManager

/**
 * 获取版本名称
 */
fun Context.getVersionName(): String {
    val pm: PackageManager = packageManager
    val packageName = packageName
    val packageInfo = pm.getPackageInfo(packageName, 0)
    return packageInfo.versionName ?: ""
}
