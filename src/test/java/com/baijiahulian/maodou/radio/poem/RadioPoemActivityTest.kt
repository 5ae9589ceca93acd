package com.baijiahulian.maodou.radio.poem

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.radio.manager.RadioPlayManager
import com.baijiahulian.maodou.radio.ui.awaitMain
import com.baijiahulian.maodou.radio.ui.tap
import com.baijiahulian.maodou.ui.RadioTransferPoemActivity
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadioPoemActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun poemRadioPlaysTheChosenPoemAndMovesOnByItsPlayMode() {
        TestBackend.login("13800000311").info.addProperty("userLevel", 2)
        val activity = Robolectric.buildActivity(RadioPoemActivity::class.java).setup().get()
        val intent = awaitMain { shadowOf(app).nextStartedService }
        val service = Robolectric.buildService(RadioPoemService::class.java, intent).create().startCommand(0, 1)
        val title = activity.findViewById<TextView>(R.id.radioTitle)
        assertEquals("静夜思", title.text.toString())

        tap(activity.findViewById(R.id.playListBtn))
        val list = activity.findViewById<RecyclerView>(R.id.radioListRecyclerview)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        assertEquals(4, list.adapter!!.itemCount)
        tap(list.findViewHolderForAdapterPosition(3)!!.itemView)
        assertEquals("登鹳雀楼", title.text.toString())
        awaitMain { TestBackend.backend.served.takeIf { "/files/radio/304.wav" in it } }

        val next = { app.sendBroadcast(Intent("action_next")); shadowOf(Looper.getMainLooper()).idle() }
        next() // the notification's next: the list loops round
        assertEquals("静夜思", title.text.toString())
        assertEquals(301, RadioPlayManager.getInstance().currentId())
        tap(activity.findViewById(R.id.playModeBtn)) // one poem over and over
        assertEquals(1, RadioPlayManager.getInstance().playMode())
        next()
        assertEquals("静夜思", title.text.toString())
        val tapped = shadowOf(shadowOf(service.get()).lastForegroundNotification.contentIntent).savedIntent
        assertEquals(RadioTransferPoemActivity::class.java.name, tapped.component!!.className)
        service.destroy()
    }
}
