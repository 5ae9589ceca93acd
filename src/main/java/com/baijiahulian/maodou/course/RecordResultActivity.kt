/*
 * Shows the read-aloud result page for a session. It lists a score for each question of type 202,
 * replays the session video with each recorded clip played at its computed moment, and on
 * completion builds, uploads and submits one mixed audio track. initData filters the questions and
 * their subtitle timestamps, and the video player's first READY state runs computeInsertTimes. The
 * insertModels that step fills drive both the playback timer and synthesizeAudio. Completion runs
 * synthesizeAudio and then balanceAudioVoice, whose recordCallback calls uploadAudio with a
 * 60-second fallback on mainHandler; a successful submit enqueues MediaTaskService and opens
 * ResultActivity. Steps share mutable fields such as finllyOutputAudioFile, opusId, insertModels
 * and currentQuestionIndex, so the order in which they run matters.
 */
package com.baijiahulian.maodou.course

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.view.View
import androidx.core.app.JobIntentService
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.mvvm.TitleBarClickListener
import com.ixtavan.ei.common.utils.NetworkUtils
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.camera.utils.AudioMixer
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.CourseResource
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.course.v3.QBaseContent
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.course.v3.TYPE_ENUM
import com.baijiahulian.maodou.tos.TosUploader
import com.baijiahulian.maodou.tos.TosCallback
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.ui.adapter.PoemScoreAdapter
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.gson.annotations.SerializedName
import com.valdenix.maodou.poetry.R
import com.growingio.android.sdk.autoburry.VdsAgent
import com.umeng.umzid.R as UmengR
import kotlinx.android.synthetic.main.activity_read_poem_level1_result.*
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Description: 朗读成绩页
 */
class RecordResultActivity : MvvmActivity<BaseViewModel>(), View.OnClickListener {

    /**
     * Constants for loopHandler: the message code it handles and the delay in milliseconds before
     * each new poll.
     */
    companion object {
        const val MESSAGE_EVENT_LOOP_OPUS = 2
        const val TIME_INTERVAL_SECOND = 2000L // 两秒钟轮询一次
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_read_poem_level1_result
    }

    /**
     * Backs findCachedView, which the Kotlin synthetic view accessors call, so each view id is
     * looked up with findViewById at most once while it resolves.
     */
    private val viewCache = HashMap<Int, View?>()

    /**
     * Recreated by startTimer and cancelled on buffering, at the end of the video and in onStop.
     */
    private var timer: Timer? = null                        // 视频时间轴
    private var sessionPosition = 0
    private var questionIndex = 0
    private var sessionId = 0
    private var sessionType = 0
    private var opusId = 0
    /**
     * Set by synthesizeAudio only when the merged file exists; balanceAudioVoice, recordCallback
     * and the timeout fallback all read it with !!.
     */
    private var finllyOutputAudioFile: File? = null         // 音频合成的结果文件
    /**
     * Guards computeInsertTimes so insertModels is filled once, on the first READY state, and
     * never gets a second set of entries.
     */
    private var isCalculate = false
    /**
     * Set in onStop and cleared in onResume; while true, the video listener drops every state
     * change.
     */
    private var isPaused = false                            // 是否是暂停状态
    private var videoDuration = 0L                          // 视频总时长
    /**
     * -1 means no clip has played yet; each timer tick only tests the question right after this
     * index.
     */
    private var currentQuestionIndex = -1                   // 当前播放的音频对应的题目下标
    private var videoPath = ""
    private var courseSessionName = ""                      // 课程名称
    /**
     * Path of the balanced audio from recordCallback; the timeout fallback uploads it in
     * preference to the raw merged file.
     */
    private var mixAudioVideoFile = ""
    private val opusTaskId = ""                             // 任务id
    /**
     * Set at the end of initData; getAudioFileForCurrentQuestion builds clip paths under it.
     */
    private var audioPath = ""                              // 录音文件目录
    private lateinit var poetryAdapter: PoemScoreAdapter
    private lateinit var videoExoPlayer: SimpleExoPlayer
    private lateinit var audioExoPlayer: SimpleExoPlayer
    private var courseModelHolder: CourseResource? = null
    /**
     * Its courseId feeds getOpusResult and the course_id extra of the mix task.
     */
    private var courseModel: CourseModelV3 = CourseModelV3()
    private var session = Session()
    /**
     * Only the type 202 questions, in session order; an index into it is also an index into
     * insertModels and the adapter selection.
     */
    private var questions: List<Question> = listOf()
    /**
     * Filled by computeInsertTimes in the same order as questions.
     */
    private val insertModels = mutableListOf<InsertModel>()//需要插入的音频的model
    /**
     * Subtitle start time in milliseconds per questionId, read from each question's extended
     * content in initData.
     */
    private val mQuestionTimestampMap = mutableMapOf<Int, Long>() //需要插入的所有question的time
    /**
     * Every question of the session, used by navigateToSession to turn a scored question into a
     * session-wide position.
     */
    private var allQuestions: List<Question> = listOf()
    private var currentQuestion: Question = Question()
    /**
     * Only holds the upload timeout fallback, so each removeCallbacksAndMessages(null) on it
     * cancels that fallback.
     */
    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * The upload and polling code cast mViewModel to CourseDataViewModel, so this factory has to
     * produce that type.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createCourseDataViewModelFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Order matters: initPoetryList creates the adapter and both players, which initListeners
        // and initData use as lateinit properties.
        initPoetryList()
        initListeners()
        initData()

