package com.baijiahulian.maodou.learntools.question

import android.animation.Animator
import android.content.Context
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.ClickTracker
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.lib.speech.result.SpeechResult
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseEvaluationQuestionView
import com.baijiahulian.maodou.data.vo.VoiceResult
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.TextHelper
import com.baijiahulian.maodou.view.AudioRecorderView
import com.baijiahulian.maodou.view.RecordStateView
import com.valdenix.maodou.poetry.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.q_learn_follow_layout.view.*
import java.util.Timer
import java.util.TimerTask

/**
 * Runs a follow-read exercise over every question in the session. For each sub-question it plays
 * the model audio while a 20 ms timer highlights characters from lrc timings, then records and
 * scores the child's reading and marks weak characters. After that it either retries once or moves
 * on to the next sub-question. It also listens to the countdown on followStateIcon so it can stop
 * recording when the time reaches zero.
 */
class QLearnFollowQuestionView : BaseEvaluationQuestionView, RecordStateView.TimeListener {

    companion object {
        const val TAG = "QLearnFollowQuestionView"
    }

    /**
     * Every constructor runs the same two setup steps, so the record folder and the Lottie
     * listener exist whichever constructor inflation uses.
     */
    constructor(context: Context) : super(context) {
        initData()
        initLottie()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initData()
        initLottie()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initData()
        initLottie()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initData()
        initLottie()
    }

    /**
     * Path of the current sub-question's model audio. When it is null or empty, showQuestion goes
     * straight to recording, and clicks on followStateIcon do nothing.
     */
    private var followUpVoiceFilePath: String? = null

    /**
     * At most one timer is kept, because startTimer cancels the previous one before creating a new
     * one.
     */
    private var timer: Timer? = null

    /**
     * Index of the next lrc item to highlight. It is reset in startTimer and advanced on the timer
     * thread.
     */
    @Volatile
    private var currentIndex = 0

    /**
     * Milliseconds elapsed since the timer started, stepped by the 20 ms period on each tick.
     */
    @Volatile
    private var totalTime = 0

    private var isShowingQuestion: Boolean = false

    /**
     * Filled with addAll, so each call of setSessionAndQuestion appends to whatever is already
     * here.
     */
    private val questionList = mutableListOf<Question>()

    private var questionReportListener: QuestionReportListener? = null

    /**
     * Position of the shown sub-question in questionList. After resetAndNext increments it, it
     * equals the number of finished sub-questions, and that number is what gets reported.
     */
    private var currentQuestionIndex = 0

    /**
     * Maps questionId to parsed lrc timings. A question whose qCont2 is empty or has no resolvable
     * file gets no entry, and startTimer then goes straight to resetAndNext.
     */
    private val questionMap = hashMapOf<Int, LrcModel>()

    /**
     * Set when the activity resumes after a restart. The next showQuestion then skips the
     * background animation and leaves scrollTv's content as it is, and clears the flag on a first
     * read.
     */
    private var isRePlay: Boolean = false

    private var showing = false

    private var showingMagicStone = false

    override fun getLayoutId() = R.layout.q_learn_follow_layout

    override fun getType() = -4

    override fun needTips(): Boolean = false

    private fun initData() {
        createRecordFolder()
    }

