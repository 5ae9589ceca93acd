/*
 * Holds an invite payload read by Gson. Absent keys fall back to 0, an empty string or an empty
 * InviteListInfo, so no property is left null by the defaults.
 */
package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InviteInfo(
    @SerializedName("isPop") val isPop: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("Desc") val desc: String = "",
    @SerializedName("tips") val tips: String = "",
    @SerializedName("invite") val invite: InviteListInfo = InviteListInfo(),
    @SerializedName("isVip") val isVip: Int = 0,
    @SerializedName("remindTicketCnt") val remindTicketCnt: Int = 0
) : Serializable {
    /**
     * Labels the desc property as Desc in its output.
     */
    override fun toString(): String {
        return "InviteInfo(isPop=$isPop, title='$title', Desc='$desc', tips='$tips', invite=$invite, isVip=$isVip, remindTicketCnt=$remindTicketCnt)"
    }
}
