/*
 * Shows a toast whose view is inflated from a custom layout, with the message placed in its prompt
 * text view. Duration, gravity and offset are set once, in the constructor. The init block first
 * uses reflection on getWindowParams to add FLAG_LAYOUT_IN_SCREEN; any failure there is only
 * printed, so the toast is still built. show() displays it and reports it to VdsAgent.
 */
package com.ixtavan.ei.common.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.ixtavan.ei.common.R
import com.ixtavan.ei.common.utils.dpToPx
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 * 用于美化toast的Toast
 */

class CustomToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.CENTER) {
    private val toast = Toast(context)
    private val promptView: TextView

    /**
     * A NullPointerException from either call is caught and printed, so a failed show does not
     * crash the caller.
     */
    fun show() {
        try {
            toast.show()
            VdsAgent.showToast(toast)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    init {
        try {
            val method = toast.javaClass.getMethod("getWindowParams")
            val desc = method.invoke(toast) as WindowManager.LayoutParams
            // set the flag to FLAG_LAYOUT_IN_SCREEN.
            desc.flags = desc.flags or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        toast.duration = duration
        val inflater = View.inflate(context, R.layout.toast_custom, null)
        promptView = inflater.findViewById(R.id.tv_prompt)!!
        promptView.text = message
        toast.view = inflater
        //位置，第二三个参数是x、y偏移
        toast.setGravity(gravity, 0, if (gravity == Gravity.TOP) dpToPx(10f) else 0)
    }
}
