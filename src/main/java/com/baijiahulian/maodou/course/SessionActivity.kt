package com.baijiahulian.maodou.course

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import java.io.File
import java.io.Serializable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.source.UrlSource
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.camera.viewmodel.BaseCameraViewModel
import com.baijiahulian.maodou.camera.viewmodel.CameraAction
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.course.manager.QuestionFactory
import com.baijiahulian.maodou.course.manager.QuestionRegulationManager
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.IQuestionVideoAction
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.LottiePlayListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.interfaces.RecordOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.course.question.v3.view.QReadOnSmallStageView
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.ui.BaseCourseActivity
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.utils.DownloadUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.valdenix.maodou.poetry.R

/**
 * The lesson player: plays one session of the course opened in CourseActivity question by
 * question (the view for each question type comes from QuestionFactory), reports answers and
 * recordings through CourseDataViewModel, counts the stars, and ends on ResultActivity (a reading
 * on its own result screen). The session's video plays behind the questions; they follow its
 * position. A session that is not open to the child closes with the lock notice.
 */
class SessionActivity : BaseCourseActivity<CourseDataViewModel>(), QuestionListener, IQuestionVideoAction {

    var receiver: Handler? = null
        private set

    private val cameraActions = MutableLiveData<CameraAction>()
    private var session = Session()
    private var questionIndex = -1
    private var questionView: BaseQuestionView? = null
    private var stars = 0
    private var courseId = 0
    private var sessionPosition = 0
    private var pausedPlaying = false

    private val courseData get() = mViewModel as CourseDataViewModel
    private val player get() = findViewById<AliyunVodPlayerView>(R.id.sessionPlayer)

    override fun getLayoutId(): Int = R.layout.activity_session

