/*
 * A clickable text span drawn in a fixed colour with no underline, which passes clicks on to a
 * ViewClickListener. A click is first handed to VdsAgent. The listener runs only after
 * isValidClick accepts the view. Only the colour is written to a Parcel; the listener is not.
 */
package com.baijiahulian.maodou.utils

import android.os.Parcel
import android.os.Parcelable
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.ixtavan.ei.common.animation.isValidClick
import com.growingio.android.sdk.autoburry.VdsAgent

class NoBaseLineUrlSpan: ClickableSpan, Parcelable {
    private var listener: ViewClickListener? = null
    private var color: Int = 0
    constructor(
            color: Int, listener: ViewClickListener) {
        this.color = color
        this.listener = listener
    }

    override fun onClick(widget: View) {
        // Called before the isValidClick check, so VdsAgent sees every click, including those the
        // check filters out.
        VdsAgent.onClick(this, widget)
        if (isValidClick(widget)) {
            listener?.let { it.onClick(widget) }
        }
    }


    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Set after the superclass call, which turns the underline on, so the link shows without
        // one.
        ds.isUnderlineText = false
        // Replaces the link colour set by the superclass with the colour given to the constructor.
        ds.color = color
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(color)
    }

    constructor(parcel: Parcel)
    {
        throw NotImplementedError("An operation is not implemented: color")
    }
    companion object CREATOR : Parcelable.Creator<NoBaseLineUrlSpan> {
        override fun createFromParcel(parcel: Parcel): NoBaseLineUrlSpan {
            return NoBaseLineUrlSpan(parcel)
        }

        override fun newArray(size: Int): Array<NoBaseLineUrlSpan?> {
            return arrayOfNulls(size)
        }
    }
}
