/*
 * Holds the login-validity flag parsed from JSON, false when absent.
 */
package com.baijiahulian.maodou.data.vo.lianyun

import com.google.gson.annotations.SerializedName

data class LoginValid(
    @field:SerializedName("isValid") val isValid: Boolean = false
)
