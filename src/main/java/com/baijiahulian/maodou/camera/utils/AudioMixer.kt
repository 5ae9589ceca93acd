/*
 * Puts the works' FFmpeg steps under the names their callers use: balancing volume, delaying
 * audio, mixing audios, laying audio on video, turning a picture into a video and concatenating.
 * Suspend forms return the output path from FfmpegCommands. Callback forms wrap a Callback through
 * asProcessCallback, so one FfmpegCommands result fans out to several listener names. Several
 * members are aliases that forward unchanged, for example balanceVoice to balanceVolume and
 * mixAudio to delayAudio.
 */
package com.baijiahulian.maodou.camera.utils

import com.baijiahulian.maodou.camera.utils.FfmpegMediaUtils.FfmpegCommands

/**
 * The audio and video steps of the works (balance, delay, mix, picture to video, concat) under the
 * names their callers use; each one is the [FfmpegCommands] step of the same job.
 */
object AudioMixer {

    /**
     * One result under the names the callers listen to: a success reaches onSuccess and onDone, a
     * failure onFailed, onFailure and onError; each caller overrides one of each.
     */
    interface Callback {
        /**
         * All five methods default to no-ops, so a caller overrides only the ones it listens to.
         */
        fun onSuccess(path: String?) {}

        fun onDone(path: String) {}

        fun onFailed() {}

        fun onFailure() {}

        fun onError() {}
    }

    interface DelayListener {
        fun onSuccess(outPath: String)

        fun onFailure()
    }

    /**
     * On success it calls onSuccess with the raw path, then onDone with the path or an empty
     * string in place of null. On failure it calls onFailed, onFailure and onError in that order,
     * once each.
     */
    private fun Callback.asProcessCallback() = object : FfmpegMediaUtils.ProcessCallback {
        override fun onSuccess(path: String?) {
            this@asProcessCallback.onSuccess(path)
            onDone(path ?: "")
        }

        override fun onFailed() {
            this@asProcessCallback.onFailed()
            onFailure()
            onError()
        }
    }

    suspend fun balanceVolume(input: String, outputName: String, targetVoice: Double, suffix: String, callback: Callback) =
        FfmpegCommands.processVoice(input, outputName, targetVoice, suffix, callback.asProcessCallback())

    /**
     * Same call as balanceVolume under the name some callers use.
     */
    suspend fun balanceVoice(input: String, outputName: String, targetVoice: Double, suffix: String, callback: Callback) =
        balanceVolume(input, outputName, targetVoice, suffix, callback)

    /**
     * Returns the output path instead of reporting through a callback.
     */
    suspend fun balanceVolumeResult(input: String, outputName: String, targetVoice: Double, suffix: String): String =
        FfmpegCommands.processVoiceAndGetPath(input, outputName, targetVoice, suffix)

    suspend fun concatVideos(inputVideos: List<String>, output: String): String =
        FfmpegCommands.concatVideos(inputVideos, output)

    /**
     * The callback form of the concat above.
     */
    fun concatVideos(inputVideos: List<String>, output: String, callback: Callback) =
        FfmpegCommands.concatVideos(inputVideos, output, callback.asProcessCallback())

    suspend fun mixVideoAndAudio(videoPath: String, audioPath: String, output: String): String =
        FfmpegCommands.mixVideoAndAudio(videoPath, audioPath, output)

    /**
     * An alias of mixVideoAndAudio.
     */
    suspend fun mixAudioToVideo(videoPath: String, audioPath: String, output: String): String =
        mixVideoAndAudio(videoPath, audioPath, output)

    /** The video's picture with the audio's sound, into [output]. */
    fun convert(videoPath: String?, audioPath: String, output: String, callback: Callback) =
        FfmpegCommands.mixVideoAndAudio(videoPath ?: "", audioPath, output, callback.asProcessCallback())

    suspend fun createVideoFromImage(imgPath: String, destPath: String, duration: Double, width: Int, height: Int): String =
        FfmpegCommands.imageToVideo(imgPath, destPath, duration, width, height)

    fun mixPicture(imgPath: String, destPath: String, duration: Double, width: Int, height: Int, callback: Callback) =
        FfmpegCommands.imageToVideo(imgPath, destPath, duration, width, height, callback.asProcessCallback())

    /**
     * A null callback is passed on as a null process callback.
     */
    fun delayAudio(audio: String, delayMs: Long, output: String, callback: Callback?) =
        FfmpegCommands.delayAudio(audio, delayMs, output, callback?.asProcessCallback())

    /**
     * Adapts a DelayListener: success reaches listener.onSuccess through onDone, failure reaches
     * listener.onFailure through onError. Since the bridge calls onError once per failure, the
     * listener hears one failure.
     */
    fun delayAudio(audio: String, delayMs: Long, output: String, listener: DelayListener) =
        delayAudio(audio, delayMs, output, object : Callback {
            override fun onDone(path: String) = listener.onSuccess(path)

            override fun onError() = listener.onFailure()
        })

    /**
     * Despite the name, this delays the one audio by delayMs; it does not combine several sources.
     */
    fun mixAudio(audio: String, delayMs: Long, output: String, callback: Callback?) =
        delayAudio(audio, delayMs, output, callback)

    /**
     * The suspend way to combine several audios into output, returning its path.
     */
    suspend fun mix(audios: List<String>, output: String): String = FfmpegCommands.mixAudios(audios, output)

    /**
     * Creates the folders above path before a step writes there.
     */
    fun prepareOutput(path: String) = FfmpegCommands.ensureParentDirectory(path)
}
