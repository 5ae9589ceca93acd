/*
 * Gson model holding the radio list, which is empty when the key is absent.
 */
package com.baijiahulian.maodou.radio.model

import com.google.gson.annotations.SerializedName

data class RadioInfo(
    @SerializedName("radios")
    val radios: ArrayList<RadioItemInfo> = arrayListOf()
)
