/*
 * Runs a spoken-answer question timed against a video: a 30-tick Timer polls the video position
 * and, once it falls in a window around a timestamp from the RVoice rule, advances currentState
 * (INIT, READY, START) through checkTimeState and posts SHOW_QUESTION. showQuestion then either
 * shows the ready prompt or plays the question audio, after which startToEvaluate passes
 * recordFile to startEvaluateAudio, either at once or after the record view reports state 8. When
 * speech ends, either the star reward overlay plays, reports the result and replays the user's
 * recording, or checkResult runs directly. The evaluating flag keeps evaluation from starting
 * twice, and clickAction, resetState and onActivityPause put the view back so the prompt can be
 * replayed.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.Manifest
import android.animation.Animator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.lib.speech.result.SpeechResult
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.manager.VoiceModelType
import com.baijiahulian.maodou.course.question.interfaces.IVideoScurbListener
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.widget.VoiceRecordView
import com.baijiahulian.maodou.widget.question.stemview.CommonVoiceLottieView
import com.baijiahulian.maodou.widget.question.stemview.VoiceStemView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ixtavan.ei.user.AuthManager
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import me.jessyan.autosize.utils.AutoSizeUtils
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Layout, background and audio come from the RVoice rule; question progress is driven by video
 * position through IVideoScurbListener and by speech callbacks from the base evaluate view.
 */
class QVoiceSpeakView : QBaseEvaluateQuestionView, IVideoScurbListener {

    /**
     * Polling timer for the video position; startTimer always cancels the old one first, so at
     * most one is held in this field.
     */
    private var timer: Timer? = null

    /**
     * Copied from the rule in init; the START branch of showQuestion picks one of three layouts
     * from it.
     */
    private var modelType = VoiceModelType.TYPE_BOARD_BG

    /**
     * Stays a default RVoice unless init finds that regulation is an RVoice.
     */
    private var rule = BaseRegulation.RVoice()

    /**
     * Claimed by compareAndSet in startToEvaluate; cleared on record stop, replay jump, pause and
     * clickAction so a later evaluation can claim it again.
     */
    private var evaluating = AtomicBoolean(false)

    /**
     * Holds STATE_INIT, STATE_READY or STATE_START; written by checkTimeState and read inside the
     * timer's posted runnable.
     */
    @Volatile
    private var currentState = STATE_INIT

    /**
     * Last position read from videoListener in a timer tick, or 0 when there is no listener.
     */
    @Volatile
    private var currentPosition = 0L

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getLayoutId(): Int =
        R.layout.q_voice_layout

    /**
     * Falls back to 0 when no regulation is set.
     */
    override fun getType() = regulation?.qTypeId ?: 0

