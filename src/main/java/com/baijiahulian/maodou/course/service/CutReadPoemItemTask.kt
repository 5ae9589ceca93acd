/*
 * Turns one recorded reading of a poem question into a clip. The input audio is first balanced
 * toward a -17.0 level. The balanced file is then either cut by the given millisecond spans or
 * copied whole to targetPath. The clip's duration is then measured, stored in
 * PoemScoreStore.timestampMap under the question id, and announced with a ClipSegment event on
 * EventBus. Every step after balancing runs inside the AudioMixer callback, so a balancing failure
 * only logs and posts no event.
 */
package com.baijiahulian.maodou.course.service

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.camera.utils.AudioMixer
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.utils.PoemScoreStore
import org.greenrobot.eventbus.EventBus
import java.io.File

internal suspend fun cutReadPoemItemTask(
  inputPath: String,
  questionId: Int,
  qTypeId: Int,
  questionOrder: Int,
  end: Int,
  start: Int,
  nextPostTime: Long,
  timeStamp: Long,
  targetPath: String,
  isLast: Boolean,
) {
  // The key is built from the question's order, id and type and is handed to balanceVolume with
  // the target level and the .wav extension.
  val key = FileUtils2.getQuestionKey(
    Question(
      questionOrder = questionOrder,
      questionId = questionId,
      qTypeId = qTypeId,
    ),
  )
  AudioMixer.balanceVolume(inputPath, key, -17.0, ".wav", object : AudioMixer.Callback {
    override fun onSuccess(path: String?) {
      // A cut happens when either span is positive; otherwise the balanced file is copied
      // whole to targetPath.
      if (end - start > 0 || (nextPostTime - timeStamp) > 0L) {
        LoganUtils.logDebug("MediaTaskService", "音频剪切时间正常 ${(end - start) / 1000.0}  ${(nextPostTime - timeStamp) / 1000.0}")
        // Milliseconds become seconds here: start 2500 and end 7500 give the offset "2.5" and a
        // 5.0-second span, and the second span is nextPostTime - timeStamp in seconds.
        MediaUtils.cutAudio(
          path!!,
          (start / 1000.0).toString(),
          (end - start) / 1000.0,
          (nextPostTime - timeStamp) / 1000.0,
          targetPath,
          CutAudioCallback(),
        )
      } else {
        LoganUtils.logDebug("MediaTaskService", "文件需剪切时长异常，直接copy文件 ${(end - start) / 1000.0}  ${(nextPostTime - timeStamp) / 1000.0}")
        if (FileUtils2.copyFileViaChannel(File(path!!), targetPath)) {
          LoganUtils.logDebug("MediaTaskService", "copy文件成功，延迟音频")
          MediaUtil.getMediaDuration(targetPath)
        } else {
          LoganUtils.logDebug("MediaTaskService", "文件copy失败")
        }
      }
      // The duration is read from targetPath in both branches, including after a failed copy.
      // CutAudioCallback only logs, so nothing here waits on its result.
      val during = MediaUtil.getMediaDuration(targetPath)
      PoemScoreStore.timestampMap[questionId] = during
      EventBus.getDefault().post(ClipSegment(isLast, questionId, targetPath, during))
      LoganUtils.logDebug("MediaTaskService", "real during : $during")
    }

    override fun onFailed() {
      LoganUtils.logDebug("MediaTaskService", "dynamicBalanceVoice.onFailed")
    }
  })
}
