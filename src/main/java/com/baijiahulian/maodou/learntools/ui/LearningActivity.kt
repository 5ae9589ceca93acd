/*
 * Runs a poetry learning session in listen (learnType 0), follow-read (1) or recite (2) mode.
 * onCreate reads the mode, PictureModel and Session from the intent and calls nextQuestion. That
 * builds a view for the current Question through QuestionFactory, mounts it and registers this
 * activity as its listener. The view reports back through onQuestionFinished or, in recite mode,
 * through uploadOpus. Both call nextQuestion again, which ends the session and opens a result
 * screen via ARouter. Recite speech callbacks return through SpeechResultListener, and the
 * uploading flag keeps the screen open until an upload settles.
 */
package com.baijiahulian.maodou.learntools.ui

import android.app.Dialog
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.lib.speech.SpeechError
import com.ixtavan.lib.speech.listener.EvaluationListener
import com.ixtavan.lib.speech.config.SpeechConfig
import com.ixtavan.lib.speech.result.SpeechResult
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.course.manager.QuestionFactory
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.LottiePlayListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.interfaces.RecordOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.learntools.model.PictureModel
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import com.baijiahulian.maodou.learntools.question.QLearnFollowQuestionView
import com.baijiahulian.maodou.learntools.question.QLearnListenQuestionView
import com.baijiahulian.maodou.learntools.question.QLearnReciteQuestionView
import com.baijiahulian.maodou.learntools.question.QuestionReportListener
import com.baijiahulian.maodou.learntools.viewmodel.LearningViewModel
import com.baijiahulian.maodou.ui.widgets.ExitDialog
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R

import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Question views call back into this activity through the implemented interfaces. Only a few
 * members do work; the rest return fixed values or have empty bodies.
 */