    override fun getViewModelFactory() = ViewModelFactory.createCourseDataViewModelFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        receiver = Handler(Looper.getMainLooper())
        cameraActions.observe(this) { getCameraViewModel().sendAction(it) }
        courseId = intent.getIntExtra("course_id", 0)
        sessionPosition = intent.getIntExtra("session_position_key", 0)
        val sessionId = intent.getIntExtra("session_id_key", intent.getIntExtra("session_id", 0))
        val cards = CourseResourceManager.instance.getResource(DownloadUtils.getResourceKey())?.courseModel?.courseInfoList.orEmpty()
        val sessions = cards.flatMap { it.sessionList }
        val found = sessions.firstOrNull { it.sessionId == sessionId } ?: sessions.getOrNull(sessionPosition)
        if (found == null) {
            LoganUtils.logError(logTag, "no session $sessionId at $sessionPosition")
            finish()
            return
        }
        session = found
        // Only a session open to the child plays: its card's status as the course list reads it.
        val card = cards.first { found in it.sessionList }.id.toString()
        ViewModelProvider(this, ViewModelFactory.createCourseViewModel()).get(CourseViewModel::class.java)
            .verifySession(courseId).ioToMain()
            .subscribe({ if (it[card]?.isOpen == 1) play() else { showToast(R.string.course_lock_tips); finish() } },
                { LoganUtils.logError(logTag, "no status of session ${found.sessionId}: $it"); finish() })
            .addTo(mDisposable)
    }

    /** Plays the session, from the question a recovery start names. */
    private fun play() {
        // The video played out after the last question (the session's closing video) ends the session.
        player.setOnCompletionListener { if (isSessionActive() && questionIndex == session.questionList.lastIndex) nextQuestion() }
        ResourceManager.getFile(session.sessionBody.sessionVideoUrl)?.let {
            player.setLocalSource(UrlSource().apply { uri = it.absolutePath })
        }
        // A recovery start resumes at the question it names, and the video with it.
        questionIndex = intent.getIntExtra("question_position_key", 0).coerceAtLeast(0) - 1
        session.questionList.getOrNull(questionIndex + 1)?.takeIf { questionIndex >= 0 }
            ?.let { player.seekTo(QuestionRegulationManager.parseQuestionTimeStamp(it).toInt()) }
        nextQuestion()
        // A session behind the clouds plays when they exit; the others play at once.
        if (session.questionList.getOrNull(questionIndex)?.let { opensBehindClouds(it.qTypeId) } == false) player.start()
    }

    override fun onResume() {
        super.onResume()
        // Only a video that onPause paused plays on; one a question paused stays paused.
        if (pausedPlaying) player.start()
        pausedPlaying = false
        questionView?.onActivityResume()
    }

    override fun onPause() {
        super.onPause()
        pausedPlaying = player.isPlaying
        player.onStop()
        questionView?.onActivityPause()
    }

    override fun onDestroy() {
        receiver?.removeCallbacksAndMessages(null)
        receiver = null
        questionView?.onActivityDestroy()
        player.onDestroy()
        super.onDestroy()
    }

    private fun nextQuestion() {
        // After a question the session video plays on to the next one.
        if (questionView != null) player.start()
        removeQuestionView()
        questionIndex++
        val question = session.questionList.getOrNull(questionIndex)
        if (question == null) {
            showSessionResult()
            return
        }
        val view = QuestionFactory.getInstance().getBaseQuestionView<BaseQuestionView>(this, question.questionId, question.qTypeId)
        if (view == null) {
            // A question type with no view is passed over.
            LoganUtils.logError(logTag, "no view for question type ${question.qTypeId}")
            nextQuestion()
            return
        }
        questionView = view.apply {
            setIntent(this@SessionActivity.intent)
            setQuestionListener(this@SessionActivity)
            setVideoActionListener(this@SessionActivity)
            setQuestionRegulation(QuestionFactory.getInstance().getBaseQuestionRegulation(question.questionId, question.qTypeId))
            setSessionAndQuestionV3(this@SessionActivity.session, question)
            // web questions start loading their page here
            preload()
        }
        findViewById<FrameLayout>(R.id.questionContainer).addView(questionView)
        questionView?.onAdd(questionIndex, sessionPosition, 0)
        if (opensBehindClouds(question.qTypeId)) showCloudClose()
    }

    /** The session opens behind the clouds: their exit starts the first question (and a video reading). */
    private fun opensBehindClouds(qTypeId: Int) = questionIndex == 0 && sessionPosition == 0 || qTypeId == -5

    private fun removeQuestionView() {
        questionView?.let {
            it.removeQuestionListener()
            it.releaseQuestion()
            findViewById<FrameLayout>(R.id.questionContainer).removeView(it)
        }
        questionView = null
    }

    /** A question's stones were shown: the session goes on. */
    fun showResult() = nextQuestion()

    /**
     * The session is over. A reading ends on the result screen that reads the recordings of its last
     * reading (114 the video reading's lines, 117 the small stage, 202 the poem read along the video,
     * or line by line in a follow-read session, type 20); any other session ends on the result
     * screen with the stars of this run.
     */
    private fun showSessionResult() {
        val reading = session.questionList.lastOrNull { it.qTypeId in listOf(114, 117, 202) }
        if (reading != null) {
            val screen = when (reading.qTypeId) {
                114 -> VideoRecordResultActivity::class.java
                117 -> SmallStageRecordResultActivity::class.java
                else -> if (session.sessionType == 20) FollowMeRecordResultActivity::class.java else RecordResultActivity::class.java
            }
            val result = Intent(this, screen).putExtras(intent).putExtra("session", session as Parcelable)
                .putExtra("session_id", session.sessionId).putExtra("session_position", sessionPosition)
            if (reading.qTypeId != 202) result.putExtra("opus_id", session.opusId).putExtra("video_result_mv", session.sessionBody.sessionMvUrl)
            if (reading.qTypeId == 117) result.putExtra("current_question", reading as Serializable)
            startActivity(result)
            finish()
            return
        }
        startActivity(ResultActivity.createIntent(
            this, sessionPosition, session.sessionId, session.sessionType, session.questionList.size,
            intent.getStringExtra("course_session_name") ?: "", courseId,
            intent.getIntExtra("week_type", 0), TAG, intent.getIntExtra("activity_id", 0),
            intent.getIntExtra("course_progress", 0)
        ))
        finish()
    }

    /** Debug entry (InitTestAction1..3): jumps to the question of the given step. */
    fun showStep(step: Int) {
        questionIndex = step - 2
        nextQuestion()
    }

    /** The camera fragment's view model: the one it finds in this activity under BaseCameraViewModel. */
    fun getCameraViewModel(): BaseCameraViewModel = ViewModelProvider(this).get(BaseCameraViewModel::class.java)

    /** Actions posted here reach the camera fragment through the view model. */
    fun bindViews(): MutableLiveData<CameraAction> = cameraActions

    private fun rootView(): View = findViewById(R.id.sessionRootView)

    /** -1: the session type has no background of its own; the current one stays. */
    override fun setRootViewBg(resId: Int) {
        if (resId != -1) rootView().setBackgroundResource(resId)
    }

    override fun setRootViewBg(bg: Drawable) {
        rootView().background = bg
    }

    override fun setRootViewBgWithColor(color: Int) = rootView().setBackgroundColor(color)

    override fun onQuestionFinished(questionId: Int, questionType: Int, star: Int, data: Any?) {
        LoganUtils.logDebug(logTag, "onQuestionFinished $questionId type $questionType star $star")
        stars += star
        // the video reading's container played the session's other questions itself
        if (questionType == -5) questionIndex = session.questionList.lastIndex
        nextQuestion()
    }

    override fun onQuestionStart() {
        LoganUtils.logDebug(logTag, "onQuestionStart $questionIndex")
    }

    override fun back() = finish()

    override fun getMagicNumPosition(): List<Int> {
        val location = IntArray(2)
        findViewById<TextView>(R.id.magicStoneNumber).getLocationOnScreen(location)
        return location.toList()
    }

    override fun uploadFile(file: File) {
        uploadVoice(file)
    }

    override fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener) {
        val view = findViewById<LottieAnimationView>(R.id.magicStoneView)
        view.x = position.left.toFloat()
        view.y = position.top.toFloat()
        view.visibility = View.VISIBLE
        view.setAnimation("v3/choice/fireworks/effect_success.json")
        view.addAnimatorListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                view.removeAnimatorListener(this)
                listener.onAnimationEnd()
            }
        })
        view.playAnimation()
    }

    override fun getRecoveryMode(): Int = intent.getIntExtra("session_recovery_mode_key", 0)

    override fun uploadOpus(
        opusFile: File, videoDuration: String, starVal: Int, evaluateRequestId: String,
        uploadInterface: UploadOpusInterface, externData: String, errorCount: Int, hintCount: Int,
        score: Int, isNewRecord: Boolean
    ) {
        courseData.uploadOpus(AuthManager.instance.uid, courseId, session.sessionId,
            session.questionList.getOrNull(questionIndex)?.questionId ?: 0, starVal,
            opusFile, videoDuration, evaluateRequestId).ioToMain()
            .subscribe(UploadOpusSuccessConsumer(uploadInterface), UploadOpusFailureConsumer(uploadInterface))
            .addTo(mDisposable)
    }

    override fun questionReport(
        sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, xmlTojsonResult: String,
        audioFileName: String, requestId: String, score: Int, learnDuration: Long
    ) {
        report(sessionId, uid, questionId, qTypeId, stoneVal, xmlTojsonResult, audioFileName, requestId, score, learnDuration)
        // the small stage's reading, when it was recorded, is laid on the session's MV, the work its result screen plays
        (questionView as? QReadOnSmallStageView)?.takeIf { File(FileUtils2.getSmallReadDir(), FileUtils2.getAudioFileName(it.questionV3)).exists() }
            ?.mixQuestionVideoAndAudio(ResourceManager.getFile(session.sessionBody.sessionMvUrl)?.absolutePath ?: "")
    }

    override fun initViewGone(isGone: Boolean) {
        val visibility = if (isGone) View.GONE else View.VISIBLE
        findViewById<View>(R.id.magicStoneBg).visibility = visibility
        findViewById<View>(R.id.magicStoneNumber).visibility = visibility
    }

    override fun requestPermissionForQuestion(qType: Int, questionId: Int, permission: String): Boolean {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) return true
        ActivityCompat.requestPermissions(this, arrayOf(permission), qType)
        return false
    }

    override fun hasRecordOpus(recordOpusInterface: RecordOpusInterface) {
        courseData.checkHasOpus(AuthManager.instance.uid, courseId, session.sessionId).ioToMain()
            .subscribe(RecordOpusSuccessConsumer(recordOpusInterface), LogErrorConsumer.instance)
            .addTo(mDisposable)
    }

    override fun showMagicStoneLottie(
        selectErrorNumber: Int, voiceResult: String, voiceUrl: String, requestId: String, score: Int,
        learnDuration: Long, needChangeMagicStoneLottie: Boolean
    ) {
        findViewById<View>(R.id.magicStoneBg).visibility = View.VISIBLE
        val view = findViewById<LottieAnimationView>(R.id.magicStoneView)
        view.visibility = View.VISIBLE
        val stones = (3 - selectErrorNumber).coerceIn(1, 3)
        view.setImageAssetsFolder("star/${STAR_FOLDERS[stones - 1]}/images")
        view.setAnimation("star/${STAR_FOLDERS[stones - 1]}/data.json")
        // Fewer wrong picks bring the badge in sooner.
        view.addAnimatorListener(MagicStoneAnimatorListener(this, selectErrorNumber == 0))
        view.playAnimation()
        val question = session.questionList.getOrNull(questionIndex) ?: return
        questionReport(session.sessionId, AuthManager.instance.uid, question.questionId, question.qTypeId,
            stones, voiceResult, voiceUrl, requestId, score, learnDuration)
    }

    override fun getFileOpusId(): Int = session.opusId

    override fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface) {
        courseData.getOpusLoopResult(requestId).ioToMain()
            .subscribe({ loopOpusInterface.onSuccess(it.status, it.status != 0) }, LoopUploadErrorConsumer(loopOpusInterface))
            .addTo(mDisposable)
    }

    /** The session holds v3 questions only. */
    override fun getNextQuestion(nextQuestion: Int): Question? = null

    override fun getNextQuestionV3(nextQuestion: Int): com.baijiahulian.maodou.course.v3.Question? =
        session.questionList.getOrNull(questionIndex + nextQuestion)

    override fun setLastTempBackground(question: Question?, needAnim: Boolean) {
        val path = ResourceManager.getFile(question?.qCont3)?.absolutePath ?: return
        findViewById<ImageView>(R.id.lastTempBg).setImageDrawable(FileUtils2.loadDrawable(this, path))
    }

    override fun setLastTempBackgroundV3(question: com.baijiahulian.maodou.course.v3.Question?, needAnim: Boolean) {
        val path = ResourceManager.getFile(question?.qExtend?.firstOrNull()?.content)?.absolutePath ?: return
        findViewById<ImageView>(R.id.lastTempBg).setImageDrawable(FileUtils2.loadDrawable(this, path))
    }

    override fun getCourseId(): Int = courseId

    override fun onCloudEnter() {}

    override fun onCloudExit() {
        player.start()
        questionView?.cloudExitAnimEnd()
    }

    override fun isSessionActive(): Boolean = questionView != null

    // The session video, as the questions see it.
    override fun startPlay() = player.start()

    override fun stopPlay() = player.pause()

    override fun hideLock() = player.lockScreen(false)

    override fun seekTo(position: Int) = player.seekTo(position)

    override fun hasStartPlayed(): Boolean = player.isPlaying || player.currentPosition > 0

    override fun getCurrentPosition(): Long = player.currentPosition

    override fun useController(use: Boolean) = player.setUseController(use)

    companion object {
        const val TAG = "SessionActivity"
        private val STAR_FOLDERS = arrayOf("one", "two", "three")
        const val logTag = TAG
        const val tag = TAG

        /** The page tag a result screen gets when it was opened from a session. */
        @JvmStatic
        fun getDefaultMode(): String = TAG

        @JvmStatic
        fun sessionSource(): String = TAG

        @JvmStatic
        fun getCourseTag(): String = TAG

        /** The page tag the result screen checks to go on to the next session. */
        @JvmStatic
        fun getDefaultSession(): String = TAG
    }
}
