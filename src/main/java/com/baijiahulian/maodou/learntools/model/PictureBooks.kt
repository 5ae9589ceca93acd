/*
 * Gson-mapped group of PictureModel items under one level id and name; a missing items key gives
 * an empty list.
 */
package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName

data class PictureBooks(
        @SerializedName("levelId")
        val levelId: Int = 0,

        @SerializedName("levelName")
        val levelName: String = "",

        @SerializedName("items")
        val items: List<PictureModel> = emptyList()

) {

    /**
     * Items print through their own toString.
     */
    override fun toString(): String {
        return "PictureBooks(levelId=$levelId, levelName='$levelName', items=$items)"
    }
}
