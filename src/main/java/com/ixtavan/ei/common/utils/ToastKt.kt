/*
 * Top-level helpers for colours, dp-to-pixel conversion and custom toasts, all resolved against
 * the application context. Every showToast overload ends in the three-argument form. That form
 * drops empty text and makes sure the toast is created on the main looper's thread.
 */
package com.ixtavan.ei.common.utils

import android.content.res.Resources
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.widget.CustomToast

fun getColor(resId: Int): Int {
    return ContextCompat.getColor(AppConfig.application, resId)
}

fun dpToPx(dp: Float): Int {
    // This uses the system display metrics rather than a context's resources, and truncates toward
    // zero. For example, 10 dp at density 2.75 gives 27.5, which becomes 27.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics).toInt();
}

@JvmName("floatDpToPx")
fun Float.dpToPx(): Int = dpToPx(this)

fun showToast(resId: Int) {
    showToast(
        AppConfig.application.getString(resId),
        Gravity.TOP
    )
}

fun showToast(content: String) {
    showToast(content, Gravity.TOP)
}

fun showToast(content: String, gravity: Int) {
    // An empty string shows nothing.
    if (content.isEmpty()) return

    if(Looper.myLooper() == Looper.getMainLooper()){
        CustomToast(AppConfig.application, content, gravity = gravity).show()
    } else {
        // On any other thread, the toast creation is posted to AppConfig.handler instead of being
        // run directly.
        AppConfig.handler.post {
            CustomToast(AppConfig.application, content, gravity = gravity).show()
        }
    }

}
