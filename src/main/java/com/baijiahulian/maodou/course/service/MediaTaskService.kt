/*
 * Runs background media jobs queued through JobIntentService. Each intent carries a "bundle" whose
 * "task" string picks a branch in onHandleWork, which reads that branch's extras and then cuts,
 * delays, mixes or concatenates audio, video and pictures through AudioMixer, MediaUtils and the
 * suspending *Task helpers. Most branches block the worker thread with runBlocking, CountDownLatch
 * or blockingSubscribe, so each step finishes before the next starts. Finished files go through
 * uploadFile, which picks an object key by upload type, waits for TosUploader, and optionally
 * reports the key through CourseRepository and clears local work folders. For "mix_audio",
 * buildInsertModels and calcInsertTime place each recorded clip on the video timeline before
 * buildAudioModels merges the clips into one track.
 */
package com.baijiahulian.maodou.course.service

import android.content.Intent
import androidx.core.app.JobIntentService
import com.ixtavan.ei.common.rx.RxUtil
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.NetworkUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.camera.utils.AudioMixer
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.course.RecordResultActivity
import com.baijiahulian.maodou.data.repo.CourseRepository
import com.baijiahulian.maodou.tos.TosCallback
import com.baijiahulian.maodou.tos.TosUploader
import com.baijiahulian.maodou.ui.callback.ResultCallback
import com.baijiahulian.maodou.utils.FileUploadItemModel
import com.baijiahulian.maodou.utils.FileUploadStore
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.utils.PoemScoreStore
import kotlinx.coroutines.runBlocking
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * JobIntentService calls onHandleWork on a background thread, one intent at a time, so the
 * blocking waits in this class hold up only that worker and not the main thread.
 */
class MediaTaskService : JobIntentService() {


    companion object {

        /**
         * The private setter stops outside code from swapping the map reference, but because the
         * type is MutableMap, callers can still add or remove entries.
         */
        var processingStateMap: MutableMap<Int, Boolean> = mutableMapOf()
            private set

        var uploadStateMap: MutableMap<Int, Boolean> = mutableMapOf()
            private set

        /**
         * Adds a per-opus folder with a trailing separator under the user's upload folder. For
         * example, userId 7 and opusId 12 give <filesDir>/7/upload/video/12/.
         */
        fun getVideoDir(opusId: Int): String {
            return getUploadDir() + File.separator + "video" + File.separator + opusId + File.separator
        }

        fun getUploadDir(): String {
            // The user id is read at each call, so the folder follows whoever is signed in at that
            // moment. The path has no trailing separator, unlike getVideoDir.
            return MainApplication.instance.filesDir.absolutePath + File.separator + AuthManager.instance.userId + File.separator + "upload"
        }
    }

