// Stand-in for Dhaval2404's ImagePicker (com.github.dhaval2404:imagepicker, not served by a registry):
// the builder keeps crop, size and compression settings and start() opens the library's picker screen
// (ImagePickerActivity) for a result: the file:// URI of its copy of the chosen image.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent

class ImagePicker {

    class Builder(private val activity: Activity) {
        var cropSquare = false
            private set
        var maxSizeKb = 0
            private set
        var maxWidth = 0
            private set
        var maxHeight = 0
            private set

        fun cropSquare(): Builder = apply { cropSquare = true }

        fun compress(maxSize: Int): Builder = apply { maxSizeKb = maxSize }

        fun maxResultSize(width: Int, height: Int): Builder = apply {
            maxWidth = width
            maxHeight = height
        }

        fun start() {
            activity.startActivityForResult(Intent(activity, ImagePickerActivity::class.java), REQUEST_CODE)
        }
    }

    companion object {
        const val REQUEST_CODE = 2404

        fun with(activity: Activity): Builder = Builder(activity)
    }
}
