/*
 * Carries a possibly null bitmap, which WeiXinScanDialogFragment shows as its scan image.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Bitmap

class BitmapRefreshEvent(private val bitmap: Bitmap?) {
    fun getBitmap(): Bitmap? {
        return bitmap
    }
}
