/*
 * Runs one poem-reading session page: a main video plays in the main player view while child
 * question views, created one at a time from sessionV3.questionList, are laid over it. onAdd
 * prepares the players, hides the background images and reads the page layouts, and showQuestion
 * then starts the main video, a 30 ms timer that samples its position into currentPosition, the
 * camera preview and the first next() call. Each child reports back through the QuestionListener
 * and video-action callbacks. onQuestionFinished then posts a delayed doVideoTask and moves on.
 * doVideoTask turns each read-poem result into a crop job for MediaTaskService and, on the last
 * one, also a mix job. Pending tasks go through questionHandler, which onActivityPause clears and
 * onActivityResume refills from pendingVideoTasks.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.JobIntentService
import androidx.fragment.app.FragmentContainerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.source.UrlSource
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.camera.viewmodel.CameraAction
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.QuestionFactory
import com.baijiahulian.maodou.course.manager.QuestionRegulationManager
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.IQuestionVideoAction
import com.baijiahulian.maodou.course.question.interfaces.IVideoReadPoemListener
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.LottiePlayListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.interfaces.RecordOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.v3.PageLayout
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import com.baijiahulian.maodou.ui.widgets.CustomPlayerView
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.AnimationListener
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import me.jessyan.autosize.utils.AutoSizeUtils
import java.io.File
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking

/**
 * Serves as the QuestionListener, IQuestionVideoAction and IVideoReadPoemListener of every child
 * it creates, so children reach the main video, the camera and the parent qListener only through
 * this container.
 */
