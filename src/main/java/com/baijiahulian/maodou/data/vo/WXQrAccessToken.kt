/*
 * Holds an access token and its expires_in value, filled by Gson from JSON.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class WXQrAccessToken(

	@field:SerializedName("access_token")
	var access_token: String = "",

	@field:SerializedName("expires_in")
	var expires_in: Int = 0
)