    private fun initLottie() {
        reciteLottieView.imageAssetsFolder = "learn/great/images"
        reciteLottieView.setAnimation("learn/great/data.json")
        reciteLottieView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                reciteLottieView.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
                // The effect is only played from the load-complete callback, so playback waits
                // until SoundPool has finished loading the sound.
                ClickTracker.instance.load(resId = R.raw.effect_good,
                    listener = SoundPool.OnLoadCompleteListener { _, _, _ ->
                        ClickTracker.instance.play()
                    }, context = context)
            }
        })
    }

    fun setQuestionReportListener(listener: QuestionReportListener) {
        questionReportListener = listener
    }

    /**
     * Called on every onAdd, which replaces any earlier click listener on followStateIcon.
     */
    private fun initListener(){
        followStateIcon.setOnClickListenerWithoutEffect {
            if(audioRecorderView.currStatus == AudioRecorderView.Companion.Status.PLAY_RECORDING){
                // 录音播放中不能点击
                return@setOnClickListenerWithoutEffect
            }
            LoganUtils.logInfo(TAG, "followStateIcon click")
            // Only when model audio exists does a click end evaluation and recording early and
            // switch the icon to self-playback.
            followUpVoiceFilePath?.let {
                evaluator?.stopEvaluating()
                audioRecorderView.stopRecord()
                followStateIcon.updatePlaySelf()
            }
        }
        followStateIcon.setTimeListener(this)
    }

    override fun transferAnim(needAnim: Boolean, listener: AnimationListener?) {
        if (needAnim) {
            AnimationUtils.animate(followBg, AccelerateDecelerateInterpolator(), listener)
        }else{
            // Without animation the listener is called at once, so callers continue in both cases.
            listener?.onAnimEnd()
        }
    }

    override fun onActivityStop() {
        super.onActivityStop()
        releaseQuestion()
    }

    override fun onActivityResume() {
        // The flag is set before calling super, so it is already in place for anything the base
        // resume starts.
        if(isRestart){
            isRePlay = true
        }
        super.onActivityResume()
    }

    override fun needRestoreVoice(): Boolean = isRestart

    /**
     * Replaces the passed question with the session's first one, so the exercise starts at
     * sub-question 0. If the session list is empty, the passed question is kept. Timings for all
     * questions are then parsed up front.
     */
    override fun setSessionAndQuestion(session: Session, question: Question) {
        super.setSessionAndQuestion(session, question)
        questionList.addAll(session.questionList)
        if(questionList.isNotEmpty()){
            this.question =  questionList[0]
        }
        parseLrc()
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        bindAudioRecordView(audioRecorderView)
        followStateIcon.setDirection(1)
        followStateIcon.updatePlaySystem()
        initListener()
        // Only the first position plays the start hint, and SHOW_QUESTION is sent only after that
        // hint finishes playing.
        if(qPosition == 0){
            changeBackground(false)
            MediaUtil.playMp3("poem_follow_read_start_hint.mp3", 1)
            MediaUtil.getMediaPlayer()?.apply {
                setOnCompletionListener {
                    questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                }
            }
        }
    }

    override fun showQuestion() {
        super.showQuestion()
        if (!verifyActivity()) return
        LoganUtils.logDebug(TAG, "showQuestion开始: $isFirstRead")
        scrollTv.setMarkWordColor(R.color.color_FFAF38)
        showingMagicStone = false
        isShowingQuestion = true
        // 第一题或重播时不做背景动画
        changeBackground(currentQuestionIndex != 0 && !isRePlay)
        resetResult()
        voiceContent = question.qBody[0].text
        // On a retry (isFirstRead false) the text already shown stays untouched. On a replay it
        // also stays, once.
        if (isFirstRead) {
            if(isRePlay){
                isRePlay = false
            }else{
                scrollTv.showContent(voiceContent)
            }
        }
        val audio = question.qBody[0].audio
        LoganUtils.logDebug(TAG,"showQuestion postDelayed: ")
        followUpVoiceFilePath = ResourceManager.instance.getFile(audio)?.path
        if(followUpVoiceFilePath.isNullOrEmpty()){
            LoganUtils.logDebug(TAG, "followUp omComplete() called but file is null")
            startRecord()
        }else{
            MediaUtil.playMp3(followUpVoiceFilePath!!, 0)
            MediaUtil.getMediaPlayer()?.apply {
                // The timer starts when the player is prepared, not when playMp3 is called, so
                // highlighting is timed from the audio's real start.
                setOnPreparedListener {
                    startTimer()
                    LoganUtils.logDebug(TAG,"prepared")
                }
            }

            followStateIcon.updatePlaySystem()
            // When the model audio finishes, recording begins.
            MediaUtil.getMediaPlayer()?.setOnCompletionListener(followCompleteListener)
        }
    }

    var followCompleteListener = MediaPlayer.OnCompletionListener {
        LoganUtils.logDebug(TAG, "followUp omComplete() called")
        startRecord()
    }

    /**
     * Example: items starting at 0 and 0.5 become thresholds of 0 ms and 500 ms. The first tick
     * (20 ≥ 0) highlights item 0 and moves the threshold to 500. The tick where totalTime reaches
     * 500 highlights item 1, and currentIndex 2 equals the size, so the task cancels. Each tick
     * shows at most one item, so items closer together than 20 ms each lag by a tick.
     */
    fun startTimer() {
        LoganUtils.logDebug(TAG, "startTimer() called")
        currentIndex = 0
        totalTime = 0
        val lrcList = questionMap[question.questionId]?.items
        if(lrcList.isNullOrEmpty()){
            resetAndNext()
            return
        }
        var lrcItemStartTime = lrcList[currentIndex].start * 1000
        cancelTimer()
        timer = Timer()
        val period = 20 // 20毫秒
        timer?.schedule(object : TimerTask() {
            override fun run() {
                synchronized(QLearnListenQuestionView::class.java) {
                    totalTime += period
                    // 当前总时间比要显示的句子的开始时间要大，显示当前这句
                    if (totalTime >= lrcItemStartTime) {
                        val index = currentIndex
                        LoganUtils.logDebug(TAG, "totalTime $totalTime  question : $lrcItemStartTime ${lrcList[index].content}  index $index")
                        currentIndex++
                        lrcList.let {
                            if (it.size <= currentIndex) {
                                // This is TimerTask.cancel, which stops further runs, but the
                                // timer field stays set until cancelTimer is called.
                                cancel()
                            } else {
                                lrcItemStartTime = it[currentIndex].start * 1000
                            }
                        }
                        // Runs for the last item as well, after the task has already been
                        // cancelled.
                        updateContent(index)
                    }
                }
            }
        }, 0,period.toLong())
    }

    fun cancelTimer() {
        LoganUtils.logDebug(TAG, "cancelTimer() called")
        timer?.let {
            it.cancel()
            timer = null
        }
    }

    private fun updateContent(content: Int) {
        questionHandler?.post {
            // Maps the lrc item index to a character position. The result is -1 only when the
            // index is at or beyond the number of non-punctuation characters.
            val i = findIndexWithPunctuation(content)
            if(i == -1){
                // 跟读结束
                resetAndNext()
            }else{
                post { scrollTv.markWords(listOf(i)) }
            }
        }
    }

    /**
     * 返回跳过标点后第 index 个字在原文中的位置，找不到时返回 -1
     */
    internal fun findIndexWithPunctuation(index:Int):Int{
        // n counts the punctuation and spaces seen so far, so a character at i is text character
        // i−n. Example: in "春眠，不觉", index 2 reaches 不 at i=3 with n=1, and 1+2=3, so 3 is
        // returned.
        val content = question.qBody[0].text
        var n = 0
        for (i in 0 until content.length) {
            if(TextHelper.isPunctuationOrSpace(content[i])){
                n++
            }else{
                if (n + index == i){
                    return i
                }
            }
        }
        return -1
    }

    override fun releaseQuestion() {
        // Stops the timer, the recording and the countdown, and resets the retry state before the
        // base release. This order keeps stale callbacks from reaching the next session.
        cancelTimer()
        cancelRecord()
        followStateIcon.resetCountDown()
        isFirstRead = true
        MediaUtil.releasePlayer()
        super.releaseQuestion()
    }

    private fun changeBackground(needAnim: Boolean) {
        LoganUtils.logDebug(TAG,"changeBackground")
        // The image is swapped whenever qCont3 resolves to a file. needAnim only controls whether
        // the background animation runs on top of that.
        if (!question.qCont3.isNullOrEmpty()) {
            val bgFilePath = ResourceManager.instance.getFile(question.qCont3)?.absolutePath
            LoganUtils.logDebug(TAG,"bgFilePath $bgFilePath")
            if (!bgFilePath.isNullOrEmpty()) {
                followBg?.setImageDrawable(FileUtils2.loadDrawable(context, bgFilePath))
            }
        }
        if (needAnim) {
            AnimationUtils.animateBackground(followBg, null)
        }
    }

    private fun playLottieView() {
        // An animation already running is left alone. The end listener from initLottie hides the
        // view again.
        if(!reciteLottieView.isAnimating){
            reciteLottieView.visibility = View.VISIBLE
            reciteLottieView.playAnimWithoutSystemScaleValue(reciteLottieView)
        }
    }
    /**
     * 解析lrc内容
     */
    private fun parseLrc() {
        // Each question's qCont2 file is read as JSON into an LrcModel keyed by questionId. A
        // later question with the same id overwrites the earlier entry, and Gson's exceptions on
        // malformed JSON are not caught here.
        questionList.forEach {
            val cont2 = it.qCont2
            if(cont2.isNullOrEmpty()){
                return@forEach
            }
            val filePath = ResourceManager.instance.getFile(cont2)?.absolutePath ?: return@forEach
            val lrcContent = FileUtils2.readTextFile(filePath) // 返回一个json字符串 反序列化为对象
            val lrcModel = Gson().fromJson(lrcContent, LrcModel::class.java)
            questionMap[it.questionId] = lrcModel
            LoganUtils.logDebug("QLearnListenQuestionView", "lrc : $lrcModel")
        }
    }
    override fun evaluatorSuccess(voiceResult: VoiceResult) {
        super.evaluatorSuccess(voiceResult)
        LoganUtils.logDebug(TAG, "evaluatorSuccess ${resultModel.error}")
        // Highlights the character positions that handleHoleWords stored in resultModel.error.
        scrollTv.markWords(resultModel.error)
    }

    override fun evaluatorError() {
        super.evaluatorError()
        LoganUtils.logDebug(TAG, "evaluatorError")
        scrollTv.markWords(emptyList())
    }

    /**
     * A failed evaluation moves on at once. A first read scoring 1 or less plays a hint and shows
     * the same question again, with isFirstRead now false. Any other result moves on after 1 s.
     * For example, score 1 then score 0 gives one retry and then the next question.
     */
    override fun handleEvaluateResult() {
        LoganUtils.logDebug(TAG, "handleEvaluateResult " +
                "$isEvaluateSuccess score : $score " +
                " isFirstRead: $isFirstRead")
        when {
            !isEvaluateSuccess -> {
                showingMagicStone = true
                resetAndNext()
            }
            score <= 1 && isFirstRead -> {
                // 如果是首次，小于等于1分需重读
                isFirstRead = false
                MediaUtil.playMp3("Y03.mp3", 1)
                followStateIcon.updatePlaySystem()
                MediaUtil.getMediaPlayer()?.apply {
                    setOnCompletionListener {
                        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                    }
                }
            }
            else -> questionHandler?.postDelayed({
                showingMagicStone = true
                // 结束一句
                resetAndNext()
            }, 1000L)
        }
    }

    /**
     * Clears the per-sentence flags and advances the index. With 3 questions, index 2 becomes 3,
     * which is ≥ 3, so SKIP_TO_NEXT is sent carrying 3. Otherwise the next sub-question is shown
     * along with the celebration Lottie.
     */
    internal fun resetAndNext() {
        LoganUtils.logDebug(TAG, "resetAndNext")
        isFirstRead = true
        isPreLoading = true
        showingMagicStone = false
        haStop = false
        hasRestart = false
        showing = false
        currentQuestionIndex += 1

        questionReportListener?.onSubQuestionFinshed(currentQuestionIndex)

        if (currentQuestionIndex >= questionList.size) {
            val message = Message.obtain()
            message.what = SKIP_TO_NEXT
            message.obj = currentQuestionIndex
            questionHandler?.sendMessage(message)
        } else {
            // Receives the finishing question, because question is only reassigned on the next
            // line.
            qListener?.setLastTempBackground(question, true)
            question = questionList[currentQuestionIndex]
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
            playLottieView()
        }
    }

    internal fun startRecord() {
        LoganUtils.logDebug(TAG, "start")
        scrollTv.markWords(emptyList())
        // Clears old marks, cancels any earlier recording and releases the player, so the model
        // audio can't overlap the recording.
        cancelRecord()
        MediaUtil.releasePlayer()
        startRecord(8, object : RecordCallback {
            override fun onFinish() {
                audioRecorderView.stopRecord()
                followStateIcon.updatePlaySelf()
                scrollTv.setMarkWordColor(R.color.color_FF5F4D)
            }

            override fun onError(errorCode: Int, errorMsg: String) {

            }
        })
        followStateIcon.updateRecording(1, 0,75, false)
    }

    /**
     * Walks the text while skipping punctuation, with n indexing wordInfos. Example: "春眠，不" with
     * scores 50, 30, 20 gives error [1, 3]. If there are fewer wordInfos than characters, the
     * caught exception keeps the marks found so far. If wordInfos is null, resultModel.error is
     * left unchanged.
     */
    override fun handleHoleWords(result: SpeechResult, temp: List<PoemScore>) {
        result.wordInfos?.let { wordInfo ->
            val error = mutableListOf<Int>()
            if (question.qBody.isNotEmpty()) {
                try {
                    var n = 0
                    for (i in 0 until question.qBody[0].text.length) {
                        // 标点不参与评分
                        if(TextHelper.isPunctuationOrSpace(question.qBody[0].text[i])){
                            continue
                        }
                        val item = wordInfo[n]
                        if (item.baseInfo.score < 40) {
                            error.add(i)
                        }
                        n++
                    }
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }
            resultModel.error = error
        }
    }

    override fun time(time: Int) {
        // Any other countdown value is only logged.
        LoganUtils.logDebug(TAG,"time $time isFirstRead$isFirstRead")
        // 倒计时结束时停止评测和录音
        if(time == 0){
            evaluator?.stopEvaluating()
            audioRecorderView.stopRecord()
        }
    }
}
