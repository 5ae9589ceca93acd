/*
 * Display-size helpers that read metrics from the Application held by AppContext. Each one returns
 * 0 when AppContext has not been initialized.
 */
package com.baijiahulian.maodou.widget.util

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.baijiahulian.maodou.widget.common.AppContext

fun dpToPx(dp: Float): Int {
    val scale = AppContext.instance.application?.resources?.displayMetrics?.density ?: 0f
    // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 75 dp gives 112.5
    // + 0.5 = 113.
    return (dp * scale + 0.5f).toInt()
}


fun getScreenWidth(): Int {
    // widthPixels comes from resources and may leave out the system decorations that
    // getScreenRealWidth counts.
    return AppContext.instance.application?.resources?.displayMetrics?.widthPixels ?: 0
}

/** The same helpers, reached as DisplayUtils.x(). */
object DisplayUtils {
    fun getScreenWidth() = com.baijiahulian.maodou.widget.util.getScreenWidth()
    fun getScreenRealWidth() = com.baijiahulian.maodou.widget.util.getScreenRealWidth()
}

// Full width of the default display, including system decorations
fun getScreenRealWidth(): Int {
    val wm = AppContext.instance.application?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    val display = wm?.defaultDisplay
    val outPoint = Point()
    display?.getRealSize(outPoint)
    // Point starts at 0,0, so a missing window service or display yields 0.
    return outPoint.x
}
