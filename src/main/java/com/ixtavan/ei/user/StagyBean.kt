/*
 * A Serializable data class read by Gson, whose SerializedName keys equal the property names.
 * Every parameter has a default, so whether_phone is 1 when it is absent.
 */
package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StagyBean(
    @SerializedName("stagy") var stagy: String = "",
    @SerializedName("whether_phone") var whether_phone: Int = 1,//默认按钮展示
    @SerializedName("user_tag") var user_tag: String = "",
    @SerializedName("app_id") var app_id: String = "",
    @SerializedName("uid") var uid: String = ""
) : Serializable
