/*
 * Holds a JSON response, mapped by Gson, that lists picture books with VIP status, levels, a start
 * tip, banner data and level ids. Every field has a default for when the key is absent, and
 * chosenLevelId is mutable so it can change after parsing.
 */
package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName

data class PictureModelResponse(
    @SerializedName("list") val pictureModels: List<PictureBooks> = emptyList(),
    @SerializedName("isVip") val isVip: Int = 0,
    @SerializedName("levelList") val levelList: List<Level> = emptyList(),
    @SerializedName("nextStartTip") val nextStartTip: String = "",
    @SerializedName("bannerInfo") val bannerInfo: BannerInfo = BannerInfo(),
    @SerializedName("curHbLevel") val curHbLevel: Int = 0,
    @SerializedName("chosenLevelId") var chosenLevelId: Int = 0,
) {
    /**
     * Replaces the generated data-class text with a fixed label that lists all seven fields.
     */
    override fun toString(): String {
        return "PictureModelRespone(pictureModels=$pictureModels, isVip=$isVip, levelList=$levelList, nextStartTip='$nextStartTip', bannerInfo=$bannerInfo, curHbLevel=$curHbLevel, chosenLevelId=$chosenLevelId)"
    }
}
