/*
 * Drives a read-aloud question shown over a playing video. A polling timer watches the video
 * position until a configured timestamp, then moves the question through the init, ready and start
 * states and posts SHOW_QUESTION, so showQuestion renders the matching layout. In the start state
 * it may run an enter animation and replay prompt audio, then starts speech evaluation into a
 * freshly created record file while the record view shows the countdown and volume. When
 * evaluation ends, the magic-stone path reports the result and replays the recorded answer before
 * calling handleEvaluateResult, or the base class takes the result directly. The flags evaluating,
 * isUserPause, isPlaySelf and currentState coordinate the timer, media callbacks and user taps.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.Manifest
import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.lib.speech.result.SpeechResult
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.manager.BaseRegulation.RVoice
import com.baijiahulian.maodou.course.manager.VoiceModelType
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.IVideoScurbListener
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.widget.VoiceRecordView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.q_voice_layout.view.*
import me.jessyan.autosize.utils.AutoSizeUtils
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 句子跟读视频题view
 */
class QVoiceView : QBaseEvaluateQuestionView, IVideoScurbListener {

    /**
     * Layout variant copied from rule.modelType in init; showQuestion's start branch uses it to
     * pick one of the two no-board layouts or the full stem layout.
     */
    private var modelType = VoiceModelType.TYPE_BOARD_BG
    /**
     * Default rule until init copies in the regulation when it is an RVoice; if it is not, this
     * default stays in use for every rule check.
     */
    private var rule = RVoice()
    /**
     * Set when an evaluation starts and cleared on pause, on record state 2, on the replay jump
     * and on user taps; startToEvaluate checks it with compareAndSet together with the base
     * isEvaluating flag to refuse a second start.
     */
    private var evaluating = AtomicBoolean(false)
    /**
     * The single polling timer; startTimer always cancels the previous one first, so this view
     * schedules at most one.
     */
    private var timer: Timer? = null

    /**
     * Last video position read by the poll; written inside the runnable that the timer posts to
     * the main thread.
     */
    @Volatile
    private var currentPosition: Long = 0

    /**
     * Holds STATE_INIT, STATE_READY or STATE_START; only checkTimeState changes it here, and
     * showQuestion branches on it.
     */
    @Volatile
    private var currentState = STATE_INIT

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getLayoutId(): Int {
        return R.layout.q_voice_layout
    }

    override fun getType(): Int {
        // Falls back to 0 when no regulation is set.
        return regulation?.qTypeId ?: 0
    }

