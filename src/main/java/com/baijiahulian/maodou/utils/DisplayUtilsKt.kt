/*
 * Converts dp to pixels and reads the screen height, both from the application's display metrics.
 */
package com.baijiahulian.maodou.utils

import com.baijiahulian.maodou.MainApplication

fun dpToPx(dp: Float): Int {
    val scale = MainApplication.instance.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10dp at
    // density 2.75 is 27.5, plus 0.5 gives 28.
    return (dp * scale + 0.5f).toInt()
}

fun getScreenHeight():Int{
    return MainApplication.instance.resources.displayMetrics.heightPixels
}
