/*
 * A Serializable record, mapped by Gson, of a bundle's url, type and version, each defaulting to
 * an empty string.
 */
package com.baijiahulian.maodou.webcocos.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BundleBean(
        @SerializedName("url")
        var url: String = "",

        @SerializedName("type")
        var type: String = "",

        @SerializedName("version")
        var version: String = ""
) : Serializable
