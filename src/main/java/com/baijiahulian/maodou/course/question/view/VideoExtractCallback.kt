/*
 * Handles the video-extraction result for the recording view. On success, it deletes any earlier
 * outputVideo.mp4 in the view's folder, stores the new output file on the view and starts
 * synthesis from inputVideo into it. On failure, it resets hasClickUploaded, hides the scoring
 * overlay and shows the upload-failed dialog. Both branches do this work on the UI thread.
 */
package com.baijiahulian.maodou.course.question.view

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ui.callback.ResultCallback
import com.growingio.android.sdk.utils.ThreadUtils
import java.io.File

class VideoExtractCallback(
    private val recordView: QRecordView,
    private val inputVideo: File
): ResultCallback {
    override fun onSuccess() {
        LoganUtils.logDebug("QRecordView", "onSuccess: extractVideoCallback")
        ThreadUtils.runOnUiThread {
            // 删除之前合成的视频
            val extractVideo = File(recordView.fileFolderName + "/outputVideo.mp4")
            if (extractVideo.exists()) {
                LoganUtils.logDebug("QRecordView", "synthesis 删除: " + extractVideo.name)
                extractVideo.delete()
            }
            val outputVideo = File(recordView.fileFolderName, "outputVideo.mp4")
            recordView.outputVideoFile = outputVideo
            recordView.synthesis(inputVideo.path, outputVideo.path)
        }
    }

    override fun onFailed() {
        LoganUtils.logDebug("QRecordView", "onSuccess: onFailed")
        ThreadUtils.runOnUiThread {
            recordView.hasClickUploaded = false
            recordView.showHideScoringLoading(false)
            recordView.showUploadFailedDialog()
        }
    }
}
