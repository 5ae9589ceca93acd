/*
 * Gson data class with one phone field, which has no default value, and a custom toString.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class BindPhoneVo(@SerializedName("phone") val phone: String) {

    override fun toString(): String {
        return "BindPhoneVo(phone='$phone')"
    }
}
