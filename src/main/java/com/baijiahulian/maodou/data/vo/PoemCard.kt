/*
 * Poem card record filled from JSON by Gson through the SerializedName keys, and passed between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must stay in step,
 * because each reads back what the other writes. CREATOR rebuilds each instance through that
 * constructor.
 */
package com.baijiahulian.maodou.data.vo

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PoemCard(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("poemId") val poemId: Int = 0,
        @SerializedName("poemName") val poemName: String = "",
        @SerializedName("cardUrl") val cardUrl: String = "",
        @SerializedName("cardType") val cardType: Int = 0,
        @SerializedName("expandInfo") val expandInfo: ExpandInfo = ExpandInfo()
):Parcelable{
        // expandInfo is not parceled and falls back to its default
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()) {
        }

        /**
         * Writes five values in the order the Parcel constructor reads them: int, int, string,
         * string, int. Reordering either side shifts every later value.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(id)
                parcel.writeInt(poemId)
                parcel.writeString(poemName)
                parcel.writeString(cardUrl)
                parcel.writeInt(cardType)
        }

        /**
         * Prints expandInfo too, so a card rebuilt from a Parcel shows the default ExpandInfo
         * here.
         */
        override fun toString(): String {
                return "PoemCard(id=$id, poemId=$poemId, poemName='$poemName', cardUrl='$cardUrl', cardType=$cardType, expandInfo=$expandInfo)"
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android finds the unparceling factory by the name CREATOR; newArray gives a null-filled
         * array of the requested size.
         */
        companion object CREATOR : Parcelable.Creator<PoemCard> {
                override fun createFromParcel(parcel: Parcel): PoemCard {
                        return PoemCard(parcel)
                }

                override fun newArray(size: Int): Array<PoemCard?> {
                        return arrayOfNulls(size)
                }
        }
}
