/*
 * Holds one course session's content, which Gson fills from the JSON keys named in
 * @SerializedName, and carries it between Android components by Parcel or Java serialization.
 * writeToParcel writes every field in constructor order, with the page layouts written as a count
 * followed by each PageLayout. CREATOR.createFromParcel reads them back in that same order and
 * passes them to the constructor by position. Adding or reordering a field means changing both
 * methods together, or later reads land on the wrong fields. Every constructor parameter has a
 * default, so Kotlin also emits a no-argument constructor, and JSON that lacks a key keeps
 * defaults such as isJump = 2 or picbookType "maodou".
 */
package com.baijiahulian.maodou.course.v3

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SessionBody(
        @SerializedName("sessionVideoUrlForGirls") var sessionVideoUrlForGirls: String = "",
        @SerializedName("sessionVideoUrlForBoys") var sessionVideoUrlForBoys: String = "",
        @SerializedName("needDifferGenders") var needDifferGenders: Int = 0,
        @SerializedName("author") val author: String = "",
        @SerializedName("dynasty") val dynasty: String = "",
        @SerializedName("poem_name") val poem_name: String = "",
        @SerializedName("voice_url") val voice_url: String = "",
        @SerializedName("pageSetting") var pageSetting: MutableList<PageLayout> = arrayListOf(),
        @SerializedName("isJump") val isJump: Int = 2,
        @SerializedName("sessionVideoUrl") val sessionVideoUrl: String = "",
        @SerializedName("sessionLottieUrl") val sessionLottieUrl: String = "",
        @SerializedName("sessionMvUrl") val sessionMvUrl: String = "",

        @SerializedName("videoName") val videoName: String = "",
        @SerializedName("image") val image: String = "",
        @SerializedName("guideAudioUrl1") val guideAudioUrl1: String = "",
        @SerializedName("guideAudioUrl2") val guideAudioUrl2: String = "",
        @SerializedName("coverAudioUrl") val coverAudioUrl: String = "",
        @SerializedName("coverImageUrl") val coverImageUrl: String = "",

        @SerializedName("picbookType") val picbookType: String = "maodou",
        @SerializedName("resourcePackage") val resourcePackage: String = ""
): Parcelable, Serializable {
        // Zero declares that no file descriptors are among the parcelled contents.
        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(sessionVideoUrlForGirls)
                parcel.writeString(sessionVideoUrlForBoys)
                parcel.writeInt(needDifferGenders)
                parcel.writeString(author)
                parcel.writeString(dynasty)
                parcel.writeString(poem_name)
                parcel.writeString(voice_url)
                // The count goes first so the reader knows how many PageLayouts follow. An empty
                // list writes only 0.
                parcel.writeInt(pageSetting.size)
                pageSetting.forEach {
                        // Each layout writes its own fields into the same parcel, and
                        // PageLayout.CREATOR must read them back in matching order.
                        it.writeToParcel(parcel, 0)
                }
                parcel.writeInt(isJump)
                parcel.writeString(sessionVideoUrl)
                parcel.writeString(sessionLottieUrl)
                parcel.writeString(sessionMvUrl)

                parcel.writeString(videoName)
                parcel.writeString(image)
                parcel.writeString(guideAudioUrl1)
                parcel.writeString(guideAudioUrl2)
                parcel.writeString(coverAudioUrl)
                parcel.writeString(coverImageUrl)
                parcel.writeString(picbookType)
                parcel.writeString(resourcePackage)
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<SessionBody> = object : Parcelable.Creator<SessionBody> {
                        override fun createFromParcel(source: Parcel): SessionBody {
                                // Arguments are positional and follow the order of writeToParcel.
                                // Every written string comes from a non-null String property, so
                                // each !! holds as long as reads stay in step with writes.
                                return SessionBody(
                                        source.readString()!!,
                                        source.readString()!!,
                                        source.readInt(),
                                        source.readString()!!,
                                        source.readString()!!,
                                        source.readString()!!,
                                        source.readString()!!,
                                        source.readInt().run {
                                                // The count read just before becomes the initial
                                                // capacity. For example, a count of 3 builds three
                                                // PageLayouts, read one after another from the
                                                // parcel's current position.
                                                val pageLayoutList: MutableList<PageLayout> = ArrayList(this)
                                                for (i in 0 until this) {
                                                        pageLayoutList.add(PageLayout.CREATOR.createFromParcel(source))
                                                }
                                                pageLayoutList
                                        },
                                        source.readInt(),
                                        source.readString()!!,
                                        source.readString()!!,
                                        source.readString()!!,
                                        source.readString()!!,
                                        source.readString()!!,
                                        source.readString()!!,
                                        source.readString()!!,
                                        source.readString()!!,
                                        source.readString()!!,
                                        source.readString()!!,
                                        source.readString()!!
                                )
                        }

                        // Returns an array of the requested size with every slot null, for callers
                        // that unparcel arrays of SessionBody.
                        override fun newArray(size: Int): Array<SessionBody?> {
                                return arrayOfNulls(size)
                        }
                }
        }
}
