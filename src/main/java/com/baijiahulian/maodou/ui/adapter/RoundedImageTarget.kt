/*
 * Lets Glide size its request from one view while delivering the decoded bitmap into a
 * RoundedImageView. A failed load or cleared request leaves that image view unchanged.
 */
package com.baijiahulian.maodou.ui.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.makeramen.roundedimageview.RoundedImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * The view passed to CustomViewTarget is used for sizing and request tracking; the bitmap always
 * goes to imageView.
 */
internal class RoundedImageTarget(
    private val imageView: RoundedImageView,
    view: View
) : CustomViewTarget<View, Bitmap>(view) {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        imageView.setImageBitmap(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
    }

    override fun onResourceCleared(placeholder: Drawable?) {
    }

}
