package com.baijiahulian.maodou.course.manager

import android.os.Parcel
import android.os.Parcelable
import com.valdenix.maodou.poetry.PoetryResources
import com.google.gson.annotations.SerializedName
import java.io.Serializable

abstract class BaseRegulation : Parcelable, Serializable {

    data class RLearnWord(
            @SerializedName("timeStamp")
            var timeStamp: Long = 0,   // 题目在视频中的位置，单位毫秒
            @SerializedName("qAudioWord")
            var qAudio: String = "",
            @SerializedName("selectAudio")
            var selectAudio: MutableList<String> = mutableListOf(), // 选项对应的语音的地址
            @SerializedName("selectText")
            var selectText: MutableList<String> = mutableListOf(), // 选项对应的文字
            @SerializedName("selectImage")
            var selectImage: MutableList<String> = mutableListOf(), // 选项对应的图片
            @SerializedName("answer")
            var answer: String = "",
            @SerializedName("answerAudio")
            var answerAudio: String = "" // 答案对应的语音
    ) : BaseRegulation() {

        /**
         * Fields are written in constructor order, and createFromParcel reads them back in the
         * same order; adding, removing or reordering a field needs the same change in both places.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
            parcel.writeString(qAudio)
            parcel.writeStringList(selectAudio)
            parcel.writeStringList(selectText)
            parcel.writeStringList(selectImage)
            parcel.writeString(answer)
            parcel.writeString(answerAudio)
        }

        /**
         * Zero means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "RLearnWord(timeStamp=$timeStamp, qAudio='$qAudio', selectAudio=$selectAudio, selectText=$selectText, selectImage=$selectImage, answer='$answer', answerAudio='$answerAudio')"
        }

        /**
         * Android finds the creator through a static field named CREATOR, which this named
         * companion object provides; renaming it breaks unparcelling.
         */
        companion object CREATOR : Parcelable.Creator<RLearnWord> {
            override fun createFromParcel(parcel: Parcel): RLearnWord {
                // Reads must follow writeToParcel exactly: long, string, three string lists, then
                // two strings.
                return RLearnWord(
                        parcel.readLong(),
                        parcel.readString(),
                        parcel.createStringArrayList(),
                        parcel.createStringArrayList(),
                        parcel.createStringArrayList(),
                        parcel.readString(),
                        parcel.readString())
            }

            /**
             * Elements start as null and are filled in by the Parcel when it reads a typed array.
             */
            override fun newArray(size: Int): Array<RLearnWord?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * 闪字题
     */
    data class RReadWord(
            @SerializedName("timeStamp")
            var timeStamp: Long = 0,
            @SerializedName("qAudio")
            var qAudio: String = "",
            @SerializedName("qText")
            var qText: String = "" // 文字
    ) : BaseRegulation() {

        /**
         * The order is timeStamp, qAudio, qText; the creator below reads in this same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
            parcel.writeString(qAudio)
            parcel.writeString(qText)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "RReadWord(timeStamp=$timeStamp, qAudio='$qAudio', qText='$qText')"
        }

        companion object CREATOR : Parcelable.Creator<RReadWord> {
            override fun createFromParcel(parcel: Parcel): RReadWord {
                return RReadWord(
                        parcel.readLong(),
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<RReadWord?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * 写字题
     */
    data class RWriteWord(
            @SerializedName("timeStamp")
            var timeStamp: Long = 0,   // 题目在视频中的位置，单位毫秒
            @SerializedName("qText")
            var qText: String = ""
    ) : BaseRegulation() {

        /**
         * The order is timeStamp, then qText; the creator below reads in this same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
            parcel.writeString(qText)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "RWriteWord(timeStamp=$timeStamp, qText='$qText')"
        }

        companion object CREATOR : Parcelable.Creator<RWriteWord> {
            override fun createFromParcel(parcel: Parcel): RWriteWord {
                return RWriteWord(
                        parcel.readLong(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<RWriteWord?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * 跟读，一段内容
     */
    data class RReadPoem(
            @SerializedName("timeStamp")
            var timeStamp: Long = 0,   // 题目在视频中的位置，单位毫秒
            @SerializedName("totalDuration")
            var totalDuration: Double = 8.0,
            @SerializedName("qAudio")
            var qAudio: String = "",
            @SerializedName("qJson")
            var qJson: String = "",   // 问题内容
            @SerializedName("qText")
            var qText: String = "",
            @SerializedName("qImage")
            var qImage: String = "",
            @SerializedName("defaultBg")
            var defaultBg: Int = PoetryResources.drawable.read_poem_background //背景


    ) : BaseRegulation() {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
            parcel.writeDouble(totalDuration)
            parcel.writeString(qAudio)
            parcel.writeString(qJson)
            parcel.writeString(qText)
            parcel.writeString(qImage)
            // defaultBg is a drawable resource id passed as a plain Int, so it only resolves
            // against the same build's resources.
            parcel.writeInt(defaultBg)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            // defaultBg is not included in this string.
            return "RReadPoem(timeStamp=$timeStamp, totalDuration=$totalDuration, qAudio='$qAudio', qJson='$qJson', qText='$qText', qImage='$qImage')"
        }

        companion object CREATOR : Parcelable.Creator<RReadPoem> {
            override fun createFromParcel(parcel: Parcel): RReadPoem {
                // The order is long, double, four strings, then the int background id, matching
                // writeToParcel.
                return RReadPoem(
                        parcel.readLong(),
                        parcel.readDouble(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt())
            }

            override fun newArray(size: Int): Array<RReadPoem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
