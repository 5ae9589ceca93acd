/*
 * A MediaTaskService extension that passes the audio, video and output paths unchanged to
 * convertAudioFile.
 */
package com.baijiahulian.maodou.course.service

internal suspend fun MediaTaskService.mixAudioAndVideoTask(audioPath: String, videoPath: String, output: String) {
  convertAudioFile(audioPath, videoPath, output)
}
