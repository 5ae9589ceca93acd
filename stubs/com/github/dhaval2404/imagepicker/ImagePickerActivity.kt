// Stand-in for the picker screen of Dhaval2404's ImagePicker (com.github.dhaval2404:imagepicker, not
// served by a registry): opens the system image picker, keeps its own copy of the chosen image and
// hands the copy back as a file:// URI, as the library does; nothing is cropped or compressed here.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import java.io.File

class ImagePickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), ImagePicker.REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picked = data?.data
        if (resultCode != RESULT_OK || picked == null) {
            setResult(RESULT_CANCELED)
        } else {
            val copy = File(getExternalFilesDir(Environment.DIRECTORY_DCIM) ?: filesDir, "IMG_${System.currentTimeMillis()}.jpg")
            contentResolver.openInputStream(picked)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(copy)))
        }
        finish()
    }
}
