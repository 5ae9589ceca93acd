/*
 * Builds FFmpeg command lines for audio and video jobs and runs them through mobile-ffmpeg. The
 * jobs are mixing delayed audio into video, cutting, extracting or removing audio, scaling,
 * turning an image into a clip and joining MP4s. Each public method builds one command string by
 * concatenation, sometimes after validating its inputs, and hands it to executeSync, which blocks
 * until FFmpeg returns, or to executeAsync, which returns at once and reports later. Both runners
 * map the return code to the ResultCallback: success calls onSuccess, a cancel only logs, and any
 * other code logs the command with FFmpeg's last output and calls onFailed.
 */
package com.baijiahulian.maodou.utils

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.ExecuteCallback
import com.arthenica.mobileffmpeg.FFmpeg
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.ui.callback.ResultCallback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.max

object MediaUtils {

    /**
     * Writes two error lines, the return code with the full command and then the text FFmpeg last
     * printed, so a failed run can be reproduced from the logs.
     */
    private fun logCommandFailure(rc: Int, command: String) {
        val tag = "MediaUtils"
        LoganUtils.logError(tag, "Command execution failed with rc=$rc, command=$command")
        LoganUtils.logError(tag, "FFmpeg output:\n${Config.getLastCommandOutput()}")
    }

    /**
     * Checks each (label, path) pair in order and returns the first problem as a message, or null
     * when all pass; the label appears only in that message. A path fails if it is blank, missing
     * or zero length. As a side effect it creates the output's parent directories, so a non-null
     * result can also mean that mkdirs failed.
     */
    private fun validateInputs(
        files: List<Pair<String, String>>,
        outputPath: String
    ): String? {
        files.forEach { (name, path) ->
            if (path.isBlank()) return "$name is blank"
            val f = File(path)
            if (!f.exists()) return "$name not exists: $path"
            if (f.length() <= 0) return "$name is empty file: $path"
            val tag = "MediaUtils"
            LoganUtils.logDebug(
                tag,
                "validate ok ${name} exists=true size=${f.length()} path=$path"
            )
        }
        if (outputPath.isBlank()) return "outputPath is blank"
        val outParent = File(outputPath).parentFile
        // A bare file name has no parent, so nothing is created for it.
        if (outParent != null && !outParent.exists()) {
            if (!outParent.mkdirs()) return "create output parent dir failed: ${outParent.absolutePath}"
        }
        return null
    }

    /**
     * Logs the message and calls onFailed; every caller returns right after, so FFmpeg never runs.
     */
    private fun reportValidationFailure(message: String, callBack: ResultCallback?) {
        val tag = "MediaUtils"
        LoganUtils.logError(tag, "input validation failed: $message")
        callBack?.onFailed()
    }

    /**
     * Runs FFmpeg on the calling thread and blocks until it ends, so the callback fires before
     * this method returns. On the cancel return code neither onSuccess nor onFailed is called.
     */
    private fun executeSync(command: String, callBack: ResultCallback?) {
        LoganUtils.logDebug("MediaUtils", "synthesis $command")
        val rc = FFmpeg.execute(command)
        if (rc == Config.RETURN_CODE_SUCCESS) {
            LoganUtils.logInfo("MediaUtils", "Command execution completed successfully.")
            callBack?.onSuccess()
        } else if (rc == Config.RETURN_CODE_CANCEL) {
            LoganUtils.logInfo("MediaUtils", "Command execution cancelled by user.")
        } else {
            logCommandFailure(rc, command)
            callBack?.onFailed()
        }
    }

    /**
     * Starts FFmpeg and returns at once; the listener later receives the execution id and return
     * code, mapped exactly as in executeSync, including no callback on cancel.
     */
    private fun executeAsync(command: String, callBack: ResultCallback?) {
        LoganUtils.logDebug("MediaUtils", "synthesisAsync $command")
        FFmpeg.executeAsync(command, object : ExecuteCallback {
            override fun apply(executionId: Long, rc: Int) {
                if (rc == Config.RETURN_CODE_SUCCESS) {
                    LoganUtils.logInfo("MediaUtils", "Command execution completed successfully.")
                    callBack?.onSuccess()
                } else if (rc == Config.RETURN_CODE_CANCEL) {
                    LoganUtils.logInfo("MediaUtils", "Command execution cancelled by user.")
                } else {
                    logCommandFailure(rc, command)
                    callBack?.onFailed()
                }
            }
        })
    }

