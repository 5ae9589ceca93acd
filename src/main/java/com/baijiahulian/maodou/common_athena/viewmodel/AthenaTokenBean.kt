/*
 * Gson-mapped holder for the imToken value, Serializable for passing between components.
 */
package com.baijiahulian.maodou.common_athena.viewmodel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AthenaTokenBean(
    @SerializedName("imToken")
    val imToken: String = ""
): Serializable
