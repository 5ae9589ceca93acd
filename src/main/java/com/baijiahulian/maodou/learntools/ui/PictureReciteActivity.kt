/*
 * Runs a picture-book recitation. It shows each question of a Session from the intent in one
 * question view, and collects each EvaluationResultModel into reciteModel. When the last question
 * finishes, it joins the per-question videos, lays the trimmed recordings over them, scales the
 * result and opens the result screen. Progress is held in questionPosition, which
 * onQuestionFinished advances through showNextQuestion, and in the companion's folders under the
 * external cache, which onCreate starts emptying first. The mixMp4, mixAudioListIntoVideo and
 * scaleVideo steps are chained through nested ResultCallbacks, and each failure logs and finishes
 * the activity. Every resume refetches the stored recitation to decide whether the record button
 * shows.
 */
package com.baijiahulian.maodou.learntools.ui

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.course.data.EvaluationResultModel
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.course.manager.QuestionFactory
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.LottiePlayListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.interfaces.RecordOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.course.question.manager.initQuestionConfig
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.learntools.model.PictureModel
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import com.baijiahulian.maodou.learntools.picbook.PicBookScoreHolder
import com.baijiahulian.maodou.learntools.viewmodel.PictureReadAndReciteViewModel
import com.baijiahulian.maodou.ui.callback.ResultCallback
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.valdenix.maodou.poetry.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import java.io.File
import kotlinx.android.synthetic.main.activity_picture_recite.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements QuestionListener so the hosted question view reports back here; only
 * onQuestionFinished, setRootViewBg(resId) and a few logging hooks do work, while the other
 * callbacks return fixed defaults or do nothing.
 */
class PictureReciteActivity : MvvmActivity<PictureReadAndReciteViewModel>(), QuestionListener {

    companion object {

        /**
         * Each folder getter recomputes its path on every read from the application's external
         * cache folder; every other folder hangs off this root, so deleting it in CacheCleaner
         * clears all of them.
         */
        val rootDir: String
            get() = MainApplication.instance.externalCacheDir?.path + File.separator + "recite"

        val clipDir: String
            get() = rootDir + File.separator + "clip"

        val outputDir: String
            get() = rootDir + File.separator + "output"

        /**
         * The JvmName keeps this property's getter from clashing on the JVM with the getVideoDir()
         * function below, which would otherwise compile to the same signature.
         */
        @get:JvmName("videoDirPath")
        val videoDir: String
            get() = rootDir + File.separator + "video"

        /**
         * Renamed for the same reason as videoDir, to avoid a clash with getPictureDir().
         */
        @get:JvmName("pictureDirPath")
        val pictureDir: String
            get() = rootDir + File.separator + "picture"

        val finallyDir: String
            get() = rootDir + File.separator + "finally"

        /** The trimmed recording of each question; the result video mixes these in. */
        fun getAudioDir(): String = clipDir

        /** The raw recordings, before trimming. */
        fun getRecordDir(): String = rootDir + File.separator + "record"

        /** The same folders for the recite question view, which asks for them by function. */
        fun getVideoDir(): String = videoDir

        fun getPictureDir(): String = pictureDir
    }

    /**
     * The view for the current question, rebuilt by showNextQuestion; the lifecycle overrides
     * forward to it and do nothing while it is null.
     */
    private var questionView: BaseQuestionView? = null
    private var label: String = ""
    private var session: Session = Session()
    private var currentQuestion: Question = Question()
    /**
     * Index into session.questionList of the question on screen: -1 before any is shown, and equal
     * to the list size once the last one finishes, which starts the video merge.
     */
    private var questionPosition: Int = -1
    /**
     * Filled with the same questions as session.questionList in readIntentExtras; showNextQuestion
     * uses its size as the end marker while indexing the session's list.
     */
    private var questionList: ArrayList<Question> = arrayListOf()
    private var pictureModel: PictureModel = PictureModel()
    /**
     * Accumulates one entry per evaluated question in parallel lists, so index i of ids,
     * duringTimes, scoreList and the others refers to the same question.
     */
    private var reciteModel: PictureReciteModel = PictureReciteModel()
    /**
     * Path of the audio-mixed video under outputDir; set in mergeCallback and passed to the result
     * screen.
     */
    private var videoPath: String = ""
    /**
     * Holds the concatenated video; it sits in a subfolder of clipDir, so listAudioPaths, which
     * keeps only files directly in clipDir, never picks it up.
     */
    private val tempDir: String = clipDir + File.separator + "mp4" + File.separator

