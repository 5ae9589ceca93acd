/*
 * Resets the AutoSize library's density cache through reflection and then re-applies height-based
 * density scaling. It reads the private static mCache field of AutoSizeCompat, logs every cached
 * entry, empties it, and converts the resources' density against a 375 design height. Any failure
 * is logged and nothing is rethrown.
 */
package com.ixtavan.ei.common.utils

import android.content.res.Resources
import android.util.SparseArray
import java.lang.reflect.Modifier
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.DisplayMetricsInfo

object AutoSizeFixUtil {

    private const val TAG = "AutoSizeFixUtil"

    fun clearAutoSizeCache(res: Resources) {
        LoganUtils.logDebug(TAG, "cleanAutoSizeCache ")
        //判断cache是否存在,如果存在,并且没有清除完成,则清楚缓存
        try {
            // getDeclaredField throws when the field is missing, so a library without mCache lands
            // in the catch block. In that case the density conversion below is skipped as well.
            val field =
                AutoSizeCompat::class.java.getDeclaredField("mCache")
            // The field is read with a null receiver, so it must be static.
            if (field != null && Modifier.isStatic(field.modifiers)) {
                field.isAccessible = true
                val tempCache =
                    field[null] as SparseArray<DisplayMetricsInfo>
                if (tempCache != null) {
                    for (i in 0 until tempCache.size()) {
                        val key: Int = tempCache.keyAt(i)
                        val value = tempCache.valueAt(i)
                        LoganUtils.logDebug(TAG, "CACHE $key $value")
                    }
                    tempCache.clear()
                    LoganUtils.logDebug(TAG, "清除所有CACHE ")
                }
            }
            // After the cache is cleared, the conversion recomputes metrics for these resources
            // with 375 as the design height.
            AutoSizeCompat.autoConvertDensityBaseOnHeight(res, 375f)
        } catch (e: Exception) {
            LoganUtils.logDebug(TAG, "获取缓存失败 " + e.message)
        }
    }
}
