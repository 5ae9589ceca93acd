/*
 * Serializable holder for a single curStoneVal integer, which is zero when absent.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CurStoneValBean(
    @SerializedName("curStoneVal")
    val curStoneVal: Int = 0
) : Serializable
