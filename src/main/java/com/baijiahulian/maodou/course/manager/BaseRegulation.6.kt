package com.baijiahulian.maodou.course.manager

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Subclasses serialize through Gson names, Parcelable and Serializable. Each one keeps its own
 * parcel layout in writeToParcel and its CREATOR.
 */
abstract class BaseRegulation : Parcelable, Serializable {

    /**
    Regulation  I-D For  Video Read poem
     */
    data class RVideoReadPoem(
            @SerializedName("subtitleReadyTimeStamp")
            var subtitleReadyTimeStamp: Long = 0,
            @SerializedName("subtitleStartTimeStamp")
            var subtitleStartTimeStamp: Long = 0,
            @SerializedName("startTimeStamp")
            var startTimeStamp: Long = 0,
            @SerializedName("stopTimeStamp")
            var stopTimeStamp: Long = 0,
            @SerializedName("totalDuration")
            var totalDuration: Double = 0.toDouble(),
            @SerializedName("jsonPath")
            var jsonPath: String = "",
            @SerializedName("audioPath")
            var audioPath: String = "",
            @SerializedName("text")
            var text: String = "",
            @SerializedName("skipTimeStamp")
            var skipTimeStamp: Long = 600,
            @SerializedName("errorUrl")
            var errorUrl: String = "https://cdn.example/1300413149_ga17s4ni.mp4",
            @SerializedName("productTimeStamp")
            var productTimeStamp: Long = 0):BaseRegulation(){
        /**
         * Zero declares no file-descriptor contents. These classes parcel only primitives, Strings
         * and String lists.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order is the wire format: createFromParcel reads the same eleven values
         * positionally, so adding, removing or reordering a field here needs the identical change
         * there.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(subtitleReadyTimeStamp)
            parcel.writeLong(subtitleStartTimeStamp)
            parcel.writeLong(startTimeStamp)
            parcel.writeLong(stopTimeStamp)
            parcel.writeDouble(totalDuration)
            parcel.writeString(jsonPath)
            parcel.writeString(audioPath)
            parcel.writeString(text)
            parcel.writeLong(skipTimeStamp)
            parcel.writeString(errorUrl)
            parcel.writeLong(productTimeStamp)
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
         * requires for unparcelling.
         */
        companion object CREATOR : Parcelable.Creator<RVideoReadPoem> {
            override fun createFromParcel(parcel: Parcel): RVideoReadPoem {
                // Arguments follow the constructor's parameter order, which matches the write
                // order. The !! holds for parcels written above because every String field is
                // non-null.
                return RVideoReadPoem(
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readDouble(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readLong(),
                        parcel.readString()!!,
                        parcel.readLong())
            }

            override fun newArray(size: Int): Array<RVideoReadPoem?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class RReadOnSmallStage(
            /**
             * Q-audio出现时间戳
             */
            @SerializedName("readyTimeStamp")
            var readyTimeStamp: Long = 0,
            @SerializedName("startTimeStamp")
            var startTimeStamp: Long = 0,
            /**
             * Q-audio结束时间戳
             */
            @SerializedName("stopTimeStamp")
            var stopTimeStamp: Long = 0,
            /**
             * 产品消失时间戳
             */
            @SerializedName("productTimeStamp")
            var productTimeStamp: Long = 0,

            @SerializedName("qAudio")
            var qAudio: String = ""

    ):BaseRegulation(){
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The order is four Longs, then qAudio. It must stay aligned with createFromParcel below.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(readyTimeStamp)
            parcel.writeLong(startTimeStamp)
            parcel.writeLong(stopTimeStamp)
            parcel.writeLong(productTimeStamp)
            parcel.writeString(qAudio)
        }

        companion object CREATOR : Parcelable.Creator<RReadOnSmallStage> {
            /**
             * qAudio was written from a non-null String, so readString returns it and !! does not
             * throw for parcels from writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel): RReadOnSmallStage {
                return RReadOnSmallStage(
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<RReadOnSmallStage?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class RLanteLorPictureStage(
            @SerializedName("imageUrl")
            var imageUrl: String = "",
            @SerializedName("audioUrl")
            var audioUrl: MutableList<String> = mutableListOf(),
            @SerializedName("title")
            var title: MutableList<String> = mutableListOf()) : BaseRegulation() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Both lists are written whole in field order: audioUrl and then title. Empty lists
         * round-trip as empty.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
            parcel.writeStringList(audioUrl)
            parcel.writeStringList(title)
        }

        companion object CREATOR : Parcelable.Creator<RLanteLorPictureStage> {
            override fun createFromParcel(parcel: Parcel): RLanteLorPictureStage {
                // createStringArrayList returns an ArrayList, which satisfies the MutableList
                // parameters. The reads mirror the audioUrl-then-title write order.
                return RLanteLorPictureStage(
                        parcel.readString()!!,
                        parcel.createStringArrayList()!!,
                        parcel.createStringArrayList()!!
                )
            }

            override fun newArray(size: Int): Array<RLanteLorPictureStage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
