package com.baijiahulian.maodou.course.manager

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Base type for the per-game rule payloads below. Every subclass holds one imageUrl and parcels it
 * as a single string. Data-class equality checks the class as well as imageUrl, so two different
 * rule types with the same URL are never equal.
 */
abstract class BaseRegulation : Parcelable,Serializable {

    /**
     * Lint expects a static CREATOR field. The companion object named CREATOR compiles to that
     * field, so the warning is suppressed. Renaming the companion would leave this class
     * impossible to rebuild from a parcel.
     */
    @SuppressLint("ParcelCreator")
    data class RLanteLorEatFruit(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * The write and read sides must match field for field: one string here and one
         * readString() in createFromParcel. Any new field has to be added to both, in the same
         * order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        /**
         * 0 because none of the parceled values is a file descriptor.
         */
        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RLanteLorEatFruit> {
            override fun createFromParcel(parcel: Parcel): RLanteLorEatFruit {
                // imageUrl is non-null, so writeToParcel never writes a null here. The !! throws
                // NullPointerException if the parcel holds a null string at this position.
                return RLanteLorEatFruit(parcel.readString()!!)
            }

            /**
             * Required by Parcelable.Creator for typed arrays. Every slot starts null.
             */
            override fun newArray(size: Int): Array<RLanteLorEatFruit?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Same single-string parcel layout as RLanteLorEatFruit. The write and read sides must stay in
     * step, and the companion must keep the name CREATOR.
     */
    @SuppressLint("ParcelCreator")
    data class RLanteLorBubbleJab(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RLanteLorBubbleJab> {
            override fun createFromParcel(parcel: Parcel): RLanteLorBubbleJab {
                // Throws NullPointerException if the string read back is null, as in
                // RLanteLorEatFruit.
                return RLanteLorBubbleJab(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RLanteLorBubbleJab?> {
                return arrayOfNulls(size)
            }
        }
    }


    @SuppressLint("ParcelCreator")
    data class RLanteLorClassify(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RLanteLorClassify> {
            override fun createFromParcel(parcel: Parcel): RLanteLorClassify {
                return RLanteLorClassify(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RLanteLorClassify?> {
                return arrayOfNulls(size)
            }
        }
    }


    @SuppressLint("ParcelCreator")
    data class RLanteLorArchery(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RLanteLorArchery> {
            override fun createFromParcel(parcel: Parcel): RLanteLorArchery {
                return RLanteLorArchery(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RLanteLorArchery?> {
                return arrayOfNulls(size)
            }
        }
    }


    @SuppressLint("ParcelCreator")
    data class RLanteLorParkourLearn(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RLanteLorParkourLearn> {
            override fun createFromParcel(parcel: Parcel): RLanteLorParkourLearn {
                return RLanteLorParkourLearn(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RLanteLorParkourLearn?> {
                return arrayOfNulls(size)
            }
        }
    }


    @SuppressLint("ParcelCreator")
    data class RLanteLorCableCar(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RLanteLorCableCar> {
            override fun createFromParcel(parcel: Parcel): RLanteLorCableCar {
                return RLanteLorCableCar(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RLanteLorCableCar?> {
                return arrayOfNulls(size)
            }
        }
    }


    @SuppressLint("ParcelCreator")
    data class RLanteLorJigsaw(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RLanteLorJigsaw> {
            override fun createFromParcel(parcel: Parcel): RLanteLorJigsaw {
                return RLanteLorJigsaw(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RLanteLorJigsaw?> {
                return arrayOfNulls(size)
            }
        }
    }



    /**
     * 小牛
     */
    @SuppressLint("ParcelCreator")
    data class RXiaoNiuArrange(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * Same single-string layout as the classes above. Each subclass needs its own CREATOR,
         * because the platform rebuilds the exact class named in the parcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoNiuArrange> {
            override fun createFromParcel(parcel: Parcel): RXiaoNiuArrange {
                // Throws NullPointerException if the string read back is null, as in
                // RLanteLorEatFruit.
                return RXiaoNiuArrange(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoNiuArrange?> {
                return arrayOfNulls(size)
            }
        }
    }

    @SuppressLint("ParcelCreator")
    data class RXiaoNiuArcheryOutdoor(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoNiuArcheryOutdoor> {
            override fun createFromParcel(parcel: Parcel): RXiaoNiuArcheryOutdoor {
                return RXiaoNiuArcheryOutdoor(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoNiuArcheryOutdoor?> {
                return arrayOfNulls(size)
            }
        }
    }

    @SuppressLint("ParcelCreator")
    data class RXiaoNiuBowling(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoNiuBowling> {
            override fun createFromParcel(parcel: Parcel): RXiaoNiuBowling {
                return RXiaoNiuBowling(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoNiuBowling?> {
                return arrayOfNulls(size)
            }
        }
    }


    @SuppressLint("ParcelCreator")
    data class RXiaoNiuAquaticSports(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoNiuAquaticSports> {
            override fun createFromParcel(parcel: Parcel): RXiaoNiuAquaticSports {
                return RXiaoNiuAquaticSports(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoNiuAquaticSports?> {
                return arrayOfNulls(size)
            }
        }
    }


    @SuppressLint("ParcelCreator")
    data class RXiaoNiuLearnRadio(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoNiuLearnRadio> {
            override fun createFromParcel(parcel: Parcel): RXiaoNiuLearnRadio {
                return RXiaoNiuLearnRadio(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoNiuLearnRadio?> {
                return arrayOfNulls(size)
            }
        }
    }


    @SuppressLint("ParcelCreator")
    data class RXiaoNiuCubAgencyEndorsement(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * Same single-string layout. Changing the parcel format of one subclass does not affect
         * the others, since each has its own write and read pair.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoNiuCubAgencyEndorsement> {
            override fun createFromParcel(parcel: Parcel): RXiaoNiuCubAgencyEndorsement {
                return RXiaoNiuCubAgencyEndorsement(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoNiuCubAgencyEndorsement?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * 小妖
     */

    @SuppressLint("ParcelCreator")
    data class RXiaoYaoArrange(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        /**
         * Same single-string layout as the classes above. writeToParcel and createFromParcel must
         * change together.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoYaoArrange> {
            override fun createFromParcel(parcel: Parcel): RXiaoYaoArrange {
                // Throws NullPointerException if the string read back is null, as in
                // RLanteLorEatFruit.
                return RXiaoYaoArrange(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoYaoArrange?> {
                return arrayOfNulls(size)
            }
        }
    }

    @SuppressLint("ParcelCreator")
    data class RXiaoYaoArcheryOutdoor(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoYaoArcheryOutdoor> {
            override fun createFromParcel(parcel: Parcel): RXiaoYaoArcheryOutdoor {
                return RXiaoYaoArcheryOutdoor(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoYaoArcheryOutdoor?> {
                return arrayOfNulls(size)
            }
        }
    }


    @SuppressLint("ParcelCreator")
    data class RXiaoYaoRadio(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoYaoRadio> {
            override fun createFromParcel(parcel: Parcel): RXiaoYaoRadio {
                return RXiaoYaoRadio(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoYaoRadio?> {
                return arrayOfNulls(size)
            }
        }
    }

    @SuppressLint("ParcelCreator")
    data class RXiaoYaoLudashou(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoYaoLudashou> {
            override fun createFromParcel(parcel: Parcel): RXiaoYaoLudashou {
                return RXiaoYaoLudashou(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoYaoLudashou?> {
                return arrayOfNulls(size)
            }
        }
    }

    @SuppressLint("ParcelCreator")
    data class RXiaoYaoJump(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoYaoJump> {
            override fun createFromParcel(parcel: Parcel): RXiaoYaoJump {
                return RXiaoYaoJump(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoYaoJump?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Same single-string layout. The name CREATOR on the companion is what the platform looks up
     * when unparcelling.
     */
    @SuppressLint("ParcelCreator")
    data class RXiaoYaoCognitiveGame(@SerializedName("imageUrl") var imageUrl: String="") : BaseRegulation() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<RXiaoYaoCognitiveGame> {
            override fun createFromParcel(parcel: Parcel): RXiaoYaoCognitiveGame {
                return RXiaoYaoCognitiveGame(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RXiaoYaoCognitiveGame?> {
                return arrayOfNulls(size)
            }
        }
    }
}
