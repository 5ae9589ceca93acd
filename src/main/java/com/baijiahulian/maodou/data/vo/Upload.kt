/*
 * Gson-mapped upUrl string, which stays empty when the key is missing.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class  Upload (@SerializedName("upUrl") val upUrl:String = "")
