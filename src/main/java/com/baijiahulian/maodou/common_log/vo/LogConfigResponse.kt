/*
 * Gson-mapped log configuration; constructing it with no arguments gives zero numbers and an empty
 * tag list.
 */
package com.baijiahulian.maodou.common_log.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LogConfigResponse(
    @SerializedName("denominator")
    val denominator: Int = 0,
    @SerializedName("isOpen")
    val isOpen: Int = 0,
    @SerializedName("log_tag")
    val log_tag: MutableList<String> = mutableListOf(),
    @SerializedName("rate")
    val rate: Int = 0
) : BaseResponse<Any>(), Serializable {
    /**
     * Prints only the four config fields, with the log_tag list rendered inside single quotes.
     */
    override fun toString(): String {
        return "LogConfigResponse(denominator=$denominator, isOpen=$isOpen, log_tag='$log_tag', rate=$rate)"
    }
}
