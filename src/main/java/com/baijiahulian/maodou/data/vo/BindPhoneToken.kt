/*
 * Gson model wrapping one token; it is not a data class, so two instances are equal only if they
 * are the same object.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

class BindPhoneToken(@SerializedName("token") val token: String) {

    override fun toString(): String {
        return "BindPhoneToken(token='$token')"
    }
}
