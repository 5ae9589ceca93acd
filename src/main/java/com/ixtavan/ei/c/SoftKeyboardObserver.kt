/*
 * Detects the soft keyboard by comparing the window's visible height with the root view's height
 * on every global layout of the activity's content view. attach builds an observer whose layout
 * listener keeps it reachable, so callers need not hold the instance. checkKeyboard reports shown
 * and hidden changes to the listener. When resizeContent is set, it also sets the content view's
 * height to fit above the keyboard or restores originalHeight.
 */
package com.ixtavan.ei.c

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

class SoftKeyboardObserver private constructor(activity: Activity,private val topInset: Int,private val bottomInset: Int,private val originalHeight: Int,private val listener: HeightListener?,private val resizeContent: Boolean) {
    interface HeightListener {
        fun onKeyboardShown(height: Int)
        fun onKeyboardHidden()
    }

    private var lastVisibleHeight = 0
    private var keyboardHeight = 0
    /**
     * Starts true so a first layout without a keyboard does not report onKeyboardHidden.
     */
    private var keyboardHidden = true
    private var contentView: View? = null
    private var contentLayoutParams: FrameLayout.LayoutParams? = null

    companion object {
        fun attach(activity: Activity, topInset: Int, bottomInset: Int, originalHeight: Int, listener: HeightListener, resizeContent: Boolean) {
            SoftKeyboardObserver(
                activity,
                topInset,
                bottomInset,
                originalHeight,
                listener,
                resizeContent
            )
        }
    }

    init {
        // The observed view is the first child of the android.R.id.content frame; its FrameLayout
        // params are what resizing changes.
        val layout: FrameLayout? = activity.findViewById<View>(android.R.id.content) as FrameLayout
        if (layout != null) {
            contentView = layout.getChildAt(0)
            contentView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    checkKeyboard()
                }
            })
            contentLayoutParams = contentView!!.layoutParams as FrameLayout.LayoutParams
        }
    }

    private fun checkKeyboard() {
        val visibleHeight = getVisibleHeight()
        if (visibleHeight != lastVisibleHeight) {
            val rootView = contentView!!.rootView
            val height = rootView.height
            // Example: root height 2000, visible 1100 and insets 60 and 40 give a diff of 800,
            // which is above 2000/4 = 500. The keyboard counts as shown with height 800, and
            // content is resized to 2000 - 800 + 60 = 1260.
            val heightDiff = height - visibleHeight - topInset - bottomInset
            if (heightDiff > height / 4) {
                // If the diff between the parent view's height and the visible height
                // is bigger than 25 percent of the parent view's height…
                // It is excruciatingly likely that the keyboard is showing.
                if (resizeContent) {
                    contentLayoutParams!!.height = height - heightDiff + topInset
                }
                // The listener hears only when the measured height changes; keyboardHeight is
                // reset to 0 on hide so the next show reports again.
                if (listener != null && keyboardHeight != heightDiff) {
                    keyboardHeight = heightDiff
                    listener.onKeyboardShown(heightDiff)
                }
                keyboardHidden = false
            } else {
                keyboardHeight = 0
                if (listener != null && !keyboardHidden) {
                    listener.onKeyboardHidden()
                }
                if (resizeContent) {
                    contentLayoutParams!!.height = originalHeight
                }
                keyboardHidden = true
            }
            // lastVisibleHeight is recorded only when resizing, so otherwise the check reruns on
            // every layout and only keyboardHeight and keyboardHidden stop repeated listener
            // calls.
            if (resizeContent) {
                contentView!!.requestLayout()
                lastVisibleHeight = visibleHeight
            }
        }
    }

    private fun getVisibleHeight(): Int {
        val r = Rect()
        contentView!!.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }
}
