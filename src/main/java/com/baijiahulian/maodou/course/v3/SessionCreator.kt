/*
 * Rebuilds a Session from a parcel by reading values in the order Session.writeToParcel writes
 * them: a question count, that many questions, three ints, a string, the body and then the opus
 * id.
 */
package com.baijiahulian.maodou.course.v3

import android.os.Parcel
import android.os.Parcelable

internal class SessionCreator : Parcelable.Creator<Session> {
    override fun createFromParcel(parcel: Parcel): Session {
        var count = parcel.readInt()
        val questionList = ArrayList<Question>(count)
        // A count of zero leaves the list empty.
        while (count != 0) {
            questionList.add(Question.CREATOR.createFromParcel(parcel))
            count--
        }
        return Session(questionList,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                SessionBody.CREATOR.createFromParcel(parcel),
                parcel.readInt()
        )
    }

    override fun newArray(size: Int): Array<Session?> {
        return arrayOfNulls(size)
    }
}
