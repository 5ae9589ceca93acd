package com.baijiahulian.maodou.course.manager

import android.os.Parcel
import android.os.Parcelable

class EmptyRegulation : BaseRegulation() {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 as a presence marker; the creator reads it back and returns null only when it
        // reads 0.
        parcel.writeInt(1)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<EmptyRegulation> = EmptyRegulationCreator()
    }

    class EmptyRegulationCreator : Parcelable.Creator<EmptyRegulation> {
        override fun createFromParcel(parcel: Parcel): EmptyRegulation? {
            // A 0 marker yields null instead of an instance.
            if (parcel.readInt() == 0) {
                return null
            }
            return EmptyRegulation()
        }

        override fun newArray(size: Int): Array<EmptyRegulation?> {
            return arrayOfNulls(size)
        }
    }
}
