/*
 * Maps a token response with snake_case JSON keys onto camelCase properties through Gson. Only
 * accessToken and openId can be read from outside the class; the other four are private.
 */
package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName

data class WXTokenModel(
        @SerializedName("access_token")
        val accessToken: String = "",

        @SerializedName("expires_in")
        private val expiresIn: Int = 0,

        @SerializedName("openid")
        val openId: String = "",

        @SerializedName("refresh_token")
        private val refreshToken: String = "",

        @SerializedName("scope")
        private val scope: String = "",

        @SerializedName("unionid")
        private val unionId: String = ""
) {

    /**
     * Labels each value with its JSON key instead of the property name and, unlike UserInfo,
     * quotes no strings.
     */
    override fun toString(): String {
        return "WXTokenModel(access_token=$accessToken, expires_in=$expiresIn, openid=$openId, " +
                "refresh_token=$refreshToken, scope=$scope, unionid=$unionId)"
    }
}
