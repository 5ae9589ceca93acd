/*
 * Shows the results of a follow-read session, builds a looping preview video from the recordings,
 * and uploads that video as the finished work. loadSessionData keeps only the questions with
 * qTypeId 202 and collects each one's image path. An IO coroutine then runs prepareAudio, which
 * turns each question's image and recorded wav into an mp4 and joins them into one file. Once the
 * activity is resumed, initVideoPlayer loops that file, and a 32 ms timer highlights the matching
 * score row. The complete button chains opus-id lookup, TosUploader upload and file submission,
 * then opens ResultActivity. For clockUser, delayed workHandler messages and failure branches go
 * straight to the result page instead of offering a retry dialog.
 */
package com.baijiahulian.maodou.course

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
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
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.NetworkUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.camera.utils.AudioMixer
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.CourseResource
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.course.v3.TYPE_ENUM
import com.baijiahulian.maodou.tos.TosCallback
import com.baijiahulian.maodou.tos.TosUploader
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.ui.adapter.PoemScoreAdapter
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import kotlinx.android.synthetic.main.activity_followme_result_layout.*
import java.io.File
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FollowMeRecordResultActivity : MvvmActivity<BaseViewModel>(), View.OnClickListener {
    companion object {
        private const val TAG = "FollowMeRecordResultActivity"
        /**
         * Message codes for workHandler, recovery modes sent to SessionActivity, and status values
         * read from the polling result of getOpusLoopResult.
         */
        private const val MESSAGE_EVENT_LOOP_OPUS = 2
        private const val DELAY_WORK_MIX_TIME = 3
        private const val MESSAGE_EVENT_WORK_COMPLETE = 4
        private const val RECOVERY_MODE_PREVIEW = 1
        private const val RECOVERY_MODE_REDO = 2
        private const val UPLOAD_STATUS_DONE = 1
        private const val UPLOAD_STATUS_FAILED = 2
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createCourseDataViewModelFactory()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_followme_result_layout
    }

    /**
     * Recreated by startTimer2 and cancelled in onStop, so at most one polling task is live at a
     * time.
     */
    private var progressTimer: Timer? = null

    // =========== 临时变量 ===========//
    private var sessionPosition: Int = 0 // 此堂在本周的 位置
    /**
     * This is an index into the filtered questions list, not originalQuestions; -1 means the whole
     * session is redone.
     */
    private var questionIndex: Int = 0 // 当前题目在本堂的序号,
    private var sessionId: Int = 0 // 堂的id
    private var sessionType: Int = 0
    private var opusId: Int = 0
    /**
     * Stays null until prepareAudio finishes; it then holds the joined output of
     * AudioMixer.concatVideos that is previewed and uploaded.
     */
    private var outputAudioFile: File? = null
    /**
     * Decides whether timeouts and failures jump straight to the result page or show the retry
     * dialog.
     */
    private var clockUser = false

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    private lateinit var poetryAdapter: PoemScoreAdapter
    private lateinit var videoExoPlayer: SimpleExoPlayer // 视频合成预览

    private var courseDetail: CourseResource? = null

    /**
     * Set in onStop and cleared in onResume; while it is set, player state changes do not restart
     * the progress timer.
     */
    private var wasStopped = false

    private var courseModel: CourseModelV3 = CourseModelV3()
    private var session: Session = Session()
    private var questions: List<Question> = emptyList()
    /**
     * Keyed by questionId, holding the wav path that prepareAudio builds for each question.
     */
    private val audioPaths: MutableMap<Int, String> = LinkedHashMap()
    /**
     * Filled by loadSessionData with the resolved image path for each question, keyed by
     * questionId.
     */
    private var imagePaths: MutableMap<Int, String> = LinkedHashMap()
    /**
     * These are cumulative offsets inside the joined video; for example, three clips of 3000 ms
     * each start at 0, 3000 and 6000.
     */
    private var questionStartTimes: MutableMap<Int, Long> = LinkedHashMap() // questionId -> startTime in milliseconds

    /**
     * The full unfiltered list, used to map a tapped question back to its position for
     * SessionActivity.
     */
    private var originalQuestions: List<Question> = emptyList()  //原来的内容
    /**
     * -1 means no row is highlighted yet; startTimer2 only ever moves it forward by one, and a
     * loop wrap resets it.
     */
    private var currentPlayingIndex: Int = -1 // 当前播放位置
    private var defaultQuestion: Question = Question()
    /**
     * The key that MESSAGE_EVENT_LOOP_OPUS polling passes to getOpusLoopResult.
     */
    private var workId: String = ""
    private var recordDir: String = ""
    private var courseSessionName: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only identities 2 and 5 turn on clockUser; a null user info leaves it false.
        clockUser = AuthManager.instance.userInfo2?.identity == 2 ||
                AuthManager.instance.userInfo2?.identity == 5
        LoganUtils.instance.logDebug(TAG, "isClockUser:$clockUser")
        // 初始化视图
        initViews()
        // initViews must run before initListeners and loadSessionData, because both of those touch
        // the lateinit poetryAdapter.
        initListeners()
        // 加载课程数据
        loadSessionData()
        // 延迟120s
        if (clockUser) {
            // This is a 120 s watchdog: if the video is still being built when it fires,
            // workHandler sends the user to the result page.
            workHandler.sendEmptyMessageDelayed(DELAY_WORK_MIX_TIME, 120000L)
            LoganUtils.instance.logDebug(TAG, "延迟120s，发送 DELAY_WORK_MIX_TIME 消息")
        }

        // prepareAudio runs on the IO dispatcher because the encoding is heavy. Each withResumed
        // block waits until the activity is at least resumed and then runs on the main thread, so
        // view calls inside it are allowed. lifecycleScope cancels the whole job when the activity
        // is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            //显示弹窗
            lifecycle.withResumed { showLoadingPanel(true, R.string.works_creating) }
            //拼接音频视频
            prepareAudio()
            lifecycle.withResumed {
                if (clockUser) {
                    LoganUtils.instance.logDebug(TAG, "作品合成完成，取消 DELAY_WORK_MIX_TIME 消息")
                    // The build finished in time, so the 120 s watchdog is withdrawn before the
                    // preview starts.
                    workHandler.removeMessages(DELAY_WORK_MIX_TIME)
                }
                // 初始化视频播放
                initVideoPlayer()
                showLoadingPanel(false, 0)
            }
        }
        EventTracker.trackEvent("second_course_finish_popup", "enter_follow_up_results_page")
    }
    

    // 初始化视图组件
    private fun initViews() {
        // The adapter must exist before loadSessionData calls updateScores and before
        // initListeners sets its listener.
        poetryAdapter = PoemScoreAdapter()
        poetryRv?.layoutManager = LinearLayoutManager(this)
        poetryRv?.adapter = poetryAdapter

        // 初始化视频播放器
        videoExoPlayer = SimpleExoPlayer.Builder(this).build()
    }

    // 合成 视频，用于预览、删除、制作作品
    private suspend fun prepareAudio() {
        // The first pass seeds a 3000 ms default in PoemScoreStore.timestampMap and builds each
        // wav path as recordDir/zip_<key>.wav. The key comes from FileUtils2.getQuestionKey, given
        // a Question copy that carries only the id, order and type.
        for (i in 0 until questions.size) {
            PoemScoreStore.timestampMap[i] = 3000L
            imagePaths[i] = imagePaths[questions[i].questionId] ?: ""
            //找到对应的音频地址
            val fileName = FileUtils2.getQuestionKey(
                Question(
                    questionId = questions[i].questionId,
                    questionOrder = questions[i].questionOrder,
                    qTypeId = questions[i].qTypeId
                )
            )
            audioPaths[questions[i].questionId] =
                "${FileUtils2.getRecordDir()}${File.separator}zip_$fileName.wav"
        }
        LoganUtils.instance.logDebug(TAG, "audiolist: ${audioPaths}")
        var finnlyPathList = arrayListOf<String>()
        var timestampMapStart = 0L
        // The second pass turns each stored duration from ms into seconds, with a missing entry
        // giving 0, and records the clip's start offset. It makes a 1280x720 still video from the
        // question image for that length, muxes the wav onto it, and collects the mp4 paths in
        // question order.
        for (i in 0 until questions.size) {
            val duration: Double =
                (PoemScoreStore.timestampMap[questions[i].questionId] ?: 0L).toDouble() / 1000
            questionStartTimes[questions[i].questionId] = timestampMapStart
            // The running total advances by each clip's stored ms, so questionStartTimes matches
            // where each clip begins in the joined file.
            timestampMapStart += (PoemScoreStore.timestampMap[questions[i].questionId] ?: 0L)
            //把音频和图片拼接在一起
            val videoFromImage = AudioMixer.createVideoFromImage(
                imagePaths[questions[i].questionId]!!,
                FileUtils2.getItemNoAudioPath(questions[i].questionId),
                duration = duration,
                1280,
                720
            )

            //将音频和视频拼接在一起
            val mixAudioToVideo = AudioMixer.mixAudioToVideo(
                videoFromImage,
                audioPaths[questions[i].questionId] ?: "",
                FileUtils2.getItemMp4Path(questions[i].questionId)
            )
            finnlyPathList.add(mixAudioToVideo)
        }
        // The clips are joined in the same order as questions, which startTimer2 relies on when
        // matching offsets to rows.
        val concatVideos =
            AudioMixer.concatVideos(finnlyPathList, FileUtils2.getFinalVideoPath())
        outputAudioFile = File(concatVideos)
        LoganUtils.instance.logDebug(TAG, "finnly out : $concatVideos")

        // Only clockUser gives up here when the joined file is missing: it clears all pending
        // workHandler messages and leaves. Other users go on to the player, whatever path came
        // back.
        if (clockUser && (outputAudioFile == null || !outputAudioFile!!.exists())) {
            // 移除所有延时消息
            workHandler.removeCallbacksAndMessages(null)
            // 直接跳转结果页
            LoganUtils.instance.logDebug(TAG, "打卡用户合成作品失败，直接进入结果页")
            goToResult()
        }
    }

    // 初始化视频播放器
    private fun initVideoPlayer() {
        // Built-in controls are hidden, and repeat mode 2 (REPEAT_MODE_ALL) loops the preview
        // endlessly.
        videoPlayerView.useController = false
        videoExoPlayer.playWhenReady = true
        videoExoPlayer.repeatMode = 2
        // A null output file becomes an empty URI, so prepare is still called.
        videoExoPlayer.prepare(createMediaSource(outputAudioFile?.absolutePath ?: ""))
        LoganUtils.instance.logDebug(TAG, "initData duration: ${videoExoPlayer.duration}")
        videoPlayerView.player = videoExoPlayer
        videoExoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                LoganUtils.instance
                    .logDebug(TAG, "mVideoExoPlayer playWhenReady: ${playWhenReady} , playbackState: $playbackState")
                if (wasStopped) {
                    return
                }
                // State 3 is STATE_READY. Each time playback becomes ready and playing, the
                // highlight timer restarts; startTimer2 cancels any earlier timer first.
                if (playWhenReady && playbackState == 3) {
                    startTimer2()
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                LoganUtils.instance.logError(TAG, "onPlayerError: $error")
            }

            override fun onPositionDiscontinuity(reason: Int) {
                super.onPositionDiscontinuity(reason)
                LoganUtils.instance.logDebug(TAG, "onPositionDiscontinuity $reason")
                // Reason 0 is the period-transition discontinuity, which a looping single file
                // hits when it wraps. Resetting to -1 makes the highlighting start again from the
                // first row.
                if (reason == 0) {
                    currentPlayingIndex = -1
                }
            }
        })
    }

    /**
     * Runs every 32 ms on a Timer thread, starting at once, and does its work on the UI thread.
     * Each tick checks only the next question (currentPlayingIndex + 1) and moves the highlight
     * once playback passes that question's start. For example, with starts 0, 3000 and 6000, a
     * position of 3010 and index 0, the next row is 1; 3010 > 3000, so row 1 is selected and
     * scrolled to.
     */
    fun startTimer2() {
        LoganUtils.instance.logDebug(TAG, "startTimer() called")
        progressTimer?.cancel()
        progressTimer = Timer()
        progressTimer!!.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    val playingIndex = currentPlayingIndex + 1
                    // After the last row nothing changes until a loop wrap resets
                    // currentPlayingIndex.
                    if (questions.size <= playingIndex) {
                        return@runOnUiThread
                    }
                    //题目播放切换监听
                    for ((questionId, startTime) in questionStartTimes) {
                        //匹配是哪个题目
                        if (questionId == questions[playingIndex].questionId) {
                            val playingStartTime = startTime
                            if (playingIndex >= 0 && questions.size > playingIndex && questions[playingIndex].qTypeId == 202) {
                                // The comparison is strict, so the first row (start 0) is selected
                                // only once the position has moved past 0.
                                if (videoExoPlayer.currentPosition > playingStartTime) {
                                    LoganUtils.instance.logDebug(TAG, "playAudio: $playingIndex")
                                    currentPlayingIndex = playingIndex
                                    poetryRv.scrollToPosition(currentPlayingIndex)
                                    poetryAdapter.setSelectedPosition(currentPlayingIndex)
                                }
                            }
                        }
                    }
                }
            }
        }, 0, 32)
    }

    private fun createMediaSource(uri: String): ProgressiveMediaSource {
        return createMediaSource(Uri.parse(uri))
    }

    private fun createMediaSource(uri: Uri): ProgressiveMediaSource {
        // The user agent is built from the app_name string resource and handed to the default data
        // source for one progressive file.
        val userAgent = Util.getUserAgent(this, resources.getString(com.umeng.umzid.R.string.app_name))
        val dataSourceFactory = DefaultDataSourceFactory(this, userAgent)
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    // 初始化监听
    private fun initListeners() {
        // The back button is hidden and onBackPressed does nothing, so the only ways out are redo,
        // row tap, complete, or the watchdog paths.
        commonBack.visibility = View.GONE
        commonBack.setOnClickListenerWithEffect(this)
        recordAgainIv.setOnClickListenerWithEffect(this) // 重新录制
        recordCompleteIv.setOnClickListenerWithEffect(this) // 完成作品

        poetryAdapter.setListener(object : PoemScoreAdapter.OnItemClickListener {
            // Tapping a row reopens SessionActivity in preview mode at that question and closes
            // this screen.
            override fun onItemClick(questionNum: Int) {
                LoganUtils.instance.logDebug(TAG, "mPoetryAdapter onClick() called with: questionNum = [$questionNum]")
                questionIndex = questionNum
                launchSessionActivity(RECOVERY_MODE_PREVIEW)
                finish()
            }
        })
    }

    //recoveryMode:2=重录，1=再来一次
    private fun launchSessionActivity(recoveryMode: Int) {
        // Redo restarts from the beginning and wipes every stored clip duration, so the next
        // result screen starts from fresh timings.
        if (recoveryMode == RECOVERY_MODE_REDO) {
            // 重新录制全局，直接 -1
            questionIndex = -1
            //跳转前，先删除存在的内容
            PoemScoreStore.timestampMap.clear()
        }
        var position = 0
        // For a single question, its index is found in the unfiltered list and its stored duration
        // is removed. position becomes the index before it. For example, a question at original
        // index 4 passes 3. If no match is found, position stays 0.
        if (questionIndex != -1) {
            val question = questions[questionIndex]
            //找到相同题目的位置
            for (j in 0 until originalQuestions.size) {
                val item = originalQuestions[j]
                if (question.questionId == item.questionId) {
                    PoemScoreStore.timestampMap.remove(question.questionId) //跳转之前，删除该题的时长记录
                    position = j - 1
                    break
                }
            }
        }
        ARouter.getInstance().build("/course/SessionActivity")
            .withInt("session_id", sessionId)
            .withString("course_session_name", courseSessionName)
            .withInt("session_position_key", sessionPosition)
            .withInt("question_position_key", if (questionIndex == -1) questionIndex else position)
            .withString("course_session_name", intent.getStringExtra("course_session_name"))
            .withInt("course_id", intent.getIntExtra("course_id", 0))
            .withInt("week_type", intent.getIntExtra("week_type", 0))
            .withInt("session_recovery_mode_key", recoveryMode)
            .withInt("activity_id", intent.getIntExtra("activity_id", 0))
            .navigation(this)
    }

    // 加载课程数据
    private fun loadSessionData() {
        // The count shown is PoemScoreStore.currentIndex, read before any session data.
        magicStoneNumber.text = PoemScoreStore.currentIndex.toString() //跟读题的个数
        courseDetail = CourseResourceManager.getInstance().getResource(PoemScoreStore.audioUrl)
        // With no cached resource or course model, the method returns here. questions stays empty,
        // so prepareAudio builds nothing and the adapter is never given scores.
        courseModel = courseDetail?.courseModel ?: return
        session = intent.getParcelableExtra("session") ?: Session()
        sessionPosition = intent.getIntExtra("session_position", 0)
        // session_id falls back to 0 when the intent has no extras.
        sessionId = if (intent != null && intent.extras != null) intent.extras?.getInt("session_id", 0) as Int else 0
        courseSessionName = if (intent != null) intent.getStringExtra("course_session_name") ?: "" else ""

        sessionType = session.sessionType
        originalQuestions = session.questionList
        //只保留跟读题
        val newQuestionList: MutableList<Question> = java.util.ArrayList<Question>()
        // Only type 202 questions are kept. If a question has several image contents, the last one
        // that resolves to a non-empty path wins.
        for (question in session.questionList) {
            //找到跟读的内容
            if (question.qTypeId == 202) {
                newQuestionList.add(question)
                //遍历content找到图片
                if (question.qBody != null) {
                    for (content in question.qBody!!) {
                        if (content.typeEnum == TYPE_ENUM.QIMAGE.typeNameStr) {
                            val filePath = ResourceManager.getInstance().resolvePath(content.content)
                            if (filePath != null && filePath.isNotEmpty()) {
                                //临时记录跟读的图片
                                imagePaths[question.questionId] = filePath
                            }
                        }
                    }
                }
            }
        }
        questions = newQuestionList
        LoganUtils.instance.logDebug(TAG, "Constants.readPoemPoetry ${PoemScoreStore.scoreMap}  questionList: $questions")
        // The adapter gets the filtered list, so its row positions line up with questions indices,
        // which startTimer2 and the item click both rely on.
        poetryAdapter.updateScores(PoemScoreStore.scoreMap, questions)
        recordDir = FileUtils2.getRecordDir()
    }

    override fun onClick(v: View?) {
        when(v) {
            commonBack -> {
                onBackPressed()
            }
            recordAgainIv -> {
                // 重新录制
                launchSessionActivity(RECOVERY_MODE_REDO)
                finish()
            }
            recordCompleteIv -> {
                // 完成作品.
                try {
                    showLoadingPanel(true, R.string.works_uploading)
                    // The button is disabled to stop a second upload; only the fail dialog's left
                    // button turns it back on.
                    recordCompleteIv.isEnabled = false
                    // If prepareAudio has not produced a file yet, the !! throws. The catch below
                    // then hides the panel and shows the fail dialog.
                    uploadToOss(outputAudioFile!!)
                    if (clockUser) {
                        // This 20 s watchdog lets clockUser reach the result page even if the
                        // upload chain stalls.
                        workHandler.sendEmptyMessageDelayed(MESSAGE_EVENT_WORK_COMPLETE, 20000)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LoganUtils.instance.logDebug(TAG, "recordCompleteIv click error ${e}")
                    showLoadingPanel(false, R.string.works_scoring)
                    showUploadFailDialog()
                }
                EventTracker.trackEvent("second_course_finish_popup", "follow_up_results_page_finish")
            }
        }
    }

    // 跳转到结果页
    private fun goToResult() {
        LoganUtils.instance.logDebug(TAG, "goToResult is called")
        // Passes questions.size as the question count, with course progress defaulting to 100 when
        // the intent lacks it.
        startActivity(ResultActivity.createIntent(
            this,
            sessionPosition,
            sessionId,
            sessionType,
            questions.size,
            courseSessionName ?: "",
            courseId = intent.getIntExtra("course_id", 0),
            weekType = intent.getIntExtra("week_type", 0),
            pageTag = SessionActivity.getDefaultMode(),
            activityId = intent.getIntExtra("activity_id", 0),
            courseProgress = intent.getIntExtra("course_progress", 100),
            courseIsExp = intent.getBooleanExtra("course_is_exp", false)
        ))
        // Finishing here means the result page replaces this screen rather than stacking on top of
        // it.
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only after a real stop. Setting playWhenReady fires a state change, and
        // since wasStopped is already cleared, the listener restarts the timer.
        if(wasStopped) {
            wasStopped = false
            videoExoPlayer.playWhenReady = true
        }
    }

    override fun onStop() {
        super.onStop()
        wasStopped = true
        // The timer is cancelled and playback paused, so nothing advances the highlight while the
        // screen is hidden.
        progressTimer?.cancel()
        videoExoPlayer.playWhenReady = false
    }

    // 完成按钮，上传到oss
    private fun uploadToOss(b: File) {
        // Three steps run in order: fetch an opus id, upload the file under
        // ops_audio/<userId>/<opusId>/video.mp4, then submit that key. Each failure stage ends in
        // goToResult for clockUser; otherwise it hides the panel and shows the retry dialog.
        LoganUtils.instance.logDebug(TAG, "uploadToOss : ${b.path}  ${b.length()}  ${b.exists()} net: ${NetworkUtils.getNetworkTypeName(MainApplication.instance)}")
        EventTracker.trackEvent("second_course_finish_popup", "start_uploading_audio")
        (mViewModel as CourseDataViewModel).getOpusResult(0, courseModel.courseId, session.sessionId)
            .ioToMain()
            .subscribe({ opusResult ->
                LoganUtils.instance.logDebug(TAG, "uploadToOss opusid: $opusResult")
                // The opus id is kept in a field because the upload callback and the submit call
                // both need it.
                opusId = opusResult.opusId
                val objectKey = "ops_audio/${AuthManager.instance.userId}/$opusId/video.mp4"
                TosUploader.instance.upload(objectKey, b, object : TosCallback {
                    override fun onSuccess() {
                        EventTracker.trackEvent("second_course_finish_popup", "upload_work_music_success")
                        // mainHandler is cleared on upload success; nothing else in this class
                        // posts to it.
                        mainHandler.removeCallbacksAndMessages(null)
                        val map = HashMap<String, Any>()
                        map["course"] = PoemScoreStore.contentBuilder
                        AnalyticsTracker.trackEvent("upload_work_music_success", AnalyticsTracker.buildParams(map))
                        (mViewModel as CourseDataViewModel).submitOpusFile(opusId, objectKey)
                            .ioToMain()
                            .subscribe( {
                                LoganUtils.instance.logDebug(TAG, "音频上报完成")
                                // Only a successful submission goes to the result page for a
                                // non-clockUser.
                                goToResult() },
                                {
                                    LoganUtils.instance.logDebug(TAG, "音频上报异常：$it")
                                    if (clockUser) {
                                        LoganUtils.instance.logDebug(TAG, "打卡用户音频上报失败，直接进入结果页")
                                        goToResult()
                                    } else {
                                        //隐藏打分弹窗
                                        showLoadingPanel(false, R.string.works_scoring)
                                        showUploadFailDialog()
                                    }
                                })
                            .addTo(mDisposable)
                    }

                    override fun onError(exception: Throwable) {
                        LoganUtils.instance
                            .logDebug(TAG, "upload fail: " + exception.message)
                        if (clockUser) {
                            // 移除所有延时消息
                            workHandler.removeCallbacksAndMessages(null)
                            LoganUtils.instance.logDebug(TAG, "打卡用户上报OSS失败，直接进入结果页")
                            goToResult()
                        } else {
                            //隐藏打分弹窗
                            showLoadingPanel(false, R.string.works_scoring)
                            showUploadFailDialog()
                        }
                    }
                })
            }, {
                LoganUtils.instance.logDebug(TAG, "uploadToOss error: $it")
                if (clockUser) {
                    LoganUtils.instance.logDebug(TAG, "打卡用户获取opusId失败，直接进入结果页")
                    // 移除所有延时消息
                    workHandler.removeCallbacksAndMessages(null)
                    goToResult()
                } else {
                    //隐藏打分弹窗
                    showLoadingPanel(false, R.string.works_scoring)
                    showUploadFailDialog()
                }
            })
            .addTo(mDisposable)
    }

    //显示或隐藏加载弹窗
    private fun showLoadingPanel(needDark: Boolean, stringRes: Int) {
        // The visible overlay is made focusable and clickable so it absorbs touches on the buttons
        // beneath it. The lottie loading animation and the tip text are set each time it is shown.
        // When hiding, stringRes is ignored.
        if (needDark) {
            loadingCl.isFocusable = true
            loadingCl.isClickable = true
            loadingCl.visibility = View.VISIBLE
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimWithoutSystemScaleValue(loadingAv)
            loadingTipFtv.text = getString(stringRes)
        } else {
            loadingCl.isFocusable = false
            loadingCl.isClickable = false
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    private fun showUploadFailDialog() {
        // The left button only closes the dialog and re-enables the complete button. The right
        // button retries the upload when the joined file exists; otherwise it hides the panel and
        // opens another fail dialog.
        val dialog = ARouter.getInstance().build("/common_dialog/CommonStyleDialogFragment")
            .withString("style", "upload_fail").
                navigation(this) as CommonStyleDialogFragment
        dialog.dismissListener = object : TitleBarClickListener {
            override fun onLeftClick(v: View) {
                super.onLeftClick(v)
                recordCompleteIv.isEnabled = true // 重新允许点击完成作品按钮
                dialog.dismiss()
            }

            override fun onRightClick(v: View) {
                super.onRightClick(v)
                dialog.dismiss()
                try {
                    // A retry skips the watchdog that onClick sets, so a retry by clockUser has no
                    // 20 s timeout.
                    if (outputAudioFile != null && outputAudioFile!!.exists()) {
                        uploadToOss(outputAudioFile!!)
                    } else {
                        LoganUtils.instance.logDebug(TAG, "finllyOutputAudioFile is not exists ${outputAudioFile?.absolutePath}")
                        showLoadingPanel(false, R.string.works_scoring)
                        showUploadFailDialog()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        dialog.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity, which is the main thread, so its messages can touch views.
     */
    private val workHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            LoganUtils.instance.logDebug(TAG, "handleMessage() called with: msg.what = [${msg.what}]")
            when(msg.what) {
                MESSAGE_EVENT_LOOP_OPUS -> {
                    (mViewModel as CourseDataViewModel).getOpusLoopResult(workId)
                        .ioToMain()
                        .subscribe({ uploadResult ->
                            LoganUtils.instance.logDebug(TAG, "MESSAGE_EVENT_LOOP_OPUS : $uploadResult")
                            when (uploadResult.status) {
                                UPLOAD_STATUS_DONE -> {   // 合成作品成功，结束轮询
                                    showLoadingPanel(false, R.string.works_scoring)
                                    LoganUtils.instance.logDebug(TAG, "goToResult: ")
                                    // Unlike goToResult, this launch leaves out courseProgress and
                                    // courseIsExp, so ResultActivity falls back to its defaults
                                    // for them.
                                    startActivity(ResultActivity.createIntent(
                                        this@FollowMeRecordResultActivity,
                                        sessionPosition,
                                        sessionId,
                                        sessionType,
                                        questions.size,
                                        courseSessionName ?: "",
                                        courseId = intent.getIntExtra("course_id", 0),
                                        weekType = intent.getIntExtra("week_type", 0),
                                        pageTag = SessionActivity.getDefaultMode(),
                                        activityId = intent.getIntExtra("activity_id", 0)
                                    ))
                                    finish()
                                }

                                UPLOAD_STATUS_FAILED -> {  //合成作品失败，结束轮询
                                    LoganUtils.instance.logDebug(TAG, "UPLOAD_STATUS_FAILED: ")
                                    showUploadFailDialog()
                                }

                                else -> {
                                    LoganUtils.instance.logDebug(TAG, "UPLOAD_STATUS_ELSE: $uploadResult")
                                    sendEmptyMessageDelayed(MESSAGE_EVENT_LOOP_OPUS, 2000)
                                }
                            }
                        }, {
                            LoganUtils.instance.logDebug(TAG, "UPLOAD_STATUS_ERROR: $it")  //异常也继续轮询
                            sendEmptyMessageDelayed(MESSAGE_EVENT_LOOP_OPUS, 2000)
                        })
                        .addTo(mDisposable)
                }
                // 作品合成超时，直接跳转结果页
                DELAY_WORK_MIX_TIME -> {
                    // Fires only if the build has not cancelled it within 120 s.
                    LoganUtils.instance.logDebug(TAG, "合成延时120消息到了，直接进入结果页")
                    goToResult()
                }
                // 上传作品20s后仍未完成，直接跳转结果页
                MESSAGE_EVENT_WORK_COMPLETE -> {
                    LoganUtils.instance.logDebug(TAG, "上传作品20消息到了，直接进入结果页")
                    goToResult()
                }
            }
        }
    }

    // 本页禁用返回键
    override fun onBackPressed() {

    }

    /**
     * Clearing both handlers first stops delayed watchdog or polling messages from running after
     * destruction; then the player is released.
     */
    override fun onDestroy() {
        mainHandler.removeCallbacksAndMessages(null)
        videoExoPlayer.release()
        workHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
