/*
 * Holds a user profile read from JSON: location, nickname, avatar URL, privileges, a sex code and
 * ids. Gson fills each field by its annotated key.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Because every property has a default, a reply missing any key still gives an object, with empty
 * strings, a zero sex code or an empty privilege list.
 */
data class WXUserInfo(

	@field:SerializedName("city")
	var city: String = "",

	@field:SerializedName("country")
	var country: String = "",

	@field:SerializedName("headimgurl")
	var headimgurl: String = "",

	@field:SerializedName("nickname")
	var nickname: String = "",

	@field:SerializedName("openid")
	var openid: String = "",

	@field:SerializedName("privilege")
	var privilege: List<String> = ArrayList(),

	@field:SerializedName("province")
	var province: String = "",

	@field:SerializedName("sex")
	var sex: Int = 0,

	@field:SerializedName("unionid")
	var unionid: String = ""
)
