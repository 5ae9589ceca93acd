/*
 * Wraps a single integer flag read from the key flag, which is 0 when absent.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class PayOrderState(
        @SerializedName("flag") var flag: Int = 0
)
