/*
 * Holds asset folder prefixes for home background levels in two seven-entry arrays, along with
 * three empty id arrays.
 */
package com.baijiahulian.maodou.common

class HomeBgPaths {
    companion object {
        /**
         * Non-empty entries end with a slash, so a file name can be appended straight on.
         */
        val levelPathsA = arrayOf(
            "home_bg/level/level_5/f/",
            "",
            "home_bg/level/level_2/",
            "",
            "home_bg/level/level_0/",
            "",
            ""
        )

        val levelPathsB = arrayOf(
            "home_bg/level/level_5/b/",
            "home_bg/level/level_1/",
            "",
            "home_bg/level/level_3/",
            "",
            "home_bg/level/level_4/",
            "home_bg/level/level_6/"
        )

        val levelIdsA = arrayOf<Int>()

        val levelIdsB = arrayOf<Int>()

        val levelIdsC = arrayOf<Int>()
    }
}
