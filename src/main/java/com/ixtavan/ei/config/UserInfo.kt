/*
 * Carries only userLevel from the userInfo key, which is 0 when absent.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("userLevel") val userLevel:Int =0
)
