package com.baijiahulian.maodou.course.manager

import android.os.Parcel
import android.os.Parcelable

class ErrorRegulation : BaseRegulation() {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 as a presence marker; the creator reads it back and returns null only when it
        // reads 0.
        parcel.writeInt(1)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ErrorRegulation> = ErrorRegulationCreator()
    }

    class ErrorRegulationCreator : Parcelable.Creator<ErrorRegulation> {
        override fun createFromParcel(parcel: Parcel): ErrorRegulation? {
            // A 0 marker yields null instead of an instance.
            if (parcel.readInt() == 0) {
                return null
            }
            return ErrorRegulation()
        }

        override fun newArray(size: Int): Array<ErrorRegulation?> {
            return arrayOfNulls(size)
        }
    }
}
