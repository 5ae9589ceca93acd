package com.ixtavan.ei.common.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

object ImageUtils {

    /**
     * Writes the bitmap as a JPEG to file, creating dir first when it is missing.
     */
    fun saveBitmap(bitmap: Bitmap, dir: File, file: File) {
        if (!dir.exists()) dir.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    /**
     * Asks the media scanner to add the file to the gallery.
     */
    fun scanFile(context: Context?, file: File) {
        context?.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
    }
}
