/*
 * Holds one level option as Gson reads it; it is Serializable so SelectLevelActivity can pass the
 * list in a Bundle and toggle selected.
 */
package com.baijiahulian.maodou.level.ui

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LevelItem(
        @SerializedName("levelId") val levelId: Int = 0,
        @SerializedName("levelName") val levelName: String = "",
        @SerializedName("levelIcon") val levelIcon: String = "",
        @SerializedName("levelContent") val levelContent: String = "",
        @SerializedName("select") var selected: Boolean = false
) : Serializable
