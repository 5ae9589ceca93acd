/*
 * Builds VideoRecordResultActivity directly from an intent after a login and checks which activity
 * it starts straight away. The first test passes only the opus and course ids. The second also
 * passes a session taken from course 101's loaded model and checks that the session result
 * receives it.
 */
package com.baijiahulian.maodou.course

import android.content.Intent
import android.os.Parcelable
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.ui.widgets.CustomPlayerView
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The follow-read video result opens with its player; with no mixed audio yet it goes on to the session result. */
@RunWith(RobolectricTestRunner::class)
class VideoRecordResultActivityTest {

    @After
    fun tearDown() = SessionPlayer.closeSessions()

    @Test
    fun theResultShowsItsPlayerAndWithoutMixedAudioGoesToTheSessionResult() {
        // Logs in first, as the other tests that use SessionPlayer do.
        SessionPlayer.login()
        val activity = Robolectric.buildActivity(VideoRecordResultActivity::class.java,
            Intent().putExtra("opus_id", 7).putExtra("course_id", 101)).setup().get()
        // The result player is already attached to its view by the end of setup().
        assertNotNull(activity.findViewById<CustomPlayerView>(R.id.resultPlayer).player)
        assertEquals(ResultActivity::class.java.name, SessionPlayer.nextActivity(activity))
    }

    @Test
    fun withoutMixedAudioTheSessionResultGetsTheSessionItFollows() {
        SessionPlayer.login()
        // openCourse waits until the session cards show, by which point course 101's model is held
        // by CourseResourceManager under PoemScoreStore.courseName.
        SessionPlayer.openCourse(101)
        // Takes the first session of the second course info, which the assertion below expects to
        // be 10102.
        val session = CourseResourceManager.instance.getResource(PoemScoreStore.courseName)!!.courseModel.courseInfoList[1].sessionList[0]
        val activity = Robolectric.buildActivity(VideoRecordResultActivity::class.java, Intent()
            .putExtra("session", session as Parcelable).putExtra("session_id", session.sessionId)
            .putExtra("session_position", 1).putExtra("opus_id", 7).putExtra("course_id", 101)).setup().get()
        val next = shadowOf(activity).nextStartedActivity
        // The started ResultActivity intent carries session_id 10102 and the session_position 1
        // that were passed in.
        assertEquals(listOf(10102, 1), listOf(next.getIntExtra("session_id", 0), next.getIntExtra("session_position", 0)))
    }
}
