package com.baijiahulian.maodou.course.manager

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only classes nested in this one can call the private constructor, so every regulation type is
 * declared here. Keep the subclass's timeStamp on the "showTimeStamp" key; Gson rejects two fields
 * with the same key in one hierarchy, and "timeStamp" is already taken by commonTimeStamp.
 */
abstract class BaseRegulation private constructor(
        /**
         * 不定长公用属性
         */
        @SerializedName("timeStamp")
        var commonTimeStamp: Long = 0,//time

        @SerializedName("questionId")
        var questionId: Int = 0,//题目ID

        @SerializedName("qTypeId")
        var qTypeId: Int = 104,//题目类型ID

        @SerializedName("qTypeName")
        var qTypeName: String = "",

        @SerializedName("qName")
        var qName: String = "",//客户端发给服务端 题目名称 qName

        @SerializedName("rTypeId")
        var rTypeId: REGULATION_TYPE = REGULATION_TYPE.EMPTY//类型
) : Parcelable, Serializable {

    /**
     * 识字图+选择题
     */
    public data class RChoiceHasBoard(
            @SerializedName("boardImage")
            var boardImage: String = "",//草书图片地址
            @SerializedName("showTimeStamp")
            var timeStamp: Long = 0L,
            @SerializedName("qAudio")
            var qAudio: String = "",//题目音频地址
            @SerializedName("hasSem")
            var hasSem: Boolean = false,//是否有语义题干
            @SerializedName("qSemIsWord")
            var qSemIsWord: Boolean = true,//题干是否是文本(true,false为图片)
            @SerializedName("optionIsWord")
            var optionIsWord: Boolean = false,//选项内容类型若为音频，此字段不使用
            @SerializedName("optionIsImg")
            var optionIsImg: Boolean = false,//选项内容是否为图片 用于题目
            @SerializedName("qText")
            var qText: String = "",//题干文本
            @SerializedName("qImage")
            var qImage: String = "",//题干图片
            @SerializedName("selectAudio")
            var selectAudio: List<String> = ArrayList(),//选项音频集合
            @SerializedName("selectText")
            var selectText: List<String> = ArrayList(),//选项文本集合
            @SerializedName("selectImage")
            var selectImage: List<String> = ArrayList(),//选项图片集合
            @SerializedName("answer")
            var answer: String = "",//答案
            @SerializedName("answerImg")
            var answerImg: String = "" //答案图片
    ) : BaseRegulation() {

        override fun toString(): String {
            return "RChoiceHasBoard(boardImage='$boardImage', timeStamp=$timeStamp, qAudio='$qAudio', hasSem=$hasSem, qSemIsWord=$qSemIsWord, optionIsWord=$optionIsWord, qText='$qText', qImage='$qImage', selectAudio=$selectAudio, selectText=$selectText, selectImage=$selectImage, answer='$answer') answerImg=$answerImg"
        }

        /**
         * Naming the companion CREATOR produces the static CREATOR field that Android looks up
         * when unparceling.
         */
        companion object CREATOR : Parcelable.Creator<RChoiceHasBoard> {
            // Reads the fields in the same order writeToParcel writes them
            override fun createFromParcel(parcel: Parcel): RChoiceHasBoard {
                // The !! reads depend on writeToParcel never writing a null string or list, which
                // holds while these properties stay non-null.
                return RChoiceHasBoard(parcel.readString()!!, parcel.readLong(), parcel.readString()!!,
                        parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0,
                        parcel.readString()!!, parcel.readString()!!, parcel.createStringArrayList()!!,
                        parcel.createStringArrayList()!!, parcel.createStringArrayList()!!,
                        parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RChoiceHasBoard?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * 0 means the written data holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Only the subclass fields are written, so base properties come back from a parcel with
         * their defaults (questionId 0, qTypeId 104, rTypeId EMPTY). Any added or reordered write
         * needs the same change in createFromParcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(boardImage)
            parcel.writeLong(timeStamp)
            parcel.writeString(qAudio)
            // Booleans travel as 1 or 0, and the reader treats any nonzero value as true.
            parcel.writeInt(if (hasSem) 1 else 0)
            parcel.writeInt(if (qSemIsWord) 1 else 0)
            parcel.writeInt(if (optionIsWord) 1 else 0)
            parcel.writeInt(if (optionIsImg) 1 else 0)
            parcel.writeString(qText)
            parcel.writeString(qImage)
            parcel.writeStringList(selectAudio)
            parcel.writeStringList(selectText)
            parcel.writeStringList(selectImage)
            parcel.writeString(answer)
            parcel.writeString(answerImg)
        }

    }

}
