/*
 * Handles successful voice-file uploads from uploadVoice by logging the returned upUrl; no other
 * state is changed by this consumer.
 */
package com.baijiahulian.maodou.ui

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.Upload
import com.baijiahulian.maodou.ui.BaseCourseActivity.Companion.TAG
import io.reactivex.functions.Consumer

internal object UploadSuccessConsumer : Consumer<Upload> {
    override fun accept(upload: Upload) {
        onUploadSuccess(upload)
    }

    private fun onUploadSuccess(value: Upload) {
        LoganUtils.instance.logDebug(TAG, "upload 上传成功: ${value.upUrl}")
    }
}
