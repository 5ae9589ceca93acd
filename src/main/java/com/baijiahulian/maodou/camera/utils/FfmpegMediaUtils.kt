/*
 * Records camera frames into a video and runs FFmpeg command lines that post-process audio and
 * video files. An instance is a recorder: each frame is appended raw to a side file, and stop()
 * hands that file to an asynchronous FFmpeg encode and deletes it when FFmpeg finishes. The
 * companion builds command strings and runs them with FFmpeg.executeAsync or the blocking
 * FFmpeg.execute. Each result code goes through handleResult to a ProcessCallback. Suspend
 * overloads wrap every callback form with suspendCoroutine, so processVoice can chain loudness
 * normalization, volume measurement, gain correction and compression, each step reading the file
 * the step before it wrote.
 */
package com.baijiahulian.maodou.camera.utils

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import com.ixtavan.ei.common.utils.LoganUtils
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking

class FfmpegMediaUtils {
    /**
     * Callback for one FFmpeg run: onSuccess receives the output path that handleResult was given,
     * and the suspend wrappers turn a null path into "".
     */
    interface ProcessCallback {
        fun onSuccess(path: String?)

        fun onFailed()
    }

    /**
     * Used only by checkVoice. onSuccess(voice) carries the mean volume text taken from the FFmpeg
     * log, and onSuccess() without arguments means the command returned success; one successful
     * run can fire both.
     */
    interface VoiceCheckCallback {
        fun onSuccess(voice: String)

        fun onSuccess()

        fun onFailed()
    }

    /*
     * The camera recorder: start() opens a raw file beside the output, encodeFrame appends one
     * I420 frame (see ImageUtils), and stop() has FFmpeg encode the frames into the output video,
     * at the rate the frames came in and turned by the latest orientation.
     */
    private var orientation = 0
    /**
     * Width and height must match every frame passed to encodeFrame, and stop() passes them to
     * FFmpeg as the raw frame size.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private var outputPath: String? = null
    private var rawFile: File? = null
    private var rawStream: FileOutputStream? = null
    /**
     * Zero means no frame has arrived since start(). stop() treats the last caller-supplied index
     * as the number of frames written, so indices are expected to count up from 1.
     */
    private var lastFrameIndex = 0L
    /**
     * Both timestamps come from System.nanoTime, which is monotonic, so their difference is the
     * capture span even if the wall clock changes.
     */
    private var firstFrameNanos = 0L
    private var lastFrameNanos = 0L