    /** 是否需要检查测评状态来自动完成进入下一题 */
    override fun needAutoCheckEvaluateFinished() = rule.hasBackground

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        // Drops pending SHOW_QUESTION or SKIP_TO_NEXT messages and the delayed magic-stone
        // runnables, so none of them runs after the activity is destroyed.
        questionHandler?.removeCallbacksAndMessages(null)
    }

    override fun onActivityPause() {
        super.onActivityPause()
        // Pausing abandons any evaluation in progress: the flag is cleared so a later
        // startToEvaluate can begin again, and resetState releases the player and resets the
        // record view.
        evaluating.set(false)
        if (rule.hasSmallVoice) {
            // With the small speaker shown, the base class counter hasAllReady is set back to 0.
            hasAllReady.set(0)
        }
        resetState()
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        // Stops the polling timer so it cannot post SHOW_QUESTION after the question is released.
        cancelTimer()
    }

    private fun init() {
        // Every init deletes and recreates the record file, so each attempt records into an empty
        // file; the parent directory is created first when it is missing.
        recordFile = File(FileUtils2.getRecordDir(), FileUtils2.getAudioFileName(questionV3))
        recordFile?.apply {
            parentFile?.apply {
                if (!exists()) {
                    mkdirs()
                }
            }
            if (exists()) {
                delete()
            }
            createNewFile()
        }
        val rVoice = regulation
        if (rVoice is RVoice) { //根据规则参数来填充界面
            rule = rVoice
        }
        LoganUtils.logDebug(TAG, "init : regulation : $rule")
        // Read after rule is settled, so it reflects either the regulation or the default.
        modelType = rule.modelType
        readVoiceRecordView.setOnRecordStateListener(object : VoiceRecordView.RecordStateListener {
            override fun backState(status: Int) {
                LoganUtils.logDebug(TAG, "backState : $status")
                // Status 2 from the record view stops evaluation and clears the flag, so
                // evaluation can be started again.
                if (status == 2) {
                    stopIseEvaluating()
                    evaluating.set(false)
                }
            }
        })
        readVoiceRecordView.setOnReplayJumpListener(object : VoiceRecordView.ReplayJumpListener {
            override fun jumpVoiceReplay() {  //可以重播并且无缝中转到下一題
                LoganUtils.logDebug(TAG, "jumpVoiceReplay")
                // The jump clears the evaluation flag and releases the player before passing the
                // result to handleEvaluateResult without the effect animation.
                evaluating.set(false)
                resetState()
                handleEvaluateResult(false)
            }
        })
        readVoiceRecordView.setOnCountDownListener(object : VoiceRecordView.CountDownListener {
            override fun countDownTime(time: Int) {
                // Switches the record view to state 6 once time/10 falls below a quarter of
                // totalDuration. With totalDuration 8.0 the limit is 2.0: time 19 gives 19/10 = 1
                // (integer division) and triggers, while time 20 gives 2 and does not. The state
                // check stops it from being set again on every tick.
                if ((time / 10) < (rule.totalDuration / 4)) {
                    if (readVoiceRecordView.currentState != 6) {
                        readVoiceRecordView?.setState(6)
                    }
                }
            }

            override fun countDownOver() {
            }
        })
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.logDebug(TAG, "onAdd $qPosition $sPosition $delayTime")
        init()
        // The timer is skipped only for question 0 at session position 0 or below; for that
        // question, cloudExitAnimEnd or onScrubStop starts it instead.
        if (qPosition != 0 || sPosition > 0) {
            startTimer()
        }
    }

    override fun requestPermissionFinished(requestCode: Int) {
        LoganUtils.logDebug(TAG, "requestPermissionFinished : $requestCode")
        // Code 0 shows the question and, for rules with a ready phase, restarts the video; any
        // other code posts SKIP_TO_NEXT.
        if (requestCode == 0) {
            showQuestion()
            if (rule.needToReady) {
                videoListener?.startPlay()
            }
        } else {
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
        }
    }

    override fun showQuestion() {
        super.showQuestion()
        // When requestPermissionForQuestion returns false for RECORD_AUDIO, the video stops and
        // nothing is shown; requestPermissionFinished calls showQuestion again once the request
        // finishes.
        if (qListener?.requestPermissionForQuestion(
                questionV3.qTypeId,
                questionV3.questionId, Manifest.permission.RECORD_AUDIO
            ) == false
        ) {
            LoganUtils.logDebug(TAG, "XIAOMI Channel don't have permission")
            videoListener?.stopPlay() //小米渠道权限的特殊处理
            return
        }
        // Keeps the time of the first show across repeated showQuestion calls, so the duration
        // reported in showMagicStoneLottie covers every retry after a user pause.
        if (startQuestionTime == 0L) {
            startQuestionTime = System.currentTimeMillis()
        }
        // score starts at 2 on each show; onErrorOfSpeech overwrites it with 3.
        score = 2
        questionView?.isClickable = true
        if (rule.hasSmallVoice) {
            readSmallVoiceView.visibility = View.VISIBLE
            readSmallVoiceView.selectStyle(true)
        } else {
            readSmallVoiceView.visibility = View.GONE
        }
        LoganUtils.logDebug(
            TAG,
            "showQuestion : currentState: $currentState modelType : $modelType  isUserPause : $isUserPause"
        )
        // STATE_INIT only resets the record view; STATE_READY hides the stem, shows record state 1
        // and restarts the timer; STATE_START lays out the chosen model and begins audio or
        // evaluation.
        when (currentState) {
            STATE_INIT -> {
                readVoiceRecordView.setState(0)
            }
            STATE_READY -> {
                readStemView.visibility = View.GONE
                questionView?.setBackgroundColor(Color.TRANSPARENT)
                readVoiceRecordView.setState(1)
                if (rule.hasSmallVoice) {
                    readSmallVoiceView.alpha = 0.6f
                }
                // checkTimeState runs before startTimer, so the timer then polls against
                // startTimeStamp in state START rather than readyTimeStamp; if startTimeStamp is 0
                // the state stays READY.
                checkTimeState()
                startTimer()
            }
            STATE_START -> {
                isShowQuestion = true
                // With videoState 1 the video is stopped here, as the timer also does when it
                // moves to START.
                if (rule.videoState == 1) {
                    videoListener?.stopPlay() //暂停视频
                }
                if (modelType == VoiceModelType.TYPE_NOBOARD_BG) {
                    readStemView.visibility = View.GONE
                    play()
                } else if (modelType == VoiceModelType.TYPE_NOBOARD_NOBG) {
                    readStemView.visibility = View.GONE
                    questionView?.setBackgroundColor(Color.TRANSPARENT)
                    play()
                    rule.videoState
                } else {
                    if (rule.hasBackground) { //只有存在背景，才会出现背景
                        if (rule.hasDefaultBg) { //默认背景
                            val defaultBg = rule.defaultBgImg
                            setBackground(defaultBg, context)
                        } else { //正常背景
                            if (rule.isNetQImage) {
                                // A network image is applied to the root background only when
                                // Glide delivers the drawable asynchronously; a local image is
                                // resolved through ResourceManager and set at once when its path
                                // is non-empty.
                                Glide.with(context).asDrawable().load(rule.qImage)
                                    .into(object : SimpleTarget<Drawable>() {

                                        override fun onResourceReady(
                                            resource: Drawable,
                                            transition: Transition<in Drawable>?
                                        ) {
                                            qListener?.setRootViewBg(resource)
                                        }

                                    })
                            } else {
                                val imagePath = ResourceManager.getFile(rule.qImage)?.absolutePath
                                if (!imagePath.isNullOrEmpty()) {
                                    qListener?.setRootViewBg(FileUtils2.loadDrawable(context, imagePath))
                                }
                            }
                        }
                    }
                    readStemView.visibility = View.VISIBLE
                    // The stem image loads only when the resource file exists, fit-centred with
                    // 12.5dp rounded corners converted to pixels.
                    val file = ResourceManager.getFile(rule.qImage)
                    if (file != null) {
                        val options = RequestOptions.bitmapTransform(
                            MultiTransformation(
                                FitCenter(),
                                RoundedCorners(AutoSizeUtils.dp2px(context, 12.5f))
                            )
                        )
                        Glide.with(context)
                            .asBitmap()
                            .apply(options)
                            .load(file.absolutePath)
                            .into(readStemView.stemImageView)
                    }
                    // The enter animation runs only on a first read that the user has not paused;
                    // a re-show after clickAction goes straight to audio or evaluation.
                    if (isFirstRead && !isUserPause) {
                        transferAnim(true, object : AnimationListener {
                            override fun onAnimEnd() {
                                val audioLink = rule.qAudio
                                if (audioLink.isNullOrEmpty()) { //没有音频的场景
                                    startToEvaluate(rule.qText, rule.totalDuration)
                                } else {
                                    play()
                                }
                            }

                            override fun onAnimStart() {}
                        })
                    } else {
                        val audioLink = rule.qAudio
                        if (audioLink.isNullOrEmpty()) { //没有音频的场景
                            startToEvaluate(rule.qText, rule.totalDuration)
                        } else {
                            play()
                        }
                    }
                }
                // Cleared only after the start branch has run, so play, when called directly in
                // the else branch, still sees true after a user pause.
                isUserPause = false
            }
        }
    }

    /**
     * Prompt audio is replayed only when the show came from a user pause and the resource file
     * exists; otherwise evaluation starts at once. In both paths a tap on the board's lottie or on
     * the small speaker, whichever the rule has, goes to clickAction.
     */
    private fun play() {
        readVoiceRecordView.setState(0)
        val audioLink = rule.qAudio
        if (!audioLink.isNullOrEmpty() && isUserPause) { // 被用户pause了，重新播放音频
            val file = ResourceManager.getFile(audioLink)
            if (file != null) {
                // Each tap target disables itself inside its own handler, so clickAction is not
                // re-entered until the audio completes and re-enables it.
                if (rule.hasBoard) {
                    readStemView.setVoiceAnimationListener(null)
                    readStemView.setLottieClickListener { view: View? -> //添加用户的可点击功能
                        readStemView.getVoiceLottieView().isEnabled = false
                        clickAction()
                    }
                } else if (rule.hasSmallVoice) {
                    readSmallVoiceView.alpha = 1f
                    readSmallVoiceView.startToPlay(null)
                    readSmallVoiceView.setOnClickListener { view: View? -> //添加用户点击功能
                        readSmallVoiceView.isEnabled = false
                        clickAction()
                    }
                }
                MediaUtil.playMp3(
                    file.absolutePath,
                    0
                )
                // The completion listener is attached to MediaUtil's current player after playMp3,
                // so evaluation begins only when the prompt finishes.
                val media = MediaUtil.getMediaPlayer()
                media?.setOnCompletionListener { mp: MediaPlayer? ->
                    LoganUtils.logDebug(TAG, "audio play finished  $isUserPause")
                    readSmallVoiceView.isEnabled = true
                    readStemView.getVoiceLottieView().isEnabled = true
                    startToEvaluate(rule.qText, rule.totalDuration)
                }
                // Returns so that the direct evaluation below does not overlap the prompt audio.
                return
            } else {
                LoganUtils.logDebug(TAG, "play audioPath $file $file")
            }
        }
        // Reached when there is no audio, no user pause or no file; the controls are re-enabled
        // before new click listeners are set.
        readSmallVoiceView.isEnabled = true
        readStemView.getVoiceLottieView().isEnabled = true
        LoganUtils.logDebug(TAG, "play")
        if (rule.hasBoard) {
            readStemView.setLottieClickListener { view: View? -> //添加用户的可点击功能
                readStemView.getVoiceLottieView().isEnabled = false
                clickAction()
            }
        } else if (rule.hasSmallVoice) {
            readSmallVoiceView.setOnClickListener { view: View? -> //添加用户点击功能
                readSmallVoiceView.isEnabled = false
                clickAction()
            }
        }
        startToEvaluate(rule.qText, rule.totalDuration)
    }

    /**
     * 开始评测
     *
     * @param content
     * @param during
     */
    private fun startToEvaluate(content: String, during: Double) {
        // The stem's voice animation and the small speaker update before the duplicate check, so
        // they change even when a second start is refused.
        if (readStemView.visibility == View.VISIBLE) {
            readStemView.playVoice()
        }
        if (readSmallVoiceView.visibility == View.VISIBLE) { //测评之前，将小话筒的动画停止掉
            readSmallVoiceView.cancelAnim()
            readSmallVoiceView.alpha = 1f
        }
        // Returns only when the flag was already true and the base class still reports
        // isEvaluating. If the flag is set but no evaluation is running, a new one starts anyway;
        // after onActivityPause clears the flag, compareAndSet succeeds and evaluation proceeds.
        if (!evaluating.compareAndSet(false, true) && isEvaluating) {
            LoganUtils.logDebug(TAG, "already evaluate")
            return
        }
        // Evaluation needs the record file created in init; without it nothing starts and the
        // record view keeps its state.
        if (recordFile != null) {
            LoganUtils.logDebug(TAG, "startToEvaluate content" + content + "  during: " + during)
            startEvaluateAudio(content, during, recordFile!!, true)
            // Record state 2 gets totalDuration truncated to an Int (8.7 becomes 8) and a flag
            // that is true when the video is stopped during reading.
            readVoiceRecordView.setState(
                2,
                rule.totalDuration.toInt(),
                rule.videoState == 1
            )
        }
    }

    /**
     * 中间可操作的按钮的点击事件
     */
    private fun clickAction() {
        LoganUtils.logDebug(TAG, "clickAction")
        // Ignored while the recorded answer is replayed (isPlaySelf). Otherwise it marks a user
        // pause, stops evaluation and re-posts SHOW_QUESTION, so showQuestion's start branch goes
        // through play again with isUserPause set and replays the prompt.
        if (!isPlaySelf) { //正式播放过程间，允许随时暂停操作
            isUserPause = true
            stopIseEvaluating()
            evaluating.set(false)
            resetState()
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
        }
    }

    /**
     * 取消了
     */
    private fun resetState() {
        //取消播放
        MediaUtil.releasePlayer()
        readVoiceRecordView.setState(0)
    }

    override fun transferAnim(isEnter: Boolean, listener: AnimationListener?) {
        // When no enter animation is needed the listener is called synchronously, so showQuestion
        // continues to audio or evaluation within the same call.
        if (isEnter && !needToPlayEnterAnim()) {
            listener?.onAnimEnd()
            return
        }
        //进场动画
        if (isEnter) {
            // A missing questionView still completes the listener, so the chain to audio or
            // evaluation continues.
            if (questionView == null) {
                listener?.onAnimEnd()
            } else {
                AnimationUtils.enterAnimation(questionView as View, listener)
            }
        } else {
            if (questionView == null) {
                listener?.onAnimEnd()
            } else {
                AnimationUtils.exitAnimation(questionView as View, listener)
            }
        }
    }

    /**
     * Synchronized together with the hasCalledEndSpeech guard, so only the first end-of-speech
     * callback is handled; a user-paused evaluation is marked as handled but produces no result.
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
        // Rules with a small speaker or a background go to the magic-stone path; the others check
        // the result through the base class.
        if (rule.hasSmallVoice || rule.hasBackground) {
            showMagicStoneLottie(selectErrorNumber, requestId, totalScore)
        } else {
            checkResult()
        }
    }

    override fun onErrorOfSpeech() {
        LoganUtils.logDebug(TAG, "onErrorOfSpeech  isUserPause : $isUserPause")
        // An evaluation error is recorded with fixed values (score 3, totalScore 100, overallScore
        // 0) before the normal result check.
        score = 3
        totalScore = 100
        overallScore = 0
        checkResult()
    }

    override fun onVolumeChanged(volume: Int, data: ByteArray) {
        super.onVolumeChanged(volume, data)
        readVoiceRecordView.setInputVolume(volume)
        LoganUtils.logDebug(TAG, "onVolumeChanged $volume")
    }

    override fun cloudExitAnimEnd() {
        super.cloudExitAnimEnd()
        // After the cloud exit animation the timer starts; this is how question 0 of session 0,
        // skipped in onAdd, begins polling.
        startTimer()
    }

    override fun handleEvaluateResult(needShowEffectAnim: Boolean) {
        LoganUtils.logDebug(TAG, "handleEvaluateResult needShowEffect : $needShowEffectAnim")
        // With the effect requested and a small speaker or board, the magic-stone path runs; after
        // the recording has replayed it calls back here with false, which reaches the base
        // handling.
        if (needShowEffectAnim && (rule.hasSmallVoice || rule.hasBoard)) {
            showMagicStoneLottie(selectErrorNumber, requestId, totalScore)
        } else {
            // selectErrorNumber is set to -1 for rules without a background before the base class
            // handles the result.
            if (!rule.hasBackground) {
                selectErrorNumber = -1
            }
            super.handleEvaluateResult(needShowEffectAnim)
        }
    }

    @Synchronized
    private fun checkTimeState() {
        // With a ready phase, INIT goes to READY on the first timer hit; the call from
        // showQuestion's READY branch then moves READY to START when startTimeStamp is non-zero,
        // and later calls leave START as it is. Without a ready phase every call sets START.
        if (rule.needToReady) {
            if (currentState == STATE_START) {
                LoganUtils.logDebug(TAG, "CurrentState : $currentState return")
                return
            }
            if (currentState == STATE_READY && rule.startTimeStamp != 0L) {
                //原来是准备中的状态，直接赋值到开始状态
                currentState = STATE_START
            } else {
                currentState = STATE_READY
            }
        } else {
            currentState = STATE_START
        }
        LoganUtils.logDebug(TAG, "CurrentState : $currentState")
    }

    /**
     * 显示魔法石
     *
     * @param selectErrorNumber
     */
    fun showMagicStoneLottie(selectErrorNumber: Int, requestId: String, score: Int) {
        // Clears any earlier animation and listeners first, so repeated calls do not stack
        // callbacks on the same Lottie view.
        magicRootViewQues.visibility = View.VISIBLE
        magicStoneViewQues.visibility = View.VISIBLE
        magicStoneViewQues.clearAnimation()
        magicStoneViewQues.cancelAnimation()
        magicStoneViewQues.removeAllAnimatorListeners()
        LoganUtils.logDebug(TAG, "showMagicStoneLottie() called")
        magicStoneAddQues.setImageResource(R.drawable.magic_add_three)
        // Reports the fixed value 3, an empty string, the record path (empty when there is no
        // file) and the elapsed time in whole seconds; for example, 12500 ms between start and end
        // gives 12.
        report(
            sessionV3.sessionId,
            AuthManager.instance.uid,
            rule.questionId,
            rule.qTypeId,
            3,
            "",
            recordFile?.absolutePath ?: "",
            requestId,
            score,
            (endQuestionTime - startQuestionTime) / 1000
        )
        // Only rules with a background play the tone and the star animation; the others replay the
        // recorded answer immediately.
        if (rule.hasBackground) {
            MediaUtil.playMp3("tone_excellent.mp3", 1)
            if (magicStoneViewQues.visibility != View.VISIBLE) {
                magicStoneViewQues.visibility = View.VISIBLE
            }
            // Below API 26 a static image replaces the Lottie animation, and the recording replays
            // after a fixed 3500 ms.
            if (Build.VERSION.SDK_INT < 26) { // android 8 以下版本
                LoganUtils.logDebug(TAG, "android 8 以下版本,播放静态图")
                magicStoneViewQues.setImageResource(R.drawable.start_three_static)
                if (PoemScoreStore.isLimitReached) {
                    magicStoneLimitQues.visibility = View.VISIBLE
                    magicStoneAddQues.visibility = View.GONE
                } else {
                    magicStoneLimitQues.visibility = View.GONE
                    magicStoneAddQues.visibility = View.VISIBLE
                }
                questionHandler?.postDelayed(Runnable {
                    magicRootViewQues.visibility = View.GONE
                    isPlaySelf = true
                    MediaUtil.playMp3(recordFile?.absolutePath ?: "", 0)
                    // The prepared listener sets record state 4 when skip is 1 and 3 otherwise,
                    // passing the clip's duration in milliseconds from MediaPlayer.
                    MediaUtil.getMediaPlayer()?.setOnPreparedListener { mp: MediaPlayer ->
                        LoganUtils.logDebug(TAG, "audio during " + mp.duration + "  skip : " + rule.skip)
                        readVoiceRecordView.setState(
                            if (rule.skip == 1) 4
                            else 3, mp.duration
                        )
                    }
                    MediaUtil.getMediaPlayer()?.setOnCompletionListener { mp: MediaPlayer? ->
                        LoganUtils.logDebug(TAG, "play self audio finish")
                        // isPlaySelf is cleared before the result is passed on, so taps reach
                        // clickAction again.
                        isPlaySelf = false
                        handleEvaluateResult(false)
                    }
                }, 3500)
            } else {
                LoganUtils.logDebug(SessionActivity.TAG, "android 8 以上版本,播放Lottie")
                // Plays once from the star/three asset folder.
                magicStoneViewQues.repeatCount = 0
                magicStoneViewQues.setImageAssetsFolder("star/three" + "/images")
                magicStoneViewQues.setAnimation("star/three" + "/data.json")
                magicStoneViewQues.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        LoganUtils.logDebug(TAG, "onAnimationStart")
                        // At the PoemScoreStore limit only the limit view appears. Otherwise the
                        // add view shows 4 s after the animation starts, at 1.3x scale, and is
                        // hidden again 500 ms later.
                        if (PoemScoreStore.isLimitReached) {
                            magicStoneLimitQues.visibility = View.VISIBLE
                            magicStoneAddQues.visibility = View.GONE
                        } else {
                            magicStoneLimitQues.visibility = View.GONE
                            questionHandler?.postDelayed(Runnable {
                                magicStoneAddQues.apply {
                                    visibility = View.VISIBLE
                                    scaleX = 1.3f
                                    scaleY = 1.3f
                                }
                                questionHandler?.postDelayed(Runnable {
                                    magicStoneAddQues.apply {
                                        scaleX = 1f
                                        scaleY = 1f
                                        visibility = View.GONE
                                    }
                                }, 500)
                            }, 4 * 1000)
                        }
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        LoganUtils.logDebug(TAG, "magicStoneView onAnimationEnd() called")
                        // After the animation the stone is moved down 50dp for one second, then
                        // hidden and moved back to 0 before the recording replays.
                        magicStoneViewQues.translationY = AutoSizeUtils.dp2px(context, 50f).toFloat()
                        questionHandler?.postDelayed(Runnable {
                            magicRootViewQues.visibility = View.GONE
                            magicStoneViewQues.translationY = AutoSizeUtils.dp2px(context, 0f).toFloat()
                            isPlaySelf = true
                            MediaUtil.playMp3(recordFile?.absolutePath ?: "", 0)
                            MediaUtil.getMediaPlayer()?.setOnPreparedListener { mp: MediaPlayer ->
                                LoganUtils.logDebug(TAG, "audio during " + mp.duration + "  skip : " + rule.skip)
                                readVoiceRecordView.setState(
                                    if (rule.skip == 1) 4
                                    else 3, mp.duration
                                )
                            }
                            MediaUtil.getMediaPlayer()?.setOnCompletionListener { mp: MediaPlayer? ->
                                LoganUtils.logDebug(TAG, "play self audio finish")
                                isPlaySelf = false
                                handleEvaluateResult(false)
                            }
                        }, 1000)
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                try {
                    // Any exception from starting the animation is only printed.
                    magicStoneViewQues?.playAnimWithoutSystemScaleValue(magicStoneViewQues)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // Without a background the recording replays right away, with the same prepared and
            // completion handling as the branches above.
            isPlaySelf = true
            MediaUtil.playMp3(recordFile?.absolutePath ?: "", 0)
            MediaUtil.getMediaPlayer()?.setOnPreparedListener { mp: MediaPlayer ->
                LoganUtils.logDebug(TAG, "audio during " + mp.duration + "  skip : " + rule.skip)
                readVoiceRecordView.setState(
                    if (rule.skip == 1) 4
                    else 3, mp.duration
                )
            }
            MediaUtil.getMediaPlayer()?.setOnCompletionListener { mp: MediaPlayer? ->
                LoganUtils.logDebug(TAG, "play self audio finish")
                isPlaySelf = false
                handleEvaluateResult(false)
            }
        }
    }

    private fun addTranslationForView(view: View) {
        view.visibility = View.VISIBLE
    }

    private fun cancelTimer() {
        LoganUtils.logDebug(TAG, "cancelTimer() called")
        // Nulls the field after cancelling, so a repeated call does nothing.
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    private fun startTimer() {
        LoganUtils.logDebug(TAG, "startTimer() called")
        // Cancels any earlier timer so two pollers never run at once.
        cancelTimer()
        timer = Timer()
        // Polls every 30 ms starting immediately; each tick posts to the main thread, where the
        // state and video position are read.
        timer?.schedule(object : TimerTask() {
            private var handled = false
            override fun run() {
                post(Runnable {
                    // Ticks already queued through post can still run after cancel(); handled
                    // stops them from sending SHOW_QUESTION again.
                    if (handled) return@Runnable
                    currentPosition = videoListener?.getCurrentPosition() ?: 0
                    // While the state is READY or INIT the poll waits for readyTimeStamp,
                    // otherwise for startTimeStamp; rules without a ready phase use timeStamp.
                    val isShowing = !(currentState == STATE_READY || currentState == STATE_INIT)
                    val timestamp = if (rule.needToReady) {
                        if (isShowing) rule.startTimeStamp else rule.readyTimeStamp
                    } else {
                        rule.timeStamp
                    }
                    if (timestamp != 0L) {
                        LoganUtils.logDebug(
                            TAG,
                            "voice choice start timer delay $timestamp current : $currentPosition currentState: $currentState"
                        )
                        // The window is 300 ms wide around the target: for timestamp 5000 it
                        // accepts positions above 4900 and below 5200, so normal playback falls
                        // inside it on several 30 ms ticks.
                        if (currentPosition > (timestamp.toInt() - 100) && currentPosition < (timestamp.toInt() + 200)) {
                            LoganUtils.logDebug(TAG, "will to show question")
                            handled = true
                            cancel()
                            checkTimeState()
                            // The state is advanced first, so the video stops only on the move to
                            // START.
                            if (currentState == STATE_START && rule.videoState == 1) {
                                videoListener?.stopPlay()
                            }
                            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                        }
                    } else {
                        LoganUtils.logDebug(TAG, "start timer delay 0")
                        // A zero timestamp shows the question on the first tick.
                        handled = true
                        cancel()
                        checkTimeState()
                        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                    }
                })
            }
        }, 0, 30)
    }

    override fun onScrubStart(position: Int) {
        //不需要处理
    }

    override fun onScrubMove(position: Int) {
    }

    override fun onScrubStop(position: Int) {
        // Scrubbing question 0 of session 0 back before readyTimeStamp restarts polling, so the
        // ready point can be reached again.
        if (position < rule.readyTimeStamp && questionPosition == 0 && sessionPosition == 0) {
            startTimer()
        }
    }

    override fun handleHoleWords(result: SpeechResult, temp: List<PoemScore>) {
    }

    /**
     * Returns false; evaluation here starts from play or the enter animation, not automatically.
     */
    override fun needAutoEvaluate(): Boolean {
        return false
    }

    companion object {
        const val TAG = "QVoiceView"

        //题目的三种状态
        const val STATE_INIT = 0
        /**
         * The states are only compared for equality, never by size.
         */
        const val STATE_READY = 1
        const val STATE_START = 2
    }
}
