package com.baijiahulian.maodou.course.manager

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

abstract class BaseRegulation : Parcelable, Serializable {

    /**
     * Each field maps to the JSON key in its SerializedName. Keys absent from the JSON keep the
     * defaults only when Gson constructs through the default values, such as totalDuration of 8.
     */
    data class RChoiceNoBoard(
            @SerializedName("boardImage")
            var boardImage: String = "",
            @SerializedName("showTimeStamp")
            var showTimeStamp: Long = 0,
            @SerializedName("qAudio")
            var qAudio: String = "",
            @SerializedName("hasSem")
            var hasSem: Boolean = false,
            @SerializedName("qSemIsWord")
            var qSemIsWord: Boolean = true,
            @SerializedName("optionIsWord")
            var optionIsWord: Boolean = true,
            @SerializedName("qText")
            var qText: String = "",
            //qImage题目图片
            @SerializedName("qImage")
            var qImage: String = "",
            // 选项音频
            @SerializedName("selectAudio")
            var selectAudio: MutableList<String> = mutableListOf(),
            // 选项文字
            @SerializedName("selectText")
            var selectText: MutableList<String> = mutableListOf(),
            // 可选图片集
            @SerializedName("selectImage")
            var selectImage: MutableList<String> = mutableListOf(),
            // 可选项的图片
            @SerializedName("selectEnableImage")
            var selectEnableImage: MutableList<String> = mutableListOf(),
            @SerializedName("readyTimeStamp")
            var readyTimeStamp: Long = 0,
            @SerializedName("qSubject")
            var qSubject: Int = 0,
            @SerializedName("isGift")
            var isGift: Boolean = false,
            @SerializedName("totalDuration")
            var totalDuration: Int = 8,
            @SerializedName("answer")
            var answer: String = ""
    ) : BaseRegulation() {


        // The write order here is the wire format that CREATOR reads back.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeString(boardImage)
                writeLong(showTimeStamp)
                writeString(qAudio)
                // Booleans travel as 1 or 0 ints and are read back as "!= 0".
                writeInt(if (hasSem) 1 else 0)
                writeInt(if (qSemIsWord) 1 else 0)
                writeInt(if (optionIsWord) 1 else 0)
                writeString(qText)
                writeString(qImage)
                writeStringList(selectAudio)
                writeStringList(selectText)
                writeStringList(selectImage)
                writeStringList(selectEnableImage)
                writeLong(readyTimeStamp)
                writeInt(qSubject)
                writeInt(if (isGift) 1 else 0)
                writeInt(totalDuration)
                writeString(answer)
            }
        }

        // Returns 0 because no field holds a file descriptor.
        override fun describeContents(): Int = 0

        override fun toString(): String {
            return "RChoiceNoBoard(boardImage='$boardImage', showTimeStamp=$showTimeStamp, qAudio='$qAudio', " +
                    "hasSem=$hasSem, qSemIsWord=$qSemIsWord, optionIsWord=$optionIsWord, qText='$qText', " +
                    "qImage='$qImage', selectAudio=$selectAudio, selectText=$selectText, selectImage=$selectImage, " +
                    "selectEnableImage=$selectEnableImage, readyTimeStamp=$readyTimeStamp, qSubject=$qSubject, " +
                    "isGift=$isGift, totalDuration=$totalDuration, answer='$answer')"
        }

        companion object CREATOR : Parcelable.Creator<RChoiceNoBoard> {
            /**
             * Reads the fields in exactly the order writeToParcel writes them, passed positionally
             * in constructor order. Adding, removing or reordering a field means changing the
             * constructor, writeToParcel and this call together, or values land in the wrong
             * fields.
             */
            override fun createFromParcel(dest: Parcel): RChoiceNoBoard = dest.run {
                RChoiceNoBoard(
                        readString()!!,
                        readLong(),
                        readString()!!,
                        readInt() != 0,
                        readInt() != 0,
                        readInt() != 0,
                        readString()!!,
                        readString()!!,
                        createStringArrayList()!!,
                        createStringArrayList()!!,
                        createStringArrayList()!!,
                        createStringArrayList()!!,
                        readLong(),
                        readInt(),
                        readInt() != 0,
                        readInt(),
                        readString()!!
                )
            }

            override fun newArray(size: Int): Array<RChoiceNoBoard?> = arrayOfNulls(size)
        }
    }

}