    override fun needAutoEvaluate() = false

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        // Drops pending SHOW_QUESTION and SKIP_TO_NEXT messages and the delayed reward runnables,
        // so none of them run after the activity is gone.
        questionHandler?.removeCallbacksAndMessages(null)
    }

    override fun onActivityPause() {
        super.onActivityPause()
        // Freed here so that startToEvaluate can claim the flag again when the question is shown
        // after resume.
        evaluating.set(false)
        if (rule.hasSmallVoice) {
            // Reset only for the small-voice layout; other layouts keep their hasAllReady count.
            hasAllReady.set(0)
        }
        // Releases the media player and returns the record button to state 0, so no question or
        // playback audio keeps running while paused.
        resetState()
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        // Stops polling so a released question cannot post SHOW_QUESTION.
        cancelTimer()
    }

    /**
     * Called from onAdd. It must run before any evaluation, because the recording calls below and
     * in startToEvaluate use recordFile with a non-null assertion.
     */
    private fun init(){
        //录音文件
        recordFile = File(FileUtils2.getRecordDir(), FileUtils2.getAudioFileName(questionV3))

        if (recordFile?.parentFile?.exists() != true) {
            recordFile?.parentFile?.mkdirs()
        }

        // Deleting, then creating, the file means each attempt starts from an empty file rather
        // than audio from a previous attempt.
        if (recordFile?.exists() == true) {
            recordFile?.delete()
        }
        recordFile?.createNewFile()

        // Any other regulation subtype leaves the default rule in place, with its default flags
        // and timestamps.
        if (regulation is BaseRegulation.RVoice) {
            rule = regulation as BaseRegulation.RVoice
        }

        LoganUtils.logDebug(TAG, "init : regulation : $rule")
        // Read once here; the layout choice in showQuestion does not follow later changes to the
        // rule.
        modelType = rule.modelType

        //录音按钮监听
        findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView).setOnRecordStateListener(object : VoiceRecordView.RecordStateListener{
            // Status 2 stops the evaluation and frees the flag. Status 8 is the state
            // startToEvaluate sets when auto recording is off, so reporting it back starts
            // recording by hand and moves the button to state 2 with the total duration.
            override fun backState(status: Int) {
                LoganUtils.logDebug(TAG, "backState : $status")
                if (status == 2) {
                    stopIseEvaluating()
                    evaluating.set(false)
                }else if(status == 8) {
                    startEvaluateAudio(rule.qText, rule.totalDuration, recordFile!!, true)
                    findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView).setState(
                        2, rule.totalDuration.toInt(), rule.videoState == 1
                    )

                }
            }
        })

        findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView).setOnReplayJumpListener(object : VoiceRecordView.ReplayJumpListener {
            // Skipping the replay abandons playback, resets the button and finishes with
            // handleEvaluateResult(false), which always reaches the base handler.
            override fun jumpVoiceReplay() {
               LoganUtils.logDebug(TAG,"jumpVoiceReplay")
                evaluating.set(false)
                resetState()
                handleEvaluateResult(false)
            }
        })

        findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView).setOnCountDownListener(object :
            VoiceRecordView.CountDownListener {
            override fun countDownTime(time: Int) {
                // Compares time/10 (integer division) with a quarter of totalDuration. Example:
                // totalDuration 8.0 gives a limit of 2.0, so time 19 gives 1 < 2.0 and the button
                // turns to state 6. The state check means setState(6) is sent only once.
                if (time/10 < rule.totalDuration/4 && findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView).currentState != 6) {
                    findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView)?.setState(6)
                }
            }

            override fun countDownOver() {
            }

        })
    }

    /**
     * init always runs. The timer starts here except for the first question of the first session;
     * there it starts from cloudExitAnimEnd or onScrubStop. Example: qPosition 0 and sPosition 0
     * start no timer here.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.logDebug(TAG, "onAdd $qPosition $sPosition $delayTime")
        init()
        if (qPosition != 0 || sPosition > 0) {
            startTimer()
        }
    }

    override fun onScrubStart(position: Int) {
    }

    override fun onScrubMove(position: Int) {
    }

    override fun onScrubStop(position: Int) {
        // Only for the first question of the first session, and only when the user scrubbed back
        // before the ready stamp, so the ready point can be caught again.
        if (position < rule.readyTimeStamp && questionPosition == 0 && sessionPosition == 0) {
            startTimer()
        }
    }

    override fun requestPermissionFinished(state: Int) {
        LoganUtils.logDebug(TAG, "requestPermissionFinished : $state")
        // State 0 re-enters showQuestion now that the permission request has finished. Any other
        // state skips to the next question.
        if (state == 0) {
            showQuestion()
        }else{
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
        }
    }

    override fun showQuestion() {
        // A false answer means a permission request is pending, and requestPermissionFinished
        // calls showQuestion again. A null qListener gives null, not false, so showing continues.
        if (qListener?.requestPermissionForQuestion(
                question.qTypeId, question.questionId, Manifest.permission.RECORD_AUDIO
            ) == false
        ) {
            LoganUtils.logDebug(TAG, "XIAOMI Channel don't have permission")
            return
        }
        super.showQuestion()
        // Reset each time the question is shown; onErrorOfSpeech overwrites it with 3.
        score = 2
        questionView?.isClickable = true
        //音频
        if (rule.hasSmallVoice) {
            findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).visibility =
                View.VISIBLE
            findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).selectStyle(
                true
            )
        } else {
            findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).visibility =
                View.GONE
        }
        LoganUtils.logDebug(TAG, "showQuestion : currentState: $currentState modelType : $modelType  isUserPause : $isUserPause")

        // The branch follows the state set by checkTimeState just before SHOW_QUESTION was posted.
        when (currentState) {
            STATE_INIT -> {
                findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView).setState(0)
            }
            // The ready prompt hides the stem and dims the small voice button. checkTimeState then
            // moves READY to START when startTimeStamp is nonzero, and the restarted timer waits
            // for that stamp. Example: with ready stamp 3000 and start stamp 6000, this branch
            // runs near 3000 and the START branch runs near 6000.
            STATE_READY -> {
                findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).visibility = View.GONE
                questionView?.setBackgroundColor(Color.TRANSPARENT)
                findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView).setState(1)
                if(rule.hasSmallVoice){
                    findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).alpha = 0.6f
                }
                checkTimeState()
                startTimer()
            }

            STATE_START -> {
                isShowQuestion = true
                // With videoState 1 the video is stopped while the question runs.
                if(rule.videoState == 1){
                    videoListener?.stopPlay()
                }
                // Neither no-board layout shows the stem. Audio starts at once, with no enter
                // animation.
                if (modelType == VoiceModelType.TYPE_NOBOARD_BG) {
                    findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).visibility =
                        View.GONE
                    play()
                } else if (modelType == VoiceModelType.TYPE_NOBOARD_NOBG) {
                    findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).visibility =
                        View.GONE
                    questionView?.setBackgroundColor(Color.TRANSPARENT)
                    play()
                    if (rule.videoState == 1) {
                    }
                } else {
                    // Board layout: the root background comes from the default image, a network
                    // image loaded through Glide, or a local resource file, in that order of
                    // checks.
                    if (rule.hasBackground) {
                        if (rule.hasDefaultBg) {
                            setBackground(rule.defaultBgImg, context)
                        } else {
                            if (rule.isNetQImage) {
                                // Glide loads the image asynchronously, so the root background is
                                // set later, in onResourceReady.
                                Glide.with(context).asDrawable().load(rule.qImage)
                                    .into(object : SimpleTarget<Drawable>(){
                                        override fun onResourceReady(
                                            resource: Drawable,
                                            transition: Transition<in Drawable>?
                                        ) {
                                            qListener?.setRootViewBg(resource)
                                        }
                                    })
                            }else{
                                val imagePath = ResourceManager.getFile(rule.qImage)?.absolutePath
                                if (!imagePath.isNullOrEmpty()) {
                                    qListener?.setRootViewBg(FileUtils2.loadDrawable(context, imagePath))
                                }
                            }
                        }
                    }
                    findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).visibility = View.VISIBLE
                    // The stem box is sized from the image's aspect ratio at a fixed height of
                    // 229dp. Only the image bounds are decoded. Example: an 800x600 image gives a
                    // ratio of about 1.333, so the width is about 1.333 times the pixel size of
                    // 229dp.
                    val file = ResourceManager.getFile(rule.qImage)
                    file?.apply {
                        val options = BitmapFactory.Options()
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(file.absolutePath, options)
                        val imageWidth = options.outWidth
                        val imageHeight = options.outHeight.toFloat()
                        LoganUtils.logDebug(TAG, "imageWidth:$imageWidth imageHeight:$imageHeight")
                        val params =
                            findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).layoutParams as ConstraintLayout.LayoutParams
                        // imageHeight is a Float, so this is floating-point division and not
                        // integer division.
                        val radio: Float = imageWidth / imageHeight
                        LoganUtils.logDebug(TAG, "radio:$radio")
                        params.width = (radio * AutoSizeUtils.dp2px(context, 229f)).toInt()
                        params.height = AutoSizeUtils.dp2px(context, 229f)
                        findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).layoutParams = params
                        // The image is center-cropped and its corners rounded by 12.5dp before it
                        // goes into the stem image view.
                        val options1 = RequestOptions.bitmapTransform(
                            MultiTransformation(
                                CenterCrop(),
                                RoundedCorners(AutoSizeUtils.dp2px(context, 12.5f))
                            )
                        )
                        Glide.with(context).asBitmap().apply(options1)
                            .load(file.absolutePath).into(
                                findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).stemImageView
                            )
                    }

                    // Only the first normal read plays the enter animation. A replay after
                    // clickAction (isUserPause) goes straight to the audio. With no qAudio,
                    // evaluation starts without playback.
                    if (isFirstRead && !isUserPause) {
                        transferAnim(true, object : AnimationListener {
                            override fun onAnimStart() {}
                            override fun onAnimEnd() {
                                if (rule.qAudio.isNullOrEmpty()) {
                                    startToEvaluate(rule.qText, rule.totalDuration)
                                } else {
                                    play()
                                }
                            }
                        })
                    } else {
                        if(rule.qAudio.isNullOrEmpty()){
                            startToEvaluate(rule.qText, rule.totalDuration)
                        }else{
                            play()
                        }

                    }
                }
                // Cleared once the START branch has handled the replay, so the next showing is
                // treated as normal.
                isUserPause = false
            }
        }
    }

    private fun addTranslationForView(view: View) {
        view.visibility = View.VISIBLE
    }

    /**
     * Resolves qAudio to a file, plays it and starts evaluation when playback completes. If there
     * is no audio or no file, it starts evaluation at once. Both paths make the board or
     * small-voice button call clickAction when tapped.
     */
    private fun play() {
        findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView).setState(0)
        val audioPath = rule.qAudio
        if (audioPath.isNotEmpty()) {
            val file = ResourceManager.getFile(audioPath)
            file?.let {
                if(rule.hasBoard){
                    // Tapping disables the voice button until playback completion enables it
                    // again, so repeated taps during the prompt are ignored.
                    findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).setVoiceAnimationListener(null)
                    findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).setLottieClickListener(View.OnClickListener {
                        findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).getVoiceLottieView().setEnabled(false)
                        clickAction()
                    })
                }else if(rule.hasSmallVoice){
                    findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).alpha = 1.0f
                    findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).startToPlay(null)
                    findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).setOnClickListener {
                        findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).setEnabled(false)
                        clickAction()
                    }
                }
                MediaUtil.playMp3(file.absolutePath, 0)
                MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                    LoganUtils.logDebug(
                        TAG, "audio play finished  $isUserPause")

                    // Set only on the first completion, so replays do not move the start time that
                    // the report's duration is measured from.
                    if (startQuestionTime == 0L) {
                        startQuestionTime = System.currentTimeMillis()
                    }

                    findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).isEnabled = true
                    findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).getVoiceLottieView().isEnabled = true

                    // Evaluation begins only after the prompt has finished playing.
                    startToEvaluate(rule.qText, rule.totalDuration)
                }
                // This return skips the fallback below, which is reached only when qAudio is empty
                // or getFile gives null.
                return
            }
            // Reached when qAudio is set but ResourceManager has no file for it.
            LoganUtils.logDebug(TAG, "play audioPath ${file?.absolutePath} $file")
        }
        // Without audio, the buttons stay enabled and evaluation starts right away.
        findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).isEnabled = true
        findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).getVoiceLottieView().isEnabled = true

        LoganUtils.logDebug(TAG, "play")
        if(rule.hasBoard){
            findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).setLottieClickListener(View.OnClickListener {
                findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).getVoiceLottieView().setEnabled(false)
                clickAction()
            })
        }else if(rule.hasSmallVoice){
            findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).setOnClickListener {
                findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).setEnabled(false)
                clickAction()
            }
        }
        startToEvaluate(rule.qText, rule.totalDuration)
    }

    /**
     * Starts the stem voice animation or stops the small voice animation first. After the guard,
     * it either records at once (auto record) or leaves the button in state 8 for the user to
     * start recording.
     */
    private fun startToEvaluate(content: String, during: Double) {
        if (findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).visibility == View.VISIBLE) {
            findViewById<VoiceStemView>(PoetryResources.ViewIds.readStemView).playVoice()
        }
        if (findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).visibility == View.VISIBLE) {
            findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).cancelAnim()
            findViewById<CommonVoiceLottieView>(PoetryResources.ViewIds.readSmallVoiceView).alpha = 1.0f
        }
        // Stops only when the flag was already set and the base class also reports isEvaluating.
        // If compareAndSet succeeds, the flag is now claimed. If the flag was set but isEvaluating
        // is false, it still goes on.
        if (!evaluating.compareAndSet(false, true) && isEvaluating) {
            LoganUtils.logDebug(TAG, "already evaluate")
            return
        }
        // recordFile is set in init; without it nothing is recorded.
        recordFile?.let {
            LoganUtils.logDebug(TAG, "startToEvaluate content$content  during: $during")
            //自动录音
            if (rule.isAuToRecord) {
                startEvaluateAudio(rule.qText, rule.totalDuration, recordFile!!, true)
                findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView).setState(
                    2, rule.totalDuration.toInt(), rule.videoState == 1
                )
            } else {
                findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView).setState(
                    8
                )
            }
        }
    }

    private fun clickAction() {
        LoganUtils.logDebug(TAG, "clickAction")
        // Ignored while the user's own recording plays back. Otherwise the evaluation is stopped,
        // the button reset and SHOW_QUESTION posted; with currentState still START, this replays
        // the prompt without the enter animation.
        if (!isPlaySelf) {
            isUserPause = true
            stopIseEvaluating()
            evaluating.set(false)
            resetState()
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
        }
    }

    /**
     * Whole-word results are not used by this question type.
     */
    override fun handleHoleWords(result: SpeechResult, temp: List<PoemScore>) {
    }

    private fun resetState() {
        // Stops any question or playback audio before the button goes back to state 0.
        MediaUtil.releasePlayer()
        findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView).setState(0)
    }

    private fun cancelTimer() {
        LoganUtils.logDebug(TAG, "cancelTimer() called")
        // The field is nulled so later cancelTimer calls do nothing and startTimer always builds a
        // fresh Timer.
        timer?.let {
            timer?.cancel()
            timer = null
        }
    }

    private fun startTimer() {
        LoganUtils.logDebug(TAG, "startTimer() called")
        cancelTimer()
        timer = Timer()
        // Runs at once and then every 30 ms. Each tick posts to the view's thread, so the state
        // and view reads happen there and not on the timer thread.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                post {
                    currentPosition = videoListener?.getCurrentPosition() ?: 0

                    // True once the state has reached START, so the start stamp becomes the
                    // target.
                    var isNeedAddQuestionTime =
                        currentState != STATE_READY && currentState != STATE_INIT

                    // With needToReady, the target is the ready stamp until the state reaches
                    // START and the start stamp after that. Without it, the single timeStamp is
                    // used.
                    val delayTargetStamp = if (rule.needToReady) {
                        if (isNeedAddQuestionTime) {
                            rule.startTimeStamp
                        } else {
                            rule.readyTimeStamp
                        }
                    } else {
                        rule.timeStamp
                    }

                    if (delayTargetStamp != 0L) {
                        var delayStamp = delayTargetStamp.toInt()
                        LoganUtils.logDebug(
                            TAG,
                            "voice choice start timer delay $delayTargetStamp current : $currentPosition currentState: $currentState"
                        )

                        // The window runs from 100 before to 200 after the stamp, both ends
                        // excluded. Example: stamp 5000 fires for positions 4901 to 5199. A
                        // position already past the window, for example after a seek, never fires
                        // in this tick.
                        val needShowQuestion = currentPosition > delayStamp - 100 && currentPosition < delayStamp + 200
                        if (needShowQuestion) {
                            LoganUtils.logDebug(TAG, "will to show question")
                            // Cancels only this TimerTask. The Timer object stays in the field
                            // until the next startTimer or cancelTimer.
                            cancel()
                            // The state is advanced before SHOW_QUESTION so that showQuestion
                            // takes the matching branch. Example: INIT with needToReady becomes
                            // READY here.
                            checkTimeState()
                            if(currentState == STATE_START && rule.videoState == 1){
                                videoListener?.stopPlay()
                            }
                            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                        }
                    } else {
                        // A zero target shows the question on the first tick, with no wait for the
                        // video.
                        LoganUtils.logDebug(TAG, "start timer delay 0")
                        cancel()
                        checkTimeState()
                        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                    }
                }
            }
        }, 0, 30)
    }

    override fun cloudExitAnimEnd() {
        super.cloudExitAnimEnd()
        // Starts polling for the first question of the first session, which onAdd does not start.
        startTimer()
    }

    override fun onVolumeChanged(volume: Int, data: ByteArray) {
        super.onVolumeChanged(volume, data)
        // Drives the record button's level display from the microphone volume.
        findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView).setInputVolume(volume)
        LoganUtils.logDebug(TAG, "onVolumeChanged $volume")
    }

    override fun handleEvaluateResult(needShowEffectAnim: Boolean) {
        LoganUtils.logDebug(TAG, "handleEvaluateResult needShowEffect : $needShowEffectAnim")
        // The base handler runs at once when no effect animation is asked for, or when neither the
        // small voice nor the board layout is used. Example: with hasBoard and true, nothing
        // happens here; the result comes later through handleEvaluateResult(false) after playback
        // of the recording.
        if (!needShowEffectAnim || (!rule.hasSmallVoice && !rule.hasBoard)) {
            super.handleEvaluateResult(needShowEffectAnim)
        }
    }

    /**
     * Synchronized together with hasCalledEndSpeech so the end of speech is handled only once. A
     * user pause suppresses the result. Small voice or background layouts show the reward; other
     * layouts go straight to checkResult.
     */
    @Synchronized
    override fun onEndOfSpeech() {
        LoganUtils.logDebug(TAG, "onEndOfSpeech  isUserPause : $isUserPause hasCalledEndSpeech : $hasCalledEndSpeech  this:$this")
        if (hasCalledEndSpeech) {
            return
        }
        hasCalledEndSpeech = true
        if (isUserPause) {
            return
        }
        if (rule.hasSmallVoice || rule.hasBackground) {
            showMagicStoneLottie(selectErrorNumber, requestId, totalScore)
        } else {
            checkResult()
        }
    }

    override fun onErrorOfSpeech() {
        LoganUtils.logDebug(TAG, "onErrorOfSpeech  isUserPause : $isUserPause")
        // On a speech error, fixed score values are set and the result checked, whether or not the
        // user paused.
        score = 3
        totalScore = 100
        overallScore = 0
        checkResult()
    }

    /**
     * 检查时间判定状态
     */
    @Synchronized
    fun checkTimeState() {
        // Moves from INIT to READY, and from READY to START only when startTimeStamp is nonzero.
        // START returns early and stays START. Without needToReady the state goes straight to
        // START.
        currentState = if (rule.needToReady) {
            if (currentState == STATE_START) {
                LoganUtils.logDebug(TAG, "CurrentState : $currentState return")
                return
            } else {
                if (currentState == STATE_READY && rule.startTimeStamp != 0L) {
                    STATE_START
                } else {
                    STATE_READY
                }
            }
        } else {
            STATE_START
        }
        LoganUtils.logDebug(TAG, "CurrentState : $currentState")
    }

    override fun transferAnim(isStart: Boolean, listener: AnimationListener?) {
        // When no enter animation is needed or there is no questionView, onAnimEnd is still called
        // so that the caller goes on with playback or evaluation.
        if(isStart && !needToPlayEnterAnim()){
            listener?.onAnimEnd()
            return
        }
        if (isStart) {
            val view = questionView
            if (view == null) {
                listener?.onAnimEnd()
            } else {
                AnimationUtils.playEnterAnim(view, listener)
            }
        } else {
            val view = questionView
            if (view == null) {
                listener?.onAnimEnd()
            } else {
                AnimationUtils.playExitAnim(view, listener)
            }
        }
    }

    /**
     * Shows the star overlay, reports the attempt with the score parameter rather than the score
     * field, and plays a tone. It then plays a static image or a Lottie animation and afterwards
     * plays back recordFile; playback completion ends in handleEvaluateResult(false).
     */
    fun showMagicStoneLottie(
        selectErrorNumber: Int,
        requestId: String,
        score: Int){
        findViewById<ConstraintLayout>(PoetryResources.ViewIds.magicRootViewQues).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).visibility = View.VISIBLE
        // Clearing the old animation and its listeners keeps repeated calls from stacking
        // listeners on the same view.
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).clearAnimation()
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).cancelAnimation()
        findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).removeAllAnimatorListeners()
        LoganUtils.logDebug(TAG, "showMagicStoneLottie() called")
        findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).setImageResource(R.drawable.magic_add_three)
        report(sessionV3.sessionId,
            AuthManager.instance.uid,
            rule.questionId,
            rule.qTypeId,
            3,
            "",
            recordFile?.absolutePath ?: "",
            requestId,
            score,
            (endQuestionTime - startQuestionTime)/1000
        )
        MediaUtil.playMp3("tone_excellent.mp3", 1)
        if (findViewById<View>(PoetryResources.ViewIds.magicStoneBgQues).visibility != View.VISIBLE) {
            addTranslationForView(findViewById<View>(PoetryResources.ViewIds.magicStoneBgQues))
        }
        if (findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).visibility != View.VISIBLE) {
            addTranslationForView(findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues))
        }
        // Below API 26, a static image is shown, the badges are set at once, and after 3500 ms the
        // overlay is hidden and the recording plays back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LoganUtils.logDebug(TAG, "android 8 以下版本,播放静态图")
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).setImageResource(
                R.drawable.start_three_static
            )
            // The limit badge replaces the plus badge when PoemScoreStore reports that the score
            // limit has been reached.
            if (PoemScoreStore.isScoreLimit()) {
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimitQues).visibility = View.VISIBLE
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.GONE
            } else {
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimitQues).visibility = View.GONE
                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.VISIBLE
            }
            questionHandler?.postDelayed({
                findViewById<ConstraintLayout>(PoetryResources.ViewIds.magicRootViewQues).visibility = View.GONE
                isPlaySelf = true
                MediaUtil.playMp3(recordFile?.absolutePath ?: "", 0)
                // Once the recording is prepared, the button shows its duration: state 4 when skip
                // is 1, otherwise state 3.
                MediaUtil.getMediaPlayer()?.setOnPreparedListener {
                    LoganUtils.logDebug(TAG, "audio during ${it.duration}  skip : ${rule.skip}")
                    findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView).setState(
                        if (rule.skip == 1) 4 else 3,
                        it.duration,
                    )
                }
                MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                    LoganUtils.logDebug(TAG, "play self audio finish")
                    // Clearing isPlaySelf lets clickAction work again after playback.
                    isPlaySelf = false
                    handleEvaluateResult(false)
                }
            }, 3500)
        } else {
            LoganUtils.logDebug(SessionActivity.TAG, "android 8 以上版本,播放Lottie")
            // On API 26 and above, the star animation plays once from the star/three assets.
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).repeatCount = 0
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).imageAssetsFolder =
                "star/three/images"
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).setAnimation("star/three/data.json")
            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).addAnimatorListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        LoganUtils.logDebug(TAG, "onAnimationStart")
                        if (PoemScoreStore.isScoreLimit()) {
                            findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimitQues).visibility = View.VISIBLE
                            findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.GONE
                        } else {
                            findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimitQues).visibility = View.GONE
                            // The plus badge appears 4000 ms after the animation starts, shown at
                            // 1.3 scale, then reset to 1.0 and hidden 500 ms later.
                            questionHandler?.postDelayed({
                                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.VISIBLE
                                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).scaleX = 1.3f
                                findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).scaleY = 1.3f
                                questionHandler?.postDelayed({
                                    findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).scaleX = 1.0f
                                    findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).scaleY = 1.0f
                                    findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAddQues).visibility = View.GONE
                                }, 500)
                            }, 4000)
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        LoganUtils.logDebug(TAG, "magicStoneView onAnimationEnd() called")
                        // At the end the star moves down 50dp. After 1000 ms the overlay is
                        // hidden, the offset reset, and the recording played back the same way as
                        // on the static path.
                        findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).translationY = AutoSizeUtils.dp2px(context, 50f).toFloat()
                        questionHandler?.postDelayed({
                            findViewById<View>(PoetryResources.ViewIds.magicStoneBgQues).visibility = View.GONE
                            findViewById<ConstraintLayout>(PoetryResources.ViewIds.magicRootViewQues).visibility = View.GONE
                            findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues).translationY = AutoSizeUtils.dp2px(context, 0f).toFloat()
                            isPlaySelf = true
                            MediaUtil.playMp3(recordFile?.absolutePath ?: "", 0)
                            MediaUtil.getMediaPlayer()?.setOnPreparedListener {
                                LoganUtils.logDebug(TAG, "audio during ${it.duration}  skip : ${rule.skip}")
                                findViewById<VoiceRecordView>(PoetryResources.ViewIds.readVoiceRecordView).setState(
                                   if (rule.skip == 1) 4 else 3,
                                    it.duration,
                                )
                            }
                            MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                                LoganUtils.logDebug(TAG, "play self audio finish")
                                isPlaySelf = false
                                handleEvaluateResult(false)
                            }
                        }, 1000)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            // Plays the animation through the helper, independent of the system animator scale;
            // any exception is only printed.
            try {
                findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneViewQues)?.let {
                    playAnimWithoutSystemScaleValue(
                        it,
                        findViewById(PoetryResources.ViewIds.magicStoneViewQues)
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        const val TAG = "QVoiceSpeakView"
        /**
         * Question states in order of progress; checkTimeState only moves them forward.
         */
        const val STATE_INIT = 0
        const val STATE_READY = 1
        const val STATE_START = 2
    }
}
