/*
 * Gson-mapped reading level with a mutable selection flag held for UI state.
 */
package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName

data class Level(
        @SerializedName("levelId")
        val levelId: Int = 0,

        @SerializedName("levelName")
        val levelName: String = "",

        //是否选择
        @SerializedName("isSelected")
        var isSelected: Boolean = false) {

    /**
     * Omits isSelected, so the logged text ignores selection state.
     */
    override fun toString(): String {
        return "Level(levelId=$levelId, levelName='$levelName')"
    }
}
