/*
 * Models one question with ordering data, a type and four content lists, and makes it transferable
 * by Parcel or Java serialization. writeToParcel emits seven scalar fields and then, for qExtend,
 * qBody, qAnswer and qSelection in turn, a count followed by that many nested records.
 * QuestionCreator.readFromParcel reads the same layout back. QBaseContent.CREATOR decodes the
 * first two lists and QOptionContent.CREATOR the last two, so any change to field order in one
 * method must be mirrored in the other.
 */
package com.baijiahulian.maodou.course.v3

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Question(
        @SerializedName("sortTimeStamp") var sortTimeStamp: Long = 0,
        @SerializedName("questionId") var questionId: Int = 0,
        @SerializedName("questionOrder") val questionOrder: Int = 0,
        @SerializedName("positionTime") var positionTime: String = "",
        @SerializedName("qTypeId") var qTypeId: Int = 0,
        @SerializedName("qTypeName") val qTypeName: String = "",
        @SerializedName("qname") val qname: String = "",
        @SerializedName("qExtend") val qExtend: List<QBaseContent> = arrayListOf(),
        @SerializedName("qBody") val qBody: List<QBaseContent> = arrayListOf(),
        @SerializedName("qAnswer") val qAnswer: List<QOptionContent> = arrayListOf(),
        @SerializedName("qSelection") val qSelection: List<QOptionContent> = arrayListOf()
) : Parcelable, Serializable {

  /**
   * The incoming flags are not forwarded; every nested item is written with 0.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeLong(sortTimeStamp)
    parcel.writeInt(questionId)
    parcel.writeInt(questionOrder)
    parcel.writeString(positionTime)
    parcel.writeInt(qTypeId)
    parcel.writeString(qTypeName)
    parcel.writeString(qname)
    // Each list is prefixed by its size; for example, an empty qExtend and a three-item qBody
    // write 0, then 3 followed by three QBaseContent records.
    parcel.writeInt(qExtend.size)
    for (item in qExtend) {
      item.writeToParcel(parcel, 0)
    }
    parcel.writeInt(qBody.size)
    for (item in qBody) {
      item.writeToParcel(parcel, 0)
    }
    parcel.writeInt(qAnswer.size)
    for (item in qAnswer) {
      item.writeToParcel(parcel, 0)
    }
    parcel.writeInt(qSelection.size)
    for (item in qSelection) {
      item.writeToParcel(parcel, 0)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Question> = QuestionCreator()
  }

  class QuestionCreator : Parcelable.Creator<Question> {
    override fun createFromParcel(source: Parcel): Question {
      return readFromParcel(source)
    }

    override fun newArray(size: Int): Array<Question?> {
      return allocateArray(size)
    }

    fun readFromParcel(source: Parcel): Question {
      val sortTimeStamp = source.readLong()
      val questionId = source.readInt()
      val questionOrder = source.readInt()
      val positionTime = source.readString()!!
      val qTypeId = source.readInt()
      val qTypeName = source.readString()!!
      val qname = source.readString()!!

      // size is reused for all four lists; each readInt must come right after the previous list's
      // last record, or every later field is read from the wrong position.
      var size = source.readInt()
      val qExtend = ArrayList<QBaseContent>(size)
      for (item in 0 until size) {
        qExtend.add(QBaseContent.CREATOR.createFromParcel(source))
      }

      size = source.readInt()
      val qBody = ArrayList<QBaseContent>(size)
      for (item in 0 until size) {
        qBody.add(QBaseContent.CREATOR.createFromParcel(source))
      }

      size = source.readInt()
      val qAnswer = ArrayList<QOptionContent>(size)
      for (item in 0 until size) {
        qAnswer.add(QOptionContent.CREATOR.createFromParcel(source))
      }

      size = source.readInt()
      val qSelection = ArrayList<QOptionContent>(size)
      for (item in 0 until size) {
        qSelection.add(QOptionContent.CREATOR.createFromParcel(source))
      }

      // Arguments follow the constructor's declared order, which matches the order the fields were
      // written in.
      return Question(sortTimeStamp, questionId, questionOrder, positionTime,
              qTypeId, qTypeName, qname, qExtend, qBody, qAnswer, qSelection)
    }

    fun allocateArray(size: Int): Array<Question?> {
      return arrayOfNulls(size)
    }
  }

}
