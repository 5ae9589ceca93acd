/*
 * Builds the activity root view by inflating the base layout and filling its titleBarLayout
 * FrameLayout from a TitleBarProvider. The provider is asked for title text first, and a non-null
 * text becomes a styled TextView that replaces any custom center view. The start, end and center
 * views are each given the titleBar_height dimension as their height and a default gravity or
 * scale style. If all three are null, the bar is hidden. The returned root is what BaseActivity
 * passes to setContentView.
 */
package com.ixtavan.ei.common.base

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.ixtavan.ei.common.R
import com.growingio.android.sdk.autoburry.VdsAgent

object TitleBarLayoutHelper {
    /**
     * Each provider method is called once per build; getCenterView is not called at all when
     * getTitle2 returns non-null text.
     */
    fun createTitleBarView(inflater: LayoutInflater, titleBar: TitleBarProvider): View {
        val context = inflater.context
        val titleText = titleBar.getTitle2(context)
        var startView: View? = titleBar.getLeftView(context)
        var centerView: View? = null
        if (titleText != null) {
            centerView = createTitleText(titleText, context)
        } else {
            centerView = titleBar.getCenterView(context)
        }
        val endView: View? = titleBar.getRightView(context)

        // Inflated with a null parent, so the layout params on the XML root are not applied; the
        // caller sets the result as the content view.
        val baseLayout = inflater.inflate(R.layout.library_base_layout, null) as LinearLayout
        val titleBarLayout = baseLayout.findViewById<View>(R.id.titleBarLayout) as FrameLayout

        // Both the visibility change and the VdsAgent notification are made in each branch, so
        // that the two stay in step.
        if (startView == null && centerView == null && endView == null) {
            // 没指定的View，隐藏掉
            titleBarLayout.visibility = View.GONE
            VdsAgent.onSetViewVisibility(titleBarLayout, View.GONE)
        } else {
            titleBarLayout.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(titleBarLayout, View.VISIBLE)
            // Views are added start, end, then center, so in the FrameLayout the center view is
            // drawn above the side views wherever they overlap.
            if (startView != null){
                addStartView(titleBarLayout, startView, context)
            }

            if (endView != null){
                addEndView(titleBarLayout, endView, context)
            }

            if (centerView != null){
                addCenterView(titleBarLayout, centerView, context)
            }
        }
        return baseLayout

    }

    /**
     * The TitleText style is applied through TextViewCompat, which also covers older API levels.
     */
    private fun createTitleText(title: String, context: Context): TextView {
        val textView = TextView(context)
        textView.text = title
        TextViewCompat.setTextAppearance(textView, R.style.TitleText)
        return textView
    }

    private fun addStartView(titleLayout: FrameLayout, startView: View, context: Context) {
        val titleBarHeight = getTitleBarHeight(context)
        val frameLayout = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, titleBarHeight,
                Gravity.START)

        val padding = getTitleBarPadding(context)
        // This replaces any padding the provider set, including top and bottom, which become 0.
        startView.setPadding(padding, 0, padding, 0)

        applyDefaultStyle(startView)
        titleLayout.addView(startView, frameLayout)

    }

    private fun addEndView(titleLayout: FrameLayout, endView: View, context: Context) {
        val titleBarHeight = getTitleBarHeight(context)
        val frameLayout = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, titleBarHeight, Gravity.END)

        val padding = getTitleBarPadding(context)
        endView.setPadding(padding, 0, padding, 0)

        applyDefaultStyle(endView)
        titleLayout.addView(endView, frameLayout)

    }

    /**
     * Unlike the side views, the center view keeps its own padding.
     */
    private fun addCenterView(titleLayout: FrameLayout, titleView: View, context: Context) {
        val titleBarHeight = getTitleBarHeight(context)
        val frameLayout = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, titleBarHeight,
                Gravity.CENTER)

        applyDefaultStyle(titleView)

        titleLayout.addView(titleView, frameLayout)

    }

    /**
     * TextViews, buttons included, get centered text, and ImageViews are shown unscaled and
     * centered; other views are left as they are.
     */
    private fun applyDefaultStyle(view: View) {
        if (view is TextView) {
            view.gravity = Gravity.CENTER
        } else if (view is ImageView) {
            view.scaleType = ImageView.ScaleType.CENTER
        }
    }

    private fun getTitleBarHeight(context: Context): Int {
        val resources = context.resources
        // getDimension returns pixels as a float, and toInt truncates, so 48.75 px becomes 48.
        return resources.getDimension(R.dimen.titleBar_height).toInt()
    }

    private fun getTitleBarPadding(context: Context): Int {
        val resources = context.resources
        return resources.getDimension(R.dimen.titleBar_padding).toInt()
    }

}
