package com.baijiahulian.maodou.course

import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.course.SessionPlayer.find
import com.baijiahulian.maodou.course.SessionPlayer.question
import com.baijiahulian.maodou.course.SessionPlayer.runUntil
import com.baijiahulian.maodou.course.question.v3.view.QChoiceHasBoardView
import com.baijiahulian.maodou.course.question.v3.view.QChoiceNoBoardView
import com.baijiahulian.maodou.ui.ResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** C1: a session of the stand-in's course plays question by question and ends on its result. */
@RunWith(RobolectricTestRunner::class)
class SessionPlayerTest {

    @Before
    fun setUp() = SessionPlayer.login()

    /** Taps the option at [index] once the question shows its options (half a second after the last tap). */
    private fun choose(activity: SessionActivity, index: Int) {
        var options: RecyclerView? = null
        runUntil("the options") {
            options = question(activity)?.let { find(it) { v -> v is RecyclerView && v.childCount > index } } as RecyclerView?
            options != null
        }
        Thread.sleep(510)
        options!!.getChildAt(index).performClick()
    }

    @Test
    fun aSessionRunsItsQuestionsReportsThemAndEndsOnTheResult() {
        val activity = SessionPlayer.openSession(101, 0)
        assertTrue(question(activity) is QChoiceNoBoardView)

        choose(activity, 0)
        runUntil("the second question") { question(activity) is QChoiceHasBoardView }
        assertEquals(mapOf(1010101 to 3), SessionPlayer.reports(10101))

        // a wrong pick first: two stones
        choose(activity, 0)
        choose(activity, 1)
        runUntil("the result") { activity.isFinishing }
        assertEquals(mapOf(1010101 to 3, 1010102 to 2), SessionPlayer.reports(10101))
        assertEquals(ResultActivity::class.java.name, SessionPlayer.nextActivity(activity))
    }
}
