/*
 * Plays a session's questions one after another and highlights the poem text word by word, in time
 * with per-question lyric timings. setSessionAndQuestion copies the questions and parses each
 * one's lyric JSON into questionMap. onAdd at position 0 plays a hint whose completion sends
 * SHOW_QUESTION, and showQuestion then shows the text and plays the audio. Once the player is
 * prepared, a 20 ms Timer compares the elapsed time with each lyric start and marks the matching
 * character on the UI thread. Each audio completion loops back to showQuestion until the index
 * passes the list end, which sends SKIP_TO_NEXT, while stop and resume cancel or replay the
 * current step.
 */
package com.baijiahulian.maodou.learntools.question

import android.content.Context
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.TextHelper
import com.baijiahulian.maodou.widget.PoemReadView
import com.valdenix.maodou.poetry.R
import com.google.gson.Gson
import java.util.Timer
import java.util.TimerTask

class QLearnListenQuestionView : BaseQuestionView {

    companion object {
        const val TAG = "QLearnListenQuestionView"
    }

    /**
     * Starts as an empty Question, and showQuestion hands its previous value to
     * setLastTempBackground before replacing it.
     */
    private var currentQuestion: Question = Question()
    private var currentSession: Session = Session()
    private val questionList: MutableList<Question> = mutableListOf()
    /**
     * Lyrics are keyed by questionId, and a question with no entry makes startTimer move straight
     * to the next question.
     */
    private val questionMap = hashMapOf<Int, LrcModel>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getType(): Int {
        return -3
    }

    override fun getLayoutId(): Int {
        return R.layout.q_learn_listen_layout
    }

    override fun needTips(): Boolean {
        return false
    }

    /**
     * parseLrc must run after addAll, because it walks questionList.
     */
    override fun setSessionAndQuestion(session: Session, question: Question) {
        super.setSessionAndQuestion(session, question)
        LoganUtils.logDebug(TAG, "setSessionAndQuestion")
        currentSession = session
        questionList.addAll(session.questionList)
        parseLrc()
    }

    /**
     * Without animation the listener is still told the animation ended, so the caller can proceed.
     */
    override fun transferAnim(isNeedAnim: Boolean, listener: AnimationListener?) {
        if (isNeedAnim) {
            val iv = findViewById<ImageView>(R.id.followBg)
            AnimationUtils.animate(iv, AccelerateDecelerateInterpolator(), listener)
        } else {
            listener?.onAnimEnd()
        }
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        // Stops the highlight task so it does not keep ticking after release.
        cancelTimer()
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)

