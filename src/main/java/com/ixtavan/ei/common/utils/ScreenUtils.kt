package com.ixtavan.ei.common.utils

import android.content.Context

/**
 * Screen size in pixels, as the display metrics of the given context report it.
 */
object ScreenUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getHeight(context: Context): Int = getScreenHeight(context)
}
