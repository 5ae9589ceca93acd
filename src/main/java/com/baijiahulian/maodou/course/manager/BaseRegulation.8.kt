package com.baijiahulian.maodou.course.manager

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every subclass is both Parcelable (for passing through Android bundles) and Java Serializable.
 * Each one carries its own CREATOR, because the parcel mechanism looks it up on the concrete
 * class, not on this base.
 */
abstract class BaseRegulation: Parcelable, Serializable {

    data class RLanteLorRailRepair(
            @SerializedName("imageUrl")
            var imageUrl: String = ""
    ) : BaseRegulation() {
        /**
         * Returns 0 because the only content is a string, with no file descriptors.
         */
        override fun describeContents(): Int = 0
        /**
         * This writes the only field. Adding a property means writing it here and reading it in
         * the same position in createFromParcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
        }
        class RailRepairCreator : Parcelable.Creator<RLanteLorRailRepair> {
            /**
             * The read order must mirror writeToParcel, which writes the single imageUrl string.
             * The !! holds because the non-null field is always written. A parcel carrying a null
             * string at this position would throw here.
             */
            override fun createFromParcel(source: Parcel): RLanteLorRailRepair = RLanteLorRailRepair(source.readString()!!)
            /**
             * Returns a typed array of nulls of the requested size. The parcel mechanism fills it
             * when it reads an array of these objects.
             */
            override fun newArray(size: Int): Array<RLanteLorRailRepair?> = arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RLanteLorRailRepair> = RailRepairCreator()
        }
    }

    data class RLanteLorHanZi(
            @SerializedName("imageUrl")
            var imageUrl: String = ""
    ) : BaseRegulation() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
        }
        class HanZiCreator : Parcelable.Creator<RLanteLorHanZi> {
            override fun createFromParcel(source: Parcel): RLanteLorHanZi = RLanteLorHanZi(source.readString()!!)
            override fun newArray(size: Int): Array<RLanteLorHanZi?> = arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RLanteLorHanZi> = HanZiCreator()
        }
    }

    data class RLanteLorHanZiPinYin(
            @SerializedName("imageUrl")
            var imageUrl: String = ""
    ) : BaseRegulation() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
        }
        class HanZiPinYinCreator : Parcelable.Creator<RLanteLorHanZiPinYin> {
            override fun createFromParcel(source: Parcel): RLanteLorHanZiPinYin = RLanteLorHanZiPinYin(source.readString()!!)
            override fun newArray(size: Int): Array<RLanteLorHanZiPinYin?> = arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RLanteLorHanZiPinYin> = HanZiPinYinCreator()
        }
    }

    //打怪兽
    data class RLanteLorFightMonsters(
            @SerializedName("imageUrl")
            var imageUrl: String = ""
    ) : BaseRegulation() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
        }
        class FightMonstersCreator : Parcelable.Creator<RLanteLorFightMonsters> {
            override fun createFromParcel(source: Parcel): RLanteLorFightMonsters = RLanteLorFightMonsters(source.readString()!!)
            override fun newArray(size: Int): Array<RLanteLorFightMonsters?> = arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RLanteLorFightMonsters> = FightMonstersCreator()
        }
    }

    data class RLanteLorFindCC(
            @SerializedName("imageUrl")
            var imageUrl: String = ""
    ) : BaseRegulation() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
        }
        class FindCCCreator : Parcelable.Creator<RLanteLorFindCC> {
            override fun createFromParcel(source: Parcel): RLanteLorFindCC = RLanteLorFindCC(source.readString()!!)
            override fun newArray(size: Int): Array<RLanteLorFindCC?> = arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RLanteLorFindCC> = FindCCCreator()
        }
    }

    //找不同
    data class RLanteLorFindDifference(
            @SerializedName("imageUrl")
            var imageUrl: String = ""
    ) : BaseRegulation() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
        }
        class FindDifferenceCreator : Parcelable.Creator<RLanteLorFindDifference> {
            override fun createFromParcel(source: Parcel): RLanteLorFindDifference = RLanteLorFindDifference(source.readString()!!)
            override fun newArray(size: Int): Array<RLanteLorFindDifference?> = arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RLanteLorFindDifference> = FindDifferenceCreator()
        }
    }

    //场景
    data class RSceneSelect(
            @SerializedName("")
            var imageUrl: String = ""
    ) : BaseRegulation() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
        }
        class SceneSelectCreator : Parcelable.Creator<RSceneSelect> {
            override fun createFromParcel(source: Parcel): RSceneSelect = RSceneSelect(source.readString()!!)
            override fun newArray(size: Int): Array<RSceneSelect?> = arrayOfNulls(size)
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RSceneSelect> = SceneSelectCreator()
        }
    }
}
