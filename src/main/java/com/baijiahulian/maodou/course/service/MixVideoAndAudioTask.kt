/*
 * A thin wrapper that passes the video, the audio track, the timestamp, the destination path and
 * the callback straight to MediaUtils.addAudioToVideo.
 */
package com.baijiahulian.maodou.course.service

import com.baijiahulian.maodou.ui.callback.ResultCallback
import com.baijiahulian.maodou.utils.MediaUtils

internal fun mixVideoAndAudioTask(
  videoPath: String,
  audioPath: String,
  productTimeStamp: Long,
  destPath: String,
  callBack: ResultCallback,
) {
  MediaUtils.addAudioToVideo(videoPath, audioPath, productTimeStamp, destPath, callBack)
}
