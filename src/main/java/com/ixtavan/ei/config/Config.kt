/*
 * Holds the config block of a server response, mapped by Gson through the SerializedName keys.
 * Every parameter has a default, so keys missing from the JSON keep those defaults. uploadInfo and
 * storageConfig share the same dir/domain shape.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName

data class Config(
    @SerializedName("logReportFlag") val logReportFlag: Int = 0,
    //日志配置版本号
    @SerializedName("logReportVersion") val logReportVersion: Long = 0L,
    @SerializedName("pairedReading") val pairedReading: Int = 0,
    @SerializedName("logCacheDays")val logCacheDays: Int = 0,
    @SerializedName("exchangeRenewalHalfYear") val exchangeRenewalHalfYear: String = "",
    @SerializedName("recordDuringTime") val recordDuringTime: String = "8_3_12_5",
    @SerializedName("uploadInfo")
    val uploadInfo: UploadInfo = UploadInfo(),
    @SerializedName("storageConfig") val storageConfig: UploadInfo = UploadInfo(),
    @SerializedName("dir") val dir: String = ""
)