        LoganUtils.logDebug(TAG, "onAdd")
        // Only the first position starts the sequence, and the hint's completion triggers the
        // first showQuestion.
        if (qPosition == 0) {
            if (questionList.isNotEmpty()) {
                currentQuestion = questionList[0]
            }
            changeBackground()
            MediaUtil.playMp3("poem_listen_start_hint.mp3", 1)
            MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                questionHandler?.sendEmptyMessage(SHOW_QUESTION)
            }
        }
    }

    override fun onActivityResume() {
        super.onActivityResume()
        // Steps the index back so the next showQuestion replays the same question, while isRePlay
        // keeps the text already shown. For example, index 3 becomes 2, and questionList[2] is
        // played again before the index returns to 3.
        if (hasRestart) {
            isRePlay = true
            currentQuestionIndex--
            questionReportListener?.onSubQuestionFinshed(currentQuestionIndex)
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
        }
    }

    override fun onActivityStop() {
        super.onActivityStop()
        // Releases the player and drops pending handler messages, so no queued SHOW_QUESTION fires
        // after the stop.
        MediaUtil.releasePlayer()
        questionHandler?.removeCallbacksAndMessages(null)
        cancelTimer()
    }

    /**
     * Always points at the next question to show, which is one past the question that is playing.
     */
    private var currentQuestionIndex: Int = 0
    private var isRePlay = false

    override fun showQuestion() {
        super.showQuestion()
        if (!verifyActivity()) {
            return
        }
        LoganUtils.logDebug(TAG, "showQuestion")
        // With 3 questions, index 3 is past the end, so the index is sent with SKIP_TO_NEXT.
        if (currentQuestionIndex >= questionList.size) {
            val message = Message.obtain()
            message.what = SKIP_TO_NEXT
            message.obj = currentQuestionIndex
            questionHandler?.sendMessage(message)
            return
        } else if (currentQuestionIndex < 0) {
            currentQuestionIndex = 0
        }

        qListener?.setLastTempBackground(currentQuestion, true)
        currentQuestion = questionList[currentQuestionIndex]
        currentQuestionIndex++
        questionReportListener?.onSubQuestionFinshed(currentQuestionIndex)

        changeBackground()

        LoganUtils.logDebug(TAG, "currentQuestion.qBody[0].text " + currentQuestion.qBody[0].text)
        // The replay flag is consumed once, so the next question shows fresh text again.
        if (!isRePlay) {
            findViewById<PoemReadView>(R.id.scrollTv).markWords(emptyList())
            findViewById<PoemReadView>(R.id.scrollTv).showContent(currentQuestion.qBody[0].text)
        } else {
            isRePlay = false
        }
        val filePath = ResourceManager.getFile(currentQuestion.qBody[0].audio)?.absolutePath
        // A question whose audio file is missing is skipped straight away.
        if (filePath.isNullOrEmpty()) {
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
            return
        }
        MediaUtil.playMp3(filePath, 0)
        // Starting the timer on prepare aligns the elapsed count with the start of playback, and
        // completion advances to the next question.
        MediaUtil.getMediaPlayer()?.setOnPreparedListener {
            startTimer()
            LoganUtils.logDebug(TAG, "prepared")
        }
        MediaUtil.getMediaPlayer()?.setOnCompletionListener {
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
        }
    }

    private var questionReportListener: QuestionReportListener? = null

    fun setQuestionReportListener(listener: QuestionReportListener) {
        this.questionReportListener = listener
    }

    private var timer: Timer? = null
    /**
     * Both values are written on the timer thread, where totalTime holds elapsed ms and
     * currentIndex holds the next lyric to mark.
     */
    @Volatile
    private var totalTime: Int = 0
    @Volatile
    private var currentIndex: Int = 0

    fun startTimer() {
        LoganUtils.logDebug(TAG, "startTimer() called")
        currentIndex = 0
        totalTime = 0
        val lrcModel = questionMap[currentQuestion.questionId]
        val lrcList = lrcModel?.items
        // A missing or empty lyric list advances to the next question without highlighting.
        if (lrcList.isNullOrEmpty()) {
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
            return
        }
        // Converts seconds to ms, so a start of 1.5 becomes 1500.0.
        var lrcItemStartTime = lrcList[currentIndex].start * 1000
        cancelTimer()
        timer = Timer()
        // Each 20 ms tick adds 20 and marks at most one item. With starts of 0.0 and 0.5, the
        // first tick (20) marks item 0, and tick 25 (500) marks item 1.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                synchronized(QLearnListenQuestionView::class.java) {
                    totalTime += 20
                    if (totalTime >= lrcItemStartTime) {
                        val i = currentIndex
                        LoganUtils.logDebug(
                            TAG, "totalTime " + totalTime + "  question : " + lrcItemStartTime + " "
                                    + lrcList[i].content + "  index " + i
                        )
                        currentIndex++ //先取得当前词，然后再累加
                        if (lrcList.size <= currentIndex) {
                            cancel()
                        } else {
                            lrcItemStartTime = lrcList[currentIndex].start * 1000
                        }
                        updateContent(i)
                    }
                }
            }
        }, 0, 20)
    }

    /**
     * Can be called repeatedly, because timer is nulled after it is cancelled.
     */
    fun cancelTimer() {
        LoganUtils.logDebug(TAG, "cancelTimer() called")
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    private fun changeBackground() {
        LoganUtils.logDebug(TAG, "changeBackground")
        // The background comes from qCont3 only when it resolves to a file, but the animation
        // reset on followBg runs every time.
        if (!TextUtils.isEmpty(currentQuestion.qCont3)) {
            val model = ResourceManager.getFile(currentQuestion.qCont3)
            val bgFilePath = model?.absolutePath
            LoganUtils.logDebug(TAG, "bgFilePath $bgFilePath")
            if (!bgFilePath.isNullOrEmpty()) {
                val iv = findViewById<ImageView>(R.id.followBg)
                iv.setImageDrawable(FileUtils2.loadDrawable(context, bgFilePath))
            }
        }
        val iv = findViewById<ImageView>(R.id.followBg)
        AnimationUtils.reset(iv, null)
    }

    private fun updateContent(showIndex: Int) {
        // An index beyond the text's non-skipped characters gives -1, which ends highlighting and
        // advances the question.
        val trueShowIndex = findIndexWithPunctuation(showIndex)
        if (trueShowIndex == -1) {
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
            return
        }
        val indexList = listOf(trueShowIndex)
        // Runs on the timer thread, so the view update is posted to the UI thread.
        post {
            findViewById<PoemReadView>(R.id.scrollTv).markWords(indexList)
        }
    }

    // Maps a word index to its character position in the text, skipping punctuation and spaces; -1 if not found
    private fun findIndexWithPunctuation(inputIndex: Int): Int {
        // Counts the skipped characters before each position. If index 2 is the only skipped
        // character, inputIndex 2 at i=3 has 1 skipped, and 1+2==3 returns 3.
        val text = currentQuestion.qBody[0].text
        val len = text.length
        var punctuationCount = 0
        for (i in 0 until len) {
            val char = text[i]
            if (TextHelper.isPunctuationOrSpace(char)) {
                punctuationCount++
            } else if (punctuationCount + inputIndex == i) {
                return i
            }
        }
        return -1
    }

    /**
     * Skips any question without a lyric path or file, so that question gets no entry
     * and startTimer sends 10010 for it.
     */
    private fun parseLrc() {
        for (q in questionList) {
            val path = q.qCont2
            if (path.isNullOrEmpty()) continue
            val file = ResourceManager.getFile(path) ?: continue
            val absolutePath = file.absolutePath ?: continue
            val json = FileUtils2.readTextFile(absolutePath)
            // Parses the file text with a new Gson each time, and a later question with the same
            // questionId overwrites the earlier entry.
            val obj = Gson().fromJson(json, LrcModel::class.java)
            questionMap[q.questionId] = obj
            LoganUtils.logDebug(TAG, "lrc : $obj")
        }
    }

}
