/*
 * Reacts to the end of a video synthesis. On failure it only logs. On success it logs, records an
 * analytics event, queues the video in the upload store under the current user id, and then starts
 * the upload on a global coroutine that is not tied to any lifecycle.
 */
package com.baijiahulian.maodou.course.service

import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.camera.utils.AudioMixer
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.utils.FileUploadItemModel
import com.baijiahulian.maodou.utils.FileUploadStore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

private class SynthesisCallback(
    private val service: MediaTaskService,
    private val opusId: Int,
    private val videoPath: String,
    private val questionNoText: String
) : AudioMixer.Callback {

    override fun onFailure() {
        LoganUtils.logDebug("MediaTaskService", "synthesis fail")
    }

    override fun onSuccess(path: String?) {
        LoganUtils.logDebug("MediaTaskService", "跟读视频作品合成成功")

        EventTracker.trackEvent("second_course_finish_popup", "end_composite_video")


        // parseInt throws NumberFormatException for non-numeric text such as "3a"; the catch
        // prints the trace and skips queuing, but the upload below still starts.
        try {
            FileUploadStore.getInstance().addItem(
                FileUploadItemModel(
                    opusId,
                    videoPath,
                    AuthManager.instance.userId,
                    1,
                    Integer.parseInt(questionNoText)
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        GlobalScope.launch {
            service.uploadFile(videoPath, 1, opusId, questionNoText, true)
        }
    }
}
