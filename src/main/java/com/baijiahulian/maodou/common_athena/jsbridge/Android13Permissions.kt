/*
 * Reports whether both the app's target SDK and the running device are at API 33 or higher; both
 * conditions must hold.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import android.app.Activity
import android.os.Build

object Android13Permissions {

    /**
     * 判断此应用是否满足android 13及以上的安装式添加照片权限
     * 1.targetSDK>=33（API Level 33） 2.设备运行模式的SDK版本>=33（API Level 33）
     */
    fun isAndroid13OrLater(activity: Activity): Boolean {
        return activity.applicationInfo.targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= 33
    }
}
