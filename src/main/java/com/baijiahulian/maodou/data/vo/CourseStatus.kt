/*
 * Gson model of a course's status. Every field has a default, so Kotlin generates a no-argument
 * constructor and Gson keeps those defaults for absent keys.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class CourseStatus(

    @SerializedName("isStudy")
    val isStudy: Boolean = false,

    @SerializedName("isOpen")
    val isOpen: Int = 0,

    @SerializedName("starVal")
    val starVal: Int = 0,

    @SerializedName("name")
    val name: String = "",

    @SerializedName("sessionList")
    val sessionList: MutableList<Int> = mutableListOf()

)
