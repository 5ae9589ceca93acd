/*
 * Static helpers that read device and package facts from a Context. These are whether the screen
 * size bucket is large or bigger, and the app's own version name.
 */
package com.ixtavan.ei.common.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration

class AppUtils {
    companion object {
        fun isTablet(context: Context): Boolean {
            // The infix `and` binds tighter than `>=`, so the masked size bucket is compared.
            // LARGE and XLARGE give true, while SMALL and NORMAL give false.
            return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }

        /**
         * 获取软件版本名称
         *
         * @param context 上下文
         * @return 版本名称
         */
        fun getVersionName(context: Context): String {
            return try {
                val packageName = context.packageName
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                // This returns an empty string both when versionName is null and when the package
                // lookup fails. Callers cannot tell the two cases apart.
                packageInfo.versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                ""
            }
        }

        private val TAG = "AppUtils"
        private const val DEBUG = true
    }
}
