/*
 * Serializable Gson model for the add-teacher button: where it comes from, whether to show it, and
 * a link that defaults to empty.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AddTeacherInfo(
    @SerializedName("fromType")
    val fromType: Int = 0,
    @SerializedName("isShowAddTeacherButton")
    val isShowAddTeacherButton: Int = 0,//0:不显示（默认不显示）1:显示
    @SerializedName("link")
    val link: String = ""
) : Serializable
