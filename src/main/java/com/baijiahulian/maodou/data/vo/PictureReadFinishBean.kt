/*
 * Holds one finished count, parsed from finishedCount and 0 when absent.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PictureReadFinishBean(
    @SerializedName("finishedCount") var finishedCount: Int = 0
) : Serializable
