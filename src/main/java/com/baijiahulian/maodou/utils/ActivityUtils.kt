/*
 * True for a null activity, or one that is finishing or already destroyed.
 */
package com.baijiahulian.maodou.utils

import android.app.Activity

object ActivityUtils {
    fun isActivityDestroyed(activity: Activity?) = activity == null || activity.isFinishing || activity.isDestroyed
}