    /**
     * 同步已有的视频和音频
     * @param videoPath     视频文件路径
     * @param audioPath     音频文件路径
     * @param positionTime  音频推后时间
     * @param outputFile    输出路径(含文件名)
     */
    fun addAudioToVideo(
        videoPath: String,
        audioPath: String,
        positionTime: Long,
        outputFile: String,
        callBack: ResultCallback
    ) {
        EventTracker.trackEvent("second_course_finish_popup", "start_compositing_video")
        LoganUtils.logDebug("MediaUtils", "synthesis videoPath: $videoPath")
        LoganUtils.logDebug("MediaUtils", "synthesis audioPath: $audioPath")
        LoganUtils.logDebug("MediaUtils", "synthesis positionTime: $positionTime")
        LoganUtils.logDebug("MediaUtils", "synthesis outputFile: $outputFile")

        // 输入校验
        val validateMsg = validateInputs(
            listOf(
                "videoPath" to videoPath,
                "audioPath" to audioPath
            ),
            outputFile
        )
        // Both inputs are checked and the output directory is prepared before any file is touched.
        if (validateMsg != null) {
            reportValidationFailure(validateMsg, callBack)
            return
        }

        //如果output文件已经存在，删除
        val outputf = File(outputFile)
        // The existing output is removed first because this command passes no -y overwrite flag.
        if (outputf.exists()) {
            LoganUtils.logDebug("MediaUtils", "synthesis: 删除" + outputf.name)
            outputf.delete()
        }

        //音频延时后与视频音轨混合
        val position = "[1]adelay=$positionTime|$positionTime[aud1];[0][aud1]amix=2"

        // Input 0 is the video and input 1 the audio; adelay shifts both audio channels by
        // positionTime milliseconds, amix=2 blends that with the video's own audio track, and -c:v
        // copy keeps the video stream without re-encoding. For positionTime 1500 the filter reads
        // [1]adelay=1500|1500[aud1];[0][aud1]amix=2.
        val command =
            " -i $videoPath -i $audioPath -filter_complex \"" + position + "\" -c:v copy $outputFile"
        LoganUtils.logDebug("MediaUtils", "command: $command")
        executeSync(command, callBack)
    }

