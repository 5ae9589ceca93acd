/*
 * Gson-mapped popup pushed by the server, covering destination and route, image, voice and media
 * URLs, media type, link, entrance mode, button text and close-button visibility. Every parameter
 * has a default, so Kotlin also generates a no-arg constructor.
 */
package com.ixtavan.ei.common.http

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CommonPopWindow(
    @SerializedName("to") val to: Int = 0,
    @SerializedName("route") val route: String = "",
    @SerializedName("imgUrl") val imgUrl: String = "",
    @SerializedName("voiceUrl") val voiceUrl: String = "",
    @SerializedName("link") val link: String = "",
    @SerializedName("entranceMode") val entrancemode: String = "",
    @SerializedName("mediaUrl") val mediaUrl: String = "",
    @SerializedName("mediaType") val mediaType: Int = 0,
    @SerializedName("buttonText") val buttonText: String = "",
    @SerializedName("closeButtonDisplay") var closeButtonDisplay: Int = 1
) : Serializable {

    /**
     * closeButtonDisplay is left out of this text.
     */
    override fun toString(): String {
        return "CommonPopWindow(to=$to, route='$route', imgUrl='$imgUrl', voiceUrl='$voiceUrl', link='$link', entrancemode='$entrancemode', mediaUrl='$mediaUrl', mediaType='$mediaType', buttonText='$buttonText')"
    }
}
