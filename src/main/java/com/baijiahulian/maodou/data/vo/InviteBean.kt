/*
 * Holds the invite URL read from JSON key inviteUrl, empty by default.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

class InviteBean(
        @SerializedName("inviteUrl")
        val inviteUrl: String = ""
)