    /**
     * 将多个音频合成到视频中
     *
     * @param videoPath 视频文件路径
     * @param audioList 音频文件路径列表
     * @param positionTimeList 音频推后时间列表
     * @param outputFile    输出路径(含文件名)
     */
    fun mixAudioListIntoVideo(
        videoPath: String,
        audioList: List<String>,
        positionTimeList: List<String>,
        outputFile: String,
        callBack: ResultCallback
    ) {
        EventTracker.trackEvent("second_course_finish_popup", "start_compositing_video")
        LoganUtils.logDebug("MediaUtils", "synthesis videoPath: $videoPath")
        LoganUtils.logDebug("MediaUtils", "synthesis audioList: $audioList")
        LoganUtils.logDebug("MediaUtils", "synthesis positionTimeList: $positionTimeList")
        LoganUtils.logDebug("MediaUtils", "synthesis outputFile: $outputFile")

        // An empty list, or one whose size differs from positionTimeList, is rejected before any
        // file checks, since each audio needs exactly one delay at the same index.
        if (audioList.isEmpty()) {
            reportValidationFailure("audioList is empty", callBack)
            return
        }
        if (audioList.size != positionTimeList.size) {
            reportValidationFailure(
                "audioList size(${audioList.size}) != positionTimeList size(${positionTimeList.size})",
                callBack
            )
            return
        }

        // 输入校验
        val pairs = mutableListOf<Pair<String, String>>()
        // The video is checked first, then each audio labelled by its index, so a message such as
        // "audioList[2] not exists" points at the bad entry.
        pairs.add("videoPath" to videoPath)
        audioList.forEachIndexed { index, audioPath ->
            pairs.add("audioList[$index]" to audioPath)
        }
        val validateMsg = validateInputs(pairs, outputFile)
        if (validateMsg != null) {
            reportValidationFailure(validateMsg, callBack)
            return
        }

        //如果output文件已经存在，删除
        val outputf = File(outputFile)
        // Same pre-delete as in addAudioToVideo, since no -y is passed here either.
        if (outputf.exists()) {
            LoganUtils.logDebug("MediaUtils", "synthesis: 删除" + outputf.name)
            outputf.delete()
        }

        val stringBuilder = StringBuilder()
        //添加视频路径
        stringBuilder.append(" -i ")
        stringBuilder.append(videoPath)
        //添加音频
        for (index in audioList.indices) {
            stringBuilder.append(" -i ")
            stringBuilder.append(audioList[index])
        }
        // 添加音频延时
        stringBuilder.append(" -filter_complex ")
        //添加引号
        stringBuilder.append("\"")
        // Audio input i+1 is delayed by positionTimeList[i], used verbatim as text, and labelled
        // s(i+1); with delays "0" and "2000" this yields
        // [1]adelay=0|0[s1];[2]adelay=2000|2000[s2];.
        for (index in audioList.indices) {
            stringBuilder.append("[").append(index + 1).append("]")
                .append("adelay=").append(positionTimeList[index]).append("|").append(positionTimeList[index])
                .append("[s").append(index + 1).append("];")
        }
        //添加引号
        stringBuilder.append("\"")
        // All delayed labels go to amix with the list size as input count, and the mix is labelled
        // [a]. -map 0:v plus -map [a] then keep only the video from input 0 and the mixed audio,
        // so the video file's own sound is not in the output.
        for (index in audioList.indices) {
            stringBuilder.append("[s").append(index + 1).append("]")
        }
        //合成
        stringBuilder.append("amix=").append(audioList.size)
            .append("[a]").append(" -map 0:v").append(" -map [a]").append(" ")
            .append("-c:v copy").append(" ").append(outputFile)

        LoganUtils.logDebug("MediaUtils", "synthesis stringBuilder.toString(: $stringBuilder")
        // Unlike addAudioToVideo this runs asynchronously, so the method returns before the output
        // exists.
        executeAsync(stringBuilder.toString(), callBack)

    }

    //延时音频
    fun delayAudio(audio: String, positionTime: Long, output: String, callBack: ResultCallback?) {
        // adelay takes milliseconds per channel, so positionTime 2000 delays both channels by two
        // seconds; -y lets FFmpeg overwrite the output, and no input validation is done.
        val command = "-i $audio -filter_complex adelay=$positionTime|$positionTime -y $output"
        LoganUtils.logDebug("MediaUtils", "command : $command")
        executeSync(command, callBack)
    }

    //多个音频合成一个音频，音频将持续 所有音频中最长的时间
    fun mixAudios(audios: List<String>, output: String, callBack: ResultCallback?) {
        val stringBuilder = StringBuilder()
        // Every path becomes its own -i input, in list order.
        for (i in audios.indices) {
            val audio = audios[i]
            stringBuilder.append(" -i ").append(audio)
        }
        // The inputs count always equals the number of -i entries, and dropout_transition=1 gives
        // a one-second volume renormalisation when an input ends. An empty list still produces a
        // command with inputs=0.
        stringBuilder.append(" -filter_complex \"amix=inputs=${audios.size}:duration=longest:dropout_transition=1\" -y ")
            .append(output)
        LoganUtils.logDebug("MediaUtils", "synthesis stringBuilder.toString(: $stringBuilder")
        executeSync(stringBuilder.toString(), callBack)
    }

    /**
     * 音量控制
     * @param equalVolume 想要达到的音量
     * @param input 输入文件路径
     * @param output 输出文件路径
     */
    fun changeVolume(equalVolume: Float, input: String, output: String, callBack: ResultCallback) {
        // volume is a multiplier, so 0.5 halves and 2.0 doubles loudness; -vcodec copy passes any
        // video stream through untouched, and the job runs asynchronously.
        val changeVoice = "-i $input -vcodec copy -af volume=$equalVolume -y $output"
        LoganUtils.logDebug("MediaUtils", "changeVoice command $changeVoice")
        executeAsync(changeVoice, callBack)
    }

