/*
 * Carries a content item whose original, content, type and property strings and list of
 * QCocosBodyContent body parts Gson maps from JSON, and sends it through a Parcel. writeToParcel
 * writes the four strings, the body size, then each body part. createFromParcel reads them back in
 * the same order and rebuilds each part through QCocosBodyContent.CREATOR.
 */
package com.baijiahulian.maodou.course.v3

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QBaseContent(
    @SerializedName(value = "original") var original: String = "",
    @SerializedName(value = "content") var content: String = "",
    @SerializedName(value = "typeEnum") val typeEnum: String = "",
    @SerializedName(value = "property") val property: String = "",
    @SerializedName(value = "body") val body: MutableList<QCocosBodyContent> = mutableListOf()
) : Parcelable, Serializable {
    companion object CREATOR : Parcelable.Creator<QBaseContent> {
        override fun createFromParcel(parcel: Parcel): QBaseContent {
            // The four strings are read in the order they are written below, and reading the size
            // before them would misalign the stream.
            val original: String? = parcel.readString()
            val content = parcel.readString()
            val typeEnum = parcel.readString()
            val property = parcel.readString()
            val bodySize = parcel.readInt()
            val body = ArrayList<QCocosBodyContent>(bodySize)
            // Loops bodySize times, so 2 yields two body parts and 0 yields an empty list.
            for(i in bodySize downTo 1) {
                body.add(QCocosBodyContent.CREATOR.createFromParcel(parcel))
            }
            return with(parcel) {
                // Each non-null assertion throws if its string was read back as null.
                QBaseContent(original!!, content!!, typeEnum!!, property!!, body)
            }
        }

        override fun newArray(size: Int): Array<QBaseContent?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(original)
            writeString(content)
            writeString(typeEnum)
            writeString(property)
            // Writing the size first lets the reader presize the list and know when to stop.
            writeInt(body.size)
            body.forEach {
                it.writeToParcel(this, 0)
            }
        }
    }

}
