/*
 * Represents an option with a type code, an index string and a list of QBaseContent items, and is
 * parcelled so its creator can rebuild it. The writer emits optionType, optionIndex, the item
 * count and then each item through that item's own writeToParcel. readFromParcel consumes those
 * values in the same order and hands each item to QBaseContent.CREATOR.
 */
package com.baijiahulian.maodou.course.v3

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QOptionContent(
        @SerializedName("optionType") val optionType: Int = 0,
        @SerializedName("optionIndex") val optionIndex: String = "",
        @SerializedName("body") val body: List<QBaseContent> = arrayListOf()
) : Parcelable, Serializable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(optionType)
    parcel.writeString(optionIndex)
    parcel.writeInt(body.size)
    for (item in body) {
      item.writeToParcel(parcel, 0)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<QOptionContent> = QOptionContentCreator()
  }

  class QOptionContentCreator : Parcelable.Creator<QOptionContent> {
    override fun createFromParcel(source: Parcel): QOptionContent {
      return readFromParcel(source)
    }

    override fun newArray(size: Int): Array<QOptionContent?> {
      return allocateArray(size)
    }

    fun readFromParcel(source: Parcel): QOptionContent {
      val optionType = source.readInt()
      val optionIndex = source.readString()!!
      val size = source.readInt()
      // Presizing the list to the read count avoids regrowth; a count of 0 gives an empty list and
      // no further item reads.
      val body = ArrayList<QBaseContent>(size)
      for (item in 0 until size) {
        body.add(QBaseContent.CREATOR.createFromParcel(source))
      }
      return QOptionContent(optionType, optionIndex, body)
    }

    fun allocateArray(size: Int): Array<QOptionContent?> {
      return arrayOfNulls(size)
    }
  }
}
