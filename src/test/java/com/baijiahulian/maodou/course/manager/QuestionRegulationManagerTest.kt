/*
 * Checks how QuestionRegulationManager turns a Question's body and extend entries into a
 * regulation. Each Question is built from two maps keyed by content type. A rule is taken from the
 * QuestionFactory singleton, or left null for the manager to make, and parseRegulation fills it.
 * getTimeStamp2 and parseQuestionTimeStamp then read a time back from it. The field registrations
 * run for each test, because JUnit makes a new instance per test, and they add types 103, 212, 117
 * and 105 to the shared singleton.
 */
package com.baijiahulian.maodou.course.manager

import android.os.Parcel
import com.baijiahulian.maodou.course.v3.QBaseContent
import com.baijiahulian.maodou.course.v3.Question
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuestionRegulationManagerTest {

    /**
     * apply registers on the shared factory and returns it. The second argument is Any here, and
     * only the regulation class matters to these tests.
     */
    private val factory = QuestionFactory.instance.apply {
        register(103, Any::class.java, BaseRegulation.RVoice::class.java)
        register(212, Any::class.java, BaseRegulation.RLanteLorFindCC::class.java)
        register(117, Any::class.java, BaseRegulation.RReadOnSmallStage::class.java)
        register(105, Any::class.java, BaseRegulation.RLearnWord::class.java)
    }

    /**
     * Every entry of body and extend becomes a QBaseContent with the key as typeEnum and the value
     * as content. Questions always have id 9 and type name "t" plus the type.
     */
    private fun question(type: Int, body: Map<String, String>, extend: Map<String, String>) = Question(
            questionId = 9, qTypeId = type, qTypeName = "t$type", qname = "q",
            qBody = body.map { QBaseContent(content = it.value, typeEnum = it.key) },
            qExtend = extend.map { QBaseContent(content = it.value, typeEnum = it.key) })

    /**
     * Gets the factory's rule for id 9 and type 103, then lets parseRegulation fill it from the
     * question.
     */
    private fun voice(body: Map<String, String>, extend: Map<String, String>): BaseRegulation.RVoice {
        val rule = factory.getBaseQuestionRegulation(9, 103)
        return QuestionRegulationManager.parseRegulation(question(103, body, extend), rule) as BaseRegulation.RVoice
    }

    @Test
    fun voiceRuleChoosesLayoutReadyPhaseAndAutoRecord() {
        // a start close after the ready mark drops the ready phase; an image gives the board layout
        val board = voice(mapOf("qImage" to "p.png", "qSoundRecordingAuto" to "1"),
                mapOf("timeStamp" to "4000", "readyTimeStamp" to "5000", "startTimeStamp" to "5200"))
        // The ready mark is 5000 and the start is 5200, a 200 ms gap. The ready phase is dropped
        // and timeStamp becomes the start, 5200, not the given 4000.
        assertFalse(board.needToReady)
        assertEquals(5200L, board.timeStamp)
        assertEquals(VoiceModelType.TYPE_BOARD_BG, board.modelType)
        assertTrue(board.isAuToRecord)
        // getTimeStamp2 gives the same 5200 for this rule.
        assertEquals(5200L, QuestionRegulationManager.getTimeStamp2(board))
        assertEquals(REGULATION_TYPE.TYPE_VOICE, board.rTypeId)
        assertEquals("t103", board.qTypeName)

        // no image: a playing video gets the small voice; only "1" turns auto recording on
        val plain = voice(mapOf("videoState" to "1", "qSoundRecordingAuto" to "true"),
                mapOf("readyTimeStamp" to "5000", "startTimeStamp" to "6000"))
        // A 1000 ms gap between ready (5000) and start (6000) keeps the ready phase.
        assertTrue(plain.needToReady)
        assertTrue(plain.hasSmallVoice)
        assertEquals(VoiceModelType.TYPE_NOBOARD_NOBG, plain.modelType)
        // "true" is not "1", so auto recording stays off.
        assertFalse(plain.isAuToRecord)
        // With the ready phase kept, getTimeStamp2 gives the ready mark 5000 rather than the start
        // 6000.
        assertEquals(5000L, QuestionRegulationManager.getTimeStamp2(plain))
    }

    /** A rule left for the factory to make is filled like a given one; a learn-word rule takes its audio, not its text. */
    @Test
    fun aRuleMadeByTheFactoryIsFilledAndALearnWordTakesItsAudio() {
        // The rule is null, so the manager makes one from type 105.
        val word = QuestionRegulationManager.parseRegulation(
                question(105, mapOf("qText" to "月", "qAudio" to "yue.mp3"), mapOf("timeStamp" to "700")), null) as BaseRegulation.RLearnWord
        assertEquals(REGULATION_TYPE.LEARN_WORD, word.rTypeId)
        // qAudio "yue.mp3" is taken, while the qText "月" is not.
        assertEquals("yue.mp3", word.qAudio)
        assertEquals(700L, word.timeStamp)
    }

    /** A small stage's blank timestamp is passed over; the others are still read. */
    @Test
    fun smallStageRuleReadsItsTimestampsPastABlankOne() {
        val rule = factory.getBaseQuestionRegulation(9, 117)
        // The blank startTimeStamp does not throw. The return value is ignored because the rule
        // passed in is filled in place.
        QuestionRegulationManager.parseRegulation(question(117, emptyMap(), mapOf("startTimeStamp" to "", "stopTimeStamp" to "9000")), rule)
        assertEquals(9000L, (rule as BaseRegulation.RReadOnSmallStage).stopTimeStamp)
    }

    @Test
    fun gameRulesTakeTheCommonTimeStampAndUnknownTypesGetAnEmptyRule() {
        // Type 212 is registered as RLanteLorFindCC, so its rTypeId is FIND_CC and it takes the
        // extend's 3300.
        val game = factory.getBaseQuestionRegulation(9, 212)
        QuestionRegulationManager.parseRegulation(question(212, emptyMap(), mapOf("timeStamp" to "3300")), game)
        assertEquals(REGULATION_TYPE.FIND_CC, game.rTypeId)
        assertEquals(3300L, QuestionRegulationManager.getTimeStamp2(game))

        val unknown = question(999, emptyMap(), mapOf("timeStamp" to "100"))
        // Type 999 is not registered, so it gets an EmptyRegulation. Its time reads as -1 even
        // though its extend holds "100".
        assertTrue(factory.getBaseQuestionRegulation(9, 999) is BaseRegulation.EmptyRegulation)
        assertEquals(-1L, QuestionRegulationManager.parseQuestionTimeStamp(unknown))

        // a game's timeStamp must be a number
        try {
            // "x" makes the NumberFormatException propagate. The AssertionError after it runs only
            // if parsing succeeds.
            QuestionRegulationManager.parseQuestionTimeStamp(question(212, emptyMap(), mapOf("timeStamp" to "x")))
            throw AssertionError("a non-numeric timeStamp must fail")
        } catch (expected: NumberFormatException) {
        }
    }

    @Test
    fun voiceRuleSurvivesAParcel() {
        val rule = voice(mapOf("qAudio" to "a.mp3", "qText" to "床前明月光", "qSoundRecordingAuto" to "1"),
                mapOf("readyTimeStamp" to "5000"))
        // Writes the rule, rewinds with setDataPosition(0) and reads it back through CREATOR. The
        // two must be equal and keep auto recording on.
        val parcel = Parcel.obtain()
        rule.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = BaseRegulation.RVoice.CREATOR.createFromParcel(parcel)
        assertEquals(rule, back)
        assertTrue(back.isAuToRecord)
        parcel.recycle()
    }
}
