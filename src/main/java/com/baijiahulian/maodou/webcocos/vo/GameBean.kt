/*
 * A Serializable payload, mapped by Gson, that holds CourseModelV3 course data and, under the key
 * courseMap, a list of CardBean entries; both lists start empty.
 */
package com.baijiahulian.maodou.webcocos.vo

import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GameBean(
        @SerializedName("courseDatas")
        var courseDatas: MutableList<CourseModelV3> = mutableListOf(),
        @SerializedName("courseMap")
        var courseMap: MutableList<CardBean> = mutableListOf()
) : Serializable