class LearningActivity : MvvmActivity<LearningViewModel>(), QuestionListener,
        QLearnReciteQuestionView.IReciteListener,
        QuestionReportListener {

    override fun getLayoutId(): Int
        = R.layout.activity_recite_layout

    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.createLearningViewModelFactory()

    /**
     * The single mounted question view. It is null until the first createQuestionView and is
     * replaced by each later one. Speech callbacks and lifecycle forwarding all go through it.
     */
    private var questionView: BaseQuestionView? = null

    //已完成的小题序号
    private var subQuestionIndex = 0
    /**
     * Set once from the learn_type extra, and every mode-dependent branch here switches on it.
     * Values outside 0–2 match no branch in finishLearning or reportQuit.
     */
    private var learnType = 0//0：听读 1：跟读  2：背诵


    /**
     * Created lazily by startToEvaluate and then reused for every evaluation.
     */
    private var speechListener: SpeechResultListener? = null

    override fun back() {
    }

    /**
     * Holds the activity only through a WeakReference, so once the activity has been collected
     * each callback does nothing. Results are forwarded only in recite mode with a view mounted.
     * The view is then cast to QLearnReciteQuestionView, so in that mode the factory must have
     * built that class or the cast throws.
     */
    class SpeechResultListener(private val activityRef: WeakReference<LearningActivity>) : EvaluationListener {

        private fun getActivity() = activityRef.get()

        override fun onResult(result: SpeechResult, isLast: Boolean) {
            getActivity()?.let {
                if (it.learnType == 2) {
                    if (it.questionView != null) {
                        (it.questionView as QLearnReciteQuestionView).onResult(result, isLast)
                    }
                }
            }
        }

        override fun onBeginOfSpeech(requestId: String) {
            getActivity()?.let {
                if (it.learnType == 2) {
                    if (it.questionView != null) {
                        (it.questionView as QLearnReciteQuestionView).onBeginOfSpeech(requestId)
                    }
                }
            }
        }

        override fun onEndOfSpeech() {
            getActivity()?.let {
                if (it.learnType == 2) {
                    if (it.questionView != null) {
                        (it.questionView as QLearnReciteQuestionView).onEndOfSpeech()
                    }
                }
            }
        }

        override fun onError(error: SpeechError) {
            getActivity()?.let {
                if (it.learnType == 2) {
                    if (it.questionView != null) {
                        (it.questionView as QLearnReciteQuestionView).onError(error)
                    }
                }
            }
        }

        /**
         * Volume updates are ignored.
         */
        override fun onVolumeChanged(volume: Int, data: ByteArray) {}
    }

    /**
     * Fixed answers for overridden queries this screen does not use: course id 0, recovery mode
     * -1, opus id 0 and no magic number positions.
     */
    override fun getCourseId(): Int
        = 0

    override fun getRecoveryMode(): Int
        = -1


    override fun getFileOpusId(): Int
        = 0

    override fun getMagicNumPosition(): List<Int>
        = emptyList()

    override fun setLastTempBackgroundV3(question: com.baijiahulian.maodou.course.v3.Question?, needAnim: Boolean) {}

    override fun getNextQuestion(id: Int): Question {
        return Question()
    }

    override fun getNextQuestionV3(id: Int): com.baijiahulian.maodou.course.v3.Question {
        return com.baijiahulian.maodou.course.v3.Question()
    }

    override fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface) {}

    override fun hasRecordOpus(recordOpusInterface: RecordOpusInterface) {}

    override fun uploadFile(file: File) {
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
        // Kept so navigateToReciteResult can pass it on as is_new_record.
        this.isNewRecord = isNewRecord
        LoganUtils.logDebug("RECITE_TAG", "uploadOpus")
        // Only recite mode uploads. In the other modes the call does nothing, so no nextQuestion
        // follows from it.
        if (learnType == 2) {
            // Raised before the request, so any nextQuestion call during the upload stops at
            // navigateToReciteResult instead of leaving the screen.
            uploading.set(true)
            // Counts and score are sent as decimal strings, so errorCount 3 becomes "3". The
            // session and picture book ids come from the intent extras.
            viewModel.uploadOpus(session.sessionId, pictureModel.picBookId, opusFile, externData
                    ?: "", errorCount.toString(), hintCount.toString(), score.toString(), "0", evaluateRequestId)
                    .ioToMain()
                    .subscribe({
                        LoganUtils.logDebug("RECITE_TAG", "uploadOpus finished")
                        // The flag is cleared before nextQuestion, otherwise
                        // navigateToReciteResult would return early and the screen would stay
                        // open. The error branch does the same, so a failed upload still advances.
                        uploading.set(false)
                        questionView?.releaseQuestion()
                        nextQuestion()
                    }, {
                        LoganUtils.logDebug("RECITE_TAG", "uploadOpus error : $it")
                        uploading.set(false)
                        questionView?.releaseQuestion()
                        nextQuestion()
                    })
                    .addTo(disposable)
        }
    }


    override fun showMagicStoneLottie(
        selectErrorNumber: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int,
        learnDuring: Long,
        needChangeMagicStoneLottie: Boolean
    ) {
        // Plays the view's exit transition first. Only when it ends is the view hidden and the
        // question reported finished with star 0 and no data, which advances through nextQuestion.
        questionView?.transferAnim(false, object : AnimationListener {
            override fun onAnimEnd() {
                questionView?.visibility = View.GONE
                onQuestionFinished(currentQuestion.questionId, currentQuestion.qTypeId, 0, null)
            }

            override fun onAnimStart() {}
        })
    }

    override fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener) {}

    override fun initViewGone(isGone: Boolean) {
    }

    override fun requestPermissionForQuestion(qType: Int, questionId: Int, permission: String): Boolean {
        return false
    }

    /**
     * Stores the index the view reports; reportQuit sends it plus one as subject_number.
     */
    override fun onSubQuestionFinshed(index: Int) {
        subQuestionIndex = index
    }

    /**
     * The back key never closes the screen directly; it goes through the same exit dialog as the
     * on-screen back button.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * The confirm button, labelled to think again, only dismisses. The cancel button, labelled to
     * confirm exit, leaves the session. The message differs between recite and the other two
     * modes.
     */
    fun showExitDialog() {
        val dialog = ExitDialog.ExitDialogBuilder(this)
                .withTitle(getString(R.string.common_tip))
                .withContent(getString(if (learnType != 2) R.string.exit_learn_listenorread else R.string.exit_learn_reicte))
                .withConfirmText(getString(R.string.common_think_again))
                .withCancelText(getString(R.string.common_confirm_exit))
                .withConfirmListener(DismissDialogListener())
                .withCancelListener(object : ExitDialog.CancelListener {
                    // Leaving path: dismiss, release the shared media player, send the quit event,
                    // then finish.
                    override fun onCancel(dialog: Dialog?) {
                        dialog?.dismiss()
                        MediaUtil.releasePlayer()

                        reportQuit()
                        finish()
                    }
                })
                .create()
        dialog.show()
    }

    /**
     * Sends one quit event named after the mode, with the book name and a 1-based question number,
     * so subQuestionIndex 2 is reported as 3.
     */
    private fun reportQuit() {
        LoganUtils.logDebug("RECITE_TAG", "quit report : $subQuestionIndex")
        when (learnType) {
            0 -> {
                AnalyticsTracker.trackEvent("quit_listen_poetry",
                        AnalyticsTracker.buildParams(
                                hashMapOf("course" to pictureModel.bookName, "subject_number" to subQuestionIndex + 1)
                        )
                )
            }
            1 -> {
                AnalyticsTracker.trackEvent("quit_follow_up",
                        AnalyticsTracker.buildParams(
                                hashMapOf("course" to pictureModel.bookName, "subject_number" to subQuestionIndex + 1)
                        )
                )
            }
            2 -> {
                AnalyticsTracker.trackEvent("quit_recite",
                        AnalyticsTracker.buildParams(
                                hashMapOf("course" to pictureModel.bookName, "subject_number" to subQuestionIndex + 1)
                        )
                )
            }
            else -> {

            }
        }
    }

    private var isNewRecord = false

    //取出题目的index
    @Volatile
    private var sessionIndex = 0
    /**
     * Index into sessionList of the mounted question, and -1 until nextQuestion mounts the first.
     * tryFinishSession treats any value of 0 or more as the session being done.
     */
    @Volatile
    private var questionIndex = -1

    private var lastQuestionIndex = -1

    //当前的question
    private var currentQuestion = Question()

    /**
     * Replaced from the session extra. Its questionList fills sessionList, and it is forwarded to
     * question views and result screens.
     */
    private var session = Session()

    /**
     * The session's questions in order. It is empty if the extra was missing or had none, which
     * makes the first nextQuestion end the session without a finish event.
     */
    private val sessionList = mutableListOf<Question>()

    private var pictureModel: PictureModel = PictureModel()
    /**
     * Filled asynchronously by loadPictureRecite. If the recite result screen opens before that
     * request returns, the default instance is passed.
     */
    private var pictureReciteResult = PictureReciteResult()
    /**
     * Replaced when a recite view finishes with a PictureReciteModel and passed to the recite
     * result screen.
     */
    private var reciteResultModel = PictureReciteModel()

    /**
     * True while a recite upload is in flight; navigateToReciteResult returns early while it is
     * set.
     */
    private val uploading = AtomicBoolean(false)


    /**
     * Paths of the recite working tree under the app cache: <cache>/recite/audio, with pic and
     * output below it and the clip at output/output.mp4. readIntentExtras deletes the audio
     * directory before each recite session.
     */
    companion object RecitePathProvider {
        fun getAudioDir(): String {
            return "${MainApplication.instance.cacheDir.absolutePath}${File.separatorChar}recite/audio"
        }

        fun getOutputWavPath(): String {
            return getAudioDir() + File.separator + "output.wav"
        }

        fun getPicDir(): String {
            return "${getAudioDir()}/pic"
        }

        fun getOutputDir(): String {
            return "${getAudioDir()}/output"
        }

        fun getVideoPath(): String {
            return "${getOutputDir()}" + File.separator + "output.mp4"
        }

        /** Where the recite screen records and builds its clips. */
        val workDir get() = getAudioDir()
        // Aliases of the path functions above.
        val recordFilePath get() = getOutputWavPath()
        val videoDir get() = getOutputDir()
        val captionDir get() = getPicDir()
    }

    /**
     * Order matters. The intent extras must be read before loadPictureRecite and nextQuestion use
     * pictureModel and sessionList. onActivityCreate can only reach the view that nextQuestion has
     * just created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBackButton()
        readIntentExtras()
        loadPictureRecite()
        nextQuestion()
        questionView?.onActivityCreate(lifecycleScope)
        loadReadReport()
    }

    //用题目的图片设置背景
    override fun setLastTempBackground(question: Question?, needAnim: Boolean) {
        question ?: return
        // Posted to the UI thread so callers need not be on it. qCont3 is a resource key resolved
        // through ResourceManager, and the background changes only when both the key and the
        // resolved path are non-empty.
        runOnUiThread {
            if (!TextUtils.isEmpty(question.qCont3)) {
                val bgFilePath = ResourceManager.getFile(question.qCont3)?.absolutePath
                LoganUtils.logDebug("RECITE_TAG", "bgFilePath $bgFilePath")
                if (!bgFilePath.isNullOrEmpty()) {
                    findViewById<ImageView>(ViewIds.lastTempBg).setImageDrawable(FileUtils2.loadDrawable(this, bgFilePath))
                }
            }
        }
    }

    private fun initBackButton() {
        val backButton = findViewById<ImageView>(ViewIds.commonBack)
        backButton.setOnClickListenerWithEffect {
            showExitDialog()
        }
    }

    override fun onRestart() {
        super.onRestart()
        questionView?.onActivityRestart()
    }

    override fun onResume() {
        super.onResume()
        playBgMusic2(false)
        questionView?.onActivityResume()
    }

    override fun onPause() {
        super.onPause()
        questionView?.onActivityPause()
    }

    override fun onStop() {
        super.onStop()
        questionView?.onActivityStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        questionView?.onActivityDestroy()
        // Releases the shared media player on every destroy, not only when leaving through the
        // exit dialog.
        MediaUtil.releasePlayer()
    }

    /**
     * Advances the session in this order: finish if needed, paint the background from the question
     * being left, step questionIndex, then swap views. The old view is removed before the new one
     * is created because removeQuestionView acts on the questionView field that createQuestionView
     * overwrites.
     */
    private fun nextQuestion() {
        LoganUtils.logDebug("RECITE_TAG", "next")
        if (tryFinishSession()) return

        setLastTempBackground(currentQuestion, false)
        questionIndex++

        if (sessionList.size <= questionIndex) {
            navigateToReciteResult()
            return
        }

        currentQuestion = sessionList[questionIndex]
        resetQuestionForType()
        removeQuestionView()

        createQuestionView(false, 0)
        addQuestionView(0)
    }

    /**
     * An empty list ends the session with canReport false. Once any question has been mounted, the
     * next call ends it with canReport true. Trace with 3 questions: first call, index -1, returns
     * false and question 0 is shown; second call, index 0, calls finishLearning(true).
     */
    private fun tryFinishSession(): Boolean {
        if (sessionList.isEmpty()) {
            LoganUtils.logDebug("RECITE_TAG", "next: sessionList.isEmpty")
            finishLearning(false)
            return true
        }

        if (questionIndex >= 0) {
            finishLearning(true)
            return true
        }

        return false
    }

    /**
     * Type 9 questions are swapped for a fresh Question whose qTypeId is -2 in recite, -3 in
     * listen or -4 in follow mode. For example, learnType 1 with qTypeId 9 gives -4. The
     * replacement carries nothing else from the original, and other types are left alone.
     */
    private fun resetQuestionForType() {
        when {
            learnType == 2 && currentQuestion.qTypeId == 9 -> {
                currentQuestion = Question()
                currentQuestion.qTypeId = -2
            }
            learnType == 0 && 9 == currentQuestion.qTypeId -> {
                currentQuestion = Question()
                currentQuestion.qTypeId = -3
            }
            learnType == 1 && 9 == currentQuestion.qTypeId -> {
                currentQuestion = Question()
                currentQuestion.qTypeId = -4
            }
        }
    }

    /**
     * Opens the listen/follow result screen with the mode, book and session, then closes this one.
     */
    private fun navigateToResult() {
        ARouter.getInstance().build("/ui/LearningResultActivity")
                .withInt("learn_type", learnType)
                .withSerializable("pictureModel", pictureModel)
                .withSerializable("session", session)
                .navigation(this)
        finish()
    }

    /**
     * Submits the session for this book in the background at start; the response and any error are
     * only logged.
     */
    private fun loadReadReport() {
        viewModel.submitSession(session.sessionId.toString(), pictureModel.picBookId.toString())
                .ioToMain()
                .subscribe(ReportLogConsumer, ThrowableLogConsumer)
                .addTo(disposable)
    }

    /**
     * Listen and follow go to the shared result screen, and recite goes to the recite result
     * screen. canReport only gates the finish analytics event.
     */
    private fun finishLearning(canReport: Boolean) {
        LoganUtils.logDebug("RECITE_TAG", "doFinish---learnType:$learnType")
        when (learnType) {
            0 -> {
                navigateToResult()
                if (canReport) {
                    AnalyticsTracker.trackEvent("finish_listen_poetry",
                        AnalyticsTracker.buildParams(
                            hashMapOf("course" to pictureModel.bookName)
                        )
                    )
                }
            }
            1 -> {
                navigateToResult()
                if (canReport) {
                    AnalyticsTracker.trackEvent("finish_follow_up",
                        AnalyticsTracker.buildParams(
                            hashMapOf("course" to pictureModel.bookName)
                        )
                    )
                }
            }
            2 -> {
                navigateToReciteResult()
                if (canReport) {
                    AnalyticsTracker.trackEvent("finish_recite",
                        AnalyticsTracker.buildParams(
                            hashMapOf("course" to pictureModel.bookName)
                        )
                    )
                }
            }
        }
    }

    /**
     * A missing learn_type extra gives 0. A missing session extra falls back to an empty string,
     * so the type check fails and finish() is called; onCreate still continues, with an empty
     * sessionList. Recite mode deletes the recite audio tree and follow mode the record directory
     * before the session starts.
     */
    private fun readIntentExtras() {
        learnType = intent.extras?.getInt("learn_type") ?: 0
        LoganUtils.logDebug("RECITE_TAG", "learnType $learnType")
        intent.getSerializableExtra("pictureModel")?.let {
            pictureModel = it as PictureModel
        }
        val s = intent.extras?.getSerializable("session") ?: ""
        if (s is Session) {
            session = s
            sessionList.addAll(s.questionList)
            if (learnType == 2) {
                if (File(getAudioDir()).exists()) {
                    FileUtils2.deleteDirectory(getAudioDir())
                }
            } else if (learnType == 1) {
                File(FileUtils2.getRecordDir()).apply {
                    if (exists()) {
                        FileUtils2.deleteDirectory(absolutePath)
                    }
                }
            }
        } else {
            LoganUtils.logDebug("RECITE_TAG", "s 异常 $s")
            finish()
        }
    }

    /**
     * Fetches the book's saved recite result in the background; errors are only printed.
     */
    private fun loadPictureRecite() {
        viewModel.fetchReciteResult(pictureModel.picBookId).ioToMain().subscribe(
            { pictureReciteResult = it },
            StackTraceConsumer
        ).addTo(disposable)
    }

    /**
     * While an upload is running this returns without finishing, and the upload callback's
     * nextQuestion call comes back here. Only recite mode navigates; any other mode just finishes.
     */
    private fun navigateToReciteResult() {
        if (uploading.get()) return

        when {
            learnType == 2 -> {
                ARouter.getInstance().build("/ui/PictureReciteResultActivity")
                    .withSerializable("pictureModel", pictureModel)
                    .withSerializable("recite_result_model", reciteResultModel)
                    .withBoolean("is_new_record", isNewRecord)
                    .withSerializable("session", session)
                    .withString("videoLocalPath", getVideoPath())
                    .withBoolean("is_from_record", false)
                    .withSerializable("record_result", pictureReciteResult)
                    .navigation(this)
            }
        }
        finish()
    }

    /**
     * A PictureReciteModel replaces reciteResultModel and sets lastQuestionIndex from it. An Int
     * sets lastQuestionIndex directly, and anything else is ignored. The session always moves on
     * via nextQuestion.
     */
    override fun onQuestionFinished(
        qId: Int,
        qType: Int,
        star: Int,
        data: Any?
    ) {
        LoganUtils.logDebug("RECITE_TAG", "onQuestionFinished qid : $qId  qType: $qType start: $star  data: $data")
        when (data) {
            is PictureReciteModel -> {
                reciteResultModel = data
                lastQuestionIndex = data.lastQuestionIndex
            }
            is Int -> lastQuestionIndex = data
        }
        nextQuestion()
    }

    /**
     * The report listener is set only when the view class matches the mode, and the recite
     * listener only for a recite view in recite mode.
     */
    fun createQuestionView(isAddAction: Boolean, addQuestionType: Int) {
        LoganUtils.logDebug("RECITE_TAG", "createQuestionView $isAddAction")
        LoganUtils.logDebug("RECITE_TAG", "createQuestionView -> s:$sessionIndex  q: $questionIndex type : ${currentQuestion.qTypeId}")

        // An addQuestionType of -1 passes -1 as the type. Any other value, such as the 0
        // nextQuestion uses, passes currentQuestion.qTypeId.
        questionView = QuestionFactory.getInstance().getBaseQuestionView(
            this,
            currentQuestion.questionId,
            if (addQuestionType != -1) currentQuestion.qTypeId else addQuestionType
        )
        questionView?.apply {
            setIntent(this@LearningActivity.intent)
            setQuestionListener(this@LearningActivity)
            if (learnType == 2 && this is QLearnReciteQuestionView) {
                setReciteListener(this@LearningActivity)
                setQuestionReportListener(this@LearningActivity)
            } else if (learnType == 1 && this is QLearnFollowQuestionView) {
                setQuestionReportListener(this@LearningActivity)
            } else if (learnType == 0 && this is QLearnListenQuestionView) {
                setQuestionReportListener(this@LearningActivity)
            }
            setSessionAndQuestion(this@LearningActivity.session, currentQuestion)
        }
    }

    /**
     * Must follow createQuestionView. The view is attached to the question container and then told
     * its indices and the start delay.
     */
    fun addQuestionView(delay: Long) {
        val initView = findViewById<FrameLayout>(ViewIds.questionContainer)
        initView.addView(questionView)
        // No method in this class changes sessionIndex, so 0 is passed.
        questionView?.onAdd(questionIndex, sessionIndex, delay)
    }

    /**
     * Detaches the listener before releasing the view, then removes it from the container and
     * notifies it. On the first call questionView is still null, so the safe calls do nothing.
     */
    fun removeQuestionView() {
        LoganUtils.logDebug("RECITE_TAG", "removeQuestionView -> s:$sessionIndex  q: $questionIndex")
        questionView?.removeQuestionListener()
        questionView?.releaseQuestion()
        val initView = findViewById<FrameLayout>(ViewIds.questionContainer)
        initView.removeView(questionView)
        questionView?.onRemoved()
    }

    override fun onQuestionStart() {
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
    }

    override fun setRootViewBg(resId: Int) {

    }

    override fun setRootViewBg(drawable: Drawable) {

    }

    override fun setRootViewBgWithColor(color: Int) {

    }

    /**
     * Evaluates content, with null becoming an empty string, using the shared listener; results
     * return through SpeechResultListener to the recite view.
     */
    override fun startToEvaluate(content: String?, params: SpeechConfig) {
        if (speechListener == null) {
            speechListener = SpeechResultListener(WeakReference(this))
        }
        viewModel.evaluateSpeech(
            content ?: "",
            params,
            speechListener!!
        )
    }

    override fun stopEvaluate() {
        viewModel.startRecording()
    }

    override fun pauseEvaluate() {
        viewModel.stopRecording()
    }

    override fun resumeEvaluate() {
        viewModel.cancelRecording()
    }

    override fun createVideoProgress(progress: Int) {

    }

    /**
     * The start and end of video building show and hide the loading overlay.
     */
    override fun createVideoStart() {
        setLoadingVisible(true)
    }

    override fun createVideoFinished() {
        setLoadingVisible(false)
    }

    /**
     * Posted to the UI thread so callers on any thread can use it. Showing makes the overlay
     * visible and restarts the loading Lottie from the images asset folder; hiding removes the
     * overlay and cancels the animation.
     */
    private fun setLoadingVisible(visible: Boolean) {
        runOnUiThread {
            if (visible) {
                findViewById<ConstraintLayout>(ViewIds.loadingCl).visibility = View.VISIBLE

                val path = "images"
                findViewById<LottieAnimationView>(ViewIds.loadingAv).setImageAssetsFolder(path)
                findViewById<LottieAnimationView>(ViewIds.loadingAv).setAnimation("lottie_loading.json")
                findViewById<LottieAnimationView>(ViewIds.loadingAv).playAnimWithoutSystemScaleValue(findViewById(ViewIds.loadingAv))
            } else {
                findViewById<ConstraintLayout>(ViewIds.loadingCl).visibility = View.GONE
                findViewById<LottieAnimationView>(ViewIds.loadingAv).cancelAnimation()
            }
        }
    }
}
