/*
 * Gson model for one radio entry, mapped from snake_case JSON keys. Every field defaults to zero
 * or an empty string, so a missing key yields that value rather than null. It is Serializable, so
 * it can be written with Java serialization.
 */
package com.baijiahulian.maodou.radio.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RadioItemInfo(
    @SerializedName("radio_id")
    var radio_id: Int = 0,
    @SerializedName("radio_name")
    val radio_name: String = "",
    @SerializedName("radio_en_name")
    val radio_en_name: String = "",
    @SerializedName("pic_book_id")
    val pic_book_id: Int = 0,
    @SerializedName("radio_order")
    val radio_order: Int = 0,
    @SerializedName("poem_id")
    val poem_id: Int = 0,
    @SerializedName("audio_url")
    val audio_url: String = "",
    @SerializedName("cover_img_url")
    val cover_img_url: String = ""
) : Serializable {

    /**
     * Builds a readable line for debug logs that lists every field except radio_id.
     */
    override fun toString(): String {
        return "RadioItemInfo(radio_name='$radio_name', radio_en_name='$radio_en_name', pic_book_id=$pic_book_id, radio_order=$radio_order, poem_id=$poem_id, audio_url='$audio_url', cover_img_url='$cover_img_url')"
    }
}
