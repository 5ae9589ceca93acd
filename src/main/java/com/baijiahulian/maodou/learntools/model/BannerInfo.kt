/*
 * Gson-mapped carousel banner entry; any absent JSON key keeps its zero or empty default.
 */
package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName

//首页轮播图
data class BannerInfo(

        @SerializedName("is_show")
        var is_show: Int = 0,

        @SerializedName("pic_book_id")
        var pic_book_id: Int = 0,

        @SerializedName("resource_url")
        var resource_url: String = "",

        @SerializedName("isVip")
        var isVip: Int = 0
) {

    /**
     * Omits isVip, so logged banners never show the VIP flag.
     */
    override fun toString(): String {
        return "BannerInfo(is_show=$is_show, pic_book_id=$pic_book_id, resource_url='$resource_url')"
    }
}