    /**
     * 剪音频
     * @param srcFile 源文件
     * @param startTime 开始时间(秒)
     * @param duration 持续时间(秒)
     * @param targetFile 生成文件路径
    */
    fun cutAudio(srcFile: String, startTime: String, videoDuration: Double, duration: Double, targetFile: String, callBack: ResultCallback?): Long {
        // The target is deleted before either branch below runs, including the copy path.
        val outputFile = File(targetFile)
        if (outputFile.exists()) {
            LoganUtils.logDebug("MediaUtils", "cutAudio: 删除${outputFile.name}")
            outputFile.delete()
        }

        LoganUtils.logDebug("MediaUtils", "cutAudio duration: $videoDuration")

        // 时长为0或均为负数时不裁剪，直接复制源文件
        if ((videoDuration.toString() == "0.0" || videoDuration <= 0) && duration.toString() == "0.0" || (videoDuration < 0 && duration < 0)) {
            val duration1 = File(srcFile)
            val copy = FileUtils2.copyFileViaChannelSafe(duration1, targetFile)
            if(copy) {
                callBack?.onSuccess()
            } else {
                callBack?.onFailed()
            }
            // -1 means no cut was made; the callback has already reported the copy result.
            return -1
        }

        // 取两个时长中较大的一个
        val synthesisDuration = max(videoDuration, duration)
        // The cut starts at startTime, lasts synthesisDuration seconds, and -vn drops any video
        // stream.
        val cutAudioCmd = "-y -ss $startTime -i $srcFile -t $synthesisDuration -vn $targetFile"
        LoganUtils.logDebug("MediaUtils", "cutAudio cutAudioCmd: $cutAudioCmd")
        executeSync(cutAudioCmd, callBack)
        // Returns the cut length in milliseconds, e.g. videoDuration 12.5 and duration 10.0 give
        // 12500; because executeSync blocks, the FFmpeg run has finished by then.
        return (synthesisDuration * 1000).toLong()
    }

    fun extractAudio(videoPath: String, outputFile: String, callBack: ResultCallback) {
        val file = File(videoPath)
        // Only existence is checked; a missing video calls onFailed without running FFmpeg.
        if (!file.exists()) {
            callBack.onFailed()
            return
        }
        // -acodec copy keeps the original audio encoding, so outputFile's container must accept
        // that codec; -vn drops video and -y overwrites.
        val command = "-i $videoPath -acodec copy -vn -y $outputFile"
        LoganUtils.logDebug("MediaUtils", "extractAudio command: $command")
        executeSync(command, callBack)
    }

    fun removeAudio(videoPath: String, outputFile: String, callBack: ResultCallback) {
        val file = File(videoPath)
        if (!file.exists()) {
            callBack.onFailed()
            return
        }
        // -an drops every audio stream and -vcodec copy keeps the video without re-encoding.
        val command ="-i $videoPath -vcodec copy -an -y $outputFile"
        executeSync(command, callBack)
    }

    /** Re-encodes the video scaled to the given width in pixels, keeping its aspect ratio. */
    fun scaleVideo(width: Float, videoPath: String, outputFile: String, callBack: ResultCallback) {
        // The width is truncated by toInt, so 720.9 becomes 720, and height -2 makes FFmpeg pick
        // the height that keeps the ratio, rounded to an even number. Runs asynchronously.
        val command = "-i $videoPath -vf scale=${width.toInt()}:-2 -y $outputFile"
        LoganUtils.logDebug("MediaUtils", "scaleVideo : command : $command")
        executeAsync(command, callBack)
    }

    fun createVideoFromImage(imgPath: String, destPath: String, duration: Double, width: Int, height: Int) {
        // Uses 30 frames per second and passes no callback, so the caller is never told whether
        // the clip was made.
        createOverlayVideo(imgPath, destPath, duration, width, height, 30, null)
    }

    // 图片在绿色背景上从左侧移入，5秒后居中
    fun createOverlayVideo(imgPath: String, destPath: String, duration: Double, width: Int, height: Int, frame: Int, callBack: ResultCallback?) {
        // At t=0 x is -w, fully off the left edge; x grows linearly until t=5, when -w+(W+w)/2
        // equals (W-w)/2, the centred position, and then stays there. y keeps the image vertically
        // centred.
        val moveAnimation = "x='if(lte(t,5),-w+(W+w)/2/5*t,(W-w)/2)':y=(H-h)/2"
        // -loop 1 repeats the single image at frame fps over a solid green width×height canvas; -t
        // cuts the endless stream to duration seconds, and yuv420p is the pixel format the output
        // is encoded in.
        val commandStr = "-y -loop 1 -r $frame -i $imgPath -filter_complex \"color=c=green:s=${width}x${height}[vbg];[vbg][0:v]overlay=$moveAnimation\" -t $duration -pix_fmt yuv420p $destPath"
        LoganUtils.logDebug("MediaUtils", "createMp4 : command : $commandStr")
        executeAsync(commandStr, callBack)
    }

