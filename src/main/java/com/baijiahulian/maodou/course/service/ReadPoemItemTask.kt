/*
 * Logs every input of a read-poem item task, then derives the smaller camera preview dimension and
 * the screen width. It then readies three output locations keyed by question id and type: the
 * size-scaled video, the time-cut video and the scaled video. For each one it creates any missing
 * parent directories and deletes an existing file, so later writers start from an empty path.
 */
package com.baijiahulian.maodou.course.service

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.common.ScreenSize
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemContainerView
import com.baijiahulian.maodou.utils.FileUtils2
import java.io.File

internal fun doTaskReadPoemItemBody(
    coverVideoPath: String?,
    opusId: Int,
    videoPath: String?,
    audioPath: String,
    courseId: String?,
    questionId: Int,
    questionType: Int,
    delayTime: Double,
    isFirst: Boolean,
    isLast: Boolean,
    cropEndTime: Double,
    cropStartTime: Double
) {

    LoganUtils.logDebug(
        "MediaTaskService",
        "coverVideoPath: $coverVideoPath, opusId: $opusId, videoPath: $videoPath, audioPath: $audioPath, courseId: $courseId, questionId: $questionId, questionType: $questionType" +
                ", delayTime: $delayTime, isFirst : $isFirst  isLast : $isLast cropEndTime $cropEndTime cropStartTime $cropStartTime"
    )
    // Picks the smaller of the two preview dimensions; for example, a preview of 1280 by 720 gives
    // 720 in either orientation.
    val realHeight =
        if (QVideoReadPoemContainerView.cameraPreviewHeight > QVideoReadPoemContainerView.cameraPreviewWidth) QVideoReadPoemContainerView.cameraPreviewWidth
        else QVideoReadPoemContainerView.cameraPreviewHeight

    val width =  ScreenSize.width

    LoganUtils.logDebug("MediaTaskService", "crop width : $width")

    // 准备输出文件：确保父目录存在，并删除旧文件
    val originSizeScaledFilePath: String = FileUtils2.getSizeScaledVideoPath(questionId, questionType)
    val originSizeScaledFile: File = File(originSizeScaledFilePath)
    // mkdirs creates every missing ancestor directory, not only the immediate parent.
    if (!originSizeScaledFile.parentFile.exists()) {
        originSizeScaledFile.parentFile.mkdirs()
    }
    // Deleting first means a file left by an earlier run for the same question id and type can't
    // be mistaken for new output.
    if (originSizeScaledFile.exists()) {
        originSizeScaledFile.delete()
    }

    // The time-cut output gets the same directory and stale-file preparation.
    val cutVideoFilePaht: String = FileUtils2.getTimeCutVideoPath(questionId, questionType)
    val cutVideoFile: File = File(cutVideoFilePaht)
    if (!cutVideoFile.parentFile.exists()) {
        cutVideoFile.parentFile.mkdirs()
    }
    if (cutVideoFile.exists()) {
        cutVideoFile.delete()
    }

    // The scaled output path is prepared the same way as the two paths above.
    val scaledVideoPath: String = FileUtils2.getScaledVideoPath(questionId, questionType)
    val scaledVideoFile = File(scaledVideoPath)
    if (!scaledVideoFile.parentFile.exists()) {
        scaledVideoFile.parentFile.mkdirs()
    }
    if (scaledVideoFile.exists()) {
        scaledVideoFile.delete()
    }
}
