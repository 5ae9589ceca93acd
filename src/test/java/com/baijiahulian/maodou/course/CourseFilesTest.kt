/*
 * Covers two ways a course's files go missing, using real activities under Robolectric, with
 * SessionPlayer logging in before each test and closing opened screens afterwards. A course zip
 * URL the backend does not serve must end in a failure toast, with the download button shown
 * again. A course.json deleted after download must make the session screen finish at once, and the
 * course screen must fetch the zip again.
 */
package com.baijiahulian.maodou.course

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.backend.CourseRoutes
import com.baijiahulian.maodou.course.SessionPlayer.runUntil
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.utils.DownloadUtils
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.baijiahulian.maodou.ui.toastText
import java.io.File

/** A course's files missing: on the server, or from the device after the download. */
@RunWith(RobolectricTestRunner::class)
class CourseFilesTest {

    @Before
    fun setUp() = SessionPlayer.login()

    /**
     * Each controller is added to SessionPlayer.opened so that tearDown closes it.
     */
    private fun course(id: Int, url: String) = Robolectric.buildActivity(CourseActivity::class.java, Intent()
        .putExtra("course_id", id).putExtra("course_title", "课程$id").putExtra("course_session_name", "一级")
        .putExtra("course_version", 1L).putExtra("course_url", url)).setup().also { SessionPlayer.opened.add(it) }.get()

    @After
    fun tearDown() = SessionPlayer.closeSessions()

    @Test
    fun aCourseZipTheServerLacksFailsItsDownloadAndOffersItAgain() {
        val activity = course(109, TestBackend.backend.url("/files/course/109.zip"))
        runUntil("the failure") { toastText() == "下载失败,请稍后重试" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.downloadBtn).visibility)
    }

    /** The app comes back with the course's files gone: the session screen closes, the course downloads again. */
    @Test
    fun aCourseWhoseFilesAreGoneClosesItsSessionAndIsDownloadedAgain() {
        val session = SessionPlayer.openSession(101, 0)
        val courseFile = File(CourseResourceManager.getPath(DownloadUtils.getResourceKey()), "course.json")
        assertTrue(courseFile.delete())
        // Drops the in-memory resources too, so the next open has to look at the files on disk.
        CourseResourceManager.clearResources()

        // Reopened with the same intent, the session screen must finish at once, since its course
        // file is gone.
        val again = Robolectric.buildActivity(SessionActivity::class.java, session.intent).setup().get()
        assertTrue(again.isFinishing)
        val list = course(101, CourseRoutes.zipUrl(TestBackend.backend, 101)).findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the list shows three session cards; the next line then checks that
        // course.json was written again.
        runUntil("the session cards") { (list.adapter?.itemCount ?: 0) == 3 }
        assertTrue(courseFile.exists())
    }
}
