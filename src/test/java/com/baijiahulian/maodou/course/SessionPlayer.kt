package com.baijiahulian.maodou.course

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.Device
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.backend.CourseRoutes
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.radio.ui.tap
import com.baijiahulian.maodou.tos.TosUploader
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.valdenix.maodou.poetry.R
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * Drives a course as a child does: logs a new user in on the backend stand-in, opens the course from
 * its zip in CourseActivity, taps a session card and runs the SessionActivity it starts.
 */
object SessionPlayer {

    lateinit var user: JsonObject

    fun login() {
        TestBackend.answer("/", "")
        val account = TestBackend.backend.accountFor("139" + System.nanoTime() % 100000000)
        user = CourseRoutes.state(account)
        AuthManager.instance.setUserInfo = Gson().fromJson(TestBackend.backend.login(account), UserInfo::class.java)
        TosUploader.endpoint = CourseRoutes.storage().url()
        // the device: external storage with room for a course, and the media lengths of mediaLength
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(mediaLength(it), 0) }
        Device.mountStorage()
    }

    /** How long [source] plays on the device: the session video (v_main) a minute, every sound 0.3 s. */
    fun mediaLength(source: DataSource) = if ("v_main" in path(source)) 60_000 else 300

    /** The path or URL a media player was given (a [DataSource] keeps it to itself). */
    fun path(source: DataSource): String = ReflectionHelpers.getField(source, "dataSource")

    /** Runs the main looper (and the clock) while other threads work, until [done] or a timeout. */
    fun runUntil(what: String, seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
            Thread.sleep(15)
        }
    }

    /** Opens course [courseId] in CourseActivity until its session cards show (its zip is then loaded). */
    fun openCourse(courseId: Int, position: Int = 0): CourseActivity {
        val course = Robolectric.buildActivity(CourseActivity::class.java, Intent()
            .putExtra("course_id", courseId)
            .putExtra("course_title", "课程$courseId")
            .putExtra("course_session_name", "一级")
            .putExtra("course_version", 1L)
            .putExtra("course_url", CourseRoutes.zipUrl(TestBackend.backend, courseId))).setup().also { opened.add(it) }.get()
        val list = course.findViewById<RecyclerView>(R.id.recyclerView)
        runUntil("the session cards") { (list.adapter?.itemCount ?: 0) > position && list.childCount > 0 }
        return course
    }

    /** Opens course [courseId] and taps its session card at [position]: the started SessionActivity. */
    fun openSession(courseId: Int, position: Int, questionPosition: Int = 0): SessionActivity {
        val course = openCourse(courseId, position)
        val list = course.findViewById<RecyclerView>(R.id.recyclerView)
        list.scrollToPosition(position)
        runUntil("the session card") { list.findViewHolderForAdapterPosition(position) != null }
        tap(list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.rootLayout))
        val started = shadowOf(course).nextStartedActivity
        check(started.component?.className == SessionActivity::class.java.name) { "started $started" }
        val activity = Robolectric.buildActivity(SessionActivity::class.java,
            started.putExtra("question_position_key", questionPosition)).setup().also { opened.add(it) }.get()
        // it plays once the backend says the session is open to the child
        runUntil("the session to play or close") { question(activity) != null || activity.isFinishing }
        return activity
    }

    internal val opened = mutableListOf<ActivityController<*>>()

    /**
     * Leaves the courses and sessions opened so far, so their questions' timers stop and no course
     * refreshes its statuses into the next test's course.
     */
    fun closeSessions() {
        opened.forEach { it.pause().stop().destroy() }
        opened.clear()
    }

    fun question(activity: SessionActivity): BaseQuestionView? =
        activity.findViewById<ViewGroup>(R.id.questionContainer).let { if (it.childCount == 0) null else it.getChildAt(0) as BaseQuestionView }

    /** The reports the stand-in received for [sessionId]: question id to stones. */
    fun reports(sessionId: Int): Map<Int, Int> = user.getAsJsonArray("reports").map { it.asJsonObject }
        .filter { it["sessionId"].asInt == sessionId }.associate { it["questionId"].asInt to it["stoneVal"].asInt }

    /** The first shown view under [root] that [pick] accepts. */
    fun find(root: View, pick: (View) -> Boolean): View? {
        if (root.visibility == View.VISIBLE && pick(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), pick)?.let { return it }
        return null
    }

    fun nextActivity(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className
}
