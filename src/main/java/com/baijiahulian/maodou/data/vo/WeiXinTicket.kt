/*
 * Wraps the single ticket string read from the JSON key ticket.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class WeiXinTicket(
        @field:SerializedName("ticket")
        val ticket: String = ""
)