        EventTracker.trackEvent("second_course_finish_popup", "enter_follow_up_results_page")
    }

    private fun initPoetryList() {
        // Rows are filled by updateScores in initData; a row click reaches onItemClick set in
        // initListeners.
        poetryAdapter = PoemScoreAdapter()
        poetryRv?.apply {
            layoutManager = LinearLayoutManager(this@RecordResultActivity)
        }
        poetryRv?.apply {
            adapter = poetryAdapter
        }
        initPlayers()
    }

    private fun initPlayers() {
        // init player
        videoPlayerView.useController = false
        videoExoPlayer = SimpleExoPlayer.Builder(this).build()
        // The video stays paused until initData has a file to play; there it is switched on before
        // prepare.
        videoExoPlayer.playWhenReady = false
        videoPlayerView.player = videoExoPlayer
        videoExoPlayer.addListener(
                object : Player.EventListener {
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        LoganUtils.instance.logDebug("RecordResultActivity", "mVideoExoPlayer playWhenReady: $playWhenReady , playbackState: $playbackState")
                        // 如果在执行时状态为暂停或者停止,直接返回
                        if (isPaused) return

                        when (playbackState) {
                            // Buffering stops the timer so clips are not triggered against a
                            // stalled position; the next READY starts it again.
                            Player.STATE_BUFFERING -> timer?.cancel()
                            Player.STATE_READY -> {
                                // The duration is known only once the media is ready, which is why
                                // insert times are computed here rather than in initData.
                                videoDuration = videoExoPlayer.duration
                                if (!isCalculate) {
                                    isCalculate = true
                                    //播放视频获取插入音频时间
                                    computeInsertTimes()
                                }
                                LoganUtils.instance.logDebug("RecordResultActivity", "DURING : $videoDuration")
                                // ExoPlayer also reports a state change when only playWhenReady
                                // changes, so the resume in onResume arrives here as READY and
                                // restarts the timer.
                                if (playWhenReady) startTimer()
                            }
                            Player.STATE_ENDED -> {
                                // Resets the clip cursor and list selection and seeks to 0; with
                                // playWhenReady still true the video plays again and the timer
                                // walks the clips from the first one.
                                timer?.cancel()
                                currentQuestionIndex = -1
                                poetryAdapter.setSelectedPosition(currentQuestionIndex)
                                videoExoPlayer.seekTo(0)
                            }
                            else -> {
                                // nothing
                            }
                        }
                    }

                    override fun onPlayerError(error: ExoPlaybackException) {
                        super.onPlayerError(error)
                        LoganUtils.instance.logError("RecordResultActivity", "onPlayerError: $error")
                    }
                }
        )


        // Plays one recorded clip at a time over the video; startTimer swaps its media, and its
        // listener only logs.
        audioExoPlayer = SimpleExoPlayer.Builder(this).build()
        audioExoPlayer.playWhenReady = false
        audioExoPlayer.addListener(
                object : Player.EventListener {
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        LoganUtils.instance.logDebug("RecordResultActivity", "mAudioExoPlayer playWhenReady: $playWhenReady , playbackState: $playbackState")
                        if (isPaused) {
                            // nothing
                        }
                    }

                    override fun onPlayerError(error: ExoPlaybackException) {
                        super.onPlayerError(error)
                        LoganUtils.instance.logError("RecordResultActivity", "onPlayerError: $error")
                    }
                }
        )
    }

    private fun initListeners() {
        // The back control is hidden but still wired; its click goes to onBackPressed, which does
        // nothing.
        commonBack.visibility = View.GONE
        commonBack.setOnClickListenerWithEffect(this)
        recordAgainIv.setOnClickListenerWithEffect(this)
        recordCompleteIv.setOnClickListenerWithEffect(this)
        poetryAdapter.setListener(
                object : PoemScoreAdapter.OnItemClickListener {
                    override fun onItemClick(questionNum: Int) {
                        LoganUtils.instance.logDebug("RecordResultActivity", "mPoetryAdapter onClick() called with: questionNum = [$questionNum]")
                        // questionNum is an index into questions; navigateToSession(1) maps it to
                        // a position in allQuestions before this page closes.
                        this@RecordResultActivity.questionIndex = questionNum
                        navigateToSession(1)
                        finish()
                    }
                }
        )
    }

    private fun navigateToSession(mode: Int) {
        // Mode 2 starts the session over: it clears every stored clip duration and sends -1 as the
        // question position. Otherwise the chosen question is found in allQuestions by questionId,
        // only its stored duration is dropped, and the index just before it is sent; a question at
        // index 5 of allQuestions sends 4, and one not found sends 0. The mode itself goes on as
        // session_recovery_mode_key.
        var toQuestionIndex = 0
        if (mode == 2) {
            questionIndex = -1
            PoemScoreStore.timestampMap.clear()
        }
        if (questionIndex != -1) {
            // questionIndex is an index into questions, the filtered list, not into allQuestions.
            val q = questions[questionIndex]
            for (i in allQuestions.indices) {
                val temp = allQuestions[i]
                if (q.questionId == temp.questionId) {
                    PoemScoreStore.timestampMap.remove(q.questionId)
                    toQuestionIndex = i - 1
                    break
                }
            }
        }


        ARouter.getInstance().build("/course/SessionActivity")
                .withInt("session_id", sessionId)
                .withString("course_session_name", courseSessionName)
                .withInt("session_position_key", sessionPosition)
                .withInt("question_position_key", if (questionIndex == -1) questionIndex else toQuestionIndex)
                .withString("course_session_name", intent.getStringExtra("course_session_name"))
                .withInt("course_id", intent.getIntExtra("course_id", 0))
                .withInt("week_type", intent.getIntExtra("week_type", 0))
                .withInt("session_recovery_mode_key", mode)
                .withInt("activity_id", intent.getIntExtra("activity_id", 0))
                .navigation(this)
    }

    private fun initData() {
        // When no CourseResource is cached for PoemScoreStore.audioUrl the method returns before
        // any session data is read, leaving the score list unfilled and no video loaded.
        magicStoneNumber.text = PoemScoreStore.currentIndex.toString()

        courseModelHolder = CourseResourceManager.instance.getResource(PoemScoreStore.audioUrl)
        courseModel = courseModelHolder?.courseModel ?: return

        // 接收数据
        (intent.getParcelableExtra<Parcelable>("session") as? Session)?.let {
            session = it
        }
        sessionPosition = intent.getIntExtra("session_position", 0)

        sessionId = intent.extras?.getInt("session_id", 0) ?: 0

        courseSessionName = intent?.getStringExtra("course_session_name") ?: ""
        sessionType = session.sessionType
        allQuestions = session.questionList

        // 筛选题型为202的question
        val tempQuestionList = ArrayList<Question>()
        for (question in session.questionList) {
            // Only type 202 questions are scored, timed and mixed; the others stay only in
            // allQuestions.
            if (question.qTypeId == 202) {
                tempQuestionList.add(question)
                // If both timestamp kinds are present, the one later in qExtend wins. Content that
                // does not parse as a Long is skipped, and a question with no parsed time then has
                // a subtitle time of 0 in computeInsertTimes.
                question.qExtend?.forEach { content: QBaseContent ->
                    if ((content.typeEnum == TYPE_ENUM.STARTTIMESTAMP.typeNameStr
                                    || content.typeEnum == TYPE_ENUM.TIMESTAMP.typeNameStr
                                    )) {
                        try {
                            mQuestionTimestampMap[question.questionId] = content.content.toLong()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        questions = tempQuestionList
        LoganUtils.instance.logDebug("RecordResultActivity",
                "Constants.readPoemPoetry ${PoemScoreStore.scoreMap}  questionList: $questions"
        )
        poetryAdapter.updateScores(PoemScoreStore.scoreMap, questions)

        LoganUtils.instance.logDebug("RecordResultActivity", "initData url: ${session.sessionBody.sessionMvUrl}")

        // videoPath stays empty when the session has no video URL or ResourceManager returns no
        // file for it, and the page then goes straight to ResultActivity.
        var videoFile: File?
        if (session.sessionBody.sessionMvUrl.isNullOrEmpty()) {
            LoganUtils.instance.logDebug("RecordResultActivity", "session.sessionBody.sessionMvUrl is empty")
            videoFile = null
        } else {
            videoFile = ResourceManager.instance.getFile(session.sessionBody.sessionMvUrl)
            if (videoFile != null) {
                videoPath = videoFile.absolutePath
            }
        }

        LoganUtils.instance.logDebug("RecordResultActivity", "initData videoPath: $videoPath")
        if (videoPath.isNullOrEmpty()) {
            // 如果输入的视频地址为null或者空字符串,直接跳转至成绩页
            LoganUtils.instance.logDebug("RecordResultActivity", "initData videoPath: is null so go to result")
            goToResult()
            return
        }

        val outputFile = File(videoPath)
        // A path that is set but whose file is missing leaves the page with no video, no timer and
        // an empty audioPath.
        if (!outputFile.exists()) return

        // playWhenReady is set before prepare so the first READY state both computes insert times
        // and starts the timer.
        videoExoPlayer.playWhenReady = true
        videoExoPlayer.prepare(buildMediaSource(videoPath))
        LoganUtils.instance.logDebug("RecordResultActivity", "initData duration: " + videoExoPlayer.duration)

        // The same folder synthesizeAudio reads, so playback and mixing use the same clip files.
        audioPath = FileUtils2.getRecordDir() //音频缓存路径
    }

    private fun buildMediaSource(path: String): MediaSource {
        // Uri.parse on a plain absolute path gives a Uri without a scheme, which DefaultDataSource
        // reads as a local file.
        return buildMediaSource(Uri.parse(path))
    }

    /**
     * Returns a new MediaSource.
     *
     * @param uri The content [Uri] from which the media source will be loaded.
     * @return A new MediaSource.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        // Used for both the session video and each recorded clip; every call builds a new factory
        // and source.
        return ProgressiveMediaSource.Factory(
                DefaultDataSourceFactory(
                        this,
                        Util.getUserAgent(this, resources.getString(UmengR.string.app_name))
                )
        ).createMediaSource(uri)
    }

    override fun onClick(v: View?) {
        // Reports the click to the GrowingIO agent before the page handles it.
        VdsAgent.onClick(this, v)

        when (v) {
            commonBack -> onBackPressed()

            recordAgainIv -> {
                navigateToSession(2)
                finish()
            }
            recordCompleteIv -> {
                try {
                    // The button stays disabled until the fail dialog's left button turns it back
                    // on, so repeated taps cannot start a second upload.
                    showLoading(true, R.string.works_uploading)

                    recordCompleteIv.isEnabled = false

                    // synthesizeAudio reads insertModels by question index, so it relies on
                    // computeInsertTimes having run at the video's first READY state; any
                    // exception here ends in the fail dialog.
                    synthesizeAudio()

                    if (finllyOutputAudioFile != null && finllyOutputAudioFile!!.exists()) {
                        // Balancing runs on the IO dispatcher and the upload then starts from
                        // recordCallback, so the loading overlay stays up through both.
                        balanceAudioVoice()
                    } else {
                        LoganUtils.instance.logDebug(
                                "RecordResultActivity",
                                "finllyOutputAudioFile is not exists ${finllyOutputAudioFile?.absolutePath}"
                        )
                        showLoading(false)
                        showUploadFailDialog()
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                    LoganUtils.instance.logDebug("RecordResultActivity", "recordCompleteIv click error ${e.printStackTrace()}")
                    showLoading(false)
                    showUploadFailDialog()
                }

                EventTracker.trackEvent("second_course_finish_popup", "follow_up_results_page_finish")
            }
        }


    }

    /**
     *  合成音频
     */
    private fun synthesizeAudio() {
        EventTracker.trackEvent("second_course_finish_popup", "start_synthetic_audio")

        // Each existing clip is first delayed by its realInsertTime into its own file, so every
        // file already sits at its place on the video timeline; those files are then mixed into
        // one.
        val localAudios = mutableListOf<String>()

        val clipFolder = File(FileUtils2.getRecordDir())

        if (!clipFolder.exists()) {
            clipFolder.mkdirs()
        }
        // i indexes both questions and insertModels; a question without a clip file is skipped,
        // which leaves no gap because each delay is measured from the start of the video.
        for (i in questions.indices) {
            val currentQuestion = questions[i]
            if (currentQuestion.qTypeId == 202) {
                // 只处理单句朗读音频存在的情况
                val clipPath = FileUtils2.getRecordDir() + File.separator + "clip" + File.separator + FileUtils2.getAudioFileName(currentQuestion)
                if (File(clipPath).exists()) {
                    val insertTime = insertModels[i].realInsertTime
                    // 合成的
                    MediaUtils.delayAudio(clipPath, insertTime, FileUtils2.getDelayAudioPathByQuestion(currentQuestion), null)
                    localAudios.add(FileUtils2.getDelayAudioPathByQuestion(currentQuestion))
                }
            }
        }

        // 多个后替换前
        val tempDir = File(FileUtils2.getTempDir())
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        // When no question has a recorded clip, finllyOutputAudioFile is cleared and the caller
        // shows the fail dialog.
        if (localAudios.isEmpty()) {
            finllyOutputAudioFile = null
            LoganUtils.instance.logDebug(
                    "RecordResultActivity",
                    "audios is empty"
            )
            return
        }
        // Merges from the end toward the front: each step mixes entry i1 with entry i1-1 into
        // tempDir/<i1>_temp.wav and stores that path at i1-1. With files A, B and C, step 2 writes
        // C with B to 2_temp.wav and step 1 writes that with A to 1_temp.wav, which ends in slot
        // 0. With one file the loop does not run and slot 0 is that delayed clip.
        for (i1 in localAudios.size - 1 downTo 1) {
            //只有两个音频都不为空时才合成
            val audio1 = localAudios[i1]
            val audio2 = localAudios[i1 - 1]
            if (!audio1.isNullOrEmpty() && !audio2.isNullOrEmpty()) {
                val audios = ArrayList<String>()
                audios.add(localAudios[i1])
                audios.add(localAudios[i1 - 1])
                val ttempFile = File(tempDir.absolutePath + File.separator + i1 + "_temp.wav")
                // 合成的
                MediaUtils.mixAudios(audios, ttempFile.absolutePath, null)
                localAudios[i1 - 1] = ttempFile.absolutePath
            }
        }
        // Only a result file that exists is stored in finllyOutputAudioFile.
        val finalOutputFile = File(localAudios[0])
        //最终的合成音频
        if (finalOutputFile.exists()) {
            finllyOutputAudioFile = finalOutputFile
        }
        EventTracker.trackEvent("second_course_finish_popup", "end_synthetic_audio")
    }

    /**
     *  计算插入时间
     */
    private fun computeInsertTimes() {
        // Builds one InsertModel per question from its subtitle time and its recorded length in
        // PoemScoreStore.timestampMap (0 for either when absent), then places the clips in order.
        // totalAudioTime holds the video time left after the previous clip and totalTime the clip
        // time still to place.
        var totalTime: Long
        var totalAudioTime = videoDuration
        var allAudioDuring: Long = 0
        for (i in questions.indices) {
            val currentQuestion: Question = questions[i]
            val insertTime = mQuestionTimestampMap[currentQuestion.questionId] ?: 0L
            val duringTime = PoemScoreStore.timestampMap[currentQuestion.questionId] ?: 0L
            val insertModel = InsertModel(insertTime, 0, 0, duringTime, currentQuestion.questionId)

            LoganUtils.instance.logDebug("RecordResultActivity", "insert model : $insertModel")

            allAudioDuring += insertModel.duringTime
            // 放入数组
            insertModels.add(insertModel)
        }
        // Example: a 10000 ms video, subtitle times 1000, 4000 and 8000, lengths 2000, 2000 and
        // 3000. Clip 0 keeps 1000 and ends at 3000; clip 1 keeps 4000 and ends at 6000. After clip
        // 2 at 8000 only -1000 ms of video would remain, less than the 0 ms still needed, so it
        // moves to 4000 - 3000 + 6000 = 7000 and ends exactly at 10000.
        totalTime = allAudioDuring
        var i = 0
        for (insertModel:InsertModel in insertModels) {
            val insertTime: Long = calculateInsertPosition(i, insertModels, videoDuration, totalAudioTime, totalTime)

            // 更新剩余的视频时长
            totalAudioTime = videoDuration - (insertModel.duringTime + insertTime)

            // Removes this clip from the clip time still to place.
            totalTime -= insertModel.duringTime
            insertModels[i].realInsertTime = insertTime
            // The end time is read by the next call as the earliest start that avoids overlap.
            insertModels[i].realInsertEndTime = insertTime + insertModels[i].duringTime

            LoganUtils.instance.logDebug("RecordResultActivity", "第" + i + "句的插入时间为：" + insertModels[i].realInsertTime + " 音频结束时间为：" + insertModels[i].realInsertEndTime)
            i++
        }

    }

    /**
     *  计算插入位置
     */
    private fun calculateInsertPosition(index: Int, insertModels: List<InsertModel>, totalVideoTime: Long, totalAudioTime: Long, totalTime: Long): Long {
        // totalAudioTime here is the video time left after the previous clip, and totalTime the
        // length of this clip and all later ones.
        LoganUtils.instance.logDebug("RecordResultActivity", "TOTAL VIDEO : $totalAudioTime  AUDIO : $totalTime")
        // When the remaining clips need at least the remaining video, they are packed back to
        // back: the first at 0 and each later one at the previous clip's end.
        if (totalTime >= totalAudioTime) {
            //剩余音频总时长不小于剩余视频时长时，从前一个音频结束处开始插入
            LoganUtils.instance.logDebug("RecordResultActivity", "当前音频总时长大于视频时长，所以从最开始合并 " + index + " " + if (index == 0) 0L else insertModels[index - 1].realInsertEndTime)
            return if (index == 0) {
                LoganUtils.instance.logDebug("RecordResultActivity", "当前为首个音频，从0开始")
                0
            } else {
                LoganUtils.instance.logDebug("RecordResultActivity", "当前为非首个音频，从前一个结束时间开始 $index ${insertModels[index - 1].realInsertEndTime}")
                insertModels[index - 1].realInsertEndTime
            }
        }

        // A clip whose subtitle time comes before the previous clip has ended waits for that end,
        // so two clips never overlap.
        if (index > 0 && insertModels[index - 1].realInsertEndTime > insertModels[index].insertTime) {
            //如果前一个音频合成完成的时间大于下一个的字幕时间，则直接拼在前一个音频之后
            LoganUtils.instance.logDebug("RecordResultActivity", "如果前一个音频合成完成时间大于下一个的字幕时间，则直接拼在前一个音频之后 $index ${insertModels[index - 1].realInsertEndTime} ${insertModels[index].insertTime}")
            return insertModels[index - 1].realInsertEndTime
        }
        // Keeps the subtitle time when the video after this clip still has room for all later
        // clips. Otherwise the clip starts at the previous end plus a gap equal to the remaining
        // video minus the remaining clip time, so the rest fit exactly; in the computeInsertTimes
        // example that is 6000 + 1000.
        return if (totalVideoTime - (insertModels[index].insertTime + insertModels[index].duringTime) >= totalTime - insertModels[index].duringTime) {
            //如果剩余的视频时长大于剩余要插入的音频的时间的话,就按照实际插入
            LoganUtils.instance.logDebug("RecordResultActivity", "当前插入的音频时间点满足在字幕时间插入 $index ${insertModels[index].insertTime} totalAudioTime$totalTime")
            insertModels[index].insertTime
        } else {
            LoganUtils.instance.logDebug("RecordResultActivity", "当前插入的音频需要在字幕时间之前插入，" +
                    "因为后续音频总时长超过了字幕时间到结束的时间 " + index + " " + insertModels[index].insertTime + " totalAudioTime" + totalTime)

            totalAudioTime - totalTime + if (index != 0) insertModels[index - 1].realInsertEndTime else 0L
        }
    }

    /**
     * Timing of one clip in milliseconds: insertTime is the subtitle time, duringTime the recorded
     * length, and the two real fields are filled by computeInsertTimes. The SerializedName names
     * fix its Gson field names; toString leaves out questionId.
     */
    data class InsertModel(
            @SerializedName("insertTime") val insertTime: Long = 0,
            @SerializedName("realInsertTime") var realInsertTime: Long = 0,
            @SerializedName("realInsertEndTime") var realInsertEndTime: Long = 0,
            /** 音频时长 */
            @SerializedName("duringTime") val duringTime: Long = 0,
            @SerializedName("questionId") val questionId: Int = 0
    ) {
        override fun toString(): String {
            return "InsertModel(insertTime=$insertTime, realInsertTime=$realInsertTime, realInsertEndTime=$realInsertEndTime, duringTime=$duringTime)"
        }
    }

    /**
     * Receives the result of AudioMixer.balanceVoice and starts the upload either way.
     */
    private var recordCallback = object : AudioMixer.Callback {
        /**
         * Callback for mixing success.
         */
        override fun onSuccess(path: String?) {
            LoganUtils.instance.logDebug("RecordResultActivity", "onSuccess $path")
            // Stored before the fallback is armed so a retry 60 seconds later uploads the balanced
            // file rather than the raw one.
            mixAudioVideoFile = path ?: ""

            // 开启超时保护
            scheduleTimeoutFallback()

            // 没有处理后的音频路径时上传合成的原始音频
            if (path.isNullOrEmpty()) {
                // An empty result path uploads the unbalanced merged file instead.
                uploadAudio(finllyOutputAudioFile!!)
                return
            }
            uploadAudio(File(path!!))

        }

        /**
         * Callback for mixing failed.
         */
        override fun onFailed() {
            // No timeout fallback is armed on this path; the unbalanced merged file is uploaded
            // once.
            LoganUtils.instance.logDebug("RecordResultActivity", "onFailed")
            uploadAudio(finllyOutputAudioFile!!)
        }

    }

    /**
     * Polls the opus task result: status 1 opens ResultActivity and closes this page, status 2
     * shows the fail dialog and stops polling, and any other status or a request error polls again
     * after TIME_INTERVAL_SECOND. The no-argument Handler binds to the looper of the thread that
     * builds the activity, the main thread.
     */
    private val loopHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            LoganUtils.instance.logDebug("RecordResultActivity", "handleMessage() called with: msg.what = [${msg.what}]")
            when (msg.what) {
                MESSAGE_EVENT_LOOP_OPUS -> {
                    (mViewModel as CourseDataViewModel).getOpusLoopResult(opusTaskId).ioToMain().subscribe(
                            {
                                LoganUtils.instance.logDebug("RecordResultActivity", "MESSAGE_EVENT_LOOP_OPUS : $it")
                                when (it.status) {
                                    1 -> {
                                        showLoading(false)
                                        LoganUtils.instance.logDebug("RecordResultActivity", "goToResult: ")
                                        startActivity(
                                                ResultActivity.createIntent(
                                                        this@RecordResultActivity,
                                                        sessionPosition,
                                                        sessionId,
                                                        sessionType,
                                                        questions.size,
                                                        courseSessionName,
                                                        intent.getIntExtra("course_id", 0),
                                                        intent.getIntExtra("week_type", 0),
                                                        SessionActivity.sessionSource(),
                                                        intent.getIntExtra("activity_id", 0)
                                                )
                                        )
                                        finish()
                                    }
                                    2 -> {
                                        LoganUtils.instance.logDebug("RecordResultActivity", "UPLOAD_STATUS_FAILED: ")
                                        showUploadFailDialog()
                                    }
                                    else -> {
                                        LoganUtils.instance.logDebug("RecordResultActivity", "UPLOAD_STATUS_ELSE: $it")
                                        sendEmptyMessageDelayed(MESSAGE_EVENT_LOOP_OPUS, TIME_INTERVAL_SECOND)
                                    }
                                }

                            }, {
                        LoganUtils.instance.logDebug("RecordResultActivity", "UPLOAD_STATUS_ERROR: $it")
                        sendEmptyMessageDelayed(MESSAGE_EVENT_LOOP_OPUS, TIME_INTERVAL_SECOND)
                    }
                    ).addTo(mDisposable)

                }
            }
        }
    }

    /**
     * 音频音量均衡处理
     */
    private fun balanceAudioVoice() {
        // Reads finllyOutputAudioFile with !!, so callers check that the file exists first; the
        // result comes back through recordCallback.
        lifecycleScope.launch(Dispatchers.IO) {
            LoganUtils.instance.logDebug("RecordResultActivity", "READY TO DYNAMICBALANCE VOICE")
            AudioMixer.balanceVoice(finllyOutputAudioFile!!.absolutePath, "balance", -17.0, ".wav", recordCallback)
        }
    }

    /**
     * 进入成绩页面
     */
    private fun goToResult() {

        // Besides the fields the polling path passes, this also forwards course_progress (default
        // 100) and course_is_exp, then closes the page.
        startActivity(
                ResultActivity.createIntent(
                        this,
                        sessionPosition,
                        sessionId,
                        sessionType,
                        questions.size,
                        courseSessionName,
                        intent.getIntExtra("course_id", 0),
                        intent.getIntExtra("week_type", 0),
                        SessionActivity.sessionSource(),
                        intent.getIntExtra("activity_id", 0),
                        intent.getIntExtra("course_progress", 100),
                        intent.getBooleanExtra("course_is_exp", false)
                )
        )

        finish()
    }

    /**
     * 开启视频途中播放音频的计时器
     */
    fun startTimer() {
        // Ticks every 32 ms from the start on a Timer thread and does its work on the UI thread.
        // Each tick tests only the question after currentQuestionIndex; once the video position
        // passes that question's realInsertTime, the cursor moves to it, the list selects it and
        // its clip replaces whatever the audio player had. With realInsertTimes 1000, 4000 and
        // 7000, clip 0 starts on the first tick after 1000 ms and nothing else happens before 4000
        // ms.
        LoganUtils.instance.logDebug("WatchVideoActivity", "startTimer() called")
        // Cancelling first keeps a single Timer running when READY repeats.
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    // 单句
                    val currentQuestionIndex = this@RecordResultActivity.currentQuestionIndex + 1
                    if (questions.size <= currentQuestionIndex) {
                        return@runOnUiThread
                    }
                    val currentQuestion = questions[currentQuestionIndex]
                    for (model in insertModels) {
                        if (model.questionId == currentQuestion.questionId) {
                            val time = model.realInsertTime
                            if (0 <= currentQuestionIndex && currentQuestionIndex < questions.size && questions[currentQuestionIndex].qTypeId == 202) {
                                if (videoExoPlayer.currentPosition > time) {
                                    LoganUtils.instance.logDebug("RecordResultActivity", "playAudio: $currentQuestionIndex")
                                    this@RecordResultActivity.currentQuestionIndex = currentQuestionIndex
                                    poetryAdapter.setSelectedPosition(this@RecordResultActivity.currentQuestionIndex)
                                    audioExoPlayer.playWhenReady = true
                                    val recordFile = getAudioFileForCurrentQuestion()
                                    // A missing clip still advances the cursor and selection but
                                    // leaves the audio player on its previous media.
                                    if (recordFile != null) {
                                        val audioUri = Uri.fromFile(recordFile)
                                        audioExoPlayer.prepare(buildMediaSource(audioUri))//单次音频就一个
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }, 0, 32)
    }

    /**
     * 获取当前题目的录音文件
     */
    private fun getAudioFileForCurrentQuestion(): File? {
        // Called only from the timer after the cursor is set to a valid index, so only the upper
        // bound is tested; the path matches the one synthesizeAudio mixes.
        if (currentQuestionIndex < questions.size) {
            val q = questions[currentQuestionIndex]
            val file = File(audioPath + File.separator + "clip" + File.separator + FileUtils2.getAudioFileName(q))
            LoganUtils.instance.logDebug("RecordResultActivity", "getAudioPathList file.isFile: ${audioPath}${File.separator}clip${File.separator}${FileUtils2.getAudioFileName(q)}  ${file.isFile}")
            if (file.exists()) {
                return file
            }
        }
        return null
    }

    override fun onResume() {
        super.onResume()

        // Only a return after onStop resumes playback; the first onResume after onCreate leaves
        // the players as initData set them.
        if (!isPaused) {
            return
        }
        isPaused = false
        // The video listener sees this change with isPaused cleared and restarts the timer on
        // READY.
        videoExoPlayer.playWhenReady = true
        audioExoPlayer.playWhenReady = true

    }

    override fun onStop() {
        super.onStop()
        // isPaused is set first so the listener calls caused by pausing the players below are
        // ignored.
        isPaused = true
        timer?.cancel()
        videoExoPlayer.playWhenReady = false
        audioExoPlayer.playWhenReady = false
    }

    /**
     * 第一步：获取OpusId
     * 第二步：上传音频
     * 第三步：上报音频地址并开始合成视频
     */
    private fun uploadAudio(finallyOutputAudioFile: File) {

        // Any failure in the three steps cancels the timeout fallback, hides the overlay and shows
        // the fail dialog; a call from the fallback runs all steps again, starting with a new opus
        // request.
        LoganUtils.instance.logDebug(
                "RecordResultActivity",
                "uploadToOss : ${finallyOutputAudioFile.path}  ${finallyOutputAudioFile.length()}  ${finallyOutputAudioFile.exists()} net: ${NetworkUtils.getNetworkTypeName(MainApplication.instance)}"
        )
        EventTracker.trackEvent("second_course_finish_popup", "start_uploading_audio")

        (mViewModel as CourseDataViewModel).getOpusResult(0, courseModel.courseId, session.sessionId).ioToMain().subscribe(
                {
                    LoganUtils.instance.logDebug("RecordResultActivity", "uploadToOss opusid: $it")
                    opusId = it.opusId
                    // The object key includes opusId, so the upload can only start after
                    // getOpusResult returns.
                    val uploadPath = "ops_audio/" + AuthManager.instance.userId + "/" + opusId + "/audio.wav"


                    TosUploader.instance.upload(uploadPath, finallyOutputAudioFile,
                            object : TosCallback {

                                override fun onSuccess() {
                                    EventTracker.trackEvent("second_course_finish_popup", "upload_work_music_success")
                                    // 上传成功，取消超时保护任务
                                    val handler = mainHandler
                                    // Cancels the pending fallback so a slow submit is not
                                    // followed by a second upload.
                                    handler.removeCallbacksAndMessages(null)
                                    val params: MutableMap<String, Any> = HashMap()
                                    params["course"] = PoemScoreStore.contentBuilder
                                    AnalyticsTracker.trackEvent(
                                            "upload_work_music_success",
                                            AnalyticsTracker.buildParams(params)
                                    )
                                    (mViewModel as CourseDataViewModel).submitOpusFile(opusId, uploadPath).ioToMain().subscribe({
                                        LoganUtils.instance.logDebug("RecordResultActivity", "音频上报完成，准备生成视频")
                                        //合成视频
                                        runOnUiThread {
                                            // The mix is queued before goToResult closes the page;
                                            // MediaTaskService runs it apart from this activity.
                                            startMixMediaTask(this@RecordResultActivity.videoPath, finallyOutputAudioFile.absolutePath)

                                            goToResult()
                                        }
                                    }, { e ->
                                        LoganUtils.instance.logDebug("RecordResultActivity", "音频上报异常：$e")
                                        mainHandler.removeCallbacksAndMessages(null)
                                        showLoading(false)
                                        showUploadFailDialog()
                                    }).addTo(mDisposable)

                                }

                                override fun onError(throwable: Throwable) {
                                    LoganUtils.instance.logDebug("RecordResultActivity", "upload fail: ${throwable.message}")
                                    mainHandler.removeCallbacksAndMessages(null)
                                    showLoading(false)
                                    showUploadFailDialog()
                                }
                            })
                }, {
            LoganUtils.instance.logDebug("RecordResultActivity", "uploadToOss error: $it")
            mainHandler.removeCallbacksAndMessages(null)
            showLoading(false)
            showUploadFailDialog()
        }
        ).addTo(mDisposable)
    }

    private fun startMixMediaTask(videoPathFile: String, audioFilePath: String) {
        LoganUtils.instance.logDebug("RecordResultActivity", "startMediaServiceTaskForMixVideoAndVideo $videoPathFile $audioFilePath")
        // Output goes to video.mp4 in the directory MediaTaskService gives for this opusId; each
        // request uses job id 1 for the same service.
        val outputFile = MediaTaskService.getVideoDir(opusId) + "video.mp4"
        val mediaServiceTaskForMixVideoAndVideoIntent = Intent(this, MediaTaskService::class.java)
        mediaServiceTaskForMixVideoAndVideoIntent.action = "com.baijiahulian.madou.upload"
        val bundle = Bundle()
        bundle.putString("task", "mix_audio_and_video")
        bundle.putBoolean("task_auto_upload", true)
        bundle.putString("video_path", videoPathFile)
        bundle.putString("audio_path", audioFilePath)
        bundle.putLong("cut_timestamp", 0)
        bundle.putString("output_path", outputFile)
        bundle.putString("course_id", courseModel.courseId.toString())
        bundle.putInt("type", 1)
        bundle.putInt("opus_id", opusId)
        mediaServiceTaskForMixVideoAndVideoIntent.putExtra("bundle", bundle)
        // JobIntentService.enqueueWork queues the intent so the service handles it in the
        // background.
        JobIntentService.enqueueWork(this, MediaTaskService::class.java, 1, mediaServiceTaskForMixVideoAndVideoIntent)
    }

    private fun scheduleTimeoutFallback() {
        // Posts a one-off retry 60 seconds out; removeCallbacksAndMessages(null) on mainHandler,
        // on upload success, on any failure or in onDestroy, cancels it, and each new onSuccess
        // arms another.
        mainHandler.postDelayed({
            LoganUtils.instance.logDebug("RecordResultActivity", "触发保护措施")
            if (mixAudioVideoFile.isNullOrEmpty()) {
                uploadAudio(finllyOutputAudioFile!!)
            } else {
                uploadAudio(File(mixAudioVideoFile))
            }
        }, 60 * 1000L)
    }

    /**
     * resId defaults to the scoring text; the complete button passes the uploading text instead.
     */
    private fun showLoading(isShow: Boolean, resId: Int = R.string.works_scoring) {
        if (isShow) {
            // A focusable, clickable overlay takes every touch so the page cannot be used while
            // work runs.
            loadingCl.isFocusable = true
            loadingCl.isClickable = true
            loadingCl.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(loadingCl, View.VISIBLE)

            loadingAv.imageAssetsFolder = "images"
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimWithoutSystemScaleValue(loadingAv)
            loadingTipFtv.text = getString(resId)
        } else {
            loadingCl.isFocusable = false
            loadingCl.isClickable = false
            loadingCl.visibility = View.GONE
            VdsAgent.onSetViewVisibility(loadingCl, View.GONE)
            // Stops the Lottie animation so it does not keep running behind a hidden view.
            loadingAv.cancelAnimation()
        }
    }

    /**
     * 上传失败弹窗
     */
    private fun showUploadFailDialog() {

        // Built through ARouter with style upload_fail and cast so a button listener can be
        // attached before it is shown.
        val commonStyleDialogFragment = ARouter.getInstance().build("/common_dialog/CommonStyleDialogFragment")
                .withString("style", "upload_fail")
                .navigation(this) as CommonStyleDialogFragment
        commonStyleDialogFragment.dismissListener =
                object : TitleBarClickListener {
                    // The right button builds and balances the audio again from the recorded
                    // clips. Errors here show the failure dialog again.
                    override fun onRightClick(v: View) {
                        super.onRightClick(v)

                        commonStyleDialogFragment.dismiss()

                        // 重新合成并上传
                        try {
                            synthesizeAudio()
                            if (finllyOutputAudioFile != null && finllyOutputAudioFile!!.exists()) {
                                balanceAudioVoice()
                            } else {
                                LoganUtils.instance.logDebug(
                                        "RecordResultActivity",
                                        "finllyOutputAudioFile is not exists ${finllyOutputAudioFile?.absolutePath}"
                                )
                                showLoading(false)
                                showUploadFailDialog()
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            showLoading(false)
                            showUploadFailDialog()
                        }
                    }

                    override fun onMiddleClick(v: View) {
                        super.onMiddleClick(v)
                    }

                    override fun onLeftClick(v: View) {
                        super.onLeftClick(v)

                        // Turns the complete button back on so the user can start the upload again
                        // later.
                        recordCompleteIv.isEnabled = true

                        commonStyleDialogFragment.dismiss()

                    }
                }

        commonStyleDialogFragment.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    /**
     * Back is ignored, so the page is left only through its buttons, a score row or the result
     * flow.
     */
    override fun onBackPressed() {
        // 屏蔽返回键
    }

    override fun onDestroy() {
        // Pending fallback and poll messages are removed so none runs after destroy, then both
        // players are released.
        mainHandler.removeCallbacksAndMessages(null) // 清理 Handler
        videoExoPlayer.release()
        audioExoPlayer.release()
        loopHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        // A stored null cannot be told apart from a missing entry, so a view that is not found is
        // searched for again on every call.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache[id] = view
        }
        return view
    }
}
