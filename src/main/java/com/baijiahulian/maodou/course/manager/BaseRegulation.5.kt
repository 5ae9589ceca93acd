package com.baijiahulian.maodou.course.manager

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Each subtype is both Parcelable and Serializable, so it can be passed either way. Gson maps JSON
 * keys through the SerializedName annotations.
 */
abstract class BaseRegulation : Parcelable, Serializable {

    /**
     * SerializedName keeps the JSON keys fixed even if a property is renamed.
     */
    data class RBubble(
        @SerializedName("timeStamp")
        var timeStamp: Long = 0L,
        @SerializedName("qAudio")
        var qAudio: String = "",
        @SerializedName("qImage")
        var qImage: String = ""
    ) : BaseRegulation() {
        override fun toString(): String {
            return "RBubble(timeStamp=$timeStamp, qAudio='$qAudio', qImage='$qImage')"
        }

        /**
         * parcelable
         */
        override fun describeContents(): Int = 0
        /**
         * This order must match BubbleCreator.readFromParcel: timeStamp, then qAudio, then qImage.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
            parcel.writeString(qAudio)
            parcel.writeString(qImage)
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field of the class, which is where Parcelable
             * lookup expects it. Kept only inside the companion, it would not be found.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<RBubble> = BubbleCreator()
        }

        class BubbleCreator : Parcelable.Creator<RBubble> {
            override fun createFromParcel(parcel: Parcel) = readFromParcel(parcel)
            override fun newArray(size: Int) = newArrayOf(size)

            /**
             * Each non-null assertion throws if that string was written as null.
             */
            fun readFromParcel(parcel: Parcel): RBubble {
                return RBubble(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            /**
             * Returns an array of the given size holding only nulls, as the Creator contract
             * expects.
             */
            fun newArrayOf(size: Int): Array<RBubble?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class RHitHand(
        @SerializedName("timeStamp")
        var timeStamp: Long = 0
    ) : BaseRegulation() {
        /**
         * parcelable
         */
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RHitHand> = HitHandCreator()
        }

        class HitHandCreator : Parcelable.Creator<RHitHand> {
            override fun createFromParcel(parcel: Parcel) = readFromParcel(parcel)
            override fun newArray(size: Int) = newArrayOf(size)

            fun readFromParcel(parcel: Parcel): RHitHand {
                return RHitHand(
                    parcel.readLong()
                )
            }

            fun newArrayOf(size: Int): Array<RHitHand?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class RLightInter(
        @SerializedName("timeStamp")
        var timeStamp: Long = 0L,
        @SerializedName("stopTimeStamp")
        var stopTimeStamp: Long = 0L,
        @SerializedName("width")
        var width: Int = 0,
        @SerializedName("height")
        var height: Int = 0,
        @SerializedName("x")
        var x: Int = 0,
        @SerializedName("y")
        var y: Int = 0,
        @SerializedName("lottieReady")
        var lottieReady: String = "",
        @SerializedName("lottieLoop")
        var lottieLoop: String = "",
        @SerializedName("lottieFinish")
        var lottieFinish: String = "",
        @SerializedName("voice")
        var voice: String = "",
        @SerializedName("qMask")
        var qMask: Boolean = false,
        @SerializedName("isStopVideo")
        var isStopVideo: Boolean = false
    ) : BaseRegulation() {
        /**
         * parcelable
         */
        override fun describeContents(): Int = 0
        /**
         * Fields are written in the exact order readFromParcel reads them. Adding, removing or
         * reordering one here must be mirrored there, or every later value is read from the wrong
         * position.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
            parcel.writeLong(stopTimeStamp)
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeInt(x)
            parcel.writeInt(y)
            parcel.writeString(lottieReady)
            parcel.writeString(lottieLoop)
            parcel.writeString(lottieFinish)
            parcel.writeString(voice)
            // Booleans are written as ints, 1 for true and 0 for false. The reader treats any
            // non-zero value as true.
            parcel.writeInt(if (qMask) 1 else 0)
            parcel.writeInt(if (isStopVideo) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RLightInter> = LightInterCreator()
        }

        class LightInterCreator : Parcelable.Creator<RLightInter> {
            override fun createFromParcel(parcel: Parcel) = readFromParcel(parcel)
            override fun newArray(size: Int) = newArrayOf(size)

            /**
             * Reads follow the write order above: two longs, four ints, four strings, then the two
             * flag ints.
             */
            fun readFromParcel(parcel: Parcel): RLightInter {
                return RLightInter(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            fun newArrayOf(size: Int): Array<RLightInter?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class RVideoReadContainer(
        @SerializedName("timeStamp")
        var timeStamp: Long = 0L
    ) : BaseRegulation() {
        /**
         * parcelable
         */
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(timeStamp)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RVideoReadContainer> = VideoReadContainerCreator()
        }

        class VideoReadContainerCreator : Parcelable.Creator<RVideoReadContainer> {
            override fun createFromParcel(parcel: Parcel) = readFromParcel(parcel)
            override fun newArray(size: Int) = newArrayOf(size)

            fun readFromParcel(parcel: Parcel): RVideoReadContainer {
                return RVideoReadContainer(
                    parcel.readLong()
                )
            }

            fun newArrayOf(size: Int): Array<RVideoReadContainer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
