/*
 * Builds the final video for a poem reading. It resets the output files and folders, merges the
 * per-item audio clips into one track, balances its volume, mixes it with the recorded video and
 * queues the result for upload. Progress is signalled twice. After the merge, processingStateMap
 * is set for the course and an OpusIdHolder event is posted. After mixing, uploadStateMap is set
 * and an OpusIdWrapper event is posted. The steps must stay in this order because each one reads
 * the file the previous one wrote.
 */
package com.baijiahulian.maodou.course.service

import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.camera.utils.AudioMixer
import com.baijiahulian.maodou.utils.FileUploadItemModel
import com.baijiahulian.maodou.utils.FileUploadStore
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtils
import org.greenrobot.eventbus.EventBus
import java.io.File

internal suspend fun MediaTaskService.readPoemTask(
  opusId: Int,
  audioPath: MutableList<String?>,
  courseId: Int,
  videoPath: String?,
) {
  // 初始化音频路径
  val mixAudioPath = FileUtils2.getMixAudioPath()
  // The parent folder is created when missing and any file already at the path is deleted, so
  // nothing from an earlier run remains there.
  val mixAudioFile = File(mixAudioPath)
  if (!mixAudioFile.parentFile.exists()) {
    LoganUtils.logDebug("MediaTaskService", "doTaskReadPoemItem : 创建拼接视频文件夹 ${mixAudioFile.parentFile.absolutePath}")
    mixAudioFile.parentFile.mkdirs()
  }
  if (mixAudioFile.exists()) {
    mixAudioFile.delete()
  }

  // 初始化视频路径
  val coverVideoPath = FileUtils2.getCoverVideoPath(opusId)
  val coverVideoFile = File(coverVideoPath)
  if (!coverVideoFile.parentFile.exists()) {
    LoganUtils.logDebug("MediaTaskService", "doTaskReadPoemItem : 创建视频cover文件夹 ${coverVideoFile.parentFile.absolutePath}")
    coverVideoFile.parentFile.mkdirs()
  }
  if (coverVideoFile.exists()) {
    coverVideoFile.delete()
  }

  // 初始化封面cover
  val coverImageSource = MainApplication.instance.filesDir.absolutePath + "/cover.png"
  // cover.png is copied from assets into filesDir only when it is not already there, and later
  // runs reuse that copy.
  if (!File(coverImageSource).exists()) {
    FileUtils2.copyAssetToFilesDir(MainApplication.instance, "cover.png")
  }

  val coverImagePath = FileUtils2.getCoverImagePath(opusId)
  val coverImageFile = File(coverImagePath)
  if (!coverImageFile.parentFile.exists()) {
    LoganUtils.logDebug("MediaTaskService", "doTaskReadPoemItem : 创建视频cover文件夹 ${coverVideoFile.parentFile.absolutePath}")
    coverImageFile.parentFile.mkdirs()
  }
  if (coverImageFile.exists()) {
    coverImageFile.delete()
  }

  // 初始化合并的音频目录
  val mixAudioDir = File(FileUtils2.getMixAudioDir())
  if (!mixAudioDir.exists()) {
    LoganUtils.logDebug("MediaTaskService", "doTaskReadPoemItem : 创建音频合并文件夹 $mixAudioDir")
    mixAudioDir.mkdirs()
  }

  LoganUtils.logDebug("MediaTaskService", "doTaskReadPoemItem : 合并音频开始")
  /*
   * 由于MediaUtils.mixAudioFiles 方法是合并两个音频。
   * 并且是每次合并都需要一个输出路径，所以这里需要给定类型路径。
   *
   * 用一个可变列表来存放路径，从后往前每次合并相邻的两个，结果写回前一个位置
   */
  val mutableAudioFilePaths = audioPath.toMutableList()
  // For example, with paths [a, b, c], i=2 merges c and b into 2_temp.wav at index 1, then i=1
  // merges that with a into 1_temp.wav at index 0. A list with a single entry skips the loop and
  // that entry is used as it is.
  for (i in mutableAudioFilePaths.size - 1 downTo 1) {
    val au1 = mutableAudioFilePaths[i]
    val au2 = mutableAudioFilePaths[i - 1]
    // When a pair is skipped and the entry at i-1 is unusable, the path at i is carried to index
    // i-1, so what was merged after it stays in the final result.
    if (au1.isNullOrEmpty() || au2.isNullOrEmpty()) {
      if (au2.isNullOrEmpty()) mutableAudioFilePaths[i - 1] = au1
      continue
    }
    val file1 = File(au1)
    val file2 = File(au2)
    // Missing or zero-length files are skipped too. If the file at i-1 is bad, the path at i
    // replaces it. If only the file at i is bad, the entry at i-1 is kept.
    if (!file1.exists() || !file2.exists() || file1.length() == 0L || file2.length() == 0L) {
      LoganUtils.logDebug(
        "MediaTaskService",
        "AU1 : ${!file1.exists()} || AU2 : ${!file2.exists()}"
            + " ||  AU1 LENGTH : ${file1.length() == 0L} || AU2 LENGTH : ${file2.length() == 0L}",
      )
      if (!file2.exists() || file2.length() == 0L) mutableAudioFilePaths[i - 1] = au1
      continue
    }
    val mutableListOf = mutableListOf(au1, au2)
    // Temp file names come from the loop index, so each pair merged in one run writes a distinct
    // file.
    val mergePath = File(FileUtils2.getMixAudioDir() + "${File.separator}${i}_temp.wav")
    MediaUtils.mixAudios(mutableListOf, mergePath.absolutePath ?: "", null)
    mutableAudioFilePaths[i - 1] = mergePath.absolutePath ?: ""
  }
  /*
   * 循环结束之后，第一个的路径就是最终路径。
   */
  val finalMixAudioFile = File(FileUtils2.getMixAudioPath())
  // With an empty list nothing is copied, and the mix path that was cleared above stays absent.
  if (mutableAudioFilePaths.isNotEmpty()) {
    FileUtils2.copyFileSuspend(mutableAudioFilePaths[0], finalMixAudioFile.absolutePath)
  }

  MediaTaskService.processingStateMap[courseId] = true
  EventBus.getDefault().post(OpusIdHolder(opusId))

  // 动态调整目标音量
  val balanceVolumeResult =
    AudioMixer.balanceVolumeResult(finalMixAudioFile.absolutePath, "dynamic", -17.0, ".wav")
  LoganUtils.logDebug("MediaTaskService", "doTaskReadPoemItem : 动态调整音量完成 $balanceVolumeResult")

  val coverMpeg4File = File(FileUtils2.getMpeg4Path(opusId))
  if (coverMpeg4File.exists()) {
    coverMpeg4File.delete()
  }
  if (!coverMpeg4File.parentFile.exists()) {
    coverMpeg4File.parentFile.mkdirs()
  }

  // A null videoPath is passed on as an empty string.
  val mixVideoAndAudio =
    AudioMixer.mixVideoAndAudio(videoPath ?: "", balanceVolumeResult, coverMpeg4File.absolutePath)

  LoganUtils.logDebug("MediaTaskService", "doTaskReadPoemItem : mix完成 $mixVideoAndAudio")
  LoganUtils.logDebug("MediaTaskService", "doTaskReadPoemItem : 转换264完成 ${coverMpeg4File.absolutePath}")

  MediaTaskService.uploadStateMap[courseId] = true
  EventBus.getDefault().post(OpusIdWrapper(opusId))
  // The state flag and event above are set before this check, so they happen even when no upload
  // item is added. Only an existing, non-empty result is queued, together with the current user
  // id, the value 1 and the course id.
  if (mixVideoAndAudio.isNotEmpty() && File(mixVideoAndAudio).exists()) {
    val store = FileUploadStore.getInstance()
    store.addItem(
      FileUploadItemModel(
        opusId,
        mixVideoAndAudio,
        AuthManager.instance.userId,
        1,
        courseId,
      ),
    )
  }
}
