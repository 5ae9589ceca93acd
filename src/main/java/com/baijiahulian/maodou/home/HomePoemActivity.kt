package com.baijiahulian.maodou.home

/**
 * The poem home: the home course list laid out as a scroll whose floating cards
 * (view.AutoFloatViewGroup) centre on the screen height that every home (HomeActivity) measures.
 */
class HomePoemActivity : HomeActivity() {

    companion object {
        internal var screenHeight = 0

        @JvmStatic
        fun getScreenHeight(): Int = screenHeight
    }
}
