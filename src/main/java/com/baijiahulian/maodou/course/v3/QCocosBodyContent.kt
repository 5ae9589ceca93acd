/*
 * Defines a nested, tree-shaped content record that Gson fills from JSON keys and that can be
 * passed between Android components by Parcel or Java serialization. writeToParcel writes the
 * scalar fields in a fixed order, then the child count, then each child recursively.
 * QCocosBodyContentCreator reads that same sequence back and rebuilds the tree. The read order
 * must match the write order exactly, because a Parcel stores no field names.
 */
package com.baijiahulian.maodou.course.v3

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QCocosBodyContent(
          @SerializedName("content") var content: String = "",
          @SerializedName("typeEnum") val typeEnum: String = "",
          @SerializedName("property") val property: String = "",
          @SerializedName("id") var id: Int = 0,
          @SerializedName("name") var name: String = "",
          @SerializedName("audioUrl") var audioUrl: String = "",
          @SerializedName("body") val body: List<QCocosBodyContent> = arrayListOf()
) : Parcelable, Serializable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(content)
    parcel.writeString(typeEnum)
    parcel.writeString(property)
    parcel.writeInt(id)
    parcel.writeString(name)
    parcel.writeString(audioUrl)
    // The count tells the reader how many child records follow; for example, two children write 2
    // and then two complete records, each with its own nested count.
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
    val CREATOR: Parcelable.Creator<QCocosBodyContent> = QCocosBodyContentCreator()
  }

  class QCocosBodyContentCreator : Parcelable.Creator<QCocosBodyContent> {
    override fun createFromParcel(source: Parcel): QCocosBodyContent {
      return readFromParcel(source)
    }

    override fun newArray(size: Int): Array<QCocosBodyContent?> {
      return allocateArray(size)
    }

    fun readFromParcel(source: Parcel): QCocosBodyContent {
      val content = source.readString()!!
      // Holds the value that was written from typeEnum and is passed back into that constructor
      // position.
      val typeAndroid = source.readString()!!
      val property = source.readString()!!
      val id = source.readInt()
      val name = source.readString()!!
      val audioUrl = source.readString()!!
      val size = source.readInt()
      val body = ArrayList<QCocosBodyContent>(size)
      for (item in 0 until size) {
        body.add(QCocosBodyContent.CREATOR.createFromParcel(source))
      }
      return QCocosBodyContent(content, typeAndroid, property, id, name, audioUrl, body)
    }

    fun allocateArray(size: Int): Array<QCocosBodyContent?> {
      return arrayOfNulls(size)
    }
  }
}
