package com.baijiahulian.maodou.home

import android.os.Bundle

/**
 * The poem home: the home course list laid out as a scroll whose floating cards
 * (view.AutoFloatViewGroup) centre on the screen height measured here.
 */
class HomePoemActivity : HomeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        screenHeight = resources.displayMetrics.heightPixels
        super.onCreate(savedInstanceState)
    }

    companion object {
        private var screenHeight = 0

        @JvmStatic
        fun getScreenHeight(): Int = screenHeight
    }
}
