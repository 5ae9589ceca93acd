/*
 * Gson-mapped result of a user edit. Both fields are null when the JSON omits them.
 */
package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName

data class UserEditResponseData(
    @SerializedName("userInfo")
    var userInfo: UserInfo? = null,
    @SerializedName("extInfo")
    var extInfo: Map<String, Any>? = null
)
