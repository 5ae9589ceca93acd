/*
 * Two helpers for other installed apps. One checks whether a package name appears among the
 * installed packages. The other launches a given activity of another package as a new task.
 */
package com.ixtavan.ei.common.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils

object AppInstallUtils {
    /**
     * 判断apk安装
     * @param context 上下文
     * @param pkgName 包名
     * @return 是否安装
     */
    fun isAppInstalled(context: Context, pkgName: String): Boolean {
        // An empty package name returns false without querying the package manager.
        if (TextUtils.isEmpty(pkgName)) return false
        // This is a linear scan over every package the package manager returns. The result depends
        // on which packages are visible to this app, so a package can be installed and still not
        // be found.
        val packageInfos = context.packageManager.getInstalledPackages(0)
        if (packageInfos != null) {
            for (i in packageInfos.indices) {
                if (pkgName == packageInfos[i].packageName) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 打开指定包名的Activity
     */
    fun startApp(context: Context, packageName: String, splashPath: String) {
        val cn = ComponentName(packageName, splashPath)
        val mIntent = Intent()
        mIntent.component = cn
        // NEW_TASK is required when the context is not an Activity. It is set for every caller.
        mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            // Launch failures are logged and swallowed, so the caller gets no signal that the
            // launch failed. Examples are a missing package or activity, or an activity that is
            // not exported.
            context.startActivity(mIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            LoganUtils.logDebug("AppInstallUtils", "${e.stackTraceToString()}")
        }
    }
}