    /**
     * 图片生成mp4
     * @param imgPath 图片路径
     * @param destPath mp4输出路径
     * @param duration 视频时长
     * @param callBack
     */
    fun createMp4(imgPath: String, destPath: String, duration: Double, width: Int,height: Int, callBack: ResultCallback?) {
        // The image loops at 10 frames per second, is encoded with libx264 and resized to
        // width×height, and -t stops it after duration seconds; this one blocks the calling
        // thread.
        val command = "-loop 1 -f image2 -framerate 10 -i $imgPath -vcodec libx264 -pix_fmt yuv420p -s ${width}x${height} -t $duration -y $destPath"
        LoganUtils.logDebug("MediaUtils", "createMp4 : command : $command")
        executeSync(command, callBack)
    }

    /**
     * @param videoPaths 满足：都是mp4格式且编码相同
     * @param destPath 传入保存路径
     */
    @Throws(IOException::class)
    fun mixMp4(videoPaths: List<String?>, destPath: String, callBack: ResultCallback) {
        val file = File(destPath)
        // The destination directory is created if needed, since the list file is written there.
        val mkdirs = File(file.parentFile.path)
        if (!mkdirs.exists()) {
            mkdirs.mkdirs()
        }
        // 拼接列表文件写在输出文件所在目录
        val _file = File(file.parentFile.path, "output.txt")
        // Deleting and recreating the list makes the append-mode stream below start from an empty
        // file.
        if (_file.exists()) {
            _file.delete()
        }
        _file.createNewFile()
        var outputStream: FileOutputStream? = null

        try {
            outputStream = FileOutputStream(_file, true)
            // Each entry becomes a line "file <path>" in the concat list, in the order given,
            // which is the order of the joined output.
            for (path in videoPaths) {
                val content =
                    "file $path\n"
                outputStream.write(content.toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A write error reports failure and returns without running FFmpeg; the finally block
            // still closes the stream.
            callBack.onFailed()
            return
        } finally {
            outputStream?.close()
        }
        val filePath: String = _file.absolutePath
            val outPath: String = destPath
        val command =
            buildConcatCommand(_filePath = filePath, _outPath = outPath)
        LoganUtils.logDebug("MediaUtils", "mixMp4 : command : $command")
        // The list file output.txt stays in the destination directory after the run.
        executeAsync(command, callBack)

    }

    /**
     * Uses the concat demuxer with -c copy, so the files are joined without re-encoding, and -safe
     * 0 lets the list hold absolute paths.
     */
    fun buildConcatCommand(
            _filePath: String,
            _outPath: String,
        ): String {
        LoganUtils.logDebug("MediaUtils", "_filePath:$_filePath" + "\n_outPath:$_outPath")
            return "-f concat -safe 0 -i $_filePath -c copy $_outPath"
    }

    /**
     * 格式化时间格式
     */
    fun formatDuration(duration: Long): String {
        //随机打印几条日志
        val doLog = System.currentTimeMillis() % 9 == 0L
        // Logs only when the current millisecond count is divisible by 9, about one call in nine.
        if (doLog) {
            LoganUtils.logDebug("MediaUtils", "generateTime time 转换前: $duration")
        }

        // Zero or negative input gives "00:00".
        return if (duration > 0) {
            // Milliseconds are truncated to whole seconds and minutes wrap at 60: 3,725,000 ms
            // gives 3725 s, 5 seconds and 62 % 60 = 2 minutes, printed "02:05".
            val i = (duration / 1000).toInt()
            val second: Int = i % 60
            val minutes: Int = i / 60 % 60

            val timeStr = String.format("%02d:%02d", minutes, second)
            if (doLog) {
                LoganUtils.logDebug("MediaUtils", "generateTime time 转换后: $timeStr")
            }
            timeStr
        } else {
            "00:00"
        }
    }
}
