/*
 * Holds one invitee parsed by Gson. Several Kotlin names differ from their JSON keys (user_id
 * becomes userId, avatar_url becomes avatar), so any rename must keep the SerializedName values
 * intact.
 */
package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * isPlaceholder is the only var, so it can be changed after parsing.
 */
data class InviteUserInfo(
        @SerializedName("uid") val uid: String = "",
        @SerializedName("user_id") val userId: String = "",
        @SerializedName("open_id") val openId: String = "",
        @SerializedName("nickname") val nickname: String = "",
        @SerializedName("avatar_url") val avatar: String = "",
        @SerializedName("is_place_holder") var isPlaceholder: Boolean = false
) : Serializable {

    override fun toString(): String {
        return "InviteUserInfo(uid='$uid', userId='$userId', openId='$openId', nickname='$nickname', " +
                "avatar='$avatar', isPlaceholder=$isPlaceholder)"
    }
}
