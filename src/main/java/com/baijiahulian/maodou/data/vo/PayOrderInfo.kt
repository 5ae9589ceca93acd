/*
 * Describes a product along with its nested OrderInfo, all parsed from one JSON object. Every
 * parameter has a default, so Kotlin emits a no-argument constructor and keys missing from the
 * JSON keep these defaults. The two nullable fields can still become null when the JSON holds an
 * explicit null.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PayOrderInfo(
    @SerializedName("productName") var productName: String = "",
    @SerializedName("productPrice") var productPrice: Float = 0f,
    @SerializedName("productId") var productId: String = "",
    @SerializedName("couponAccount") var couponAccount: Int? = 0,
    @SerializedName("orderInfo") var orderInfo: OrderInfo = OrderInfo(),
    @SerializedName("productPricing") var productPricing: Float? = null
) : Serializable {
    override fun toString(): String {
        return "PayOrderInfo(productName='$productName', productPrice=$productPrice, productId='$productId', couponAccount=$couponAccount, orderInfo=$orderInfo, productPricing=$productPricing)"
    }
}
