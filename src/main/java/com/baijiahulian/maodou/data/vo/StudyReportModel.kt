/*
 * Serializable holder of a single course report id, which defaults to 0 when absent.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class StudyReportModel(
        @SerializedName("courseReportId") val courseReportId: Int = 0
): Serializable
