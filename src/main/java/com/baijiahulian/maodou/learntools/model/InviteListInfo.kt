/*
 * Holds one invitation record that Gson reads from snake_case JSON keys: a shared book's id, two
 * names and cover, a need_cnt count and a list of InviteUserInfo entries. Every parameter has a
 * default, so Kotlin also generates a no-argument constructor, and absent fields start as empty
 * text, zero or an empty list.
 */
package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * share_tip is the only var. Java serialization of this object also needs ShareTip and
 * InviteUserInfo to be Serializable.
 */
data class InviteListInfo(
        @SerializedName("uid") val uid: String = "",
        @SerializedName("user_id") val user_id: Int = 0,
        @SerializedName("share_pic_book_id") val share_pic_book_id: Int = 0,
        @SerializedName("share_pic_book_name") val share_pic_book_name: String = "",
        @SerializedName("share_pic_book_en_name") val share_pic_book_en_name: String = "",
        @SerializedName("share_cover") val share_cover: String = "",
        @SerializedName("need_cnt") val need_cnt: Int = 0,
        @SerializedName("invitees") val invitees: ArrayList<InviteUserInfo> = ArrayList(),
        @SerializedName("share_tip") var share_tip: ShareTip = ShareTip()
) : Serializable {

    // share_tip is left out of the text form
    override fun toString(): String {
        return "InviteListInfo(uid='$uid', user_id=$user_id, share_pic_book_id=$share_pic_book_id, " +
                "share_pic_book_name='$share_pic_book_name', share_pic_book_en_name='$share_pic_book_en_name', " +
                "share_cover='$share_cover', need_cnt=$need_cnt, invitees=$invitees)"
    }
}
