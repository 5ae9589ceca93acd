/*
 * Serializable parameters, mapped by Gson, that name a bundle by type and name, defaulting to game
 * and wlspb, plus a list of BundleBean entries under bundleUrl.
 */
package com.baijiahulian.maodou.webcocos.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ParamsBean(
        @SerializedName("bundleType")
        val bundleType: String = "game",

        @SerializedName("bundleName")
        val bundleName: String = "wlspb",

        @SerializedName("bundleUrl")
        val bundleUrl: MutableList<BundleBean> = mutableListOf()
) : Serializable
