/*
 * Maps a JSON reply that carries errcode, errmsg, a ticket and its expires_in. Absent keys leave
 * zeros or empty strings.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class WXSdkTicket(

	@field:SerializedName("errcode")
	var errcode: Int = 0,

	@field:SerializedName("errmsg")
	var errmsg: String = "",

	@field:SerializedName("ticket")
	var ticket: String = "",

	@field:SerializedName("expires_in")
	var expires_in: Int = 0
)
