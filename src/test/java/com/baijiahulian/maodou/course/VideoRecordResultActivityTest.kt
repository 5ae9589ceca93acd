package com.baijiahulian.maodou.course

import android.content.Intent
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.ui.widgets.CustomPlayerView
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** C4d: the follow-read video result opens with its player; with no mixed audio yet it goes on to the session result. */
@RunWith(RobolectricTestRunner::class)
class VideoRecordResultActivityTest {

    @Test
    fun theResultShowsItsPlayerAndWithoutMixedAudioGoesToTheSessionResult() {
        SessionPlayer.login()
        val activity = Robolectric.buildActivity(VideoRecordResultActivity::class.java,
            Intent().putExtra("opus_id", 7).putExtra("course_id", 101)).setup().get()
        assertNotNull(activity.findViewById<CustomPlayerView>(R.id.resultPlayer).player)
        assertEquals(ResultActivity::class.java.name, SessionPlayer.nextActivity(activity))
    }
}
