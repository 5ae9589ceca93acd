package com.baijiahulian.maodou.course.manager

import android.os.Parcel
import android.os.Parcelable
import com.valdenix.maodou.poetry.PoetryResources
import com.google.gson.annotations.SerializedName
import java.io.Serializable

abstract class BaseRegulation : Parcelable, Serializable {

    data class RVoice(
            @SerializedName("timeStamp")
            var timeStamp: Long = 0L,
            @SerializedName("readyTimeStamp")
            var readyTimeStamp: Long = 0,
            @SerializedName("startTimeStamp")
            var startTimeStamp: Long = 0,
            @SerializedName("videoState")
            var videoState: Int = 1,
            //该过程一共的时长
            @SerializedName("totalDuration")
            var totalDuration: Double = 8.0,
            //音频
            @SerializedName("qAudio")
            var qAudio: String = "",
            //图片信息
            @SerializedName("qImage")
            var qImage: String = "",
            @SerializedName("isNetQImage")
            var isNetQImage: Boolean = false,
            //问题文本
            @SerializedName("qText")
            var qText: String = "",
            //是否可以跳过
            @SerializedName("skip")
            var skip: Int = 1,
            //是否要确认准备
            @SerializedName("needToReady")
            var needToReady: Boolean = false,
            @SerializedName("hasBackgound")
            var hasBackground: Boolean = false,
            @SerializedName("hasDefaultBg")
            var hasDefaultBg: Boolean = true,
            @SerializedName("defaultBgImg")
            var defaultBgImg: Int = PoetryResources.Drawables.voice_question_bg,
            @SerializedName("hasBoard")
            var hasBoard: Boolean = false,
            @SerializedName("hasSmallVoice")
            var hasSmallVoice: Boolean = false,
            @SerializedName("modelType")
            var modelType: VoiceModelType = VoiceModelType.TYPE_BOARD_BG,
            @SerializedName("isAuToRecord")
            var isAuToRecord :Boolean =false
    ) : BaseRegulation(){
        // The write order is the wire format that readFromParcel depends on: three longs,
        // videoState, totalDuration, and then the strings and ints in this same order.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
            parcel.writeLong(readyTimeStamp)
            parcel.writeLong(startTimeStamp)
            parcel.writeInt(videoState)
            parcel.writeDouble(totalDuration)
            parcel.writeString(qAudio)
            parcel.writeString(qImage)
            // Booleans are written as 1 or 0 ints.
            parcel.writeInt((if (isNetQImage) 1 else 0))
            parcel.writeString(qText)
            parcel.writeInt(skip)
            parcel.writeInt((if (needToReady) 1 else 0))
            parcel.writeInt((if (hasBackground) 1 else 0))
            parcel.writeInt((if (hasDefaultBg) 1 else 0))
            parcel.writeInt(defaultBgImg)
            parcel.writeInt((if (hasBoard) 1 else 0))
            parcel.writeInt((if (hasSmallVoice) 1 else 0))
            // The enum is stored by its name, so renaming a VoiceModelType constant breaks reading
            // of parcels written with the old name.
            parcel.writeString(modelType.name)
            parcel.writeInt((if (isAuToRecord) 1 else 0))
        }

        override fun describeContents(): Int {
            return 0
        }

        class VoiceParcelCreator : Parcelable.Creator<RVoice> {
            override fun createFromParcel(parcel: Parcel): RVoice {
                return this.readFromParcel(parcel)
            }

            /**
             * The array starts filled with nulls, matching Array<RVoice?>.
             */
            override fun newArray(size: Int): Array<RVoice?> {
                return this.createArray(size)
            }

            fun readFromParcel(parcel: Parcel): RVoice {
                // Arguments are read in exactly the order writeToParcel writes them, so adding or
                // moving a field means changing both places together. Booleans come back true for
                // any nonzero int, and an unknown modelType name makes valueOf throw.
                return RVoice(parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readInt(), parcel.readDouble(), parcel.readString(), parcel.readString(), (parcel.readInt() != 0), parcel.readString(), parcel.readInt(), (parcel.readInt() != 0), (parcel.readInt() != 0), (parcel.readInt() != 0), parcel.readInt(), (parcel.readInt() != 0), (parcel.readInt() != 0), VoiceModelType.valueOf(parcel.readString()), (parcel.readInt() != 0))
            }

            fun createArray(size: Int): Array<RVoice?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RVoice> = VoiceParcelCreator()
        }
    }
}
