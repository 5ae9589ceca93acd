/*
 * Adds nothing to WebView; it only forwards each platform constructor so the class can be inflated
 * from XML or built in code.
 */
package com.baijiahulian.maodou.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

import androidx.annotation.RequiresApi

class CustomWebView : WebView {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    @RequiresApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Passes privateBrowsing to WebView's four-argument Boolean constructor, which the platform
     * has deprecated.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, privateBrowsing: Boolean) : super(context, attrs, defStyleAttr, privateBrowsing)

}
