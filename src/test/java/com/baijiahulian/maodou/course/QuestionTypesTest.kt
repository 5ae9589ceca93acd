package com.baijiahulian.maodou.course

import android.Manifest
import android.hardware.camera2.CameraCharacteristics
import android.provider.Settings
import android.util.Size
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.camera.R as CameraR
import com.baijiahulian.maodou.camera.fragments.CameraFragment
import com.baijiahulian.maodou.camera.fragments.ShadowFinderView
import com.baijiahulian.maodou.camera.fragments.ShadowFrameReader
import com.baijiahulian.maodou.camera.fragments.addCamera
import com.baijiahulian.maodou.course.SessionPlayer.find
import com.baijiahulian.maodou.course.SessionPlayer.question
import com.baijiahulian.maodou.course.SessionPlayer.runUntil
import com.baijiahulian.maodou.course.question.v3.view.QHitHandView
import com.baijiahulian.maodou.course.question.v3.view.QLantelorPictureView
import com.baijiahulian.maodou.course.question.v3.view.QLightInteractionView
import com.baijiahulian.maodou.course.question.v3.view.QReadOnSmallStageView
import com.baijiahulian.maodou.course.question.v3.view.QReadPoemQuestionView
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemContainerView
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemView
import com.baijiahulian.maodou.course.question.v3.view.QVoiceSpeakView
import com.baijiahulian.maodou.course.question.v3.view.QVoiceView
import com.baijiahulian.maodou.course.question.view.EmptyQuestionView
import com.baijiahulian.maodou.course.question.view.QLearnCharacterView
import com.baijiahulian.maodou.course.question.view.QReadCharacterView
import com.baijiahulian.maodou.radio.ui.tap
import com.baijiahulian.maodou.utils.AppInitializer
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.widget.VoiceRecordView
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.lib.audiorecorder.ToneSource
import com.ixtavan.lib.speech.http.HttpSettings
import com.ixtavan.lib.speech.server.EvaluationServer
import com.valdenix.maodou.poetry.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/** The native question views of course 102's sessions, each answered as a child does, judged and moving the session on. */
@RunWith(RobolectricTestRunner::class)
class QuestionTypesTest {