class QVideoReadPoemContainerView : BaseQuestionView, IQuestionVideoAction, IVideoReadPoemListener,
    QuestionListener {

    companion object {
        private const val TAG = "QVideoReadPoemContainerView"
        /**
         * Both start at -1 and no code in this class assigns them.
         */
        var cameraPreviewWidth = -1
        var cameraPreviewHeight = -1
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    var currentMainVideoZ = 0f
    /**
     * Set from sessionBody.pageSetting in onAdd; realChangePageLayout dereferences it with !!, so
     * layout changes must come after onAdd.
     */
    var layoutList: List<PageLayout>? = null
    override fun getLayoutId(): Int {
        return R.layout.q_video_read_poem_container_layout
    }

    override fun getCourseId(): Int {
        return 0
    }

    override fun getFileOpusId(): Int {
        return 0
    }

    @Volatile
    internal var currentPosition: Long = 0

    var currentPlayingSource: String = ""

    override fun getType(): Int {
        return -5
    }

    /**
     * -1 until a layout is applied, then 1 after the dialogue layout and 2 after the interactive
     * layout. realChangePageLayout compares it with PageLayout.psType, and fixUi and the
     * play-state listener branch on it.
     */
    internal var currentLayout = -1

    override fun requestPermissionForQuestion(
        qType: Int,
        questionId: Int,
        permission: String
    ): Boolean {
        return false
    }

    /**
     * Every question of qTypeId 114 in session order, taken from the whole session. doVideoTask
     * uses the list order to find the following read-poem question's positionTime, and the mix job
     * uses it to order the video and audio paths.
     */
    private val readPoemList = mutableListOf<Question>()

    override fun setSessionAndQuestionV3(session: Session, question: Question) {
        super.setSessionAndQuestionV3(session, question)
        // Scans every question of the session, including ones placed before this container.
        for (item in session.questionList) {
            if (item.qTypeId == 114) {
                readPoemList.add(item)
            }
        }
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.instance.logDebug(TAG, "onAdd")
        // Must run before anything touches mvPlayer, errorPlayer or the main player's settings;
        // each call builds new ExoPlayer instances.
        initPlayer()
        (this.context as SessionActivity).getCameraViewModel().getCameraState().observe(this.context as SessionActivity) {
        }

        // The background images stay hidden until showQuestion makes them visible.
        findViewById<ImageView>(PoetryResources.ViewIds.leftTopBgImageView).visibility =
            View.INVISIBLE
        findViewById<ImageView>(PoetryResources.ViewIds.leftBottomBgImageView).visibility =
            View.INVISIBLE
        // The main player stays invisible until the play-state listener in startPlayMainVideo sees
        // state 2.
        findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).visibility =
            View.INVISIBLE
        findViewById<ImageView>(PoetryResources.ViewIds.rightMainBgImageView).visibility =
            View.INVISIBLE
        // Page layouts come from the session body, not from the question, so every child shares
        // the same list.
        layoutList = sessionV3.sessionBody.pageSetting
        // its questions are the ones after its own
        currentQuestionIndex = qPosition
        // Falls back to an empty string when the session MV resource has no local file;
        // doVideoTask passes this value as video_path in the mix bundle.
        mvVideoPath = ResourceManager.instance.getFile(sessionV3.sessionBody.sessionMvUrl)?.absolutePath ?: ""
        LoganUtils.instance.logDebug(TAG, "layoutList:$layoutList   size:${layoutList?.size}")
        // Below API O the ready-to-preview camera action waits 1000 ms; from O on it runs on the
        // next handler turn. Both go through questionHandler, so onActivityPause drops them if
        // they are still pending.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            questionHandler?.postDelayed({
                readyToPreview()
            }, 1000)
        } else {
            questionHandler?.post {
                readyToPreview()
            }
        }
    }

    override fun showQuestion() {
        // Order matters: currentSession is set before any child can finish, because doVideoTask
        // reads its opusId. The main video starts before the sampling timer, and next() comes last
        // so the first child sees a playing main video.
        super.showQuestion()
        LoganUtils.instance.logDebug(TAG, "showQuestion")
        findViewById<ImageView>(PoetryResources.ViewIds.leftTopBgImageView).visibility =
            View.VISIBLE
        findViewById<ImageView>(PoetryResources.ViewIds.leftBottomBgImageView).visibility =
            View.VISIBLE
        findViewById<ImageView>(PoetryResources.ViewIds.rightMainBgImageView).visibility =
            View.VISIBLE
        findViewById<FragmentContainerView>(PoetryResources.ViewIds.fragment_container).visibility =
            View.VISIBLE
        // Until this line currentSession is a default Session(), so the mix bundle's opus_id
        // depends on showQuestion having run.
        currentSession = sessionV3
        startPlayMainVideo()
        // Restarts the position sampler; readers of currentPosition see 0 until its first tick.
        startTimer()
        // The preview camera action waits 2000 ms below API O and 500 ms otherwise.
        questionHandler?.postDelayed({
            startPreview()
        }, if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            2000L
        } else {
            500L
        })
        next()
    }

    /**
     * Set in onAdd to the container's own index, so the first next() selects the question after it.
     */
    private var currentQuestionIndex = -1
    /**
     * Each call drops the current child and shows the one at the next index. With qPosition 3 and
     * six questions, successive calls show index 4 and index 5, and a third call reaches 6, which
     * ends the run.
     */
    fun next() {
        // With no questions there is nothing to remove or show, so the session skips ahead at
        // once.
        if (sessionV3.questionList.isEmpty()) {
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
            return
        }
        removeQuestionView()
        currentQuestionIndex++
        LoganUtils.instance.logDebug(TAG, "currentQuestionIndex :$currentQuestionIndex .questionList.size:${sessionV3.questionList.size}")
        // Past the end the page ends only if the main player's last state was 4. Otherwise it
        // waits, and the state-6 callback in startPlayMainVideo sends SKIP_TO_NEXT later.
        if (currentQuestionIndex >= sessionV3.questionList.size) {
            LoganUtils.instance.logDebug(TAG, "所有题目已经结束，检查是否需要结束环节")
            if (checkVideoFinished()) {
                questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
            }
            return
        } else {
            addQuestionView(0L)
        }
    }


    /**
     * Both job helpers enqueue the same action on MediaTaskService under job id 1; they differ
     * only in the bundle they pass. JobIntentService expects a single job id per service class, so
     * the id is shared.
     */
    private fun cropQuestionVideoAndAudio(bundle: Bundle) {
        LoganUtils.instance.logDebug(TAG, "cropQuestionVideoAndAudio $bundle")
        val intent = Intent(context, MediaTaskService::class.java)
        intent.action = "com.baijiahulian.madou.upload"
        intent.putExtra("bundle", bundle)
        JobIntentService.enqueueWork(context, MediaTaskService::class.java, 1, intent)
    }

    private fun mixQuestionVideoAndAudio(bundle: Bundle) {
        LoganUtils.instance.logDebug(TAG, "mixQuestionVideoAndAudio $bundle")
        val intent = Intent(context, MediaTaskService::class.java)
        intent.action = "com.baijiahulian.madou.upload"
        intent.putExtra("bundle", bundle)
        JobIntentService.enqueueWork(context, MediaTaskService::class.java, 1, intent)
    }


    /**
     * Last value from the main player's OnPlayStateChangedListener; -1 until the first callback,
     * and it stays -1 when the session has no video URL.
     */
    private var currentMainPlayState = -1
    fun checkVideoFinished(): Boolean {
        return currentMainPlayState == 4
    }

    /**
     * suspendCoroutine is resumed exactly once on every branch, synchronously, with a file path or
     * with an empty string.
     */
    suspend fun mixAudio(): String = suspendCoroutine { continuation ->
        val audios = ArrayList<String>()
        // Creates the record directory first so later path building in it does not depend on
        // earlier recordings.
        val readPoemDir = File(FileUtils2.getRecordDir())
        if (!readPoemDir.exists()) {
            readPoemDir.mkdirs()
        }
        for (index in 0 until sessionV3.questionList.size) {
            val question = sessionV3.questionList[index]
            if (question.qTypeId != 114) {
                LoganUtils.instance.logDebug(TAG, "")
            } else {
                val clipPath = FileUtils2.getRecordDir() + File.separator + "clip" + File.separator + FileUtils2.getAudioFileName(question)
                // A question counts only when its file exists under the clip subdirectory; the
                // path added is the file of the same name directly under the record directory.
                if (File(clipPath).exists()) {
                    audios.add(File(FileUtils2.getRecordDir(), FileUtils2.getAudioFileName(question)).absolutePath)
                }
            }
        }
        val outputDir = File(FileUtils2.getMixAudioDir())
        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }
        // With no matching questions the caller gets an empty string rather than an exception.
        if (audios.isEmpty()) {
            LoganUtils.instance.logDebug(TAG, "audios is empty")
            continuation.resume("")
        } else {
            runBlocking {
            }
            val mixedFile = File(audios[0])
            if (mixedFile.exists()) {
                LoganUtils.instance.logDebug(TAG, "audios mix finished")
                continuation.resume(mixedFile.absolutePath)
            } else {
                LoganUtils.instance.logDebug(TAG, "audios mix error")
                continuation.resume("")
            }
        }
    }

    /**
     * Replaced by createQuestionView. onQuestionFinished reads its qTypeId, which is why the
     * finishing child's data must be handled before next() swaps it.
     */
    private var currentQuestion = Question()
    private var currentSession = Session()
    /**
     * Both ExoPlayer instances are built in initPlayer, stopped on pause and released in
     * onActivityDestroy.
     */
    internal var errorPlayer: SimpleExoPlayer? = null
    internal var mvPlayer: SimpleExoPlayer? = null
    var transparentLeftTopView: ImageView? = null
    /**
     * Holds the last URL given to reStartQuestion, whether or not it was played.
     */
    var currentErrorUrl: String? = ""
    private val errPlayListener = object : Player.EventListener {}

    /**
     * Records that playback was requested; the flag is never reset here, so hasStartPlayed() stays
     * true afterwards.
     */
    override fun startPlay() {
        videoListener?.startPlay()
        hasStartPlayed = true
    }

    override fun stopPlay() {
        videoListener?.stopPlay()
    }

    override fun seekTo(position: Int) {
    }

    override fun useController(use: Boolean) {
        videoListener?.useController(use)
    }

    /**
     * Reads the player directly on the calling thread, unlike currentPosition, which is a sample
     * up to 30 ms old; returns 0 when the view is not found.
     */
    override fun getCurrentPosition(): Long {
        return findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer)?.currentPosition ?: 0
    }

    override fun hideLock() {
        videoListener?.hideLock()
    }

    override fun onQuestionStart() {
        qListener?.onQuestionStart()
    }

    /**
     * Picks how long to wait before cropping, then hands off. The default is 6000. With a next
     * question, a startTimeStamp other than -1, a finishing question of type 114 and a Bundle, the
     * delay is startTimeStamp minus record_end_time minus 1000: 20000 and 15000 give 4000. Without
     * a next question the main video duration replaces startTimeStamp.
     */
    override fun onQuestionFinished(qId: Int, qType: Int, star: Int, data: Any?) {
        LoganUtils.instance.logDebug(TAG, "onQuestionFinished $qId $qType $star $data")
        var delayTime: Long = 6000L
        // getNextQuestionV3 returns an empty Question() when there is none, which the qTypeId != 0
        // check treats like null.
        val nextQuestion = getNextQuestionV3(qId)
        if (nextQuestion != null && nextQuestion.qTypeId != 0) {
            val nextRegulation =
                QuestionRegulationManager.parseRegulation(
                    nextQuestion,
                    BaseRegulation.RVideoReadPoem()
                ) as BaseRegulation.RVideoReadPoem
            LoganUtils.instance.logDebug(TAG, "onQuestionFinished nextRegulation : $nextRegulation ")
            if (nextRegulation.startTimeStamp != -1L && currentQuestion.qTypeId == 114 && data != null && data is Bundle) {
                val currentTime = data.getLong("record_end_time")
                LoganUtils.instance.logDebug(TAG, "onQuestionFinished currentTime : $currentTime ")
                delayTime = nextRegulation.startTimeStamp - currentTime - 1000
            }
        } else {
            if (currentQuestion.qTypeId == 114 && data != null && data is Bundle) {
                val currentTime = data.getLong("record_end_time")
                // Uses the main video's total duration: a duration of 60000 with a record_end_time
                // of 57500 gives 1500.
                delayTime = findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).duration - currentTime - 1000
                LoganUtils.instance.logDebug(TAG, "onQuestionFinished rightMainPlayer.duration : ${findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).duration} ")
            }

        }
        // Clamps the delay to the range 0 to 6000: -4000 becomes 0 and 14000 becomes 6000.
        if (delayTime < 0) {
            delayTime = 0
        }
        delayTime = delayTime.coerceAtMost(6000L)
        LoganUtils.instance.logDebug(TAG, "onQuestionFinished delayTime : $delayTime ")
        var isLast = false
        // Null or non-Bundle data counts as not last. For example, the null sent by
        // doGoneWhenMagicLottieFinished posts a task with a delay of 6000 and calls next().
        if (data != null && data is Bundle) {
            isLast = data.getBoolean("is_last")
        }
        LoganUtils.instance.logDebug(TAG, "isLast : $isLast")
        // Both branches post doVideoTask with the same delay, but only the non-last branch calls
        // next(), and it does so at once, before the posted task runs. The posted task finds the
        // read-poem question from question_id in the bundle, because by then next() has already
        // replaced currentQuestion with the following question.
        if (isLast) {
            //处理最后一道题目
            postVideoTask(data, delayTime)
        } else {
            postVideoTask(data, delayTime)
            next()
        }

    }

    /**
     * Results whose doVideoTask run is posted but has not run yet, in posting order.
     * onActivityResume posts them again, since onActivityPause clears every runnable on
     * questionHandler.
     */
    private val pendingVideoTasks = mutableListOf<Any?>()

    /**
     * Adds before posting and removes inside the runnable, so the list holds exactly the tasks
     * still waiting. remove(data) drops the first equal entry, so repeated null entries are
     * interchangeable.
     */
    private fun postVideoTask(data: Any?, delay: Long) {
        pendingVideoTasks.add(data)
        questionHandler?.postDelayed({
            pendingVideoTasks.remove(data)
            doVideoTask(data)
        }, delay)
    }

    // 计算裁剪时间并提交裁剪任务，最后一题时再提交合成任务
    fun doVideoTask(data: Any?) {
        // Only bundles whose question_id belongs to a read-poem question are handled; null data
        // and other questions' data do nothing.
        if (data != null && data is Bundle && readPoemList.any { it.questionId == data.getInt("question_id") }) {
            val isLast = data.getBoolean("is_last")
            val questionId = data.getInt("question_id")
            for (index in 0 until readPoemList.size) {
                if (readPoemList[index].questionId != questionId) {
                    continue
                }
                LoganUtils.instance.logDebug(TAG, "current question : $questionId  q : ${readPoemList[index]}   i :$index")
                try {
                    // Bundle.getDouble yields 0.0 for a missing key, so a child that omits
                    // crop_start_time or delay_time gets 0.0 here.
                    val cropStartTime = data.getDouble("crop_start_time")
                    val delay = data.getDouble("delay_time")
                    // positionTime is a string in milliseconds, turned into seconds. An empty or
                    // non-numeric string throws inside the try, which leaves crop_time unset for
                    // the fallback below.
                    val nextPositionTime = if (readPoemList.size > index + 1) {
                        readPoemList[index + 1].positionTime.toLong() / 1000.0
                    } else {
                        -1.0
                    }
                    // With a next read-poem question, its position 45000 ms gives 45.0, a delay of
                    // 2.5 and a start of 10.0, so the crop ends at 52.5 and the stored length is
                    // 42.5. The last read-poem question gets start plus 6.0.
                    val cropTime = if (nextPositionTime != -1.0) nextPositionTime - delay + cropStartTime else cropStartTime + 6.0
                    data.putDouble("crop_time", cropTime)
                    LoganUtils.instance.logDebug(TAG, "cut video start : $cropStartTime end : $cropTime  lastDelay : $nextPositionTime  delay $delay")
                    totalRecordDuring[questionId] = cropTime - cropStartTime
                } catch (e: Exception) {
                    LoganUtils.instance.logDebug(TAG, e.message.toString())
                }
                break
            }
            // Reached without crop_time only when the try block threw. Non-last questions then
            // fall back to a fixed 6.0 length, while the last question is cropped with whatever
            // the bundle holds.
            if (!data.containsKey("crop_time") && !isLast) {
                data.putDouble("crop_time", 6.0)
                totalRecordDuring[questionId] = 6.0
            }
            // The crop job is enqueued for every handled question, including the last, before the
            // mix job.
            cropQuestionVideoAndAudio(data)
            if (isLast) {
                val mixBundle = Bundle()
                mixBundle.putString("task", "read_poem")
                mixBundle.putString("video_path", mvVideoPath)
                val videoPathList = ArrayList<String>()
                val audioPathList = ArrayList<String>()
                var firstDelay = 0.0
                var totalDuring = 0.0
                // Builds parallel lists in readPoemList order. A question that was never cropped
                // adds 0.0 to the total: lengths 42.5, 38.0 and 6.0 sum to 86.5.
                for (question in readPoemList) {
                    videoPathList.add(FileUtils2.getScaledVideoPath(question.questionId, question.qTypeId))
                    audioPathList.add(File(FileUtils2.getRecordDir(), FileUtils2.getAudioFileName(question)).absolutePath)
                    totalDuring += totalRecordDuring[question.questionId] ?: 0.0
                }
                mixBundle.putDouble("video_total_during", totalDuring)
                mixBundle.putStringArrayList("video_path_list", videoPathList)
                mixBundle.putStringArrayList("audio_path", audioPathList)
                mixBundle.putInt("type", 2)
                // delay_time is the first read-poem question's position in seconds. It is left out
                // when that position is empty and stays 0.0 when parsing fails.
                if (readPoemList.isNotEmpty() && readPoemList[0].positionTime.isNotEmpty()) {
                    try {
                        firstDelay = readPoemList[0].positionTime.toLong() / 1000.0
                    } catch (e: Exception) {
                        LoganUtils.instance.logDebug(TAG, e.message.toString())
                    }
                    mixBundle.putDouble("delay_time", firstDelay)
                }
                // opus_id comes from the session captured in showQuestion and course_id from
                // CourseInfoManager.
                mixBundle.putInt("opus_id", currentSession.opusId)
                mixBundle.putInt("course_id", CourseInfoManager.instance.courseId)
                mixQuestionVideoAndAudio(mixBundle)
            }
        }
    }

    private fun finishQuestion() {
    }

    /**
     * At most one position check is live: checkMainVideoIsRightPosition cancels the previous timer
     * before creating a new one.
     */
    private var checkTimer: Timer? = null
    /**
     * Local path of the session MV resolved in onAdd; an empty string when the resource has no
     * file.
     */
    private var mvVideoPath = ""

    private fun startPlayMainVideo() {
        LoganUtils.instance.logDebug(TAG, "startPlayMainVideo")
        // An empty session video URL means nothing plays and the play state stays -1, so
        // checkVideoFinished stays false and only the skip paths elsewhere can end the page.
        if (!TextUtils.isEmpty(sessionV3.sessionBody.sessionVideoUrl)) {
            // The listener is set before the source and start() so no early state change is
            // missed.
            findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).setOnPlayStateChangedListener(object :
                com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView.OnPlayStateChangedListener {
                override fun onPlayStateChanged(playState: Int) {
                    currentMainPlayState = playState
                    // State 6 ends the page from the main video side, independent of how many
                    // children have finished.
                    if (playState == 6) {
                        LoganUtils.instance.logDebug(TAG, "主视频播放完成")
                        questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
                    }
                    // State 2 reveals the main player that onAdd hid.
                    if (playState == 2) {
                        LoganUtils.instance.logDebug(TAG, "主视频prepared")
                        findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).visibility =
                            View.VISIBLE
                    }
                    if (playState == 3) {
                        LoganUtils.instance.logDebug(TAG, "主视频started")
                        // The left main cover is hidden on state 3 only in layout 2; in layout 1
                        // it stays as set by the dialogue animation.
                        if (currentLayout == 2) {
                            findViewById<ImageView>(PoetryResources.ViewIds.leftMainCover).visibility =
                                View.GONE
                        }
                    }

                }
            })
            // The raw session URL is used as the source URI, while getMainVideoPath resolves the
            // same URL to a local file through ResourceManager.
            val source = UrlSource()
            source.uri = sessionV3.sessionBody.sessionVideoUrl
            findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).setLocalSource(source)
            findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).setLoop(false)
            findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).start();
        } else {
            LoganUtils.instance.logDebug(TAG, "主视频文件不存在")
        }

    }

    internal var mvPlaybackState = -1

    // 播放mv相关

    private fun startPlayMvVideo(layout: PageLayout) {
        // Runs on the UI thread. It shows the background and the MV cover, then sets the cover
        // from the local file of layout.videoUrl; when no file exists the cover keeps its previous
        // image.
        post {
            findViewById<ImageView>(PoetryResources.ViewIds.rightMainBgImageView).visibility =
                View.VISIBLE
            findViewById<ImageView>(PoetryResources.ViewIds.rightMvCover).visibility =
                View.VISIBLE
            val file = ResourceManager.instance.getFile(layout.videoUrl)
            if (file != null) {
                findViewById<ImageView>(PoetryResources.ViewIds.rightMvCover).setImageURI(Uri.fromFile(File(file.getAbsolutePath())))
            }
            val timeStamp = layout.timeStamp
            LoganUtils.instance.logDebug(TAG, "开始播放mv视频 $timeStamp")
            // playType 1 arms the position check after 500 ms, while other types arm it at once.
            // Both pass timeStamp minus the sampled position, so 30000 and 12000 give 18000, and
            // isPlaying is true only for playType 2.
            if (layout.playType == 1) {
                LoganUtils.instance.logDebug(TAG, "mv视频播放一次")
                questionHandler?.postDelayed({
                    checkMainVideoIsRightPosition(timeStamp - currentPosition, layout.playType == 2)
                }, 500)
            } else {
                LoganUtils.instance.logDebug(TAG, "mv视频循环播放")
                checkMainVideoIsRightPosition(timeStamp - currentPosition, layout.playType == 2)
            }

        }

    }

    override fun cloudExitAnimEnd() {
        super.cloudExitAnimEnd()
        LoganUtils.instance.logDebug(TAG, "cloudExitAnimEnd")
        // Tells the parent to hide its initial views, then asks for SHOW_QUESTION 500 ms later
        // through questionHandler.
        qListener?.initViewGone(true)
        questionHandler?.sendEmptyMessageDelayed(SHOW_QUESTION, 500)
    }


    /**
     * The child is attached to the container before its onAdd runs. It receives this container's
     * current index and sPosition 1, and the delay argument is not passed on.
     */
    fun addQuestionView(delay: Long) {
        createQuestionView(false, 0)
        // 0x0000 is a colour with zero alpha, so the child is fully transparent over the video.
        currentQuestionView?.setBackgroundColor(0x0000)
        findViewById<FrameLayout>(PoetryResources.ViewIds.videoQuestionContainerView).addView(currentQuestionView)
        LoganUtils.instance.logDebug(TAG, "addQuestionView currentQuestionIndex:$currentQuestionIndex")
        currentQuestionView?.onAdd(currentQuestionIndex, 1, 0)
    }


    private var currentQuestionView: BaseQuestionView? = null
    fun createQuestionView(changedSession: Boolean, forceToCreateType: Int) {
        // Relies on next() having checked the index against the list size; calling this directly
        // with an out-of-range index throws.
        currentQuestion = sessionV3.questionList[currentQuestionIndex]
        currentQuestionView =
            QuestionFactory.getInstance().getBaseQuestionView(context, currentQuestion.qTypeId)
        LoganUtils.instance.logDebug(TAG, "currentQuestionView:" + currentQuestionView)
        // Wires every callback of the child back to this container; read-poem and
        // light-interaction children also get videoReadListener for the extra video-read calls.
        currentQuestionView?.setQuestionListener(this)
        currentQuestionView?.setVideoActionListener(this)
        currentQuestionView?.setQuestionRegulation(QuestionFactory.getInstance().getBaseQuestionRegulation(currentQuestion.questionId, currentQuestion.qTypeId))
        if (currentQuestionView is QVideoReadPoemView) {
            (currentQuestionView as QVideoReadPoemView).videoReadListener = this
        }
        if (currentQuestionView is QLightInteractionView) {
            (currentQuestionView as QLightInteractionView).videoReadListener = this
        }
        currentQuestionView?.let { it ->
            it.setSessionAndQuestionV3(
                sessionV3,
                sessionV3.questionList[currentQuestionIndex]
            )
        }
    }


    private var opusId = 0
    /**
     * Crop lengths in seconds keyed by question id, written by doVideoTask and summed for the mix
     * job; ids with no entry count as 0.0.
     */
    private val totalRecordDuring = mutableMapOf<Int, Double>()
    /**
     * The field keeps pointing at the removed child until createQuestionView replaces it, so
     * onActivityDestroy calling this after the last child repeats the calls on that child.
     */
    fun removeQuestionView() {
        currentQuestionView?.removeQuestionListener()
        currentQuestionView?.releaseQuestion()
        findViewById<FrameLayout>(PoetryResources.ViewIds.videoQuestionContainerView).removeView(currentQuestionView)
        currentQuestionView?.onRemoved()
    }

    private fun initPlayer() {
        // The main player gets no control overlay, a fixed cover image and aspect-fill scaling
        // before any source is set.
        findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).setAddControlView(
            false
        )
        findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).setCoverResource(
            R.drawable.video_cover
        )
        findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).setScaleMode(
            IPlayer.ScaleMode.SCALE_ASPECT_FILL
        )
        mvPlayer = SimpleExoPlayer.Builder(context).build()
        findViewById<CustomPlayerView>(PoetryResources.ViewIds.rightMvPlayer).player = mvPlayer

        errorPlayer = SimpleExoPlayer.Builder(context).build()
        findViewById<CustomPlayerView>(PoetryResources.ViewIds.leftErrorPlayer).player = errorPlayer
        errorPlayer?.addListener(errPlayListener)
        // The error cover stays visible from playErrorUrl until the error player renders its first
        // frame.
        errorPlayer?.addVideoListener(object : VideoListener {
            override fun onRenderedFirstFrame() {
                super.onRenderedFirstFrame()
                LoganUtils.instance.logDebug(TAG, "错误视频第一帧完成")
                findViewById<ImageView>(PoetryResources.ViewIds.errorCover).visibility =
                    View.GONE
            }
        })
    }

    override fun onActivityRestart() {
        super.onActivityRestart()
        // Lifecycle events reach the current child after this container's own handling.
        currentQuestionView?.onActivityRestart()
        LoganUtils.instance.logDebug(TAG, "onActivityRestart")
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending post on questionHandler. That includes
     * camera actions, so they do not run after resume; pending doVideoTask runs are posted again
     * on resume. The 30 ms position timer is left running.
     */
    override fun onActivityPause() {
        // The pause order is main player, check timer, both ExoPlayers, child, and finally the
        // handler queue. A pending doVideoTask survives only through pendingVideoTasks.
        super.onActivityPause()
        LoganUtils.instance.logDebug(TAG, "onActivityPause")
        findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).pause()
        cancelCheckTimer()
        errorPlayer?.playWhenReady = false

        mvPlayer?.playWhenReady = false
        currentQuestionView?.onActivityPause()
        questionHandler?.removeCallbacksAndMessages(null)
    }

    override fun onActivityResume() {
        super.onActivityResume()
        LoganUtils.instance.logDebug(TAG, "onActivityResume")
        currentQuestionView?.onActivityResume()
        // Restarts the main player; the check timer cancelled on pause is rearmed only through the
        // layout branch below.
        findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).onResume();
        // Iterates over a copy because postVideoTask adds back to the same list, and changing a
        // list while iterating it throws ConcurrentModificationException. Each task is re-posted
        // with no delay.
        for (task in pendingVideoTasks.toList()) {
            pendingVideoTasks.remove(task)
            postVideoTask(task, 0L)
        }
        // Only a playType 1 layout is re-armed on resume; other layouts keep no position check
        // until the next layout change or restart.
        if (currentPageLayout != null) {
            LoganUtils.instance.logDebug(TAG, "已经播放mv了")
            if ( currentPageLayout!!.playType == 1) {
                startPlayMvVideo(currentPageLayout!!)
            }
        }
        fixUi()
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        // Removes the child before releasing players so the child's own release runs while the
        // players still exist.
        removeQuestionView()
        cancelTimer()
        cancelCheckTimer()
        mvPlayer?.playWhenReady = false
        mvPlayer?.release()
        findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).onDestroy()
        errorPlayer?.playWhenReady = false
        errorPlayer?.release()

    }


    /**
     * The 30 ms position sampler started in showQuestion; cancelTimer stops it and clears the
     * field.
     */
    private var timer: Timer? = null

    private fun cancelTimer() {
        LoganUtils.instance.logDebug(TAG, "cancelTimer() called")
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        // Stops both the sampler and the position check when the session releases this question.
        cancelTimer()
        cancelCheckTimer()
    }

    override fun questionReport(
        sessionId: Int,
        uid: String,
        questionId: Int,
        qTypeId: Int,
        stoneVal: Int,
        xmlTojsonResult: String,
        audioFileName: String,
        requestId: String,
        score: Int,
        learnDuring: Long
    ) {
        // Like most callbacks below, this only passes the child's report to the parent qListener
        // and does nothing when there is none.
        LoganUtils.instance.logDebug(TAG, "questionReport score:$score audioFileName:$audioFileName")
        qListener?.questionReport(
            sessionId,
            uid,
            questionId,
            qTypeId,
            stoneVal,
            xmlTojsonResult,
            audioFileName,
            requestId,
            score,
            learnDuring
        )
    }

    override fun uploadFile(file: File) {
        qListener?.uploadFile(file)
    }

    override fun uploadOpus(
        opusFile: File,
        videoDuration: String,
        starVal: Int,
        evaluateRequestId: String,
        uploadInterface: UploadOpusInterface,
        externData: String,
        errorCount: Int,
        hintCount: Int,
        score: Int,
        isNewRecord: Boolean
    ) {
        qListener?.uploadOpus(
            opusFile,
            videoDuration,
            starVal,
            evaluateRequestId,
            uploadInterface,
            externData,
            errorCount,
            hintCount,
            score,
            isNewRecord
        )
    }

    override fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface) {
        qListener?.loopOpus(requestId, loopOpusInterface)
    }

    override fun hasRecordOpus(recordOpusInterface: RecordOpusInterface) {
        qListener?.hasRecordOpus(recordOpusInterface)
    }

    override fun setRootViewBg(drawable: Drawable) {
        qListener?.setRootViewBg(drawable)
    }

    override fun setRootViewBg(resId: Int) {
        qListener?.setRootViewBg(resId)
    }

    override fun setRootViewBgWithColor(color: Int) {
        qListener?.setRootViewBgWithColor(color)
    }

    override fun showMagicStoneLottie(
        selectErrorNumber: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int,
        during: Long,
        needChangeMagicStoneLottie: Boolean
    ) {
        // Does not forward to qListener; all arguments are ignored and the child is faded out
        // after 1000 ms.
        LoganUtils.instance.logDebug(TAG, "showMagicStoneLottie() called")
        questionHandler?.postDelayed(Runnable
        {
            doGoneWhenMagicLottieFinished()

        }, 1000)
    }

    fun doGoneWhenMagicLottieFinished() {
        LoganUtils.instance.logDebug(TAG, "doGoneWhenMagicLottieFinished")
        // Nothing happens when no child is set. Otherwise the child is hidden at the end of its
        // transfer animation and finished with null data, which takes the 6000 ms default path in
        // onQuestionFinished.
        currentQuestionView?.transferAnim(false, object : AnimationListener {
            override fun onAnimStart() {}
            override fun onAnimEnd() {
                if (currentQuestionView != null) {
                    currentQuestionView!!.visibility = View.GONE
                }
                onQuestionFinished(
                    currentQuestion.questionId,
                    currentQuestion.qTypeId,
                    0,
                    null
                )
            }
        })
    }

    override fun initViewGone(isGone: Boolean) {
        qListener?.initViewGone(isGone)
    }

    override fun getRecoveryMode(): Int {
        // Without a parent listener the recovery mode is 0.
        return qListener?.getRecoveryMode() ?: 0
    }

    override fun getNextQuestion(id: Int): com.baijiahulian.maodou.course.data.Question {
        return qListener?.getNextQuestion(id) ?: com.baijiahulian.maodou.course.data.Question()
    }

    /**
     * Resolved locally instead of through qListener. For ids [5, 7, 9], id 7 returns 9, while id 9
     * or an unknown id returns an empty Question().
     */
    override fun getNextQuestionV3(id: Int): Question {
        for (index in 0 until sessionV3.questionList.size) {
            if (sessionV3.questionList[index].questionId == id && sessionV3.questionList.size > index+1 ) {
                return sessionV3.questionList[index + 1]
            }
        }
        return Question()
    }

    override fun setLastTempBackground(question: com.baijiahulian.maodou.course.data.Question?, needAnim: Boolean) {
        qListener?.setLastTempBackground(question, needAnim)
    }

    override fun setLastTempBackgroundV3(
        question: Question?,
        needAnim: Boolean
    ) {
        qListener?.setLastTempBackgroundV3(question, needAnim)
    }

    override fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener) {
        qListener?.selectRightPlayLottie(position, listener)
    }

    override fun getMagicNumPosition(): List<Int> {
        return qListener?.getMagicNumPosition() ?: listOf()
    }


    /**
     * Parses the string and builds a progressive source with the app-name user agent from the Uri
     * overload.
     */
    private fun createMediaSource(playUrl: String): ProgressiveMediaSource {
        LoganUtils.instance.logDebug(TAG, "createMediaSource : $playUrl")
        val uri = Uri.parse(playUrl)
        return createMediaSource(uri)
    }

    private var currentPageLayout: PageLayout? = null


    /**
     * playErrorUrl uses this for local files: a progressive source whose data source factory
     * carries a bandwidth meter and a user agent built from the application info name.
     */
    fun createTestSource(url: String): MediaSource {
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        val uri = Uri.parse(url)
        return ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                context,
                Util.getUserAgent(context, context.applicationInfo.name),
                bandwidthMeter
            ),
            DefaultExtractorsFactory()
        ).createMediaSource(uri)
    }

    private fun createMediaSource(uri: Uri): ProgressiveMediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(
                context, resources.getString(com.umeng.umzid.R.string.app_name)
            )
        )
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    /**
     * Builds an HTTP-only progressive source with a fixed user-agent string.
     */
    private fun createNetMediaSource(playUrl: String): ProgressiveMediaSource {
        LoganUtils.instance.logDebug(TAG, "createNetMediaSource : $playUrl")
        val uri = Uri.parse(playUrl)
        val dataSourceFactory = DefaultHttpDataSourceFactory("user-agent")
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        return mediaSource
    }

    fun playErrorUrl(errorUrl: String?) {
        // The main player is paused and hidden before the error clip is shown, and stays so until
        // a later reStartQuestion or position check starts it.
        findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).pause()
        findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).visibility =
            View.INVISIBLE
        findViewById<CustomPlayerView>(PoetryResources.ViewIds.leftErrorPlayer).visibility =
            View.VISIBLE
        findViewById<ImageView>(PoetryResources.ViewIds.errorCover).visibility = View.VISIBLE
        val file = ResourceManager.instance.getFile(errorUrl)
        if (file != null) {
            // ExoPlayer's player view needs onResume when its surface is a SphericalGLSurfaceView;
            // other surfaces need no call.
            if (findViewById<CustomPlayerView>(PoetryResources.ViewIds.leftErrorPlayer).videoSurfaceView is SphericalGLSurfaceView) {
                findViewById<CustomPlayerView>(PoetryResources.ViewIds.leftErrorPlayer).onResume()
            }
            LoganUtils.instance.logDebug(TAG, "错误视频地址：${file.absolutePath}")
            // A missing local file leaves the error views visible with nothing prepared, and the
            // main player stays paused.
            errorPlayer?.prepare(createTestSource(file.absolutePath))
            errorPlayer?.playWhenReady = true
        } else {
            LoganUtils.instance.logDebug(TAG, "错误场景文件不存在 errorUrl:${errorUrl}")
        }
    }

    override fun reStartQuestion(errorUrl: String, timeStamp: Long, isError: Boolean) {
        // Runs on the UI thread. With isError the error clip plays; otherwise the error player is
        // rewound, paused and hidden and the main player shown.
        post {
            currentErrorUrl = errorUrl
            if (isError) {
                playErrorUrl(currentErrorUrl)
            } else {
                errorPlayer?.apply {
                    seekTo(0)
                    findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).visibility =
                        View.VISIBLE
                    findViewById<CustomPlayerView>(PoetryResources.ViewIds.leftErrorPlayer).visibility =
                        View.GONE
                    findViewById<ImageView>(PoetryResources.ViewIds.errorCover).visibility =
                        View.GONE

                    errorPlayer?.playWhenReady = false

                }

            }
            // After 500 ms the position check is armed with timeStamp minus the sampled position,
            // and isError becomes isPlaying, so a resumed error case leaves the error views for
            // the caller.
            questionHandler?.postDelayed({
                if (isError) {
                    checkMainVideoIsRightPosition(timeStamp - currentPosition, true)
                } else {
                    checkMainVideoIsRightPosition(timeStamp - currentPosition, false)
                }
            }, 500)
        }
    }

    /**
     * The TimerTask first runs after 2000 ms and then every 500 ms on the timer thread, reading
     * the volatile currentPosition. With a timeStamp of 18000, the first tick that sees 18000 or
     * more cancels the timer and posts the main player start to the UI thread.
     */
    fun checkMainVideoIsRightPosition(timeStamp: Long, isPlaying: Boolean) {
        LoganUtils.instance.logDebug(TAG, "checkMainVideoIsRightPosition timeStamp:$timeStamp")
        cancelCheckTimer()
        checkTimer = Timer()
        checkTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (currentPosition >= timeStamp) {
                    LoganUtils.instance.logDebug(TAG, "到达指定的位置了")
                    cancelCheckTimer()
                    post {
                        findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).start()
                        // When isPlaying is false, the error player is also hidden and stopped at
                        // the moment the main video resumes.
                        if (!isPlaying) {
                            findViewById<CustomPlayerView>(PoetryResources.ViewIds.leftErrorPlayer).visibility =
                                View.GONE
                            findViewById<ImageView>(PoetryResources.ViewIds.errorCover).visibility =
                                View.GONE
                            errorPlayer?.playWhenReady = false
                        }
                    }
                }
            }
        }, 2000, 500)
    }

    /**
     * The field is not cleared; Timer.cancel on an already cancelled timer has no effect, so
     * repeated calls are harmless.
     */
    fun cancelCheckTimer() {
        LoganUtils.instance.logDebug(TAG, "cancelCheckTimer")
        checkTimer?.cancel()
    }

    override fun seekMainVideoTime(timeStamp: Long) {
        LoganUtils.instance.logDebug(TAG, "seekMainVideoTime timeStamp:$timeStamp")
        // Pauses before seeking and starts again afterwards, so the main video resumes from the
        // new position; the Long is narrowed with toInt for the player API.
        findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).pause()
        findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).seekTo(
            timeStamp.toInt()
        )
        findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).start();
    }

    override fun startRecordVideo(question: Question) {
        // Creates the parent directory before asking the camera to record into that path.
        val pictureFile = File(FileUtils2.getOriginalVideoPath(question))
        if (!pictureFile.parentFile.exists()) {
            pictureFile.parentFile.mkdirs()
        }
        (context as SessionActivity).getCameraViewModel().sendAction(
            CameraAction(
                2,
                FileUtils2.getOriginalVideoPath(question)
            )
        )
    }

    /**
     * Sends no stop action itself; it only schedules the preview action after the delay, and a
     * pause in between drops it.
     */
    override fun stopRecordVideo(delay: Long) {
        questionHandler?.postDelayed({
            startPreview()
        }, delay)
    }

    override fun getMainVideoPath(): String {
        // Returns an empty string when the session video has no local file.
        return ResourceManager.instance.getFile(sessionV3.sessionBody.sessionVideoUrl)?.absolutePath
            ?: ""
    }

    internal fun startPreview() {
        LoganUtils.instance.logDebug(TAG, "startPreview")
        (context as SessionActivity).getCameraViewModel().sendAction(
            CameraAction(0)
        )
    }

    internal fun readyToPreview() {
        LoganUtils.instance.logDebug(TAG, "readyToPreview")
        (context as SessionActivity).getCameraViewModel().sendAction(
            CameraAction(100)
        )
    }

    private var hasStartPlayed = false
    override fun hasStartPlayed(): Boolean {
        return hasStartPlayed
    }

    /**
     * Cancels any earlier sampler so only one writes currentPosition. The task starts at once and
     * repeats every 30 ms on a Timer thread, reading the player off the UI thread. It logs on the
     * first tick and whenever the position is an exact multiple of 3000.
     */
    private fun startTimer() {
        LoganUtils.instance.logDebug(TAG, "startTimer() called")
        cancelTimer()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                currentPosition = findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).currentPosition;
                if (logCount == 0 || currentPosition %3000 ==0L ){
                    LoganUtils.instance.logDebug(TAG, "currentPosition:$currentPosition")
                }
                logCount++
            }
        }, 0, 30)
    }

    internal fun playSignalLottie(needPlay: Boolean) {
        LoganUtils.instance.logDebug(TAG, "playSignalLottie called needPlay:$needPlay")
        // The asset folder and animation are set again on every call before playing in an endless
        // loop; false cancels and hides it. The dialogue layout's fade-out end calls this with
        // true.
        if (needPlay) {
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.lampLottie).visibility =
                View.VISIBLE
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.lampLottie).repeatCount =
                LottieDrawable.INFINITE
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.lampLottie).imageAssetsFolder =
                "video_read_poem/signal/images"
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.lampLottie).setAnimation("video_read_poem/signal/signal.json")
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.lampLottie).playAnimWithoutSystemScaleValue(
                findViewById<LottieAnimationView>(
                    PoetryResources.ViewIds.lampLottie
                )
            )
        } else {
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.lampLottie).cancelAnimation()
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.lampLottie).visibility =
                View.GONE
        }
    }

    /**
     * Counts sampler ticks; only its zero value matters, for the first log line.
     */
    internal var logCount = 0
    override fun needTips(): Boolean {
        return false
    }

    fun showLottieTransition(animType: Int) {
    }

    /**
     * currentPageLayout is stored even when nothing changes, so onActivityResume can re-arm it.
     * With currentLayout 1 and psType 2, the interactive layout and MV start and the result is
     * true; with equal types only layout 2 re-arms the MV, and the result is false.
     */
    fun realChangePageLayout(index: Int): Boolean {
        currentPageLayout = layoutList!![index]
        if (currentLayout == layoutList!![index].psType) {
            LoganUtils.instance.logDebug(TAG, "需要切换的布局和目前的一样，不进行切换")
            if (currentLayout == 2) {
                startPlayMvVideo(layoutList!![index])
            }
            return false
        } else {
            LoganUtils.instance.logDebug(TAG, "需要切换的布局和目前的不一样，进行切换")
            // psType 1 selects the dialogue layout; any other value is treated as interactive and
            // starts the MV.
            if (layoutList!![index].psType == 1) {
                LoganUtils.instance.logDebug(TAG, "切换对话排版")
                showDialogueLayout()
            } else {
                LoganUtils.instance.logDebug(TAG, "切换互动排版")
                showInteractiveLayout()
                startPlayMvVideo(layoutList!![index])
            }
            return true
        }
    }

    private fun showDialogueLayout() {
        // Set before the post so a second layout change right after this call already sees the new
        // value.
        currentLayout = 1

        post {
            // The MV player and cover are hidden during the animation and shown again when the
            // slide set ends.
            findViewById<FrameLayout>(PoetryResources.ViewIds.videoQuestionContainerView).visibility =
                View.VISIBLE
            findViewById<CustomPlayerView>(PoetryResources.ViewIds.rightMvPlayer).visibility =
                View.GONE
            findViewById<ImageView>(PoetryResources.ViewIds.rightMvCover).visibility = View.GONE
            // AnimationSet(true) shares one interpolator. The slide moves 160 dp left over 300 ms
            // while fading in over 500 ms, and without fillAfter the view is drawn back in place
            // afterwards.
            val animationSet = AnimationSet(true)
            // 创建一个位移动画
            val translateAnimation = TranslateAnimation(Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                AutoSizeUtils.dp2px(context, -160f).toFloat(),
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                0f)
            // 设置动画时间
            translateAnimation.duration = 300
            // 将动画添加到动画集合中
            animationSet.addAnimation(translateAnimation)

            // 创建一个透明度动画
            val alphaAnimation = AlphaAnimation(0f, 1.0f)
            // 设置动画时间
            alphaAnimation.duration = 500
            // 将动画添加到动画集合中
            animationSet.addAnimation(alphaAnimation)
            //排版动画结束
            animationSet.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    LoganUtils.instance.logDebug(TAG, "切换对话排版 onAnimationStart")
                }

                override fun onAnimationEnd(animation: Animation?) {
                    LoganUtils.instance.logDebug(TAG, "切换对话排版 onAnimationEnd")
                    post {
                        findViewById<ImageView>(PoetryResources.ViewIds.leftMainCover).visibility = View.VISIBLE
                        findViewById<CustomPlayerView>(PoetryResources.ViewIds.rightMvPlayer).visibility = View.VISIBLE
                        findViewById<ImageView>(PoetryResources.ViewIds.rightMvCover).visibility = View.VISIBLE
                    }
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            findViewById<ImageView>(PoetryResources.ViewIds.rightMainBgImageView).visibility =
                View.VISIBLE
            val animationSet1 = AnimationSet(true)
            // The main player fades out over 500 ms, and the signal animation starts when that
            // fade ends.
            val alphaAnimation1 = AlphaAnimation(1.0f, 0f)
            alphaAnimation1.duration = 500
            animationSet1.addAnimation(alphaAnimation1)
            alphaAnimation1.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    LoganUtils.instance.logDebug(TAG, "切换灯笼 onAnimationStart")
                }

                override fun onAnimationEnd(animation: Animation?) {
                    LoganUtils.instance.logDebug(TAG, "切换灯笼 onAnimationEnd")
                    post {
                        playSignalLottie(true)
                    }
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            findViewById<FrameLayout>(PoetryResources.ViewIds.fragment_container).startAnimation(
                animationSet
            )
            findViewById<ImageView>(PoetryResources.ViewIds.rightMainBgImageView).startAnimation(
                alphaAnimation
            )
            findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).startAnimation(
                alphaAnimation1
            )
        }
    }

    private fun showDialogueLayoutWithOutAnim() {
        currentLayout = 1
        post {
            (findViewById<FrameLayout>(PoetryResources.ViewIds.fragment_container).layoutParams as ConstraintLayout.LayoutParams).marginStart =
                AutoSizeUtils.dp2px(context, 0f)
            findViewById<CustomPlayerView>(PoetryResources.ViewIds.rightMvPlayer).visibility =
                View.GONE
            findViewById<ImageView>(PoetryResources.ViewIds.rightMvCover).visibility = View.GONE
        }
    }

    private fun showInteractiveLayout() {
        // The main player fades in over 800 ms and the left main cover is hidden when the fade
        // ends.
        currentLayout = 2
        post {
            val animationSet1 = AnimationSet(true)
            val alphaAnimation1 = AlphaAnimation(0f, 1f)
            alphaAnimation1.duration = 800
            animationSet1.addAnimation(alphaAnimation1)
            alphaAnimation1.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    LoganUtils.instance.logDebug(TAG, "切换灯笼 onAnimationStart")
                }

                override fun onAnimationEnd(animation: Animation?) {
                    LoganUtils.instance.logDebug(TAG, "切换灯笼 onAnimationEnd")
                    post {
                        findViewById<ImageView>(PoetryResources.ViewIds.leftMainCover).visibility = View.GONE
                    }
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
            findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).startAnimation(
                alphaAnimation1
            )
        }
    }

    private fun showInteractiveLayoutWithOutAnim() {
        currentLayout = 2
        // Hides the left main cover immediately, matching the end state of the animated version.
        post {
            findViewById<ImageView>(PoetryResources.ViewIds.leftMainCover).visibility =  View.GONE

        }
    }

    private fun fixUi() {
        LoganUtils.instance.logDebug(TAG, "fix ui")
        // Does nothing when the main player's layout width equals 162 dp. Otherwise, in layout 2,
        // it replays the interactive fade-in; layouts 1 and -1 are left alone.
        if (findViewById<AliyunVodPlayerView>(PoetryResources.ViewIds.rightMainPlayer).layoutParams.width == AutoSizeUtils.dp2px(context, 162f)) {
            return
        }
        if (currentLayout != 1 && currentLayout != -1) {
            showInteractiveLayout()
        }
    }

}