    /**
     * Last stored recitation fetched for this picture book; replaced on each resume and forwarded
     * to the result screen by both navigation paths.
     */
    var reciteResult: PictureReciteResult = PictureReciteResult()

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createPictureReadAndReciteViewModelFactory()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_picture_recite
    }

    /**
     * Called through EventBus only while registered, between onCreate and onDestroy; the score is
     * written inside runOnUiThread because the event is delivered on the posting thread.
     */
    @Subscribe
    fun handleReciteFinish(event: PicBookScoreHolder) {
        runOnUiThread {
            LoganUtils.logDebug("PictureMainActivity",
                    "handleReciteFinish $event")
            pictureModel.score = event.score
        }
    }

    /**
     * readIntentExtras runs before the guide and any question so session, pictureModel and the
     * first background are set; deleteRecordCache only starts the removal of the previous run's
     * files on an IO thread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        initQuestionConfig()
        readIntentExtras()
        initListeners()
        deleteRecordCache()
        MediaUtil.playMp3("ready_to_recite.mp3", 1)
        showGuide()
    }

    /**
     * A re-delivered intent only replays the prompt sound; its extras are not read, so session and
     * pictureModel stay as they were.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        MediaUtil.playMp3("ready_to_recite.mp3", 1)
    }

    private fun hideClickAnim() {
        clickAnimView.visibility = View.GONE
        clickAnimView.cancelAnimation()
    }

    private fun showGuide() {
        LoganUtils.logDebug("PictureReciteActivity", "showOneGuide() called")
        clickAnimView.visibility = View.VISIBLE
        clickAnimView.imageAssetsFolder = "images"
        clickAnimView.setAnimation("lottie_click.json")
        clickAnimView.playAnimWithoutSystemScaleValue(clickAnimView)
    }

    /**
     * Both extras are optional, and a missing one keeps the empty default model. The session's
     * lottieUrl is resolved through ResourceManager as the starting background, which is set only
     * when a non-empty local path comes back.
     */
    private fun readIntentExtras() {
        intent?.getSerializableExtra("pictureModel")?.let {
            pictureModel = it as PictureModel
        }

        intent?.getSerializableExtra("session")?.let {
            val extraSession = it as Session
            session = extraSession
            questionList.addAll(extraSession.questionList)
            val reciteBgPath = ResourceManager.getFile(extraSession.lottieUrl)?.absolutePath
            if (!reciteBgPath.isNullOrEmpty()) {
                reciteBg.setImageDrawable(FileUtils2.loadDrawable(this, reciteBgPath))
            }
        }
    }

    /**
     * Deletes rootDir on an IO thread and reports back on the main thread; the disposable is added
     * to mDisposable alongside this activity's other subscriptions.
     */
    private fun deleteRecordCache() {
        val disposable = Observable.create(CacheCleaner.instance)
                .ioToMain()
                .subscribe(DeleteFinishConsumer.instance, ErrorLogConsumer.instance)
        disposable.addTo(mDisposable)
    }

    private fun initListeners() {
        commonBack.setOnClickListenerWithEffect {
            onBackPressed()
        }

        // Opens the result screen for the already stored recitation (is_from_record true), using
        // reciteResult from the latest fetch.
        recordImage.setOnClickListenerWithEffect {
            ARouter.getInstance().build("/ui/PictureReciteResultActivity")
                    .withSerializable("pictureModel", pictureModel)
                    .withBoolean("is_from_record", true)
                    .withBoolean("is_new_record", true)
                    .withSerializable("record_result", reciteResult)
                    .navigation(this)
        }

        // Hands the recitation over to the recite screen, passing the raw session extra unchanged
        // and learn_type 2, then finishes this screen.
        microphoneImageView.setOnClickListenerWithEffect {
            microphoneImageView.visibility = View.GONE
            hideClickAnim()
            ARouter.getInstance().build("/ui/ReciteActivity")
                    .withInt("learn_type", 2)
                    .withSerializable("session", intent.getSerializableExtra("session"))
                    .withSerializable("pictureModel", pictureModel)
                    .navigation(this)
            finish()
        }
    }

    /**
     * Shows recordImage only when the fetched result has a positive info id. Errors are only
     * printed, which leaves both visibility and reciteResult as they were.
     */
    private fun loadPictureInfo() {
        val disposable = viewModel.fetchReciteResult(pictureModel.picBookId)
                .ioToMain()
                .subscribe(Consumer {
                    if (it.info.id > 0) {
                        recordImage.visibility = View.VISIBLE
                    } else {
                        recordImage.visibility = View.GONE
                    }

                    reciteResult = it
                }, StackTraceConsumer.instance)

        disposable.addTo(mDisposable)
    }

    /**
     * Increments before checking, so the first call moves from -1 to 0. Reaching questionList.size
     * means every question is done: it prepares a fresh empty output.mp4 in tempDir, asks
     * MediaUtils to concatenate one video per evaluated question, and returns without building a
     * view.
     */
    private fun showNextQuestion() {
        questionPosition += 1
        LoganUtils.logDebug("PictureReciteActivity", "currentQuestionPosition:" + questionPosition)
        if (questionPosition == questionList.size) {
            val dir = File(tempDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val file = File(tempDir + "output.mp4")
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            val videoList = mutableListOf<String>()
            // Videos follow reciteModel.ids, so only questions that produced an
            // EvaluationResultModel contribute; for ids 3 and 7 the list is videoDir/3.mp4 then
            // videoDir/7.mp4.
            for (p in reciteModel.ids) {
                val id = p.toInt()
                videoList.add(videoDir + File.separatorChar + id + ".mp4")
            }
            MediaUtils.mixMp4(videoList, file.path, mergeCallback)
            return
        }
        // Otherwise a view for the question's type replaces the old one; the session, question and
        // listener are set before onAdd, which receives the position and the question's post time.
        currentQuestion = session.questionList[questionPosition]
        questionView = QuestionFactory.getInstance().getBaseQuestionView(this, currentQuestion.qTypeId)
        questionContainer.removeAllViews()
        questionContainer.addView(questionView)
        questionView?.setSessionAndQuestion(session, session.questionList[questionPosition])
        questionView?.setQuestionListener(this)
        questionView?.onAdd(questionPosition, 0, currentQuestion.postTimeToLong)
    }

    /**
     * Runs after concatenation and computes where each recording starts in the joined video.
     */
    private val mergeCallback: ResultCallback = object : ResultCallback {
        override fun onSuccess() {
            // start offset of each recorded clip in milliseconds, one second apart
            val timeList: MutableList<String> = mutableListOf()
            // Each clip starts after the previous clip's duration plus one second: durations 3 and
            // 5 give offsets "0.0" and "4000.0", and time ends at 10.
            var time = 0.0
            for (duration in reciteModel.duringTimes) {
                val sec = duration.toDouble()
                timeList.add((time * 1000).toString())
                time += sec + 1
            }

            // Makes sure outputDir exists before the mixer writes videoPath into it.
            val outputPath = outputDir
            val file = File(outputPath)
            if (!file.exists()) {
                file.mkdirs()
            }
            videoPath = outputPath + File.separator + "output.mp4"

            // The audio list from listAudioPaths pairs by position with timeList, so both must
            // follow the same question order.
            runOnUiThread {
                MediaUtils.mixAudioListIntoVideo(
                        tempDir + "output.mp4",
                        listAudioPaths(),
                        timeList,
                        videoPath,
                        finalCallback)
            }
        }

        // A failure at any step logs and closes the screen without opening the result screen.
        override fun onFailed() {
            runOnUiThread {
                LoganUtils.logDebug("PictureReciteActivity", "merge clips failed")
                finish()
            }
        }
    }

    /**
     * Runs once the recordings are laid over the video. It scales videoPath into
     * finallyDir/finally.mp4 and, only when that succeeds, opens the result screen with
     * reciteModel and the local video path, then finishes.
     */
    private val finalCallback: ResultCallback = object : ResultCallback {

        override fun onSuccess() {
            runOnUiThread {
                val finallyPath = finallyDir
                val file = File(finallyPath)
                if (!file.exists()) {
                    file.mkdirs()
                }
                val finalyPath = file.path + File.separator + "finally.mp4"
                MediaUtils.scaleVideo(64f, videoPath, finalyPath, object : ResultCallback {
                    override fun onSuccess() {
                        Log.d("PictureReciteActivity", "reciteResult:$reciteModel")
                        ARouter.getInstance().build("/ui/PictureReciteResultActivity")
                                .withSerializable("pictureModel", pictureModel)
                                .withSerializable("recite_result_model", reciteModel)
                                .withString("videoLocalPath", videoPath)
                                .withBoolean("is_from_record", false)
                                .withSerializable("record_result", reciteResult)
                                .navigation(this@PictureReciteActivity)
                        finish()
                    }

                    override fun onFailed() {
                        runOnUiThread {
                            LoganUtils.logDebug("PictureReciteActivity", "scale video failed")
                            finish()
                        }
                    }

                })
            }
        }

        override fun onFailed() {
            runOnUiThread {
                LoganUtils.logDebug("PictureReciteActivity", "mix audio into video failed")
                finish()
            }
        }

    }

    /**
     * Collects only the .wav files directly inside clipDir, sorted by the question order their
     * names start with. The audio list is passed alongside timeList, which follows
     * reciteModel.duringTimes, so names must sort in that same order: "2_..." before "10_...".
     */
    private fun listAudioPaths(): ArrayList<String> {
        val pathList: ArrayList<String> = arrayListOf()
        val file = File(clipDir)
        LoganUtils.logDebug("PictureReciteActivity", "getAudioPathList file.isFile: " + file.isFile)
        // A missing clipDir is not a file, and listFiles then returns null, so the result is an
        // empty list.
        if (!file.isFile) {
            val files = file.listFiles()
            LoganUtils.logDebug("PictureReciteActivity", "getAudioPathList: " + files?.size)
            if (files != null) {
                // Sorting happens before filtering; subfolders such as the mp4 one are logged but
                // dropped by the isFile check.
                files.sortWith(FileNameComparator.instance)
                for (audioFile in files) {
                    if (audioFile.isFile) {
                        if (audioFile.name.endsWith(".wav")) {
                            pathList.add(audioFile.path)
                        }
                    }
                    LoganUtils.logDebug("PictureReciteActivity", "audioPath : " + audioFile.path)
                }
            }
        }

        LoganUtils.logDebug("PictureReciteActivity", "getVideoPathList fileFolderName: $pathList")

        return pathList
    }

    /**
     * No-op; leaving goes through onBackPressed, which just finishes.
     */
    override fun back() {

    }

    /**
     * The course, question, recovery and magic-number queries return fixed defaults: id 0, empty
     * questions, mode 0 and no positions.
     */
    override fun getCourseId(): Int {
        return 0
    }

    override fun getNextQuestion(id: Int): Question {
        return Question()
    }

    override fun getNextQuestionV3(id: Int): com.baijiahulian.maodou.course.v3.Question {
        return com.baijiahulian.maodou.course.v3.Question()
    }

    override fun getRecoveryMode(): Int {
        return 0
    }

    override fun getMagicNumPosition(): List<Int> {
        return emptyList()
    }

    override fun onQuestionStart() {

    }


    /**
     * Always answers false to the question view; no permission request is made here.
     */
    override fun requestPermissionForQuestion(qType: Int, questionId: Int, permission: String): Boolean {
        return false
    }

    override fun hasRecordOpus(recordOpusInterface: RecordOpusInterface) {

    }

    override fun getFileOpusId(): Int {
        return 0
    }

    override fun uploadFile(file: File) {

    }

    /**
     * Upload callbacks are no-ops; the recordings stay local and feed only the result video.
     */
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
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Refetching on each resume means returning from the result screen refreshes recordImage and
     * reciteResult before the question view resumes.
     */
    override fun onResume() {
        super.onResume()
        loadPictureInfo()
        questionView?.onActivityResume()
        playBgMusic2(false)
    }

    override fun onStart() {
        super.onStart()
        questionView?.onActivityStart()
    }

    override fun onRestart() {
        super.onRestart()
        questionView?.onActivityRestart()
    }

    /**
     * Releases MediaUtil's player after the question view has paused.
     */
    override fun onPause() {
        super.onPause()
        questionView?.onActivityPause()
        MediaUtil.releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        questionView?.onActivityStop()
    }

    /**
     * Unregisters from EventBus to match the register in onCreate, so handleReciteFinish stops
     * being called once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        questionView?.onActivityDestroy()
    }

    /**
     * Records the result only when data is an EvaluationResultModel. Other data, including null,
     * still advances to the next question but leaves no entry, so that question gets no video,
     * clip offset or score.
     */
    override fun onQuestionFinished(qId: Int, qType: Int, star: Int, data: Any?) {

        LoganUtils.logDebug(
                "PictureReciteActivity",
                "onQuestionFinished qid : "
                        + qId
                        + "  qType: "
                        + qType
                        + " start: "
                        + star
                        + "  data: "
                        + data)

        if (data != null && data is EvaluationResultModel) {
            reciteModel.poemList.add(data.content)
            reciteModel.repeatCountList.add(data.repeatCount)
            // Keyed by questionId, so a repeated id keeps only its last error while the lists keep
            // both entries.
            reciteModel.errorMap[currentQuestion.questionId] = data.error
            reciteModel.scoreList.add(data.score)
            reciteModel.ids.add(currentQuestion.questionId)
            reciteModel.duringTimes.add(data.during)
            reciteModel.requestIdList.add(data.requestId)
        }
        showNextQuestion()
    }

    override fun setLastTempBackground(question: Question?, needAnim: Boolean) {

    }

    override fun setLastTempBackgroundV3(question: com.baijiahulian.maodou.course.v3.Question?, needAnim: Boolean) {

    }

    override fun setRootViewBgWithColor(color: Int) {

    }

    override fun setRootViewBg(drawable: Drawable) {

    }

    /**
     * The given resId is not used; the background switches to the next question's qCont3 image.
     * The guard keeps questionPosition + 1 in range: at -1 it loads the first question's image,
     * and on the last question it does nothing.
     */
    override fun setRootViewBg(resId: Int) {
        if (questionPosition < session.questionList.size - 1) {
            val reciteBgPath = ResourceManager.getFile(
                    session.questionList[questionPosition + 1].qCont3)?.absolutePath
            if (!reciteBgPath.isNullOrEmpty()) {
                reciteBg.setImageDrawable(FileUtils2.loadDrawable(this, reciteBgPath))
            }
        }
    }


    override fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener) {

    }

    /**
     * Only logs; no stone animation is shown on this screen.
     */
    override fun showMagicStoneLottie(selectErrorNumber: Int, voiceResult: String,
                                      voiceUrl: String, requestId: String,
                                      score: Int, learnDuring: Long,
                                      needChangeMagicStoneLottie: Boolean) {
        LoganUtils.logDebug("PictureReciteActivity", "showMagicStoneLottie")
    }

    override fun initViewGone(isGone: Boolean) {

    }


    override fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface) {

    }

    override fun questionReport(sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, xmlTojsonResult: String, audioFileName: String, requestId: String, score: Int, learnDuring: Long) {

    }

    /**
     * Names without a numeric prefix compare as null, which compareValuesBy puts before any
     * number; equal prefixes fall back to the full name.
     */
    private class FileNameComparator : Comparator<File> {

        companion object {
            val instance: FileNameComparator = FileNameComparator()
        }

        override fun compare(o1: File?, o2: File?): Int {
            // Throws on a null entry. The only shown caller sorts listFiles results. Names start
            // with the question order ("order_type_id.wav"), which is compared as a number first.
            return compareValuesBy(o1!!, o2!!, { it.name.substringBefore('_').toIntOrNull() }, { it.name })
        }
    }

    private class DeleteFinishConsumer : Consumer<Void> {

        companion object {
            val instance: DeleteFinishConsumer = DeleteFinishConsumer()
        }

        override fun accept(aVoid: Void?) {
            LoganUtils.logDebug("PictureReciteActivity", "delete record finish")
        }
    }

    /**
     * Deletes the whole rootDir tree when it exists, so recordings, clips and videos from a
     * previous run are removed; it emits no item.
     */
    private class CacheCleaner : ObservableOnSubscribe<Nothing> {

        companion object {
            val instance: CacheCleaner = CacheCleaner()
        }

        override fun subscribe(it: ObservableEmitter<Nothing>) {
            val cacheDir = File(rootDir)
            if (cacheDir.exists()) {
                FileUtils2.deleteDirectory(rootDir)
            }
        }
    }

    /**
     * Receives deleteRecordCache errors and logs only their message text.
     */
    private class ErrorLogConsumer : Consumer<Throwable> {

        companion object {
            val instance: ErrorLogConsumer = ErrorLogConsumer()
        }

        override fun accept(throwable: Throwable?) {
            LoganUtils.logDebug("PictureReciteActivity", throwable?.message.toString())
        }
    }

    /**
     * Receives fetchReciteResult errors and prints the full stack trace.
     */
    private class StackTraceConsumer : Consumer<Throwable> {

        override fun accept(throwable: Throwable?) {
            throwable?.printStackTrace()
        }

        companion object {
            val instance: StackTraceConsumer = StackTraceConsumer()
        }
    }
}
