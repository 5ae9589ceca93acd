/*
 * Runs a spoken poem recitation: the poem's lines arrive as questions in an intent, the learner
 * recites them, and speech results are matched character by character to grade each line.
 * setIntent parses the lines, builds the speech config and prepares the celebration animation.
 * startRecite plays a start hint and then asks the IReciteListener host to start evaluating. The
 * host feeds results back through onBeginOfSpeech, onResult and onEndOfSpeech, and the
 * RecordStateView countdown calls time() to play hints or stop. All of them share evaluatorMap,
 * reciteResult, reportModel and the current line index; onEndOfSpeech fills in unread text, scores
 * the run and sends SKIP_TO_NEXT to the handler.
 */
package com.baijiahulian.maodou.learntools.question

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.media.SoundPool
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.ClickTracker
import com.ixtavan.ei.common.utils.LoganUtils.debug
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.lib.speech.SpeechError
import com.ixtavan.lib.speech.config.SpeechConfig
import com.ixtavan.lib.speech.result.SpeechResult
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.learntools.model.PictureModel
import com.baijiahulian.maodou.learntools.picbook.PicBookScoreHolder
import com.baijiahulian.maodou.learntools.ui.LearningActivity
import com.baijiahulian.maodou.learntools.ui.PictureReciteModel
import com.baijiahulian.maodou.learntools.ui.ReciteResultData
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.ui.callback.ResultCallback
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.ui.widgets.FontTypefaces
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.utils.PictureScoreUtils
import com.baijiahulian.maodou.utils.TextHelper
import com.baijiahulian.maodou.view.RecordStateView
import com.baijiahulian.maodou.widget.PoemReadView
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import com.google.gson.Gson

import me.jessyan.autosize.utils.AutoSizeUtils

import org.greenrobot.eventbus.EventBus

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

/**
 * Registers itself as the RecordStateView time listener in every constructor, so each countdown
 * tick reaches time().
 */
class QLearnReciteQuestionView : BaseQuestionView, RecordStateView.TimeListener {
    /**
     * Kept so that onActivityResume can parse the same questions again after a stop.
     */
    private var questionIntent = Intent()
    private var speechEvalParams: SpeechConfig? = null

    /**
     * The order matters: parseIntent deletes LearningActivity.workDir at its end, and
     * initEvalParams then recreates that directory and an empty record file before the speech
     * config points at it.
     */
    override fun setIntent(intent: Intent) {
        super.setIntent(intent)
        this.questionIntent = intent
        parseIntent(questionIntent)
        initEvalParams()
        initLottie()
    }

