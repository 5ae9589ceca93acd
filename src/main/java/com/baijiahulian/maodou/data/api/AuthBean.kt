/*
 * Holds the auth string that Gson reads from the JSON key "auth".
 */
package com.baijiahulian.maodou.data.api

import com.google.gson.annotations.SerializedName

data class AuthBean(
    @SerializedName("auth")
    val auth: String = ""
)
