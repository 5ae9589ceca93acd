/*
 * Holds app update data read by Gson from the JSON keys named in each SerializedName. Every field
 * defaults to zero or an empty string, so missing keys still give a usable object, and it is
 * Serializable so ConfigModel can keep it whole.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppVersion(
    @SerializedName("upgrade")
    val upgrade: Int = 0,
    @SerializedName("verstr")
    val verstr: String = "",
    @SerializedName("verint")
    val verint: Int = 0,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("tips")
    val tips: String = "",
    @SerializedName("uptype")
    val uptype: Int = 0,
    @SerializedName("upUrl")
    val upUrl: String = ""
) : Serializable {
    override fun toString(): String {
        return "AppVersion(upgrade=$upgrade, verstr='$verstr', verint=$verint, title='$title', tips='$tips', uptype=$uptype, upUrl='$upUrl')"
    }
}