    private lateinit var speech: EvaluationServer

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppInitializer.instance.initialize(app)
        speech = EvaluationServer.startOnLoopback()
        HttpSettings.setServerUrl(speech.url())
        ShadowAudioRecord.setSource(ToneSource(48000))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        SessionPlayer.login()
        // a recording plays back as long as it was recorded
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(if ("/record" in SessionPlayer.path(it)) 3000 else SessionPlayer.mediaLength(it), 0) }
        // course 102 bought: its later sessions open
        SessionPlayer.user.getAsJsonArray("paid").add(102)
    }

    @After
    fun tearDown() {
        SessionPlayer.closeSessions()
        speech.stop(1000)
    }

    /** Opens session [position] of course 102 at question [index] and waits for a view of [type]. */
    private fun open(position: Int, index: Int, type: Class<*>): SessionActivity =
        SessionPlayer.openSession(102, position, index).also { next(it, type) }

    private fun next(activity: SessionActivity, type: Class<*>) =
        runUntil(type.simpleName, 40) { type.isInstance(question(activity)) }

    private fun shown(activity: SessionActivity, id: Int, ready: (View) -> Boolean = { true }): View {
        var view: View? = null
        runUntil("view $id", 30) { view = question(activity)?.let { find(it) { v -> v.id == id && ready(v) } }; view != null }
        return view!!
    }

    private fun touch(view: View) {
        val x = view.resources.displayMetrics.widthPixels / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0))
    }

    private fun report(questionId: Int) = SessionPlayer.user.getAsJsonArray("reports").map { it.asJsonObject }
        .last { it["questionId"].asInt == questionId }

    /** 104 reads its line on its own after the prompt; 115 waits for the child to tap the record button. Both are scored by the speech stand-in. */
    @Test
    fun voiceQuestionsAreScoredByTheSpeechService() {
        val activity = open(0, 0, QVoiceView::class.java)
        next(activity, QVoiceSpeakView::class.java)
        val record = shown(activity, R.id.readVoiceRecordView) { (it as VoiceRecordView).currentState == 8 }
        tap(record.findViewById(R.id.stateLottieBgView))
        next(activity, QLearnCharacterView::class.java)
        for (id in listOf(1020101, 1020102)) {
            val report = report(id)
            assertEquals(report.toString(), 3, report["stoneVal"].asInt)
            assertTrue(report.toString(), report["requestId"].asString.isNotEmpty())
        }
    }

    private val GREEN = 0xFF41CA51.toInt()
    private val cellIds = mapOf(R.id.oneCharacterRecyclerView to R.id.characterOneText,
        R.id.twoCharactersRecyclerView to R.id.characterTwoText, R.id.poemRecyclerView to R.id.characterPoemText)

    /** 105: the answer character is tapped in each row (a wrong one counts for nothing); 106: the character is read aloud, as long as the record-time setting says. */
    @Test
    fun characterQuestionsTakeTheRightCharacterAndAReading() {
        ConfigCache.instance.recordDuringTime = "8_6_12_5"
        val activity = open(0, 2, QLearnCharacterView::class.java)
        for ((row, line) in listOf(R.id.oneCharacterRecyclerView to "春", R.id.twoCharactersRecyclerView to "春天", R.id.poemRecyclerView to "春眠不觉晓")) {
            val list = shown(activity, row) { (it as RecyclerView).childCount == line.length } as RecyclerView
            val cells = line.indices.map { list.getChildAt(it).findViewById<TextView>(cellIds.getValue(row)) }
            if (line.length > 1) tap(cells[1])
            runUntil("the tap taken", 30) { tap(cells[0]); cells[0].currentTextColor == GREEN }
            assertTrue(cells.drop(1).none { it.currentTextColor == GREEN })
        }
        next(activity, QReadCharacterView::class.java)
        assertEquals(3, report(1020103)["stoneVal"].asInt)
        runUntil("the result", 40) { activity.isFinishing }
        assertEquals(report(1020104).toString(), 3, report(1020104)["stoneVal"].asInt)
        assertTrue(File(RuntimeEnvironment.getApplication().filesDir, "logan").listFiles()!!.any { "录音时长为6" in it.readText() })
        ConfigCache.instance.recordDuringTime = "8_3_12_5"
    }

    /** 111 and 112: a tap on the hand or on the light ends the question; played from there, the session ends on its small stage's result screen when its closing video (-1) has played out. */
    @Test
    fun handAndLightQuestionsEndOnATapAndTheSessionPlaysToItsResult() {
        val activity = open(1, 0, QHitHandView::class.java)
        // taps before the hand waits for one do nothing
        for (type in listOf(QLightInteractionView::class.java, QReadPoemQuestionView::class.java)) {
            runUntil(type.simpleName, 40) { question(activity)?.findViewById<View>(R.id.hitHandLottieView)?.let(::touch); type.isInstance(question(activity)) }
        }
        assertEquals(mapOf(1020201 to 3, 1020202 to 3), SessionPlayer.reports(10202).filterKeys { it < 1020203 })
        runUntil("the result", 180) { activity.isFinishing }
        assertEquals(SmallStageRecordResultActivity::class.java.name, SessionPlayer.nextActivity(activity))
    }

    /** 202: the poem is read aloud and scored. */
    @Test
    fun aPoemReadingIsScored() {
        val activity = open(1, 2, QReadPoemQuestionView::class.java)
        next(activity, QReadOnSmallStageView::class.java)
        val report = report(1020203)
        assertEquals(report.toString(), 3, report["stoneVal"].asInt)
        assertTrue(report.toString(), report["requestId"].asString.isNotEmpty())
    }

    /** 117: the child reads on the small stage between its start and stop marks on the video; the reading is reported. */
    @Test
    fun theSmallStageRecordsAndReports() {
        open(1, 3, QReadOnSmallStageView::class.java)
        runUntil("the report", 40) { SessionPlayer.reports(10202).containsKey(1020204) }
        assertEquals(3, report(1020204)["stoneVal"].asInt)
    }

    /** 201 and -6: the pictures turn page by page as their lines are read out; the session goes on to the video (-1). */
    @Test
    fun picturesTurnAndTheSessionGoesOnToTheVideo() {
        val activity = open(1, 4, QLantelorPictureView::class.java)
        runUntil("the reports", 40) { SessionPlayer.reports(10202).containsKey(1020206) }
        next(activity, EmptyQuestionView::class.java)
        assertEquals(3, report(1020205)["stoneVal"].asInt)
    }

    /** -5 and 114: the container opens behind the clouds and holds the camera; a line read is filmed, scored and the next line comes. */
    @Test
    @Config(qualifiers = "w800dp-h600dp", shadows = [ShadowFinderView::class, ShadowFrameReader::class])
    fun aVideoReadingRecordsTheChildLineByLine() {
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, Size(640, 480))
        val activity = open(2, 0, QVideoReadPoemContainerView::class.java)
        val fragment = activity.supportFragmentManager.findFragmentById(CameraR.id.fragment_container) as CameraFragment
        val finder = fragment.requireView().findViewById<SurfaceView>(CameraR.id.view_finder)
        Shadow.extract<ShadowFinderView>(finder).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(finder.holder) }
        val (_, first, second) = question(activity)!!.sessionV3.questionList
        runUntil("the recording", 40) { File(FileUtils2.getOriginalVideoPath(first) + ".yuv").exists() }
        runUntil("the next line", 60) { find(question(activity)!!) { it is QVideoReadPoemView && it.questionV3 == second } != null }
        runUntil("the report", 30) { SessionPlayer.reports(10203).containsKey(first.questionId) }
        assertEquals(3, report(first.questionId)["stoneVal"].asInt)
        runUntil("the result", 120) { activity.isFinishing }
        assertEquals(VideoRecordResultActivity::class.java.name, SessionPlayer.nextActivity(activity))
    }
}
