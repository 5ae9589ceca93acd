/*
 * Describes one intercept container read from JSON: a numeric container id, a url and a free-form
 * params map.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ContainerBean(
    //容器标识
    @SerializedName("container")
    val container: Int = 0,
    @SerializedName("url")
    val url: String = "",
    @SerializedName("params")
    val params: HashMap<String, Any> = HashMap<String, Any>()
) : Serializable
