package com.baijiahulian.maodou.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.widget.question.stemview.VoiceStemView
import com.ixtavan.ei.common.config.AppConfig
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun setUp() = AppConfig.init(RuntimeEnvironment.getApplication(), "test-app")

    @Test
    fun recordingCountsDownToItsEndWhenItMayNotBeStoppedByHand() {
        val view = VoiceRecordView(activity)
        val states = mutableListOf<Int>()
        var over = 0
        view.setOnRecordStateListener(object : VoiceRecordView.RecordStateListener {
            override fun backState(state: Int) { states += state }
        })
        view.setOnCountDownListener(object : VoiceRecordView.CountDownListener {
            override fun countDownTime(time: Int) {}
            override fun countDownOver() { over++ }
        })
        view.setState(2, 1, false) // RECORDING for 1 s, no manual stop
        view.findViewById<View>(R.id.stateLottieView).performClick()
        assertEquals(emptyList<Int>(), states)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        val ring = view.findViewById<CircleProgressBar>(R.id.countDownProgressView)
        assertEquals(listOf(2), states)
        assertEquals(1, over)
        assertEquals(10f, ring.getProgress())
        assertEquals(View.INVISIBLE, ring.visibility)
    }

    @Test
    fun markedCharactersAreColouredAndTheLineMovesUpWhenTheNextComes() {
        val poem = PoemReadView(activity)
        poem.showContent("床前明月光")
        poem.markWords(listOf(0, 2, 9)) // 9 lies past the end
        poem.showContent("疑是地上霜")

        val previous = poem.findViewById<FontTextView>(ViewIds.previousTextView).text as Spanned
        val marked = previous.getSpans(0, previous.length, ForegroundColorSpan::class.java)
        assertEquals("床前明月光", previous.toString())
        assertEquals(listOf(0, 2), marked.map { previous.getSpanStart(it) }.sorted())
        assertEquals(0xFFFFAF38.toInt(), marked[0].foregroundColor)
        assertEquals("", poem.findViewById<FontTextView>(ViewIds.currentTextView).text.toString())
    }

    @Test
    fun voicePlayAskedForBeforeTheAnimationHasLoadedStartsOnceItHas() {
        val stem = VoiceStemView(activity).also { activity.setContentView(it) }
        val lottie = stem.getVoiceLottieView().findViewById<LottieAnimationView>(R.id.voiceLottieView)
        var starts = 0
        stem.setVoiceAnimationListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) { starts++ }
        })
        // (Lottie parses on its own thread: once warm it may have loaded already, so no count before this)
        var tries = 250
        while (lottie.composition == null && tries-- > 0) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(1, starts)
    }
}
