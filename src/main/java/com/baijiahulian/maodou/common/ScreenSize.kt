package com.baijiahulian.maodou.common

class ScreenSize {
    companion object {
        /**
         * Width can be changed at runtime, while height and design width stay at 720 x 1280.
         */
        var width = 720
        val height = 1280
        val designWidth = 720

        /** The camera preview's height in pixels, at most the screen's, set once the camera is open. */
        var previewSize = 0
    }
}
