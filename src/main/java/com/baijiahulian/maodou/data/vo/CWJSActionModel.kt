/*
 * Serializable action model with no SerializedName annotations, so Gson uses the property names as
 * keys.
 */
package com.baijiahulian.maodou.data.vo

import java.io.Serializable

data class CWJSActionModel(
    val type: Int = 0,
    val key: String = "",
    val autoClose: Int = 0
): Serializable
