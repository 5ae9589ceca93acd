package com.baijiahulian.maodou.course.service

import android.content.Intent
import android.os.Bundle
import com.arthenica.mobileffmpeg.Config
import com.baijiahulian.maodou.backend.CourseRoutes
import com.baijiahulian.maodou.course.SessionPlayer
import com.baijiahulian.maodou.course.SessionPlayer.runUntil
import com.baijiahulian.maodou.data.repo.CourseRepository
import com.baijiahulian.maodou.tos.TosUploader
import com.baijiahulian.maodou.utils.FileUploadItemModel
import com.baijiahulian.maodou.utils.FileUploadStore
import com.baijiahulian.maodou.utils.FileUtils2
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import kotlin.concurrent.thread

/** The work the result screens queue on MediaTaskService. */
@RunWith(RobolectricTestRunner::class)
class MediaTaskServiceTest {

    @Before
    fun setUp() = SessionPlayer.login()

    /** Runs [task] as the service's work, on a worker thread as the job scheduler does (Robolectric's keeps queued work unrun). */
    private fun run(task: Bundle) {
        val service = Robolectric.buildService(MediaTaskService::class.java).create().get()
        val work = MediaTaskService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        val worker = thread { work.invoke(service, Intent().putExtra("bundle", task)) }
        runUntil("the task") { !worker.isAlive }
    }

    private fun pending() = FileUploadStore.getInstance().getItems().map { it.opusId }

    /** The small stage's mixed work (the task SmallStageRecordResultActivity queues) goes to storage and its key to the backend; while storage fails it stays pending in FileUploadStore, and the task run again uploads it. */
    @Test
    fun aMixedWorkIsUploadedAndReportedAndAFailedUploadStaysPendingUntilRunAgain() {
        var opusId = 0
        thread { opusId = CourseRepository.getInstance().getUploadOpus(AuthManager.instance.uid, 0, 101, 10102).blockingFirst().opusId }
        runUntil("the opus id") { opusId != 0 }
        val work = File(FileUtils2.getSmallReadDir(), "1_103_1010201_result.mp4").apply { parentFile!!.mkdirs(); writeText("video") }
        FileUploadStore.getInstance().addItem(FileUploadItemModel(opusId, work.path, AuthManager.instance.userId, 1, 101))
        val task = Bundle().apply {
            putString("task", "mix_video"); putString("video_path", work.path); putString("course_id", "101")
            putInt("type", 3); putInt("opus_id", opusId)
        }
        val opus = SessionPlayer.user.getAsJsonArray("opus").single().asJsonObject

        TosUploader.endpoint = "http://127.0.0.1:9"
        run(task)
        assertEquals(listOf(opusId), pending())
        assertFalse(opus.has("opusVideoMix"))

        TosUploader.endpoint = CourseRoutes.storage().url()
        run(task)
        runUntil("the key reported and the work's file removed") { opus.has("opusVideoMix") && !work.exists() }
        val key = "ops_read_small_stage_mix/${AuthManager.instance.userId}/$opusId/video.mp4"
        assertEquals(key, opus["opusVideoMix"].asString)
        val stored = OkHttpClient().newCall(Request.Builder().url(CourseRoutes.storage().url() + "/" + key).build()).execute()
        assertEquals("video", stored.body!!.string())
        assertTrue(pending().isEmpty())
    }

    /** Mixing the reading into the MV (the task RecordResultActivity queues) runs within the work and fails in the FFmpeg stand-in: the service logs it and nothing is uploaded or left pending. */
    @Test
    fun aMixThatFailsIsLoggedAndNothingIsUploaded() {
        val app = RuntimeEnvironment.getApplication()
        LoganUtils.init(app, false, "test", AuthManager.instance.userId, "", "1", "1")
        LoganUtils.configure(0)
        val dir = File(FileUtils2.getRecordDir()).apply { mkdirs() }
        val output = MediaTaskService.getVideoDir(5) + "video.mp4"
        // the work ends only once the mix has run, however long FFmpeg takes
        var mixed = false
        Config.enableLogCallback { Thread.sleep(300); mixed = true }
        try {
            run(Bundle().apply {
                putString("task", "mix_audio_and_video"); putString("audio_path", File(dir, "a.wav").apply { writeText("a") }.path)
                putString("video_path", File(dir, "v.mp4").apply { writeText("v") }.path); putString("output_path", output)
                putString("course_id", "101"); putInt("type", 1); putInt("opus_id", 5)
            })
        } finally {
            Config.enableLogCallback(null)
        }
        assertTrue(mixed)
        val log = File(app.filesDir, "logan")
        runUntil("the failure logged") { log.listFiles().orEmpty().any { it.readText().contains("跟读作品合成失败") } }
        assertFalse(File(output).exists())
        assertTrue(pending().isEmpty())
    }
}