    /**
     * Read only in stop(), so the value set last before stopping rotates the whole recording;
     * values other than 90, 180 and 270 mean no rotation.
     */
    @Synchronized
    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    /**
     * Changing the size while recording makes later frames fail the size check in encodeFrame and
     * misleads the decode in stop(), which uses the current size for every frame.
     */
    @Synchronized
    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
    }

    @Synchronized
    fun setOutputPath(path: String) {
        outputPath = path
    }

    /** A recording still running is finished first. */
    @Synchronized
    fun start() {
        // Encodes any running recording before its stream and file fields are replaced.
        stop()
        val output = outputPath ?: return
        ensureParentDirectory(output)
        // The raw file sits beside the output with an extra extension, e.g. /x/clip.mp4 becomes
        // /x/clip.mp4.yuv; opening the stream truncates any leftover file.
        val raw = File("$output.yuv")
        rawFile = raw
        rawStream = FileOutputStream(raw)
        // Reset so that stop() can tell whether this recording received any frames.
        lastFrameIndex = 0L
    }

    /** Frames are dropped while no recording runs; a frame of the wrong size is refused. */
    @Synchronized
    fun encodeFrame(frame: ByteArray, frameIndex: Long) {
        val stream = rawStream ?: return
        // An I420 frame holds a full-size Y plane plus two quarter-size chroma planes, 1.5 bytes
        // per pixel, e.g. 1280x720 needs 1382400 bytes. A mismatch throws IllegalArgumentException
        // before anything is written, and the recording keeps running.
        require(frame.size == videoWidth * videoHeight * 3 / 2) {
            "frame of ${frame.size} bytes, ${videoWidth}x${videoHeight} expected"
        }
        stream.write(frame)
        val now = System.nanoTime()
        // The first frame of a recording fixes the start of the time span used for the frame rate.
        if (lastFrameIndex == 0L) firstFrameNanos = now
        lastFrameNanos = now
        lastFrameIndex = frameIndex
    }

    /** Does nothing when no recording runs; a recording without frames leaves no video. */
    @Synchronized
    fun stop() {
        val stream = rawStream ?: return
        val raw = rawFile!!
        // The fields are cleared before the encode starts, so a start() that follows can open a
        // new recording while the encode still uses the local raw file.
        rawStream = null
        rawFile = null
        stream.close()
        // No frames arrived, so the empty raw file is removed and no video is produced.
        if (lastFrameIndex == 0L) {
            raw.delete()
            return
        }
        val output = outputPath!!
        // Nanoseconds converted to seconds, e.g. a span of 3_000_000_000 ns gives 3.0.
        val seconds = (lastFrameNanos - firstFrameNanos) / 1_000_000_000.0
        // N frames span N-1 intervals, so the rate is (N-1)/seconds, e.g. 91 frames over 3.0 s
        // gives 30.0. Two frames 10 ms apart give 100, clamped to 60; a single frame or a zero
        // span falls back to 30.
        val fps = if (lastFrameIndex > 1 && seconds > 0) ((lastFrameIndex - 1) / seconds).coerceIn(1.0, 60.0) else 30.0
        // FFmpeg transpose=1 turns 90 degrees clockwise and transpose=2 turns 90 degrees
        // counterclockwise, so 180 is two clockwise turns.
        val rotate = when (orientation) {
            90 -> " -vf transpose=1"
            180 -> " -vf transpose=1,transpose=1"
            270 -> " -vf transpose=2"
            else -> ""
        }
        // Locale.US keeps a dot as the decimal separator, e.g. 29.97 rather than 29,97, so FFmpeg
        // can read the rate. The -y flag overwrites an existing output.
        val command = "-y -f rawvideo -pix_fmt yuv420p -s ${videoWidth}x${videoHeight} -r ${"%.2f".format(java.util.Locale.US, fps)}" +
                " -i ${raw.absolutePath}$rotate -c:v libx264 -pix_fmt yuv420p -preset superfast $output"
        LoganUtils.instance.logDebug(TAG, "encode recording $command")
        // The encode runs in the background, so stop() returns before the video exists; the raw
        // file is deleted whatever the result code is.
        FFmpeg.executeAsync(command) { _, rc ->
            LoganUtils.instance.logDebug(TAG, "recording $output encoded rc=$rc")
            raw.delete()
        }
    }


    companion object FfmpegCommands {

        private const val TAG = "FFMPEGUTIL"

        /**
         * 处理音频（响度，音量，压缩）
         */
        suspend fun processVoice(
            input: String,
            outputName: String,
            targetVoice: Double,
            suffix: String,
            callBack: ProcessCallback
        ) {
            // The existence check reads the callback through the weak reference. After that, the
            // strong local listener keeps it for the rest of the chain.
            val callback = WeakReference(callBack)
            val inputFile = File(input)
            if (!inputFile.exists()) {
                callback.get()?.onFailed()
                LoganUtils.instance.logDebug(TAG, "inputFile no exist $input")
                return
            }
            val listener = callback.get()
            if (listener == null) {
                LoganUtils.instance.logDebug(TAG, "callback is null $input")
                return
            }
            try {
                // A bare relative input path has no parent; the resulting exception is caught
                // below and reported through onFailed.
                val parent = inputFile.parentFile.absolutePath
                // Every intermediate file goes in the input's directory, e.g. outputName "a" with
                // suffix ".m4a" gives loud_a.m4a, change_a.m4a and zip_a.m4a. The loud_ and
                // change_ files stay on disk after the run and are removed only when the same name
                // is processed again.
                val loudPath = "${parent}${File.separator}loud_${outputName}${suffix}"
                val tempFile = "${parent}${File.separator}change_${outputName}${suffix}"
                val zipFile = "${parent}${File.separator}zip_${outputName}${suffix}"
                var file = File(loudPath)
                if (file.exists()) {
                    file.delete()
                }
                file = File(tempFile)
                if (file.exists()) {
                    file.delete()
                }
                file = File(zipFile)
                if (file.exists()) {
                    file.delete()
                }
                //1.均衡音量
                val processLoud = loudVoice(input, targetVoice, loudPath)
                // Each step suspends until its FFmpeg run ends, so the next step only starts once
                // the previous step's file is complete.
                if (!processLoud) {
                    listener.onFailed()
                    LoganUtils.instance.logDebug(TAG, "loud failed $input")
                    return
                }
                //2.检测音量
                val check = checkVoice(loudPath)
                if (check == null) {
                    listener.onFailed()
                    LoganUtils.instance.logDebug(TAG, "check voice failed $input")
                    return
                }
                //3.修改音量
                val process = changeVoice(loudPath, targetVoice - check, tempFile)
                // The correction is the gap between target and measured mean volume, e.g. target
                // -16.0 with a measured -19.5 gives +3.5 dB, and a measured -14.0 gives -2.0 dB.
                if (!process) {
                    listener.onFailed()
                    LoganUtils.instance.logDebug(TAG, "change voice failed $input")
                    return
                }
                //4.压缩
                if (suffix == ".mp4") {
                    val zip = zipVideo(tempFile, zipFile)
                    if (!zip) {
                        listener.onFailed()
                        LoganUtils.instance.logDebug(TAG, "zip video failed $input")
                        return
                    }
                } else {
                    val zip = zipAudio(tempFile, zipFile)
                    if (!zip) {
                        listener.onFailed()
                        LoganUtils.instance.logDebug(TAG, "zip audio failed $input")
                        return
                    }
                }
                // Runs on whichever thread resumed the last suspended step.
                listener.onSuccess(zipFile)
            } catch (e: Exception) {
                // Catches exceptions from path handling and the steps; the listener is told of the
                // failure once.
                LoganUtils.instance.logDebug(TAG, "check voice error ${e.message}")
                listener.onFailed()
            }
        }

        /**
         * runBlocking blocks the calling thread until the whole chain ends, even inside this
         * suspend function. Any failed step yields "", the last step always uses zipAudio whatever
         * the suffix is, and exceptions are not caught here.
         */
        suspend fun processVoiceAndGetPath(input: String, outputName: String, targetVoice: Double, suffix: String): String {
            return runBlocking {
                val inputFile = File(input)
                val parent = inputFile.parentFile.absolutePath
                val loudPath = "${parent}${File.separator}loud_${outputName}${suffix}"
                val tempFile = "${parent}${File.separator}change_${outputName}${suffix}"
                val zipFile = "${parent}${File.separator}zip_${outputName}${suffix}"
                var file = File(loudPath)
                if (file.exists()) {
                    file.delete()
                }
                file = File(tempFile)
                if (file.exists()) {
                    file.delete()
                }
                file = File(zipFile)
                if (file.exists()) {
                    file.delete()
                }
                //1.均衡音量
                LoganUtils.instance.logDebug(TAG, "开始均衡音量")
                val processLoud = loudVoice(input, targetVoice, loudPath)
                if (!processLoud) {
                    return@runBlocking ""
                }
                //2.检测音量
                LoganUtils.instance.logDebug(TAG, "检测音量")
                val check = checkVoice(loudPath)
                if (check == null) {
                    return@runBlocking ""
                }
                //3.修改音量
                LoganUtils.instance.logDebug(TAG, "修改音量 ${check} target ${targetVoice}")
                val process = changeVoice(loudPath, targetVoice - check, tempFile)
                if (!process) {
                    return@runBlocking ""
                }
                //4.压缩
                LoganUtils.instance.logDebug(TAG, "压缩音频")
                // Returns the compressed file's path only when compression succeeded.
                return@runBlocking if (zipAudio(tempFile, zipFile)) zipFile else ""
            }
        }


        /**
         * 均衡音量
         */
        suspend fun loudVoice(input: String, targetVoice: Double, output: String): Boolean {
            // Suspends until handleResult reports the loudnorm run, then resumes with true on
            // success and false on failure or cancel.
            return suspendCoroutine { cont ->
                loudVoice(input, targetVoice, output, object: ProcessCallback {
                    override fun onSuccess(path: String?) {
                        LoganUtils.instance.logInfo(TAG, "loudVoice onSuccess")
                        cont.resume(true)
                    }

                    override fun onFailed() {
                        LoganUtils.instance.logInfo(TAG, "loudVoice onFailed")
                        cont.resume(false)
                    }
                })
            }
        }

        /**
         * 检测音量
         * return mean voice
         */
        suspend fun checkVoice(input: String): Double? {
            // Resumes with the measured mean volume in dB, or null when the file is missing, the
            // text cannot be parsed, or the run fails.
            return suspendCoroutine { cont ->
                val file = File(input)
                if (!file.exists()) {
                    cont.resume(null)
                    return@suspendCoroutine
                }
                val path = file.absolutePath
                // The input's directory receives the FFmpeg report file written during
                // measurement.
                val parent = file.parentFile.absolutePath
                checkVoice(path, parent, object: VoiceCheckCallback {
                    override fun onSuccess(voice: String) {
                        LoganUtils.instance.logInfo(TAG, "checkVoice onSuccess voice $voice")
                        val suffix = "dB"
                        // The log text arrives with spaces already removed, e.g. "-19.5dB" becomes
                        // -19.5. Text that is not a number gives null, which callers treat as
                        // failure.
                        val targetNum = voice.replace(suffix, "").toDoubleOrNull()
                        LoganUtils.instance.logInfo(TAG, "targetNum $targetNum")
                        cont.resume(targetNum)
                    }

                    // Fires after the blocking run, once the value has already been delivered
                    // through onSuccess(voice), so it only logs and does not resume again.
                    override fun onSuccess() {
                        LoganUtils.instance.logInfo(TAG, "checkVoice onSuccess")
                    }

                    override fun onFailed() {
                        LoganUtils.instance.logInfo(TAG, "checkVoice onFailed")
                        cont.resume(null)
                    }
                })
            }
        }

        /**
         * 修改响度
         * @param input 输入源
         * @param output 输出路径
         */
        suspend fun changeVoice(input: String, voice: Double, output: String): Boolean {
            return suspendCoroutine { cont ->
                changeVoice(input, voice, output, object: ProcessCallback {
                    override fun onSuccess(path: String?) {
                        LoganUtils.instance.logInfo(TAG, "changeVoice onSuccess")
                        cont.resume(true)
                    }

                    override fun onFailed() {
                        LoganUtils.instance.logInfo(TAG, "changeVoice onFail")
                        cont.resume(false)
                    }
                })
            }
        }

        /**
         * 压缩音频
         * @param input 输入源
         * @param output 压缩后的输出路径
         */
        suspend fun zipAudio(input: String, output: String): Boolean {
            return suspendCoroutine { cont ->
                zipAudio(input, output, object: ProcessCallback {
                    override fun onSuccess(path: String?) {
                        LoganUtils.instance.logInfo(TAG, "zipAudio onSuccess")
                        cont.resume(true)
                    }

                    override fun onFailed() {
                        LoganUtils.instance.logInfo(TAG, "zipAudio onFail")
                        cont.resume(false)
                    }
                })
            }
        }

        /**
         * 压缩视频
         * @param input 输入源
         * @param output 压缩后的输出路径
         */
        suspend fun zipVideo(input: String, output: String): Boolean {
            return suspendCoroutine { cont ->
                zipVideo(input, output, object: ProcessCallback {
                    override fun onSuccess(path: String?) {
                        LoganUtils.instance.logInfo(TAG, "zipVideo onSuccess")
                        cont.resume(true)
                    }

                    override fun onFailed() {
                        LoganUtils.instance.logInfo(TAG, "zipVideo onFail")
                        cont.resume(false)
                    }
                })
            }
        }

        /**
         * 均衡音量
         * @param input 输入源
         * @param targetVoice 目标值
         * @param output 输出路径
         */
        fun loudVoice(input: String, targetVoice: Double, output: String, callBack: ProcessCallback) {
            // The command also has -y, but the stale output is removed first in any case.
            val outFile = File(output)
            if (outFile.exists()) {
                outFile.delete()
                LoganUtils.instance.logDebug(TAG, "loudVoice delete file")
            }
            val command =
                "-i $input -af loudnorm=I=${targetVoice}:LRA=6:tp=-1 -y -preset superfast -threads 4 $output"

            LoganUtils.instance.logDebug(TAG, "loudVoice $command")
            // The completion lambda passes the output path, so onSuccess receives the file this
            // step wrote.
            FFmpeg.executeAsync(command) { _, i ->
                handleResult(i, output, callBack)
            }
        }

        /**
         * 修改响度
         * @param input 输入源
         * @param volume 修改值
         * @param output 输出路径
         */
        fun changeVoice(input: String, volume: Double, output: String, callBack: ProcessCallback) {
            val outFile = File(output)
            if (outFile.exists()) {
                outFile.delete()
                LoganUtils.instance.logDebug(TAG, "changeVoice delete file")
            }
            // The volume filter adds the given gain in dB (negative values lower it), e.g. 3.5
            // gives volume=3.5dB; -vcodec copy keeps any video stream of an mp4 unchanged. There
            // is no -y, so the deletion above clears the output path.
            val command = "-i $input  -vcodec copy -af volume=${volume}dB $output"

            LoganUtils.instance.logDebug(TAG, "changeVoice $command")
            FFmpeg.executeAsync(command) { _, i ->
                handleResult(i, output, callBack)
            }
        }

        /**
         * 压缩音频
         * @param input 输入源
         * @param output 压缩后的输出路径
         */
        fun zipAudio(input: String, output: String, callBack: ProcessCallback) {
            val outFile = File(output)
            if (outFile.exists()) {
                outFile.delete()
            }

            // Re-encodes to 128 kbit/s, 44100 Hz and a single channel.
            val command = "-i $input -b:a 128k -ar 44100 -ac 1 $output"

            LoganUtils.instance.logDebug(TAG, "zipAudio $command")
            FFmpeg.executeAsync(command) { _, i ->
                handleResult(i, output, callBack)
            }
        }

        /**
         * 压缩视频
         * @param input 输入源
         * @param output 压缩后的输出路径
         */
        fun zipVideo(input: String, output: String, callBack: ProcessCallback) {
            val outFile = File(output)
            if (outFile.exists()) {
                outFile.delete()
            }
            // Sets the video bitrate to 2048 kbit/s and the output frame rate to 30.
            val command = "-i $input -b 2048k -r 30 -preset superfast $output"

            LoganUtils.instance.logDebug(TAG, "zipVideo $command")
            FFmpeg.executeAsync(command) { _, i ->
                handleResult(i, output, callBack)
            }
        }

        /**
         * 检测音量
         * @param input 输入源音频
         * @param output 音量检测报告
         */
        fun checkVoice(input: String, output: String, callBack: VoiceCheckCallback) {
            // Measures without writing a media file: volumedetect prints mean_volume to the FFmpeg
            // log, and the null muxer discards the decoded output.
            val callback = WeakReference(callBack)
            //得到一段中音量的数值 mean_volume \n -9dB
            val commandText = "-i $input -filter_complex volumedetect -c:v copy -f null /dev/null -y"

            LoganUtils.instance.logDebug(TAG, "changeVoiceCommand $commandText")
            //检测结果保存文件
            val file = File("${output}/ffmpeg.txt")
            if (file.exists()) {
                file.delete()
            }
            val fileName = File(output + "/voice.txt").absolutePath
            // FFREPORT makes FFmpeg write a report to voice.txt; the variable is set process-wide
            // and stays set for later commands.
            Config.setEnvironmentVariable("FFREPORT", String.format("file=%s", fileName))
            //文本解析
            Config.enableLogCallback {
                // Config.enableLogCallback installs one global listener that replaces any other,
                // and it sees every log line until it is removed.
                val message = it.text
                if (message.contains("mean_volume:")) {
                    val text = it.text
                    // Newlines and spaces are stripped, e.g. "mean_volume: -19.5 dB\n" becomes
                    // "-19.5dB".
                    val command3 = text.replace("\n", "")
                    val substring = command3.substringAfter("mean_volume:").replace(" ", "")
                    LoganUtils.instance.logDebug(TAG, "CheckVoice : $substring")
                    callback.get()?.onSuccess(substring)
                    // Removing the listener after the first match keeps later lines and later
                    // commands from reporting again.
                    Config.enableLogCallback(null)
                }
            }
            // This call blocks, so the log callback above fires, and reports the volume, before
            // this returns. The return code then picks which callback runs next.
            // callBack is used after the run, so it stays reachable, and the weak reference above
            // stays set, while FFmpeg runs.
            val rc = FFmpeg.execute(commandText)
            // A cancelled run calls neither callback, unlike handleResult, which reports a cancel
            // as a failure.
            if (rc == RETURN_CODE_SUCCESS) {
                LoganUtils.instance.logInfo(TAG, "Command execution completed successfully.")
                callBack.onSuccess()
            } else if (rc == RETURN_CODE_CANCEL) {
                LoganUtils.instance.logInfo(TAG, "Command execution cancelled by user.")
            } else {
                LoganUtils.instance.logInfo(
                    TAG,
                    java.lang.String.format("Command execution failed with rc=%d and the output below.", rc)
                )
                callBack.onFailed()
            }
        }

        /**
         * 延长音频
         * @param audio 音频文件
         * @param delayMs 延迟时间
         * @param output 输出路径
         */
        fun delayAudio(audio: String, delayMs: Long, output: String, callBack: ProcessCallback?) {
            // adelay gets one delay per channel, e.g. 500 gives adelay=500|500, which delays the
            // first two channels by 500 ms; -y overwrites the output. A null callback means the
            // result is only logged.
            val command = "-i $audio -filter_complex \"adelay=$delayMs|$delayMs\" -y $output"
            LoganUtils.instance.logDebug(TAG, "command : $command")
            FFmpeg.executeAsync(command) { _, i ->
                handleResult(i, output, callBack)
            }
        }

        /**
         * 延长音频
         * @param audio 音频文件
         * @param delayMs 延迟时间
         * @param output 输出路径
         */
        fun delayAudioBlocking(audio: String, delayMs: Long, output: String, callBack: ProcessCallback?) {
            val command = "-i $audio -filter_complex \"adelay=$delayMs|$delayMs\" -y $output"
            LoganUtils.instance.logDebug(TAG, "command : $command")
            // Runs on the caller's thread, so the callback fires before this method returns.
            val rc = FFmpeg.execute(command)
            handleResult(rc, output, callBack)
        }


        /**
         * 音频合成
         * @param audios 音频文件
         * @param output 输出路径
         */
        suspend fun mixAudios(audios: List<String>, output: String): String {
            // Resumes with the output path on success and with "" on failure or cancel.
            return suspendCoroutine { cont ->
                mixAudios(audios, output, object: ProcessCallback {
                    override fun onSuccess(path: String?) {
                        cont.resume(path ?: "")
                    }

                    override fun onFailed() {
                        cont.resume("")
                    }
                })
            }
        }

        /**
         * 音频合成
         * @param audios 音频文件
         * @param output 输出路径
         */
        fun mixAudios(audios: List<String>, output: String, callBack: ProcessCallback?) {
            // The input count comes from the list size, e.g. [a, b] gives " -i a -i b
            // -filter_complex "amix=inputs=2:duration=longest:dropout_transition=1" -y out".
            // duration=longest runs until the longest input ends.
            val stringBuilder = StringBuilder()
            for (audio in audios) {
                stringBuilder.append(" -i ").append(audio)
            }
            //duration 输出文件的持续时间  longest（默认值）：输出的持续时间为最长的输入流的持续时间   shortest：输出的持续时间为最短的另一个输入流的持续时间
            stringBuilder.append(" -filter_complex \"amix=inputs=" + audios.size + ":duration=longest:dropout_transition=1\" -y ")
                .append(output)
            LoganUtils.instance.logDebug(TAG, "synthesis stringBuilder.toString(: $stringBuilder")
            FFmpeg.executeAsync(stringBuilder.toString()) { _, i ->
                handleResult(i, output, callBack)
            }
        }


        /**
         * 视频拼接
         * @param inputVideos 输入视频
         * @param output 输出路径
         */
        suspend fun concatVideos(inputVideos: List<String>, output: String): String {
            return suspendCoroutine { cont ->
                concatVideos(inputVideos, output, object: ProcessCallback {
                    override fun onSuccess(path: String?) {
                        cont.resume(path ?: "")
                    }

                    override fun onFailed() {
                        cont.resume("")
                    }
                })
            }
        }

        /**
         * 视频拼接
         * @param inputVideos 输入视频
         * @param output 输出路径
         */
        fun concatVideos(inputVideos: List<String>, output: String, callBack: ProcessCallback) {
            // Creates the output's directory, because the list file is written there before FFmpeg
            // runs.
            val dir = File(output)
            val _dir = File(dir.parentFile.path)
            if (!_dir.exists()) {
                _dir.mkdirs()
            }
            // The list file has a fixed name in the output's directory and is recreated on every
            // call.
            val f = File(dir.parentFile.path, "output.txt")
            if (f.exists()) {
                f.delete()
            }
            f.createNewFile()
            try {
                // Writes one "file <path>" line per input, in list order, which is the order the
                // concat demuxer joins them.
                FileOutputStream(f, true).use { fileOutputStream ->
                    inputVideos.forEach { inputVideo ->
                        fileOutputStream.write("file $inputVideo\n".toByteArray())
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A write failure reports synchronously, and no FFmpeg run starts.
                callBack.onFailed()
                return
            }

            val concatCommand: String = buildConcatCommand(f.absolutePath, output)
            LoganUtils.instance.logDebug(TAG, "command $concatCommand")
            FFmpeg.executeAsync(concatCommand) { _, i ->
                handleResult(i, output, callBack)
            }
        }

        /**
         * 视频拼接命令
         * @param _filePath 保存拼接文件文件路径
         * @param _outPath  输出视频保存路径
         * @return 视频拼接命令
         */
        fun buildConcatCommand(_filePath: String, _outPath: String): String {
            LoganUtils.instance.logDebug(TAG, "_filePath:$_filePath\n_outPath:$_outPath")
            // -safe 0 lets the concat demuxer accept absolute or otherwise unsafe paths in the
            // list file.
            return "-f concat -safe 0 -i ${_filePath} ${_outPath}"
        }

        /**
         * 视频合音频合为一个Mp4
         * @param videoPath 视频地址
         * @param audioPath 音频地址
         * @param output 输出路径
         */
        suspend fun mixVideoAndAudio(videoPath: String, audioPath: String, output: String): String {
            return suspendCoroutine { cont ->
                mixVideoAndAudio(videoPath, audioPath, output, object: ProcessCallback {
                    override fun onSuccess(path: String?) {
                        cont.resume(path ?: "")
                    }

                    override fun onFailed() {
                        cont.resume("")
                    }
                })
            }
        }

        /**
         * The video stream is copied unchanged and only the audio is encoded to AAC, so video
         * quality and timing stay as they were; -y overwrites the output.
         */
        fun mixVideoAndAudio(videoPath: String, audioPath: String, output: String, callBack: ProcessCallback) {
            //v 视频 a 音频
            val command = "-y -i $videoPath -i $audioPath -c:v copy -c:a aac -strict experimental -preset superfast $output"

            LoganUtils.instance.logDebug(TAG, "mixVideoAndAudio $command")

            FFmpeg.executeAsync(command) { _, i ->
                handleResult(i, output, callBack)
            }
        }


        /**
         * 图片转换为视频
         * @param imgPath 输入图片路径
         * @param destPath 输出视频路径
         * @param duration 持续时长 seconds
         * @param width 视频宽度
         * @param height 视频高度
         */
        fun imageToVideo(imgPath: String, destPath: String, duration: Double, width: Int, height: Int, callBack: ProcessCallback?) {
            // One image is looped at 10 frames per second and cut by -t, e.g. duration 3.0 gives
            // about 30 frames scaled to width x height.
            val imageTovideo = "-loop 1 -f image2 -framerate 10 -i "
            val imageTovideo2 = " -vcodec libx264 -pix_fmt yuv420p -s "
            val imageTovideo3 = " -preset superfast -t "
            val imageTovideo4 = "  -y "
            // A JPEG is first converted to PNG with a blocking run before the video command is
            // built.
            var coverUrl = convertImageToPng(imgPath)
            val command =
                imageTovideo + coverUrl + imageTovideo2 + "${width}x${height}" + imageTovideo3 + duration + imageTovideo4 + destPath
            LoganUtils.instance.logDebug(TAG, "command $command")
            FFmpeg.executeAsync(command) { _, i ->
                handleResult(i, destPath, callBack)
            }
        }

        private fun convertImageToPng(path: String): String {
            var jpgPath = path
            // The suffix check ignores case and needs no dot, e.g. /a/b.JPG becomes /a/b.png
            // beside the original.
            if (jpgPath.endsWith("jpg", true) || jpgPath.endsWith("jpeg", true)) {
                val split = jpgPath.substringBeforeLast(".")
                val outputPath = "$split.png"
                val convert = "-i $jpgPath $outputPath"
                LoganUtils.instance.logDebug(TAG, "command $convert")
                // The result code of the conversion is not checked; the PNG path is returned
                // either way.
                FFmpeg.execute(convert)
                jpgPath = outputPath
            }
            return jpgPath
        }

        /**
         * Resumes with the video path on success and with "" on failure or cancel.
         */
        suspend fun imageToVideo(imgPath: String, destPath: String, duration: Double, width: Int, height: Int): String {
            return suspendCoroutine { cont ->
                ensureParentDirectory(destPath)
                imageToVideo(imgPath, destPath, duration, width, height, object : ProcessCallback {
                    override fun onSuccess(path: String?) {
                        cont.resume(path ?: "")
                    }

                    override fun onFailed() {
                        cont.resume("")
                    }
                })
            }
        }

        /**
         * Turns an FFmpeg result code into a callback: success passes the given output path, and
         * both cancel and any other code call onFailed. A null callback only logs.
         */
        private fun handleResult(rc: Int, output: String, callBack: ProcessCallback?) {
            val callback = WeakReference(callBack)
            if (rc == RETURN_CODE_SUCCESS) {
                LoganUtils.instance.logInfo(TAG, "Command execution completed successfully.")
                callback.get()?.onSuccess(output)
            } else if (rc == RETURN_CODE_CANCEL) {
                LoganUtils.instance.logInfo(TAG, "Command execution cancelled by user.")
                callback.get()?.onFailed()
            } else {
                LoganUtils.instance.logInfo(
                    TAG,
                    java.lang.String.format("Command execution failed with rc=%d and the output below.", rc)
                )
                callback.get()?.onFailed()
            }
        }

        /**
         * mkdirs creates every missing ancestor, so deeply nested output paths work.
         */
        fun ensureParentDirectory(outPath: String) {
            val outFile = File(outPath)
            if (!outFile.parentFile.exists()) {
                outFile.parentFile.mkdirs()
            }
        }
    }
}
