/*
 * Holds one picture book as read from JSON by Gson, where each @SerializedName gives the key.
 * Every constructor parameter has a default, so Kotlin emits a no-argument constructor and any key
 * missing from the JSON keeps its default. The var fields hold state that changes on the device,
 * such as read, recite and download progress, and the companion constants name their values.
 * Comparable sorts books by bookOrder.
 */
package com.baijiahulian.maodou.learntools.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PictureModel(
        @SerializedName("picBookId")
        val picBookId: Int = -1,
        @SerializedName("bookName")
        val bookName: String = "",
        @SerializedName("bookEnName")
        val bookEnName: String = "",
        @SerializedName("coverImg")
        val coverImg: String = "",
        @SerializedName("bookOrder")
        val bookOrder: Int = 0,
        @SerializedName("state")
        val state: Int = 0,
        @SerializedName("isOpen")
        val isOpen: Int = 0,
        @SerializedName("levelId")
        val levelId: Int = 0,
        @SerializedName("levelName")
        val levelName: String = "",
        @SerializedName("resourceVersion")
        val resourceVersion: Long = 0, //资源版本号
        @SerializedName("resourceUrl")
        val resourceUrl: String = "",
        @SerializedName("resourceMd5")
        val resourceMd5: String = "",
        @SerializedName("resourceH5")
        val resourceH5: String = "", //绘本h5地址
        @SerializedName("hasRead")
        var hasRead: Int = 0, //是否已读
        @SerializedName("hasRecite")
        var hasRecite: Int = 0, //是否已跟读
        @SerializedName("downloadState")
        var downloadState: Int = 0, //绘本下载状态：0：未下载；1：下载中；2：已下载
        @SerializedName("downloadProgress")
        var downloadProgress: Int = 0, // 下载进度
        @SerializedName("starVal")
        var starVal: Int = 0,
        @SerializedName("poem_info")
        var poem_info: PoemInfo = PoemInfo(),
        @SerializedName("score")
        var score: Int = 0,
        @SerializedName("charge")
        var charge: Int = 0,
        @SerializedName("picbookType")
        var picType: Int = 1,
        @SerializedName("fileName")
        var fileName: String = "",
        var position: Int = 0,
        var webUrl: String = "", // 阅读页地址
        var readingLottieUrl: String = "") : Serializable, Comparable<PictureModel> {
    // Sorts ascending by bookOrder: order 3 against order 5 gives a negative result, so sorting
    // puts the first book ahead, and equal orders give 0.
    override fun compareTo(other: PictureModel): Int {
        return bookOrder.compareTo(other.bookOrder)
    }

    // Joins name and id with an underscore, e.g. bookName "Cat" and picBookId 12 give "Cat_12", so
    // the id keeps same-named books apart.
    fun getKey(): String {
        return "$bookName" + "_" + "$picBookId"
    }

    // Replaces the generated text and stops at charge, so downloadProgress, picType, fileName,
    // position, webUrl and readingLottieUrl never appear in it.
    override fun toString(): String {
        return "PictureModel(picBookId=$picBookId, bookName='$bookName', bookEnName='$bookEnName', coverImg='$coverImg', bookOrder=$bookOrder, state=$state, isOpen=$isOpen, levelId=$levelId, levelName='$levelName', resourceVersion=$resourceVersion, resourceUrl='$resourceUrl', resourceMd5='$resourceMd5', resourceH5='$resourceH5', hasRead=$hasRead, hasRecite=$hasRecite, downloadState=$downloadState, starVal=$starVal, poem_info=$poem_info, score=$score, charge=$charge)"
    }

    companion object {
        const val ALREADY_READ = 1
        const val ALREADY_RECITE = 1

        /**
         * Values of downloadState: 0, 1 and 2 match that field's comment, and 3 lies outside that
         * list.
         */
        const val DOWNLOADED = 2
        const val NO_DOWNLOAD = 0
        const val DOWNLOADING = 1
        const val DOWNLINE = 3
    }
}
