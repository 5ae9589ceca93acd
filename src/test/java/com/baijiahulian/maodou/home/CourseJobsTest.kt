package com.baijiahulian.maodou.home

import android.view.View
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.baijiahulian.maodou.TestBackend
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CourseJobsTest {

    @Before
    fun backend() {
        TestBackend.answer("/", "")
        routeFromThisApplication()
    }

    @Test
    fun theIntroVideoPlaysWithTheBackendsAuthAndSkippingOpensTheHome() {
        signIn("13800003001")
        ConfigCache.instance.vodFlag2 = 1
        val video = route<StartingVideoActivity>("/ui/StartingVideoActivity") {
            withInt("from", 1).withString("video_ali_yun_id", "teacher-intro")
        }
        val player = video.findViewById<AliyunVodPlayerView>(R.id.playView)
        await("the authorised video") { player.playerState == IPlayer.started }
        video.findViewById<View>(R.id.skipButton).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(video).nextStartedActivity.component!!.className)
        assertTrue(video.isFinishing)
    }

    @Test
    fun theCoursesReportEntryFetchesTheReportAndOpensItsPage() {
        val account = signIn("13800003002")
        CourseInfoManager.instance.courseId = 101
        // as CourseActivity opens the entry "8"
        val report = route<StudyReportActivity>("/ui/StudyReportActivity") {
            withBoolean("need_create_studyreport", true).withString("from", "CourseActivity")
        }
        await("the report") { report.isFinishing }
        val page = next<StudyReportWebViewActivity>(report)
        val web = page.findViewById<android.webkit.WebView>(R.id.studyReportWebView)
        await("the report page") { shadowOf(web).lastLoadedUrl != null }
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.contains(
            "/studyreport?id=${account.uid.toInt() * 1000 + 101}&uid=${account.uid}&"))
    }
}