    override fun onHandleWork(intent: Intent) {
        // An intent without a "bundle" extra is dropped silently. A missing "task" becomes "",
        // which matches no branch, so the job also does nothing.
        val data = intent.getBundleExtra("bundle") ?: return
        val task: String = data.getString("task") ?: ""
        LoganUtils.logError("MediaTaskService", "onHandleIntent: $task")
        when (task) {
            "read_poem" -> {
                // Bundle number getters return 0 or 0.0 for absent keys, and string lists fall
                // back to empty lists, so a partly filled bundle still reaches doTaskReadPoem.
                val video = data.getString("video_path") ?: ""
                val videoList = data.getStringArrayList("video_path_list") ?: arrayListOf()
                val audios = data.getStringArrayList("audio_path") ?: arrayListOf()
                val type = data.getInt("type")
                val opusId = data.getInt("opus_id")
                val delayTime = data.getDouble("delay_time")
                val videoTotalDuring = data.getDouble("video_total_during")
                // The "0" default makes the non-null assertion below hold. However, toInt() throws
                // NumberFormatException when the stored course id isn't an integer, and that
                // exception ends the job.
                val courseId = data.getString("course_id", "0")
                LoganUtils.logInfo("MediaTaskService", "video : $video  list : $videoList  audio : $audios ")
            
                doTaskReadPoem(videoList, opusId, video, audios, delayTime, videoTotalDuring, courseId!!.toInt())

            }
            "mix_video" -> {
                // Uploads an already finished file as-is. Reporting and cleanup are turned on, and
                // the "type" extra picks the object key prefix inside uploadFile.
                val videoPath = data.getString("video_path") ?: ""
                val courseId = data.getString("course_id") ?: ""
                val opusId = data.getInt("opus_id")
                val type = data.getInt("type")

                LoganUtils.logInfo(
                    "MediaTaskService",
                    "videoPath : $videoPath  opusId: $opusId  uploadFileType : $type courseId: $courseId"
                )

                uploadFile(videoPath, type, opusId, courseId, true)

            }
            "cut" -> {

            }
            "cut_read_poem_item" -> {
                val audioPath = data.getString("audio_path") ?: ""
                val cut_question_id = data.getInt("cut_question_id")
                val cut_question_type = data.getInt("cut_question_type")
                val cut_question_order = data.getInt("cut_question_order")
                val start_during = data.getInt("crop_start_time")
                val crop_time = data.getInt("crop_time")
                val nextpost_time = data.getLong("cut_nextpost_time")
                val cut_timestamp = data.getLong("cut_timestamp")
                val output_path = data.getString("output_path") ?: ""
                // Defaults to false when the sender leaves "is_last" out.
                var isNeedRestart = data.getBoolean("is_last")
                doTaskCutReadPoemItem(
                    audioPath,
                    cut_question_id,
                    cut_question_type,
                    cut_question_order,
                    start_during,
                    crop_time,
                    nextpost_time,
                    cut_timestamp,
                    output_path,
                    isNeedRestart
                )
            }
            "mix_audio_and_video" -> {
                val audio = data.getString("audio_path") ?: ""
                val video = data.getString("video_path") ?: ""
                val cutTimestamp = data.getLong("cut_timestamp")
                val outputPath = data.getString("output_path") ?: ""
                val opusId = data.getInt("opus_id", 0)
                val courseId = data.getString("course_id", "0")
                val type = data.getInt("type")
                // Defaults to true, so only senders that explicitly pass false skip the upload
                // step.
                val autoUpload = data.getBoolean("task_auto_upload", true)

                doTaskMixVideoAndAudio(audio, video, cutTimestamp, outputPath, object : ResultCallback {
                    override fun onSuccess() {
                        LoganUtils.logInfo("MediaTaskService", "跟读作品合成成功")
                        EventTracker.trackEvent("second_course_finish_popup", "end_composite_video")
                        // With auto upload off, the mixed file stays on disk and is not recorded
                        // in FileUploadStore, so nothing here will upload it later.
                        if (!autoUpload) {
                            LoganUtils.logInfo("MediaTaskService", "不需要自动上传")
                            return
                        }
                        try {
                            // The pending entry is stored before uploading, so the work stays
                            // tracked if the upload or report fails. A course id that doesn't
                            // parse only skips this record; the upload below still runs.
                            val item = FileUploadItemModel(
                                opusId,
                                outputPath,
                                AuthManager.instance.userId,
                                1,
                                courseId!!.toInt()
                            )
                            FileUploadStore.getInstance().addItem(item)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        uploadFile(outputPath, type, opusId, courseId, true)
                    }

                    override fun onFailed() {
                        LoganUtils.logInfo("MediaTaskService", "跟读作品合成失败")
                    }
                })
            }
            "mix_audio" -> {
                // Reads the same "bundle" extra again, so data2 holds the same values as data.
                val data2 = intent.getBundleExtra("bundle") ?: return
                // Read with getLong, so the sender must store this as a Long. A Double stored
                // under the key (as "read_poem" reads it) makes getLong return the 0 default.
                val videoTotalDuring = data2.getLong("video_total_during", 0L)
                // Unchecked cast. If "delay_map" is absent or holds another type, the cast throws
                // and the job ends here.
                val delayMap: HashMap<Int, Long> = data2.getSerializable("delay_map") as HashMap<Int, Long>
                val questionIds = data2.getIntegerArrayList("id_list") ?: ArrayList()
                val types = data2.getIntegerArrayList("type_list") ?: ArrayList()
                val orderIds = data2.getIntegerArrayList("order_list") ?: ArrayList()
                val type = data2.getInt("type")
                val courseId: String = data2.getString("course_id") ?: ""
                val opusId: Int = data2.getInt("opus_id")
                val video = data2.getString("video_path") ?: ""
                val cutTimestamp = data2.getLong("cut_timestamp")
                val outputPath = data2.getString("output_path") ?: ""
                EventTracker.trackEvent("second_course_finish_popup", "start_synthetic_audio")
                // Returns "" when no recorded clip file exists. uploadFile then returns at once,
                // and the later mix gets an empty audio path.
                val audio = buildAudioModels(videoTotalDuring, delayMap, questionIds, types, orderIds)
                // callOpusZipSubmit is false, so this audio upload neither reports a session nor
                // deletes any folders.
                uploadFile(audio, type, opusId, courseId, false)
                // Built the same way as uploadFile's key for type 0, so the key reported here
                // names the object that a type 0 upload writes.
                val objectKey = "ops_audio/" + AuthManager.instance.userId + "/" + opusId + "/audio.wav"
                // blockingSubscribe runs the success callback on this worker thread, so the mix
                // and the video upload finish before onHandleWork returns. If the report fails,
                // only the error is logged and no video is mixed.
                CourseRepository.getInstance().submitRecord(opusId, objectKey).blockingSubscribe({
                    doTaskMixVideoAndAudio(audio, video, cutTimestamp, outputPath, object : ResultCallback {
                        override fun onSuccess() {
                            LoganUtils.logInfo("MediaTaskService", "跟读视频作品合成成功")
                            EventTracker.trackEvent("second_course_finish_popup", "end_composite_video")
                            try {
                                val item = FileUploadItemModel(
                                    opusId,
                                    outputPath,
                                    AuthManager.instance.userId,
                                    1,
                                    courseId.toInt()
                                )
                                FileUploadStore.getInstance().addItem(item)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Always uses type 1 (the ops_video_mix prefix) for the final video,
                            // whatever "type" the bundle carried.
                            uploadFile(outputPath, 1, opusId, courseId, true)
                        }

                        override fun onFailed() {
                            LoganUtils.logInfo("MediaTaskService", "跟读视频作品合成失败")
                        }
                    })
                }, { LoganUtils.logError("MediaTaskService", "上报音频失败 $opusId ${it.message}") }, {})
            }
            "read_poem_item" -> {
                val audioPath = data.getString("audio_path") ?: ""
                val videoPathItem = data.getString("video_path_item") ?: ""
                val videoPathAll = data.getString("video_path") ?: ""
                val type = data.getInt("type")
                val courseId = data.getString("course_id") ?: "0"
                val isFirst = data.getBoolean("is_first", false)
                val questionId = data.getInt("question_id", 0)
                val questionType = data.getInt("question_type", 0)
                val opusId = data.getInt("opus_id", 0)
                val delayTime = data.getDouble("delay_time", 0.0)
                // The "crop_time" extra is read here as a Double and passed on as the course time
                // argument.
                val videoTotalDuration = data.getDouble("crop_time", 0.0)
                val cropStartTime = data.getDouble("crop_start_time", 0.0)
                val isLast: Boolean = data.getBoolean("is_last", false)


                doTaskReadPoemItem(
                    videoPathItem,
                    opusId,
                    videoPathAll,
                    audioPath,
                    courseId,
                    questionId,
                    questionType,
                    delayTime,
                    cropStartTime,
                    videoTotalDuration,
                    isFirst,
                    isLast
                )
            }
            "small_stage_delay_audio" -> {
                val audioPath = data.getString("audio_path") ?: ""
                val video = data.getString("video_path") ?: ""
                // The stored "cut_timestamp" value is what delayAudio receives as the amount to
                // delay the audio by.
                val cutTimestamp = data.getLong("cut_timestamp")
                val outputPath = data.getString("output_path") ?: ""
                val opusId = data.getInt("opus_id", 0)
                // The "0" default keeps the non-null assertion in the call below from failing when
                // "course_id" is absent.
                val courseId = data.getString("course_id", "0")
                val questionId = data.getInt("question_id", 0)
                val questionType = data.getInt("question_type", 0)
                val questionOrder = data.getInt("order_id", 0)
                delayAudio(
                    audioPath,
                    cutTimestamp,
                    questionId,
                    questionType,
                    questionOrder,
                    opusId,
                    courseId!!,
                    video,
                    outputPath
                )
            }
            "mix_pic_voice_to_video" -> {
                // Each question that has an image in "task_img_map" gets one picture clip built
                // from that image and its delayed audio file. Questions without an image, or whose
                // mix fails, are left out of mixedPicPaths.
                val questionIds = data.getIntegerArrayList("id_list") ?: ArrayList()
                val types = data.getIntegerArrayList("type_list") ?: ArrayList()
                val orderIds = data.getIntegerArrayList("order_list") ?: ArrayList()
                // Unchecked cast. If "task_img_map" is missing or of another type, the job throws
                // here.
                val imgUrls: HashMap<Int, String> = data.getSerializable("task_img_map") as HashMap<Int, String>
                val mixedPicPaths = ArrayList<String>()
                questionIds.forEachIndexed { index, questionId ->
                    // 先合成图片和音频
                    val imgUrl = imgUrls[questionId]
                    if (imgUrl != null) {
                        LoganUtils.logInfo("MediaTaskService", "img: $imgUrl")
                        // Either callback releases the latch, so one clip is finished or abandoned
                        // before the next starts. This keeps mixedPicPaths in question order, and
                        // await() also makes the callback's add visible to this thread.
                        val latch = CountDownLatch(1)
                        val audioPath = FileUtils2.getDelayAudioPath(questionId)
                        AudioMixer.prepareOutput(audioPath)
                        // The fixed values 3.0, 1280 and 720 are passed unchanged for every
                        // question.
                        AudioMixer.mixPicture(imgUrl, audioPath, 3.0, 1280, 720, object : AudioMixer.Callback {
                            override fun onError() {
                                latch.countDown()
                            }

                            override fun onDone(path: String) {
                                mixedPicPaths.add(path)
                                latch.countDown()
                            }
                        })
                        try {
                            // An interrupt is swallowed and the loop goes on to the next question.
                            latch.await()
                        } catch (e: Throwable) {

                        }
                    }
                }
                // 再合成视频
                val opusId = data.getInt("opus_id", 0)
                val courseId = data.getString("course_id", "")
                // The video key is reported before the video is built. Concatenation starts only
                // inside the success callback, so a failed report means no video is mixed or
                // uploaded.
                val objectKey = "ops_video_mix/" + AuthManager.instance.userId + "/" + opusId + "/video.mp4"
                // 得到objectKey，上报给服务端
                CourseRepository.getInstance().submitRecord(opusId, objectKey).subscribe({
                    mixPicturesToVideo(mixedPicPaths, FileUtils2.getMixDir(), opusId, courseId)
                }, { LoganUtils.logError("MediaTaskService", "上报视频失败 $opusId ${it.message}") }, {})
            }
        }
    }

    /**
     * Joins the clips into one file at outputPath in list order. uploadFile runs inside onDone, so
     * the latch is released only after the upload and its report request have been started. On
     * error nothing is uploaded.
     */
    private fun mixPicturesToVideo(photos: List<String>, outputPath: String, opusId: Int, courseId: String) {
        //合成视频
        val latch = CountDownLatch(1)
        AudioMixer.concatVideos(photos, outputPath, object : AudioMixer.Callback {
            override fun onError() {
                latch.countDown()
            }

            override fun onDone(path: String) {
                uploadFile(outputPath, 1, opusId, courseId, true)
                latch.countDown()
            }
        })
        // The work ends with the upload, so the job does not end before it.
        latch.await()
    }

    /**
     * runBlocking lets the suspending mixVideoAndAudioTask run from this plain worker method and
     * blocks the calling thread until that coroutine completes.
     */
    private fun doTaskMixVideoAndAudio(
        audioPath: String,
        videoPath: String,
        cutStart: Long,
        outputPath: String,
        callback: ResultCallback
    ) = runBlocking {
        with(MediaTaskService()) {
            mixVideoAndAudioTask(videoPath, audioPath, cutStart, outputPath, callback)
        }
    }

    /**
     * Uses the same blocking bridge as doTaskMixVideoAndAudio. The arguments are forwarded to
     * cutReadPoemItemTask in the order that extension expects.
     */
    private fun doTaskCutReadPoemItem(
        currentAudioUrl: String,
        cut_question_id: Int,
        cut_question_type: Int,
        cut_question_order: Int,
        start_during: Int,
        crop_time: Int,
        nextpost_time: Long,
        currentCutTimes: Long,
        currentOutputPutPath: String,
        isLastFragment: Boolean
    ) = runBlocking {
        with(MediaTaskService()) {
            cutReadPoemItemTask(
                currentAudioUrl,
                cut_question_id,
                cut_question_type,
                cut_question_order,
                crop_time,
                start_during,
                nextpost_time,
                currentCutTimes,
                currentOutputPutPath,
                isLastFragment
            )
        }
    }

    /**
     * Blocks the worker thread until doTaskReadPoemItemBody returns, forwarding the item paths,
     * ids, timings and the first/last flags.
     */
    private fun doTaskReadPoemItem(
        videoPath: String,
        opusId: Int,
        video: String,
        audio: String,
        courseId: String,
        questionId: Int,
        questionType: Int,
        delayTime: Double,
        cropStartTime: Double,
        courseTime: Double,
        isFirst: Boolean,
        isLast: Boolean
    ) = runBlocking {
        with(MediaTaskService()) {
            doTaskReadPoemItemBody(
                videoPath,
                opusId,
                video,
                audio,
                courseId,
                questionId,
                questionType,
                delayTime,
                isFirst,
                isLast,
                courseTime,
                cropStartTime
            )
        }
    }

    /**
     * toMutableList() hands readPoemTask its own copy of the audio list, so changes it makes don't
     * reach the caller's list.
     */
    private fun doTaskReadPoem(
        videos: List<String>,
        type: Int,
        result: String,
        audios: List<String>,
        delayTime: Double,
        videoTotalDuring: Double,
        courseId: Int
    ) = runBlocking {
        with(MediaTaskService()) {
            readPoemTask(type, audios.toMutableList<String?>(), courseId, result)
        }
    }

    /**
     * Steps, in order: drop empty or missing paths, pick an object key by upload type, block until
     * TosUploader reports back, and stop unless the upload succeeded and callOpusZipSubmit is
     * true. Only then is the session reported and the local work cleaned up.
     */
    internal fun uploadFile(
        videoPath: String,
        uploadFileType: Int,
        opusId: Int,
        courseId: String,
        callOpusZipSubmit: Boolean
    ) {
        EventTracker.trackEvent("second_course_finish_popup", "start_uploading_video")
        LoganUtils.logInfo(
            "MediaTaskService", "uploadFile : $videoPath  uploadType : $uploadFileType  opusId : $opusId " +
                " net: ${NetworkUtils.isNetworkConnected(MainApplication.instance)}"
        )
        if (videoPath.isEmpty()) return //异常情况
        val file = File(videoPath)
        var objectKey = ""
        // A missing file is only logged. No upload or report happens, and FileUploadStore entries
        // stay as they are.
        if (!file.exists()) {
            LoganUtils.logInfo("MediaTaskService", "uploadFile don't exist")
            return
        }
        objectKey = when (uploadFileType) {
            0 -> "ops_audio/" + AuthManager.instance.userId + "/" + opusId + "/audio.wav"
            1 -> "ops_video_mix/" + AuthManager.instance.userId + "/" + opusId + "/video.mp4"
            2 -> "ops_readpoem_video_mix/" + AuthManager.instance.userId + "/" + opusId + "/video.mp4"
            3 -> "ops_read_small_stage_mix/" + AuthManager.instance.userId + "/" + opusId + "/video.mp4"
            else -> ""
        }
        LoganUtils.logInfo("MediaTaskService", "objectKey : $objectKey")
        // Set on the uploader's callback thread and read after await(). The latch's
        // countDown/await pairing makes the write visible here.
        var successful = false
        var latch = CountDownLatch(1)
        TosUploader.upload(objectKey, file, object : TosCallback {
            override fun onSuccess() {
                successful = true
                latch.countDown()
            }

            override fun onError(exception: Throwable) {
                latch.countDown()
            }
        })

        // An interrupt ends the wait early. successful then stays false unless onSuccess already
        // ran, so the method returns without reporting.
        try {
            latch.await()
        } catch (throwable: Throwable) {
        }

        LoganUtils.logInfo("MediaTaskService", "waitUntilFinished $successful")

        if (!successful) return
        // Partial uploads, such as single audio clips, pass false so that shared work folders
        // still needed for the final video are kept.
        if (!callOpusZipSubmit) {
            LoganUtils.logInfo("MediaTaskService", "不需要删除临时文件夹")
            return
        }

        // The pending entry is dropped only after the server accepts the report. If the report
        // fails, the local files stay tracked for retry.
        RxUtil.wrap(CourseRepository.getInstance().submitSession(opusId, objectKey))
            .subscribe({
                FileUploadStore.getInstance().removeByOpusId(opusId)
                val file1 = File(videoPath)
                if (file1.exists()) {
                    LoganUtils.logInfo("MediaTaskService", "视频删除完成 $videoPath  $opusId  $objectKey")
                    file1.delete()
                }
                // These folder paths take no opus id, so any other work's files inside them are
                // deleted as well.
                FileUtils2.deleteDirectory(FileUtils2.getMixAudioDir())
                LoganUtils.logInfo(
                    "MediaTaskService",
                    "删除音频文件夹 ${FileUtils2.getMixAudioDir()}"
                )
                FileUtils2.deleteDirectory(FileUtils2.getRecordVideoDir())
                LoganUtils.logInfo(
                    "MediaTaskService",
                    "删除视频文件夹 ${FileUtils2.getRecordVideoDir()}"
                )
                FileUtils2.deleteDirectory(FileUtils2.getSmallReadDir())
                LoganUtils.logInfo(
                    "MediaTaskService",
                    "删除小舞台视频文件夹 ${FileUtils2.getSmallReadDir()}"
                )
                LoganUtils.logInfo("MediaTaskService", "上报视频完成  $videoPath  $opusId  $objectKey")
                val map = HashMap<String, String>()
                map["course"] = courseId
                EventTracker.trackEventWithParams("second_course_finish_popup", "upload_work_video_success", map)
            }, { LoganUtils.logError("MediaTaskService", "上报视频失败 $opusId ${it.message}") })

    }


    /**
     * Suspends until AudioMixer.convert calls back, resuming with true on done and false on error.
     * outputMp3Path must have a parent directory: a bare file name gives a null parent and throws.
     */
    internal suspend fun convertAudioFile(audio: String, output: String?, outputMp3Path: String): Boolean =
        suspendCoroutine { continuation ->
            val file = File(outputMp3Path)
            if (!file.getParentFile().exists()) {
                LoganUtils.logInfo("MediaTaskService", "创建父目录 $outputMp3Path")
                file.getParentFile().mkdirs()
            }
            AudioMixer.convert(output, audio, outputMp3Path, object : AudioMixer.Callback {
                override fun onDone(path: String) {
                    continuation.resume(true)
                }

                override fun onError() {
                    continuation.resume(false)
                }
            })
        }

    /**
     * Does nothing for a null audio path. Otherwise it delays the clip into the small-stage
     * folder, uploads it, reports the audio key, mixes it with the video and uploads the result as
     * type 1.
     */
    private fun delayAudio(
        audioPath: String?,
        delayTime: Long,
        questionId: Int,
        questionType: Int,
        questionOrder: Int,
        opusId: Int,
        courseId: String,
        videoPath: String,
        outputPath: String
    ) {
        LoganUtils.logInfo("MediaTaskService", "delayAudio is called workAudioPath:$audioPath")
        if(audioPath!=null){
            // The clip name comes from the question's key plus "_clip.wav", so re-running the same
            // question overwrites its earlier clip.
            val delayAudioFile = File(
                        FileUtils2.getSmallReadDir(),
                        (FileUtils2.getQuestionKeyByIds(
                            questionId,
                            questionType,
                            questionOrder
                        ) + "_clip.wav")
                    )

            val output = delayAudioFile.absolutePath

            // The delayed clip is uploaded as partial audio (type 0, no cleanup) when done. The
            // object-key report below waits for the delay to finish.
            val latch = CountDownLatch(1)
            // Starts as the original recording and is switched to the delayed file only in onDone.
            var mixAudioPath: String = audioPath
            AudioMixer.delayAudio(
                audioPath, delayTime, output,
                object : AudioMixer.Callback {
                    override fun onError() {
                        LoganUtils.logInfo("MediaTaskService", "小舞台语音延迟失败")
                        latch.countDown()
                    }

                    override fun onDone(path: String) {

                        LoganUtils.logInfo("MediaTaskService", "小舞台语音延迟成功:delayAudioFile:${delayAudioFile.absolutePath}")

                        // uploadFile blocks until the clip upload finishes, and it runs before
                        // countDown, so the latch wait below also covers this upload.
                        uploadFile(delayAudioFile.absolutePath, 0, opusId, courseId, false)
                        mixAudioPath = delayAudioFile.absolutePath
                        latch.countDown()
                    }
                })
            try {
                // An interrupt is ignored, and the report and mix go ahead with whatever
                // mixAudioPath holds.
                latch.await()
            } catch (e: Throwable) {
            }

            val objectKey = "ops_audio/" + AuthManager.instance.userId + "/" + opusId + "/audio.wav"
            // blockingSubscribe keeps the mix and final upload on this worker thread. If the
            // report fails, nothing is mixed.
            CourseRepository.getInstance().submitRecord(opusId, objectKey)
                .blockingSubscribe({
                    LoganUtils.logInfo("MediaTaskService", "上报音频完成 $objectKey")
                    // The mix receives the delayed clip file (the original audio if the delay
                    // failed) with a zero cut start.
                    doTaskMixVideoAndAudio(mixAudioPath, videoPath, 0L, outputPath, object : ResultCallback {
                        override fun onSuccess() {
                            LoganUtils.logInfo("MediaTaskService", "小舞台视频作品合成成功")
                            EventTracker.trackEvent("second_course_finish_popup", "end_composite_video")
                            uploadFile(outputPath, 1, opusId, courseId, true)
                        }

                        // A failed mix is neither logged nor retried here, so no video is
                        // uploaded.
                        override fun onFailed() {}
                    })
                }, { LoganUtils.logError("MediaTaskService", "上报音频失败 $opusId ${it.message}") }, {})

        }

    }

    /**
     * types and orderIds must be at least as long as questionIds, or the indexing below throws.
     * For each clip file that exists, it writes a copy delayed to its computed start time, then
     * merges all delayed copies into one file and returns that path. It returns "" when no clip
     * exists.
     */
    private fun buildAudioModels(
        videoTotalDuring: Long,
        delayMap: Map<Int, Long>,
        questionIds: List<Int>,
        types: List<Int>,
        orderIds: List<Int>
    ): String {
        var audios = ArrayList<String>()

        if (!File(FileUtils2.getMixAudioDir()).exists()) {
            File(FileUtils2.getMixAudioDir()).mkdirs()
        }

        // buildInsertModels adds one model per question id in order, so audioModels[index] always
        // belongs to questionIds[index].
        var audioModels = buildInsertModels(videoTotalDuring, delayMap, questionIds)
        for (index in questionIds.indices) {
            val questionId = questionIds[index]
            val type = types[index]
            val order = orderIds[index]
            val audioPath =
                FileUtils2.getMixAudioDir() + File.separator + "clip" + File.separator + FileUtils2
                    .getAudioFileNameByIds(questionId, type, order)
            // 判断文件是否存在
            if (File(audioPath).exists()) {
                //添加音频
                val audioModel = audioModels[index]
                // Taken from calcInsertTime's result, in the same time unit as the values in
                // delay_map.
                val delayInMs = audioModel.realInsertTime
                MediaUtils
                    .delayAudio(
                        audioPath,
                        delayInMs,
                        FileUtils2.getDelayAudioPath(questionId),
                        null
                    )
                audios.add(FileUtils2.getDelayAudioPath(questionId))
            }
        }

        var tempDirFile = File(FileUtils2.getTempDir())
        if (!tempDirFile.exists()) {
            tempDirFile.mkdirs()
        }
        if (audios.isEmpty()) {
            LoganUtils.logInfo("MediaTaskService", "audios is empty")
            return ""
        }

        // 从后往前两两合成音频，结果写回前一个位置
        for (i in audios.size - 1 downTo 1) {
            if (audios[i].isNotEmpty()) {
                if (audios[i-1].isNotEmpty()) {
                    val audiosList = ArrayList<String>()
                    audiosList.add(audios[i])
                    audiosList.add(audios[i-1])
                    // Each step writes to its own index-named temp file, so a step never
                    // overwrites an input it is still reading.
                    var f = File(tempDirFile.absolutePath + File.separator + i + "_temp.wav")
                    MediaUtils.mixAudios(audiosList, f.absolutePath ?: "", null)
                    audios[i-1] = f.absolutePath ?: ""
                }

            }
        }

        // 最后合成的音频文件

        var finalAudioFile = File(audios[0])
        // Whatever path ends up in slot 0 is the combined track.
        EventTracker.trackEvent("second_course_finish_popup", "end_synthetic_audio")
        return finalAudioFile.absolutePath
    }

    /**
     * First pass: each question gets its cue from delayMap and its recorded length from
     * PoemScoreStore, both 0 when missing, and the lengths are summed. The second pass then places
     * the clips one after another.
     */
    private fun buildInsertModels(
        videoTotalDuring: Long,
        delayMap: Map<Int, Long>,
        questionIds: List<Int>
    ): ArrayList<RecordResultActivity.InsertModel> {
        var audioModels: ArrayList<RecordResultActivity.InsertModel> = arrayListOf()
        // Sum of all clip lengths. The loop below subtracts each clip as it is placed, so
        // calcInsertTime always sees only the clips not yet placed.
        var totalAudioTime: Long = 0

        for (index in questionIds.indices) {
            val questionId = questionIds[index]
            val delayTime = delayMap[questionId] ?: 0L
            val recordDuring =
                PoemScoreStore.recordAudioDuringMap[questionId] ?: 0L

            val model = RecordResultActivity.InsertModel(
                insertTime = delayTime,
                duringTime = recordDuring,
                questionId = questionId
            )
            LoganUtils.logInfo("MediaTaskService", "insert model : $model")
            //音频对象更新
            audioModels.add(model)
            totalAudioTime += model.duringTime

        }

        // Before any clip is placed, the whole video is free, so clip 0 is judged against the full
        // length.
        var startTime = videoTotalDuring


        // Each pass fixes one clip's start, then shrinks the remaining audio total and moves
        // startTime to the room left after this clip. Example: video 6000, clips of 2000 at 1000
        // and 3000 at 4000. Clip 0 keeps its cue 1000, since the rest fits after it
        // (6000-3000 >= 3000). startTime becomes 3000 and the total 3000, so clip 1 is chained
        // at 3000 and ends at 6000.
        for (i in audioModels.indices) {
            val realInsertTime = calcInsertTime(
                i,
                audioModels,
                videoTotalDuring,
                startTime,
                totalAudioTime
            )
            // Becomes the video time left after this clip ends, which the next call compares with
            // the remaining audio.
            startTime =
                videoTotalDuring - (audioModels[i].duringTime + realInsertTime)
            totalAudioTime -= audioModels[i].duringTime
            audioModels[i].realInsertTime = realInsertTime
            audioModels[i].realInsertEndTime = realInsertTime + audioModels[i].duringTime
            LoganUtils.logInfo(
                "MediaTaskService",
                "第${i}句的插入时间为：${audioModels[i].realInsertTime}" +
                    " 音频结束时间为：${audioModels[i].realInsertEndTime}"
            )
        }
        return audioModels
    }

    /**
     * Picks a start time using the first rule that applies: pack clips back to back if the
     * remaining audio can't fit; chain after the previous clip if it overlaps this cue; keep the
     * cue if the rest fits after it; otherwise start early. Because startTime is the video length
     * minus the previous clip's end, the last rule always works out to videoTotalDuring -
     * curTotalAudioTime.
     */
    private fun calcInsertTime(
        index: Int,
        models: List<RecordResultActivity.InsertModel>,
        videoTotalDuring: Long,
        startTime: Long,
        curTotalAudioTime: Long
    ): Long {
        LoganUtils.logInfo(
            "MediaTaskService",
            "TOTAL VIDEO : $startTime " +
                " AUDIO : $curTotalAudioTime"
        )
        //当前音频的总时长比视频的剩余时长长
        if (curTotalAudioTime >= startTime) {
            LoganUtils.logInfo(
                "MediaTaskService", "当前音频总时长大于视频时长，所以从最开始合并 $index" +
                    " ${if (index == 0) 0L else models[index - 1].realInsertEndTime}"
            )
            return if (index == 0) {
                LoganUtils.logInfo("MediaTaskService", "当前为首个音频，从0开始")
                0L
            } else {
                LoganUtils.logInfo(
                    "MediaTaskService",
                    "当前为非首个音频，从前一个结束时间开始 $index " +
                        models[index - 1].realInsertEndTime
                )
                models[index - 1].realInsertEndTime
            }
        }

        if (index > 0) {
            // Rule 2 applies when the previous clip still runs at this clip's cue. For example, if
            // the previous clip ends at 2500 and this cue is 2000, this clip starts at 2500.
            if (models[index - 1].realInsertEndTime > models[index].insertTime) {
                LoganUtils.logInfo(
                    "MediaTaskService", "如果前一个音频合成完成时间大于下一个的字幕时间，则直接拼在前一个音频之后 " +
                        "$index " +
                        "${models[index - 1].realInsertEndTime} ${models[index].insertTime}"
                )
                return models[index - 1].realInsertEndTime
            }
        }

        // curTotalAudioTime still includes this clip, so it is taken off to ask whether the clips
        // after it would fit in the time after this clip ends.
        if (videoTotalDuring - (models[index].insertTime + models[index].duringTime) >=
            curTotalAudioTime - models[index].duringTime
        ) {
            LoganUtils.logInfo(
                "MediaTaskService", "当前插入的音频时间点满足在字幕时间插入 $index" +
                    " ${models[index].insertTime} totalAudioTime$curTotalAudioTime"
            )
            return models[index].insertTime // 满足在字幕时间插入
        }

        LoganUtils.logInfo(
            "MediaTaskService", "当前插入的音频需要在字幕时间之前插入，因为后续音频总时长超过了字幕时间到结束的时间 $index" +
                " ${models[index].insertTime} totalAudioTime$curTotalAudioTime"
        )
        var realRealInsertTime =
            startTime - curTotalAudioTime + (if (index == 0) 0L else models[index - 1].realInsertEndTime)
        return realRealInsertTime
    }

    override fun onDestroy() {
        // Only adds a log line to the normal service teardown.
        super.onDestroy()
        LoganUtils.logInfo("MediaTaskService", "onDestroy")
    }

}
