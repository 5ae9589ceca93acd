/*
 * Gson-mapped opus id, which defaults to 0 when the key is missing.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class UploadGetOpusResult (@SerializedName("opusId") val opusId:Int = 0)
