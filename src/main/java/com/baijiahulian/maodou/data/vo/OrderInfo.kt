/*
 * Carries four order strings parsed by Gson. The JSON key utoken binds to the property uToken, so
 * renaming either side without the other breaks that binding.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OrderInfo(
    @SerializedName("orderNo") var orderNo: String = "",
    @SerializedName("payOrderNumber") var payOrderNumber: String = "",
    @SerializedName("userKey") var userKey: String = "",
    @SerializedName("utoken") var uToken: String = ""
) : Serializable {
    override fun toString(): String {
        return "OrderInfo(orderNo='$orderNo', payOrderNumber='$payOrderNumber', userKey='$userKey', uToken='$uToken')"
    }
}