    /**
     * Called again on every resume. onAnimationEnd hides the view that playLottieView made
     * visible, and onAnimationStart plays the effect sound once SoundPool reports that it has
     * loaded.
     */
    private fun initLottie() {
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.reciteLottieView).imageAssetsFolder =
            "learn/great/images"
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.reciteLottieView).setAnimation(
            "learn/great/data.json"
        )
        // Removes the listener from the previous call; otherwise listeners would pile up and the
        // effect sound would play once per call.
        lottieListener?.let { findViewById<LottieAnimationView>(PoetryResources.ViewIds.reciteLottieView).removeAnimatorListener(it) }
        lottieListener = object :
            Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<LottieAnimationView>(PoetryResources.ViewIds.reciteLottieView).visibility = GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                ClickTracker.getInstance()
                    .load(R.raw.effect_good, SoundPool.OnLoadCompleteListener { soundPool, sampleId, status ->
                        ClickTracker.getInstance().play()
                    }, context)
            }
        }.also { findViewById<LottieAnimationView>(PoetryResources.ViewIds.reciteLottieView).addAnimatorListener(it) }
    }

    /**
     * For each line it takes qAnswer[0], so every question needs at least one answer. For an
     * answer "ab,c" it appends "ab,c;" to holeContent, stores punctuation indexes [2] and the
     * punctuation-free text "abc". holeContent is appended to, never cleared here, so a fresh run
     * needs reset() first, as onActivityResume does.
     */
    private fun parseIntent(intent: Intent) {
        val params = intent.getSerializableExtra("pictureModel")
        params?.let {
            pictureModel = params as PictureModel
        }
        // The session replaces the line list; without a session the lines already held are kept
        // and processed again.
        val model = intent.extras?.getSerializable("session")
        model?.let {
            questionList.clear()
            questionList.addAll((model as Session).questionList)
        }
        for (question in questionList) {
            holeContent.append(question.qAnswer[0].text)
            holeContent.append(";")
            reciteResult.poemList.add(question.qAnswer[0].text)
            reciteResult.ids.add(question.questionId)
            // Starts as the raw qCont3 value and is replaced below by a local file path when
            // ResourceManager can resolve one.
            bgPaths[question.questionId] = question.qCont3

            val builder = StringBuilder()
            val puncation = ArrayList<Int>()
            for (index in question.qAnswer[0].text.indices) {
                if (!TextHelper.isPunctuationOrSpace(question.qAnswer[0].text[index])) {
                    builder.append(question.qAnswer[0].text[index])
                } else {
                    puncation.add(index)
                }
            }
            reciteResult.punctuationIndex[question.questionId] = puncation
            reciteResult.contentWithoutPunctuation[question.questionId] = builder.toString()

            val loadFilePath = ResourceManager.instance.getFile(question.qCont3)?.absolutePath
            if (!loadFilePath.isNullOrEmpty()) {
                bgPaths[question.questionId] = loadFilePath
            }
        }
        debug(TAG, "holeContent : $holeContent")
        if (File(LearningActivity.workDir).exists()) {
            FileUtils2.deleteDirectory(LearningActivity.workDir)
        }
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        findViewById<RecordStateView>(PoetryResources.ViewIds.reciteStateIcon).resetCountDown()
    }

    override fun getType(): Int {
        return -2
    }

    override fun getLayoutId(): Int = R.layout.q_learn_layout
    override fun needTips(): Boolean = false


    /**
     * Only the no-animation case completes here: the listener gets onAnimEnd right away.
     */
    override fun transferAnim(needAnim: Boolean, animationListener: AnimationListener?) {
        if (!needAnim) {
            animationListener?.onAnimEnd()
        }
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        // 第一题加入时通知处理器
        if (qPosition == 0) {
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
        }
    }

    /**
     * After a stop the whole run starts over: all progress is cleared, the saved intent is parsed
     * again, a new record file and config are built, and recitation restarts from the first line.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        if (isStop) {
            reset()
            parseIntent(questionIntent)
            initEvalParams()
            initLottie()
            startRecite()
        }
        isStop = false
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
    }

    /**
     * isStop keeps onEndOfSpeech from building the report for an interrupted run and tells
     * onActivityResume to restart.
     */
    override fun onActivityStop() {
        super.onActivityStop()
        isStop = true
        isPlaySystemAudio = false
        reciteListener?.stopEvaluate()
        findViewById<RecordStateView>(PoetryResources.ViewIds.reciteStateIcon).resetCountDown()
    }

    override fun showQuestion() {
        super.showQuestion()
        if (!verifyActivity())
            return
        startRecite()
    }

    /**
     * Implemented by the host that owns the speech engine. This view calls its start, pause,
     * resume and stop methods, and results come back through onBeginOfSpeech, onResult and
     * onEndOfSpeech.
     */
    interface IReciteListener {
        fun startToEvaluate(holeContent: String?, speechEvalParams: SpeechConfig)
        fun pauseEvaluate()
        fun resumeEvaluate()
        fun stopEvaluate()
        fun createVideoProgress(progress: Int)
        fun createVideoFinished()
        fun createVideoStart()
    }

    private var reciteListener: IReciteListener? = null


    fun setReciteListener(listener: IReciteListener) {
        this.reciteListener = listener
    }

    /**
     * Shows the first line's background without a transition and plays the start hint. Evaluation
     * starts only when the hint finishes. speechEvalParams must already have been built by
     * initEvalParams, or the `!!` throws.
     */
    private fun startRecite() {
        if (questionList.isNotEmpty()) {
            changeBg(questionList[0], false)
        }
        findViewById<RecordStateView>(PoetryResources.ViewIds.reciteStateIcon).updatePlaySystem()
        MediaUtil.playMp3("poem_recite_start_hint.mp3", 1)
        MediaUtil.getMediaPlayer()?.setOnCompletionListener {
            debug(TAG, "start evaluate")
            reciteListener?.startToEvaluate(holeContent.toString(), speechEvalParams!!)
            // isPlaySystemAudio is false at this point after setIntent or reset, so the first
            // countdown runs from 5.
            changeIconToStart(true)
        }
    }


    private var questionReportListener: QuestionReportListener? = null

    fun setQuestionReportListener(listener: QuestionReportListener) {
        this.questionReportListener = listener
    }

    /**
     * 初始化评测参数
     */
    private fun initEvalParams() {
        val workFolder = File(LearningActivity.workDir)
        if (!workFolder.exists()) {
            workFolder.mkdirs()
        }
        val recordFile = File(LearningActivity.recordFilePath)
        if (recordFile.exists()) {
            recordFile.delete()
        }
        recordFile.createNewFile()

        speechEvalParams = SpeechConfig.newBuilder()
            .setEvaluateMode(1)
            .setAudioSource(0)
            .setChannelCount(1).setCoreType(13).setAudioFilePath(recordFile.absolutePath)
            .enableSaveAudio(false).enableRealTime(true).enableDetailInfo(true).setVadTimeout(5.0).enableVad(true)
            .build()
    }


    /**
     * Runs when a countdown expires with hints on and picks which audio to play. If nothing was
     * matched on the current line, or no words were matched, it plays that line's qAnswerInfo[0]
     * audio. If every character of the line was matched and a next line exists, it plays the next
     * line's qAnswerInfo[0] audio; otherwise it plays the current line's qBody[0] audio. A missing
     * list, empty path or missing file resumes evaluation at once without sound.
     */
    private fun playNotifyAudio() {
        if (questionList.size <= currentQuestionIndex) {
            return
        }
        findViewById<RecordStateView>(PoetryResources.ViewIds.reciteStateIcon).updatePlaySystem()
        //播放系统音
        reciteListener?.pauseEvaluate()


        val question = questionList[currentQuestionIndex]
        val data = evaluatorMap[question.questionId]
        val audioPath: String?
        if (data != null) {
            if (data.wordInfos.isEmpty()) {
                if (data.question.qAnswerInfo == null || data.question.qAnswerInfo.isEmpty()) {
                    resumeEvaluateWhenNotify()
                    return
                }
                audioPath = data.question.qAnswerInfo[0].audio
            } else {
                var wordInfos = data.question
                var next = false
                // Example: content "abcde" has length 5, and 5 matched words means the line is
                // complete, so the hint moves on to the next line.
                if ((data.contentWithoutPunctuation.length == data.wordInfos.size) && questionList.size > currentQuestionIndex + 1) {
                    wordInfos = questionList[currentQuestionIndex + 1]
                    next = true
                }
                if (next) {
                    if (wordInfos.qAnswerInfo == null || wordInfos.qAnswerInfo.isEmpty()) {
                        resumeEvaluateWhenNotify()
                        return
                    }
                    audioPath = wordInfos.qAnswerInfo[0].audio
                } else {
                    if (wordInfos.qBody == null || wordInfos.qBody.isEmpty()) {
                        resumeEvaluateWhenNotify()
                        return
                    }
                    audioPath = wordInfos.qBody[0].audio
                }
            }

        } else {
            //播放第一遍提示
            if (questionList.isEmpty()) {
                return
            }
            val wordInfos = questionList[currentQuestionIndex]
            if (wordInfos.qAnswerInfo == null || wordInfos.qAnswerInfo.isEmpty()) {
                resumeEvaluateWhenNotify()
                return
            }
            audioPath = wordInfos.qAnswerInfo[0].audio
        }
        if (audioPath.isNullOrEmpty()) {
            resumeEvaluateWhenNotify()
            return
        }

        val file = ResourceManager.instance.getFile(audioPath)
        if (file == null || !file.exists()) {
            resumeEvaluateWhenNotify()
            return
        }
        val filePath = file.path
        MediaUtil.playMp3(filePath, 0)
        MediaUtil.getMediaPlayer()?.setOnCompletionListener {
            resumeEvaluateWhenNotify()
        }
    }

    /**
     * Setting isPlaySystemAudio makes the next countdown 20 and makes its expiry stop evaluation
     * in time(). Each call adds one entry to repeatCountList: 1 if hints are on at that moment, 0
     * otherwise.
     */
    private fun resumeEvaluateWhenNotify() {
        isPlaySystemAudio = true
        reciteListener?.resumeEvaluate()
        changeIconToStart(true)
        reciteResult.repeatCountList.add(if (needNotify) 1 else 0)
    }

    /**
     * 变成圆点，准备识别
     */
    private fun changeIconToStart(needPlayAudio: Boolean) {
        // The countdown is 20 right after a hint and 5 otherwise.
        findViewById<RecordStateView>(PoetryResources.ViewIds.reciteStateIcon).startCountDown(if (isPlaySystemAudio) 20 else 5)
        findViewById<RecordStateView>(PoetryResources.ViewIds.reciteStateIcon).updateRecordWithMic(needPlayAudio)
    }

    /**
     * The requestId is written into every score and report entry created later. Clearing isEnd
     * lets onResult accept results again.
     */
    fun onBeginOfSpeech(requestId: String) {
        debug(TAG, "onBeginOfSpeech：$requestId")
        this.requestId = requestId
        isEnd = false
        startEvaluatorTime = System.currentTimeMillis()
    }

    /**
     * Results that arrive after onEndOfSpeech are dropped. parseResult rebuilds the matches first,
     * and this method then updates the background and the highlighted text.
     */
    fun onResult(result: SpeechResult, isLast: Boolean) {
        if (result.wordInfos == null) {
            return
        }
        if (isEnd) {
            return
        }
        //处理识别结果
        parseResult(result, isLast)
        if (evaluatorMap.isEmpty()) {
            return
        }
        val evaluatorMapList = ArrayList(evaluatorMap.values)
        if (evaluatorMapList.isEmpty()) {
            return
        }
        debug(TAG, "=================  lastQuestionIndex  $lastQuestionIndex  currentQuestionIndex $currentQuestionIndex")
        //计算当前句子进度
        val rate = 1.0 * evaluatorMapList.last().wordInfos.size / evaluatorMapList.last().contentWithoutPunctuation.length
        debug(TAG, "当前进度是：$rate")
        if (rate > 0.7 && questionList.size > currentQuestionIndex + 1) {
            changeBg(questionList[currentQuestionIndex + 1], true)
        }
        // Reads evaluatorMap values by position i, which treats insertion order as line order.
        // Each line is redrawn from lastQuestionIndex, so a line that has just been left gets its
        // final marks.
        for (i in lastQuestionIndex..currentQuestionIndex) {
            debug(TAG, "lastQuestionIndex  $lastQuestionIndex  currentQuestionIndex $currentQuestionIndex")

            val data = evaluatorMapList[i]
            if (data.question.qBody.isNotEmpty()) {
                // A line's body text is shown only once per question id; later results only move
                // the marked range and the error marks.
                if (!alreadyShowQuestionId.contains(data.question.questionId)) {
                    alreadyShowQuestionId.add(data.question.questionId)
                    findViewById<PoemReadView>(PoetryResources.ViewIds.scrollTv).showContent(data.question.qBody[0].text)
                    debug(TAG, "最后一个字 ${data.wordInfos.last().baseInfo.textContent} 的开始时间为 : ${data.wordInfos.last().baseInfo.frameRange.start}")
                }
                findViewById<PoemReadView>(PoetryResources.ViewIds.scrollTv).markWordRange(
                    data.errorLists,
                    0,
                    data.lastToShowIndex
                )
                debug(TAG, "要显示：${data.question.qAnswer[0].text}  start 0  end ${data.lastToShowIndex}  error : ${data.errorLists}")
            }
        }
        lastQuestionIndex = currentQuestionIndex

    }

    fun onVolumeChanged(volume: Int, data: ByteArray) {
    }

    /**
     * Each real-time result holds the whole word list so far, so matching is rebuilt from scratch
     * on every call. totalSize is a cursor into words and walks all lines in order. A character
     * that matches consumes one word. A character that does not match consumes nothing, so the
     * same word is tried against the next character. Once every word is used, this line and all
     * later lines stop.
     */
    private fun parseResult(result: SpeechResult, isLast: Boolean) {
        val words = result.wordInfos
        if (words.isNullOrEmpty()) {
            return
        }
        debug(TAG, "total size : ${words.size}")
        var totalSize = 0
        var jumpOut = false
        for (i in questionList.indices) {
            val question = questionList[i]
            if (question.qAnswer.isEmpty()) {
                continue
            }
            if (jumpOut) {
                debug(TAG, "break")
                break
            }
            val answer = question.qAnswer[0].text
            var data = evaluatorMap[question.questionId]


            // A finished line that is not the newest keeps its earlier matches. Adding its word
            // count moves the cursor past the words it already used.
            if (data != null && data.isLast) {
                if (evaluatorMap.keys.last() != question.questionId) {
                    totalSize += data.wordInfos.size
                    continue
                }

                debug(
                    TAG,
                    "这句:" + question.qAnswer[0].text + " 是目前背的最后一句 " + question.questionId + " "
                )

                debug(TAG, data.question.qAnswer[0].text + " 已经全部背过了 $totalSize  ${answer.length}")
                // The newest finished line is the poem's last line and every line has an entry, so
                // evaluation is stopped.
                if (evaluatorMap.isNotEmpty() && evaluatorMap.size == questionList.size && question.questionId == questionList.last().questionId) {
                    debug(TAG, "整首诗都背完了")
                    reciteListener?.stopEvaluate()
                    continue
                }

            }
            if (data == null) {
                data = ReciteResultData()
            }
            data.question = question
            // Filled only once per entry, from the text computed in parseIntent, with a fallback
            // that strips punctuation from the answer.
            if (data.contentWithoutPunctuation.isEmpty()) {
                data.contentWithoutPunctuation.append(reciteResult.contentWithoutPunctuation[question.questionId])
                if (data.contentWithoutPunctuation.isEmpty()) {
                    answer.forEach {
                        if (!TextHelper.isPunctuationOrSpace(it)) {
                            data.contentWithoutPunctuation.append(it)
                        }
                    }
                }
            }
            // Cleared because the full word list is matched again. isLast stays set, so a finished
            // line never gets a second score or report entry.
            data.wordInfos.clear()
            data.errorLists.clear()
            debug(TAG, "当前是 $answer")
            for (index in answer.indices) {
                when {
                    // A punctuation character uses up no word, but it still moves the displayed
                    // range forward.
                    reciteResult.punctuationIndex[question.questionId].orEmpty().contains(index) -> { //是标点符号  如果是标点符号就更新UI
                        val word = answer[index];
                        debug(
                            TAG,
                            "当前是标点 >>>$word<<<  $index  $totalSize"
                        )
                        totalPunctuation++
                        data.lastToShowIndex = index
                        // A line that ends in punctuation finishes here. The order is fixed:
                        // createResultModel must run before createWork, because createWork reads
                        // the score it just added.
                        if (index == answer.length - 1 && !data.isLast) { //当前反馈的是最后一个字，展示结果
                            data.isLast = true
                            createResultModel(data)
                            createWork(data)
                            playLottieView()
                            debug(
                                TAG,
                                "当前是第${currentQuestionIndex}题 $answer 在标点处${word}结束 结束时间是 ${data.wordInfos.lastOrNull()?.baseInfo?.frameRange?.end}"
                            )
                        }

                    }
                    else -> {

                        // Only checked on non-punctuation characters, so punctuation after the
                        // last recognised word is still shown.
                        if (words.size <= totalSize) {
                            jumpOut = true  //超出检测结果的界限时直接跳出
                            debug(TAG, "超出检测结果 $totalSize  ${words.size} ")
                            break
                        }
                        val word = answer[index].toString();
                        // 比对当前文字
                        if (word == words[totalSize].baseInfo.textContent) {
                            // A matched word that scores below the configured singleWord threshold
                            // is marked as an error at its answer index.
                            if (words[totalSize].baseInfo.score < ConfigCache.instance.speechConfig.singleWord) {
                                data.errorLists.add(index)
                            }
                            debug(TAG, "当前添加的文字为${words[totalSize]}")
                            data.wordInfos.add(words[totalSize])
                            isPlaySystemAudio = false
                            // The 5 countdown restarts only when the recognised word count grew
                            // since the previous result, so a repeated partial result does not
                            // keep resetting it.
                            if (lastEvaWordSize != words.size) {
                                findViewById<RecordStateView>(PoetryResources.ViewIds.reciteStateIcon).stopCountDown()
                                changeIconToStart(false)
                            }
                            totalSize++
                        }
                        // This is set even when the character did not match. Example: answer "ab"
                        // with words [a, x]: 'a' matches, 'b' does not, and index 1 is still the
                        // last character, so the line finishes and 'x' remains for the next line.
                        data.lastToShowIndex = index //最终要显示背到哪一句的第几个字
                        if (index == answer.length - 1 && !data.isLast) {
                            data.isLast = true
                            createResultModel(data)
                            createWork(data)
                            playLottieView()
                            debug(
                                TAG,
                                "当前是第${currentQuestionIndex}题 $answer 已经结束 结束时间是 ${data.wordInfos.lastOrNull()?.baseInfo?.frameRange?.end}"
                            )
                        }
                    }
                }
            }
            // A line is stored only if it matched at least one word. Only partial results move
            // currentQuestionIndex and notify the report listener.
            if (data.wordInfos.isNotEmpty()) {
                evaluatorMap[question.questionId] = data
                if (!isLast) {
                    debug(TAG, "当前是第${currentQuestionIndex}题 ")
                    currentQuestionIndex = i
                    questionReportListener?.onSubQuestionFinshed(currentQuestionIndex)
                }
            }
        }
        lastEvaWordSize = words.size

    }

    /**
     * While the animation is running, another finished line does not restart it; the end listener
     * hides the view again.
     */
    private fun playLottieView() {
        if (!findViewById<LottieAnimationView>(PoetryResources.ViewIds.reciteLottieView).isAnimating) {
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.reciteLottieView).visibility = VISIBLE
            playAnimWithoutSystemScaleValue(
                findViewById<LottieAnimationView>(PoetryResources.ViewIds.reciteLottieView),
                findViewById<LottieAnimationView>(PoetryResources.ViewIds.reciteLottieView)
            )
        }
    }

    /**
     * First line that onResult redraws; it moves to currentQuestionIndex after each redraw.
     */
    private var lastQuestionIndex = 0
    private var currentQuestionIndex = 0
    /**
     * True after a hint, or after the first expiry when hints are off. It selects the 20 countdown
     * and makes the next expiry stop evaluation; a newly matched word sets it back to false.
     */
    private var isPlaySystemAudio = false
    private var isEnd = false
    private var isStop = false
    private var lottieListener: Animator.AnimatorListener? = null
    private var startEvaluatorTime = 0L
    private var lastEvaWordSize = 0
    private val questionList = ArrayList<Question>()
    /**
     * Every line followed by ";", passed whole to the speech engine when evaluation starts.
     */
    private var holeContent = StringBuilder()
    private var totalPunctuation = 0  // 标点的总数
    /**
     * Keyed by questionId. Insertion order carries meaning: keys.last(), values.last() and
     * positional reads all treat the newest entry as the line being recited.
     */
    private val evaluatorMap = LinkedHashMap<Int, ReciteResultData>()
    private val alreadyShowQuestionId = mutableListOf<Int>()
    private var pictureModel = PictureModel()
    private var reciteResult =
        PictureReciteModel()
    /**
     * End frames of finished lines; createWork measures each line's duration from the previous
     * end.
     */
    private val startTimeEachQuestion = ArrayList<Int>()

    internal var bgPaths: HashMap<Int, String> = HashMap()

    /**
     * Clears every per-run value. reciteResult and holeContent are replaced with new objects
     * rather than emptied, so an object already sent with SKIP_TO_NEXT is not changed.
     */
    private fun reset() {
        findViewById<PoemReadView>(PoetryResources.ViewIds.scrollTv).clearText()
        questionList.clear()
        holeContent = StringBuilder()
        evaluatorMap.clear()
        totalPunctuation = 0
        currentQuestionIndex = 0
        lastQuestionIndex = 0
        lastEvaWordSize = 0
        alreadyShowQuestionId.clear()
        isPlaySystemAudio = false
        isEnd = false
        isStop = false
        reciteResult =
            PictureReciteModel()
        startTimeEachQuestion.clear()
        bgPaths.clear()
        eachMp4PathList.clear()
        startEvaluatorTime = 0L
        requestId = ""
        currentUseBgPath = ""
        reportModel.clear()
    }

    /**
     * One entry per line in line order; serialized to JSON in the final report.
     */
    private val reportModel = mutableListOf<ReciteReportItem>()

    internal var eachMp4PathList: ArrayList<String> = arrayListOf()
    /**
     * Counts successful createMp4 callbacks.
     */
    internal var videoTaskCount = AtomicInteger(0)

    companion object {
        const val TAG = "QLearnReciteQuestionView"
    }

    /**
     * Whether an expired countdown plays a hint. It is stored in ConfigCache so the choice carries
     * over to later sessions.
     */
    private var needNotify = true
    /**
     * All four constructors do the same setup, so a change to one has to be copied to each.
     */
    constructor(context: Context) : super(context) {
        findViewById<RecordStateView>(PoetryResources.ViewIds.reciteStateIcon).setTimeListener(this)
        findViewById<PoemReadView>(PoetryResources.ViewIds.scrollTv).setMarkWordColor(R.color.color_FF5F4D)
        needNotify = ConfigCache.instance.needNotify
        findViewById<ImageView>(PoetryResources.ViewIds.reciteNotifyIcon).setOnClickListener {
            needNotify = !needNotify
            ConfigCache.instance.needNotify = needNotify
            updateNotify(needNotify)
        }
        updateNotify(needNotify)
    }

    /**
     * Swaps the icon and moves the label's right margin to 47dp when hints are on and 24dp when
     * they are off.
     */
    internal fun updateNotify(needNotify: Boolean) {
        val layoutParams = findViewById<FontTextView>(PoetryResources.ViewIds.reciteNotifyTv).layoutParams as ConstraintLayout.LayoutParams
        if (needNotify) {
            findViewById<ImageView>(PoetryResources.ViewIds.reciteNotifyIcon).setImageResource(R.drawable.recite_notify_open)
            layoutParams?.let {
                it.rightMargin = AutoSizeUtils.dp2px(context, 47F)
                findViewById<FontTextView>(PoetryResources.ViewIds.reciteNotifyTv).layoutParams = it
            }
        } else {
            findViewById<ImageView>(PoetryResources.ViewIds.reciteNotifyIcon).setImageResource(R.drawable.recite_notify_close)
            layoutParams?.let {
                it.rightMargin = AutoSizeUtils.dp2px(context, 24F)
                findViewById<FontTextView>(PoetryResources.ViewIds.reciteNotifyTv).layoutParams = it
            }
        }
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        findViewById<RecordStateView>(PoetryResources.ViewIds.reciteStateIcon).setTimeListener(this)
        findViewById<PoemReadView>(PoetryResources.ViewIds.scrollTv).setMarkWordColor(R.color.color_FF5F4D)
        needNotify = ConfigCache.instance.needNotify
        findViewById<ImageView>(PoetryResources.ViewIds.reciteNotifyIcon).setOnClickListener {
            needNotify = !needNotify
            ConfigCache.instance.needNotify = needNotify
            updateNotify(needNotify)
        }
        updateNotify(needNotify)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        findViewById<RecordStateView>(PoetryResources.ViewIds.reciteStateIcon).setTimeListener(this)
        findViewById<PoemReadView>(PoetryResources.ViewIds.scrollTv).setMarkWordColor(R.color.color_FF5F4D)
        needNotify = ConfigCache.instance.needNotify
        findViewById<ImageView>(PoetryResources.ViewIds.reciteNotifyIcon).setOnClickListener {
            needNotify = !needNotify
            ConfigCache.instance.needNotify = needNotify
            updateNotify(needNotify)
        }
        updateNotify(needNotify)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        findViewById<RecordStateView>(PoetryResources.ViewIds.reciteStateIcon).setTimeListener(this)
        findViewById<PoemReadView>(PoetryResources.ViewIds.scrollTv).setMarkWordColor(R.color.color_FF5F4D)
        needNotify = ConfigCache.instance.needNotify
        findViewById<ImageView>(PoetryResources.ViewIds.reciteNotifyIcon).setOnClickListener {
            needNotify = !needNotify
            ConfigCache.instance.needNotify = needNotify
            updateNotify(needNotify)
        }
        updateNotify(needNotify)
    }

    private var requestId = ""
    private var currentUseBgPath: String = ""
    /**
     * param needTransimit 是否需要平滑过度
     */
    private fun changeBg(question: Question, needTransimit: Boolean) {
        if (TextUtils.isEmpty(currentUseBgPath) || currentUseBgPath != question.qCont3) {
            val path = ResourceManager.instance.getFile(question.qCont3)?.absolutePath
            debug(TAG, "切换背景 $currentUseBgPath 新：${question.qCont3}")
            currentUseBgPath = question.qCont3
            if (questionList.size > currentQuestionIndex) {
                // Hands the line that is still current to qListener before the image is replaced.
                qListener?.setLastTempBackground(questionList[currentQuestionIndex], true)
            }
            if (!path.isNullOrEmpty()) {
                findViewById<ImageView>(PoetryResources.ViewIds.reciteBg)
                    .setImageDrawable(FileUtils2.loadDrawable(context, path))
                if (needTransimit)
                    AnimationUtils.playEnter(findViewById<ImageView>(PoetryResources.ViewIds.reciteBg), null)
            }
        }
    }

    /**
     * checkLast runs before isEnd is set, and isEnd then drops any late result. The report is
     * built only if the activity did not stop; after a stop, resume restarts the run instead.
     */
    fun onEndOfSpeech() {
        debug(TAG, "onEndOfSpeech：")
        checkLast()
        isEnd = true
        findViewById<RecordStateView>(PoetryResources.ViewIds.reciteStateIcon).onStop()
        if (!isStop) {
            mixWork()
        }
    }

    /**
     * Grades the newest unfinished line as far as it got. With no errors, every character from the
     * matched count onward becomes an error. Otherwise every character after the last error does.
     * Lines never reached get all their indexes, punctuation included, as errors, plus a report
     * entry with time -1 and score 0.
     */
    private fun checkLast() {
        if (evaluatorMap.isNotEmpty()) {
            val last = evaluatorMap.values.last()
            if (!last.isLast) {
                if (last.errorLists.isEmpty()) {
                    if (last.wordInfos.size < last.contentWithoutPunctuation.length) {
                        // Treats the first wordInfos.size content characters as read. Example:
                        // content "abcde" with 3 matches marks content positions 3 and 4.
                        var start = if (last.wordInfos.isEmpty()) 0 else last.wordInfos.size
                        for (index in start until last.contentWithoutPunctuation.length) {
                            debug(TAG, "补全最后一句没有读的字 ${last.contentWithoutPunctuation[index]}")
                            last.errorLists.add(toAnswerIndex(last, index))
                        }
                    }
                } else {
                    // Converts the last error's answer index to a content position. Example:
                    // answer "ab,cd" with punctuation [2] and last error 1 gives position 1, so
                    // content positions 2 and 3 (answer 3 and 4) become errors.
                    var start = last.errorLists.last().let { e -> e - reciteResult.punctuationIndex[last.question.questionId].orEmpty().count { it < e } }
                    if (start < last.contentWithoutPunctuation.length - 1) {
                        for (index in start + 1 until last.contentWithoutPunctuation.length) {
                            debug(TAG, "补全最后一句没有读的字 ${last.contentWithoutPunctuation[index]}")
                            last.errorLists.add(toAnswerIndex(last, index))
                        }
                    }
                }
                createResultModel(last)
                createWork(last)
            }
        }
        //补充后面没有背的句子
        if (evaluatorMap.size < questionList.size) {
            for (index in evaluatorMap.size until questionList.size) {
                val errorList = ArrayList<Int>();
                for (i in questionList[index].qAnswer[0].text.indices) {
                    errorList.add(i)
                }
                reciteResult.errorMap[questionList[index].questionId] = errorList
                reportModel.add(ReciteReportItem(-1L, requestId, questionList[index].qAnswer[0].text, 0, "", errorList))
            }
        }
    }

    /**
     * Maps a position in the punctuation-free text back to the answer by stepping past each
     * punctuation index at or before it. Example: punctuation [2,5] and position 3: 2 ≤ 3 gives 4,
     * and 5 > 4 leaves it, so 4. This needs the indexes in ascending order, which is how
     * parseIntent builds them.
     */
    private fun toAnswerIndex(data: ReciteResultData, index: Int): Int {
        var answerIndex = index
        for (p in reciteResult.punctuationIndex[data.question.questionId].orEmpty()) {
            if (p <= answerIndex) answerIndex++
        }
        return answerIndex
    }

    fun onError(error: SpeechError) {
        debug(TAG, "onError：$error")
    }


    /**
     * Divides by the full content length, not by the matched count, so unread characters count as
     * zero. Example: scores 90, 80 and 70 on a 5-character line give 240/5 = 48 in integer
     * division. With no words the result is 0/1 = 0.
     */
    private fun createResultModel(data: ReciteResultData) {
        reciteResult.errorMap[data.question.questionId] = data.errorLists
        var sum = 0
        data.wordInfos.forEach {
            sum += it.baseInfo.score
        }
        val score = sum / if (data.wordInfos.isEmpty()) 1 else data.contentWithoutPunctuation.length
        reciteResult.scoreList.add(score)
        reciteResult.requestIdList.add(requestId)
    }

    /**
     * Adds one report entry per finished line and must run after createResultModel, whose score it
     * reads. Example: previous end 120 and this end 350 give a duration of 230, stored as 2.3, and
     * a time of 3500. The time is -1 if the end is ≤ 0 or equals the start, and 0 if no words
     * matched.
     */
    private fun createWork(data: ReciteResultData) {
        val question = data.question
        val start = if (startTimeEachQuestion.isNotEmpty()) startTimeEachQuestion.last() else 0
        if (data.wordInfos.isEmpty()) {
            reportModel.add(ReciteReportItem(0L, requestId, question.qAnswer[0].text, reciteResult.scoreList.last(), "", data.errorLists))
        } else {
            val duration = data.wordInfos.last().baseInfo.frameRange.end - start
            startTimeEachQuestion.add(data.wordInfos.last().baseInfo.frameRange.end)
            reciteResult.duringTimes.add(duration / 100.0)
            val createTime =
                if (data.wordInfos.isEmpty() || data.wordInfos.last().baseInfo.frameRange.end <= 0 || data.wordInfos.last().baseInfo.frameRange.start == data.wordInfos.last().baseInfo.frameRange.end) {
                    -1
                } else {
                    data.wordInfos.last().baseInfo.frameRange.end * 10
                }
            debug(TAG, " createWork start Time : $createTime")
            reportModel.add(
                ReciteReportItem(
                    createTime.toLong(),
                    requestId,
                    question.qAnswer[0].text,
                    reciteResult.scoreList.last(),
                    "",
                    data.errorLists
                )
            )
        }
    }

    /**
     * Builds a 1280x720 mp4 for one line from its background with the line's caption drawn on it;
     * its path is listed in eachMp4PathList.
     */
    private fun createMp4Runnable(question: Question, during: Double) = Runnable {
            val mp4FilePath = LearningActivity.videoDir + File.separator + question.questionId + ".mp4"
            val imagePath = bgPaths[question.questionId]
            if (imagePath != null) {
                debug(TAG, "生成视频的背景图：$imagePath  视频地址：$mp4FilePath")
                MediaUtils.createMp4(
                    addCaption(imagePath, question),
                    mp4FilePath,
                    during*1.0,
                    1280,
                    720,
                    object : ResultCallback {
                        override fun onSuccess() {
                            videoTaskCount.incrementAndGet()

                        }

                        override fun onFailed() {

                        }
                    }
                )
                eachMp4PathList.add(mp4FilePath)

            }
        }


    /**
     * Posting runs the report on the view's UI thread after the current speech callback returns;
     * the host hears createVideoStart first.
     */
    private fun mixWork() {
        post {
            reciteListener?.createVideoStart()
            createMixVideoRunnable().run()
        }
    }

    /**
     * Builds the final report from reciteResult. Only a strictly higher score than
     * pictureModel.score posts the score event and uploads the recording with the JSON report; a
     * tie is not uploaded. Either way, SKIP_TO_NEXT is sent with the results.
     */
    private fun createMixVideoRunnable() = Runnable {
        val reportJson = Gson().toJson(reportModel)
        debug(TAG, "report $reportJson")
        val reportResult = PictureScoreUtils.buildReport(reciteResult)
        debug(TAG, "result:$reportResult")
        val errorCount = reportResult.errorCount
        val hintCount = reportResult.hintCount
        val score = reportResult.score
        debug(TAG, "当前得分" + score + " , 历史最高分" + pictureModel.score)
        if (score > pictureModel.score) {
            EventBus.getDefault().post(PicBookScoreHolder(pictureModel.picBookId, score))
            debug(TAG, "新纪录")
            qListener?.uploadOpus(File(LearningActivity.recordFilePath), "", 0, requestId, object : UploadOpusInterface { override fun onSuccess(requestId: String) {}; override fun onFailed() {} }, reportJson, errorCount, hintCount, score, true)
        } else {
            debug(TAG, "非新纪录")
        }

        reciteResult.lastQuestionIndex = currentQuestionIndex
        createToResultMsg()
    }

    private fun createToResultMsg() {
        val msg = Message.obtain()
        msg.what = SKIP_TO_NEXT
        msg.obj = reciteResult
        // The message carries reciteResult itself; the handler receives the live object, not a
        // copy.
        questionHandler?.sendMessage(msg)
    }

    /**
     * Only the tick that reaches 0 acts. Example: silence for 5 plays a hint, then a 20 countdown
     * runs; if no new word is matched, its expiry stops evaluation. When hints are off, the first
     * expiry skips straight to the 20 countdown.
     */
    override fun time(time: Int) {
        debug(TAG, "time continue ：${time}  isPlaySystemAudio: $isPlaySystemAudio")
        if (time == 0) {
            if (isPlaySystemAudio) {
                reciteListener?.stopEvaluate()
            } else {
                if (needNotify) {
                    playNotifyAudio()
                } else {
                    isPlaySystemAudio = true
                    // isPlaySystemAudio was just set, so this always starts the 20 countdown.
                    findViewById<RecordStateView>(PoetryResources.ViewIds.reciteStateIcon).startCountDown(if (isPlaySystemAudio) 20 else 5)
                }
            }
        }
    }

    /**
     * Decodes the background for 1280x720. If decoding fails, the original path is returned
     * without a caption; otherwise the captioned PNG path is returned.
     */
    private fun addCaption(path: String, question: Question): String {
        return saveBitmapFile(
            drawCaption(
                decodeBitmapFromFile(
                    path,
                    1280,
                    720
                ) ?: return path, question.qAnswer[0].text
            ), question
        )
    }


    /**
     * Scales the image so its height is 720, then crops wider results to 1280 around the centre.
     * Example: 1000x500 scales by 1.44 to 1440x720 and is cropped from x = 80. The input bitmap is
     * recycled, so callers must not use it afterwards. The caption is centred horizontally at
     * 76.8% of the height.
     */
    private fun drawCaption(bitmap: Bitmap, caption: String): Bitmap {
        var bitmap1: Bitmap
        val config = if (bitmap.config != null) bitmap.config else Bitmap.Config.ARGB_8888
        val matrix = Matrix()
        val scale = 720f / bitmap.height//以 高为基准进行放大
        matrix.postScale(scale, scale)
        bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        val width = bitmap1.width
        val height = bitmap1.height
        if (width > 1280) {
            val bitmap11 = Bitmap.createBitmap(bitmap1, (width - 1280) / 2, 0, 1280, height, null, false)
            if (!bitmap1.isRecycled) {
                bitmap1.recycle()
            }
            bitmap1 = bitmap11
        }
        val canvas = Canvas(bitmap1)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        paint.typeface = FontTypefaces.getZhunyuanTypeface1()
        paint.textSize = AutoSizeUtils.dp2px(context, 22F).toFloat()
        paint.setShadowLayer(1f, 0f, 2f, Color.parseColor("#271302"))
        val bounds = Rect()
        paint.getTextBounds(caption, 0, caption.length, bounds)
        canvas.drawText(
            caption, (bitmap1.width - bounds.width()) / 2f,
            bitmap1.height * 0.768f, paint
        )
        debug(TAG, "drawCaption caption : $caption")
        return bitmap1
    }

    /**
     * Writes to captionDir/questionId.png and replaces any existing file. The same path is
     * returned whether or not compress succeeded.
     */
    fun saveBitmapFile(bitmap: Bitmap, question: Question): String {
        val file = File(LearningActivity.captionDir + File.separator + question.questionId + ".png")
        val path = file.parentFile.path
        val folder = File(path)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        var bos: BufferedOutputStream? = null
        try {
            bos = BufferedOutputStream(FileOutputStream(file))
            val isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
            debug(TAG, "saveBitmapFile $isSuccess}")
        } catch (e: IOException) {
            e.printStackTrace()
            debug(TAG, "saveBitmapFile error ${e.printStackTrace()}")
        } finally {
            bos?.flush()
            bos?.close()
            debug(TAG, "saveBitmapFile finally}")
        }
        return LearningActivity.captionDir + File.separator + question.questionId + ".png"
    }
}
