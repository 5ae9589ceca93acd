/*
 * Drives the course screens against TestBackend, each test signing in its own phone's account.
 * Screens open through route or Robolectric's buildActivity, using the helpers in HomeJobsTest.
 * Each test then waits with await and checks views, the started intent, or the state the backend
 * keeps on the account. The @Before method must run first, because every route call needs ARouter
 * pointed at this test's application.
 */
package com.baijiahulian.maodou.home

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.baijiahulian.maodou.Device
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.card.CardActivity
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.course.MaodouLovePoemCourseActivity
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.dialog.RouteDialogFragment
import com.baijiahulian.maodou.radio.ui.tap
import com.baijiahulian.maodou.ui.ProfileActivity
import com.baijiahulian.maodou.ui.RouteActivity
import com.baijiahulian.maodou.ui.StartingVideoActivity
import com.baijiahulian.maodou.ui.StudyReportActivity
import com.baijiahulian.maodou.ui.StudyReportWebViewActivity
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import com.ixtavan.ei.config.ConfigCache
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CourseJobsTest {

    @Before
    fun backend() {
        // The empty answer under "/" is installed before each test.
        TestBackend.answer("/", "")
        // Must run before any route call in the test.
        routeFromThisApplication()
    }

    /** The course the home opens on a tap on its first course. */
    private fun openFirstCourse(): CourseActivity {
        val home = route<HomeActivity>("/home/main")
        val list = home.findViewById<RecyclerView>(R.id.homeCourseRecyclerView)
        // Waits for at least one row before tapping, since row throws on a position with no view
        // holder.
        await("the home courses") { list.adapter!!.itemCount > 0 }
        tap(row(list, 0).findViewById<View>(R.id.weekItemView))
        // next builds whichever activity the tap made the home start.
        return next(home)
    }

    @Test
    fun theCourseWeekShowsItsSessionsLockedOrOpenAndOpensOne() {
        val account = signIn("13800003003")
        Device.mountStorage()
        val course = openFirstCourse()
        val sessions = course.findViewById<RecyclerView>(R.id.recyclerView)
        // This account's week has three sessions; the third, at position 2, is the locked one.
        await("the sessions") { sessions.adapter?.itemCount == 3 }
        val locked = row(sessions, 2)
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.lockImageView).visibility)
        tap(locked.findViewById<View>(R.id.rootLayout))
        assertEquals(course.getString(R.string.course_lock_tips), lastToast())
        // A tap on a locked session only shows the lock tip; no activity is started.
        assertEquals(null, shadowOf(course).nextStartedActivity)

        Thread.sleep(600) // the app drops a second tap on the same view within 0.5 s
        row(sessions, 0).findViewById<View>(R.id.rootLayout).performClick()
        val started = shadowOf(course).nextStartedActivity
        assertEquals(SessionActivity::class.java.name, started.component!!.className)
        // The session's id, 10101, reaches SessionActivity under session_id_key.
        assertEquals(10101, started.getIntExtra("session_id_key", 0))
        // Waits until the backend has recorded exactly one attendance entry on the account.
        await("the attendance report") { account.state.getAsJsonObject("course")["attendance"].asJsonArray.size() == 1 }
    }

    @Test
    fun theLovePoemCourseListsTheDownloadedCoursesSessionsAndOpensOne() {
        signIn("13800003005")
        Device.mountStorage()
        // Opens the first course through the home and waits for its three rows before building the
        // love-poem screen for the same course 101 directly.
        val downloaded = openFirstCourse().findViewById<RecyclerView>(R.id.recyclerView)
        await("the download") { downloaded.adapter?.itemCount == 3 }
        val poem = Robolectric.buildActivity(MaodouLovePoemCourseActivity::class.java, Intent()
            .putExtra("course_title", "静夜思").putExtra("course_id", 101)).setup().get()
        val sessions = poem.findViewById<RecyclerView>(R.id.recyclerView)
        await("the sessions") { sessions.adapter?.itemCount == 3 }
        tap(row(sessions, 1).findViewById<View>(R.id.rootLayout))
        // Row 1 opens session 10102, one past the 10101 that row 0 opens in the test above.
        assertEquals(10102, shadowOf(poem).nextStartedActivity.getIntExtra("session_id_key", 0))
    }

    @Test
    fun aCourseZipThatFailsToDownloadOffersTheDownloadAgain() {
        signIn("13800003004")
        Device.mountStorage()
        // Built directly with the extras CourseActivity reads: id, title, version and a zip URL on
        // TestBackend that the test expects to fail.
        val course = Robolectric.buildActivity(CourseActivity::class.java, Intent().putExtra("course_id", 101)
            .putExtra("course_title", "静夜思").putExtra("course_version", 1L)
            .putExtra("course_url", TestBackend.backend.url("/files/course/gone.zip"))).setup().get()
        await("the failure") { lastToast() == "下载失败,请稍后重试" }
        // After the failure the download button is visible again.
        assertEquals(View.VISIBLE, course.findViewById<View>(R.id.downloadBtn).visibility)
    }

    @Test
    fun aFinishedCoursesReportBringsItsPopUpWhoseTapOpensItsTarget() {
        val account = signIn("13800003006")
        (10101..10103).forEach { studied(account, it) }
        // Set before routing, as the report screen is opened without a course extra.
        CourseInfoManager.instance.courseId = 101
        // as the last session opens the report
        val report = route<StudyReportActivity>("/ui/StudyReportActivity") { withString("from", "SessionActivity") }
        var started: Intent? = null
        // The intent is captured inside the condition because nextStartedActivity hands each start
        // out only once.
        await("the pop-up screen") { shadowOf(report).nextStartedActivity?.also { started = it } != null }
        // Builds RouteActivity from the captured intent, as Android would start it.
        val popUp = Robolectric.buildActivity(RouteActivity::class.java, started).setup().get()
        await("the pop-up") { popUp.supportFragmentManager.findFragmentByTag("commonDialogFragment") != null }
        (popUp.supportFragmentManager.findFragmentByTag("commonDialogFragment") as RouteDialogFragment<*>)
            .requireView().findViewById<View>(R.id.dialogImg).performClick()
        // Tapping the pop-up's image must start CardActivity.
        assertEquals(CardActivity::class.java.name, shadowOf(popUp).nextStartedActivity.component!!.className)
    }

    /** A child who reaches the home while the backend's config turns VOD and the log report on. */
    private fun homeWithVodAndLogs() {
        signIn("13800003001")
        // Both flags are 1 in the answer, so both must change from the 0 set below.
        TestBackend.answer("/api/feihua/v1/pub/config", """{"code":"0","data":{"config":{"logReportFlag":1},"vodFlag":1}}""")
        ConfigCache.instance.vodFlag2 = 0 // as installed
        // Reset too, so the await below can only succeed once the home has fetched and applied the
        // config.
        ConfigCache.instance.logReportFlag = 0
        route<HomeActivity>("/home/main")
        await("the config") { ConfigCache.instance.vodFlag2 == 1 && ConfigCache.instance.logReportFlag == 1 }
        // Drops the config answer once both flags have arrived.
        TestBackend.forget("/api/feihua/v1/pub/config")
    }

    @Test
    fun theHomesConfigShowsTheLogSwitchInTheProfile() {
        homeWithVodAndLogs()
        val profile = route<ProfileActivity>("/ui/ProfileActivity")
        // The profile shows the log-report switch once logReportFlag is 1.
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.logReportFlagFl).visibility)
    }

    /** The intro video as the app routes to it, played from its vid with the backend's auth. */
    private fun introVideo(): StartingVideoActivity {
        homeWithVodAndLogs()
        // The extras are from=1 and the vid; the returned activity is the one ARouter started.
        return route("/ui/StartingVideoActivity") { withInt("from", 1).withString("video_ali_yun_id", "teacher-intro") }
    }

    @Test
    fun theIntroVideoPlaysWithTheBackendsAuthAndSkippingOpensTheHome() {
        val video = introVideo()
        val player = video.findViewById<AliyunVodPlayerView>(R.id.playView)
        // Waits for the player view's state to reach IPlayer.started.
        await("the authorised video") { player.playerState == IPlayer.started }
        video.findViewById<View>(R.id.skipButton).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(video).nextStartedActivity.component!!.className)
        // Skipping must start HomeActivity and finish the video screen.
        assertTrue(video.isFinishing)
    }

    @Test
    fun theIntroVideoEndsOnTheHomeByItself() {
        // the device knows the video as 3 s long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("teacher-intro"), ShadowMediaPlayer.MediaInfo(3000, 0))
        val video = introVideo()
        // await moves the looper clock 20 ms per pass, so 3000 ms of playback needs about 150
        // passes before the screen can finish.
        await("the video's end") { video.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(video).nextStartedActivity.component!!.className)
    }

    @Test
    fun theCoursesReportEntryFetchesTheReportAndOpensItsPage() {
        val account = signIn("13800003002")
        CourseInfoManager.instance.courseId = 101
        // as CourseActivity opens the entry "8"
        val report = route<StudyReportActivity>("/ui/StudyReportActivity") {
            withBoolean("need_create_studyreport", true).withString("from", "CourseActivity")
        }
        // Waits for the report screen to finish; next then builds the page it started.
        await("the report") { report.isFinishing }
        val page = next<StudyReportWebViewActivity>(report)
        val web = page.findViewById<android.webkit.WebView>(R.id.studyReportWebView)
        await("the report page") { shadowOf(web).lastLoadedUrl != null }
        // The page URL must carry id = uid × 1000 + course id, then the uid; for uid "7" and
        // course 101 that is id=7101&uid=7&.
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.contains(
            "/studyreport?id=${account.uid.toInt() * 1000 + 101}&uid=${account.uid}&"))
    }
}
