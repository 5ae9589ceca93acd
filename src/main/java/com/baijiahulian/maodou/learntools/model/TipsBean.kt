/*
 * Gson-mapped smart-reminder tip with four mutable string fields, each empty when its JSON key is
 * missing; implements java.io.Serializable.
 */
package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

//智能提醒实体类
data class TipsBean(

        @SerializedName("desc")
        var desc: String = "",

        @SerializedName("imgUrl")
        var imgUrl: String = "",

        @SerializedName("link")
        var link: String = "",

        @SerializedName("title")
        var title: String = "")


    : Serializable {

    /**
     * Lists all four fields in declaration order.
     */
    override fun toString(): String {
        return "TipsBean(desc='$desc', imgUrl='$imgUrl', link='$link', title='$title')"
    }
}
