package com.ixtavan.ei.common.utils

import android.app.Activity
import android.content.Intent

object PhotoPicker {
    const val REQUEST_CODE_PICK_IMAGE = 2404

    /** Opens the system picker for one image; the Uri comes back in the activity's onActivityResult. */
    fun pickImage(activity: Activity) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        activity.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
    }
}
