/*
 * Holds a mutable request id string with no default, so callers must always supply it.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class UploadOpusResult (@SerializedName("requestId") var requestId: String)
