package com.ixtavan.ei.common.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object BitmapUtil {
    /**
     * Writes the bitmap as PNG to file, creating dir first when it is missing. Returns whether the
     * bitmap was written.
     */
    fun saveFileToFileDir(bitmap: Bitmap, dir: File, file: File): Boolean {
        if (!dir.exists()) dir.mkdirs()
        return FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
