package com.ixtavan.ei.common.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object UriUtils {

    /**
     * A Uri another app may be handed for [file]: from Android 7 on through the app's FileProvider
     * (authority "<package>.fileprovider"), before that the plain file Uri. Null for no file.
     */
    fun getUriForFile(context: Context, file: File?): Uri? {
        file ?: return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }
}
