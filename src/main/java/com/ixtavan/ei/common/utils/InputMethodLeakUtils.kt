/*
 * Cuts references from the app-wide InputMethodManager to views of a finishing activity. It walks
 * four private view fields by name. It clears only the fields whose view belongs to the same
 * window root as the given activity, so views of other windows stay referenced.
 */
package com.ixtavan.ei.common.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.ixtavan.ei.common.config.AppConfig
import java.lang.reflect.Field

class InputMethodLeakUtils {


    companion object {


        fun clearInputMethodLeak(activity: Activity?) {
            // A null activity is a no-op.
            if (activity == null) return

            val imm = AppConfig.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Each name is tried independently, so a field missing on one platform level does not
            // stop the others.
            val refs = arrayOf("mLastSrvView", "mCurRootView", "mServedView", "mNextServedView")
            for (ref in refs) {
                try {
                    val field: Field = InputMethodManager::class.java.getDeclaredField(ref) ?: continue
                    if (!field.isAccessible) field.isAccessible = true
                    // A null or non-View value skips to the next field.
                    val targetView: View = (field.get(imm) as? View)?:continue
                    // Views are matched by the root of their hierarchy, so any view inside this
                    // activity's window qualifies.
                    if (targetView.rootView == activity.window.decorView.rootView) {
                        //不再引用这个service视图树
                        LoganUtils.logDebug("leakUtil","leakViewField ${field.name}")
                        field.set(imm, null)
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }


    }

}
