/*
 * Drives a read-aloud question by following the position of the session video rather than by user
 * input. onAdd loads the rule model and asks the handler to show the question. showQuestion then
 * starts a 30 ms timer that checks the video position against three timestamps: the ready cue
 * (animation and prompt audio), the start of recording, and the stop that reports and moves on.
 * The timer thread and the UI thread share readyCueShown, currentPosition and the recorder, so UI
 * work is always posted to the view. Pausing the activity stops the timer and the recording, and
 * resuming seeks back to the ready timestamp to run the sequence again.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.core.app.JobIntentService
import com.airbnb.lottie.LottieDrawable
import com.ixtavan.ei.AudioRecorder
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.BaseRegulation.RReadOnSmallStage
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.widget.VoiceRecordView
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.q_read_on_small_stage.view.maoDouHintLottie
import java.io.File
import java.util.Timer
import java.util.TimerTask

class QReadOnSmallStageView : BaseQuestionView {
    companion object {
        const val TAG = "QReadOnSmallStageView"
        const val TIMER_TAG = "QReadOnSmallStage_Timer"
        private const val BASE = 0.1f
        private const val SPACE = 300L
    }

    /**
     * Found again in reset, and only shown while recording; every access is null-safe because
     * reset fills it later, on the UI thread.
     */
    private var readVoiceRecordView: VoiceRecordView? = null
    private var timer: Timer? = null
    private var ruleModel = RReadOnSmallStage()
    private var recordFile: File? = null
    /**
     * Set only when the stop timestamp is reached; questionReport refuses to report until it is
     * true.
     */
    private var questionFinished = false //是否标记结束
    /**
     * Set after the report is posted, so a second stop tick cannot report the question twice.
     */
    private var isEndRecordAudioCalled = false
    /**
     * Volatile because the timer thread writes it and startTimer clears it from the caller's
     * thread.
     */
    @Volatile
    private var readyCueShown = false

    @Volatile
    private var currentPosition = 0L
    /**
     * Becomes true once the ready cue fires and false on release; onActivityResume uses it to
     * decide whether to rewind and restart the timer.
     */
    var isStartQuestion = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getLayoutId(): Int {
        return R.layout.q_read_on_small_stage
    }

    override fun getType(): Int {
        return 117
    }

    override fun needTips(): Boolean {
        return false
    }

    /**
     * Runs on the UI thread: it looks up the record view again and sets it to state 0, so a view
     * hidden by stopRecording comes back in that state.
     */
    fun reset() {
        post {
            readVoiceRecordView = null
            readVoiceRecordView?.visibility = GONE
            readVoiceRecordView = findViewById(R.id.readVoiceRecordView)
            readVoiceRecordView?.setState(0)
        }
    }

    /**
     * A missing regulation, or one of another type, keeps the default RReadOnSmallStage and asks
     * the handler to skip this question.
     */
    private fun initRuleModel(baseRegulation: BaseRegulation?) {
        if (baseRegulation != null && baseRegulation is RReadOnSmallStage) {
            ruleModel = baseRegulation
            LoganUtils.logDebug(TAG, "ruleModel--->$ruleModel")
        } else {
            LoganUtils.logDebug(TAG, "规则解析为空，或者类型不匹配直接返回")
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
        }
    }

    /**
     * The rule model must be set before SHOW_QUESTION, because showQuestion starts the timer that
     * reads its timestamps.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.logDebug(TAG, "onAdd is called regulation:$regulation")
        initRuleModel(regulation)
        // Nothing else shows it: from here it follows the session video
        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
    }

    override fun showQuestion() {
        super.showQuestion()
        reset()
        LoganUtils.logDebug(TAG, "showQuestion is called")
        startTimer()
    }

    /**
     * Clearing isStartQuestion stops a later resume from rewinding the video for a question that
     * is already released.
     */
    override fun releaseQuestion() {
        super.releaseQuestion()
        isStartQuestion = false
        LoganUtils.logDebug(TAG, "releaseQuestion is called")
        cancelTimer()
        stopRecording()
    }

    /**
     * Stops the video, the timer and the recorder together, so nothing reacts to the video
     * position while the activity is paused.
     */
    override fun onActivityPause() {
        super.onActivityPause()
        LoganUtils.logDebug(TAG, "onActivityPause is called")
        videoListener?.stopPlay()
        cancelTimer()
        stopRecording()
        reset()
    }

    /**
     * Only after the ready cue has fired: the video goes back to readyTimeStamp and the timer
     * restarts, so the cue, the recording and the stop all run again from there.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        LoganUtils.logDebug(TAG, "onActivityResume is called isStartQuestion:$isStartQuestion ")
        if (isStartQuestion) {
            videoListener?.seekTo(ruleModel.readyTimeStamp.toInt())
            startTimer()
        }
    }


    override fun setSessionAndQuestionV3(session: Session, question: Question) {
        super.setSessionAndQuestionV3(session, question)
        LoganUtils.logDebug(TAG, "setSessionAndQuestion sessionV3:$session")
        LoganUtils.logDebug(TAG, "setSessionAndQuestion questionV3:$question")
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        LoganUtils.logDebug(TAG, "onActivityDestroy is called")
        cancelTimer()
    }

    override fun cloudExitAnimEnd() {
        super.cloudExitAnimEnd()
        LoganUtils.logDebug(TAG, "cloudExitAnimEnd is called")
    }

    /**
     * No animation is played either way; the listener is told at once that the animation ended,
     * whether or not an enter animation was needed.
     */
    override fun transferAnim(enter: Boolean, listener: AnimationListener?) {
        LoganUtils.logDebug(TAG, "transferAnim is called enter:$enter listener:$listener")
        if (enter && !needToPlayEnterAnim()) {
            listener?.onAnimEnd()
            return
        }
        listener?.onAnimEnd()
    }

    /**
     * Cancelling first keeps only one timer alive, and clearing readyCueShown lets the ready cue
     * fire again on this run.
     */
    private fun startTimer() {
        LoganUtils.logDebug(TAG, "startTimer() called")
        cancelTimer()
        readyCueShown = false
        timer = Timer()
        // The first run is immediate and later runs come every 30 ms on the Timer's own thread,
        // not the UI thread.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // With no video listener the position reads as 0, which falls outside every window
                // unless a timestamp is below 200.
                currentPosition = videoListener?.getCurrentPosition() ?: 0
                LoganUtils.logDebug(TIMER_TAG, "currentPosition :$currentPosition   $currentPosition")
                // A window runs from 100 ms before to 200 ms after its timestamp, limits excluded.
                // With readyTimeStamp 5000, positions 4901 to 5199 match, which is about ten 30 ms
                // ticks. A timestamp of 0 turns that step off.
                if (!readyCueShown && ruleModel.readyTimeStamp != 0L && currentPosition > ruleModel.readyTimeStamp.toInt() - 100 && currentPosition < ruleModel.readyTimeStamp.toInt() + 200) {
                    // The ready cue fires once per timer run; startTimer allows it again.
                    readyCueShown = true
                    showMaoDouSpeak()
                }
                // This window has no once-only flag, so several ticks call startRecordAudio; its
                // isRecording check is the only thing that stops a repeat.
                if (ruleModel.startTimeStamp != 0L && currentPosition > ruleModel.startTimeStamp.toInt() - 100 && currentPosition < ruleModel.startTimeStamp.toInt() + 200) {
                    startRecordAudio()
                }
                // Order matters here. The timer is cancelled first, so later ticks cannot repeat
                // the stop. The flag is set before questionReport, which checks it. stopRecording
                // clears the handler queue before questionReport posts SKIP_TO_NEXT.
                if (ruleModel.stopTimeStamp != 0L && currentPosition > ruleModel.stopTimeStamp.toInt() - 100 && currentPosition < ruleModel.stopTimeStamp.toInt() + 200) {
                    cancelTimer()
                    questionFinished = true
                    stopRecording()
                    questionReport()
                }
            }
        }, 0, 30)

    }

    /**
     * Called from the timer thread, so the work is posted to the UI thread. qAudio chooses the
     * path: empty means nothing happens, an http prefix plays it as a URL, and anything else is
     * looked up through ResourceManager.
     */
    private fun showMaoDouSpeak() {
        LoganUtils.logDebug(TAG, "showMaoDouSpeak() called ruleModel.qAudio:${ruleModel.qAudio}")
        isStartQuestion = true
        post {
            if (TextUtils.isEmpty(ruleModel.qAudio)) {
                LoganUtils.logDebug(TAG, "准备音频为空,不处理")
            } else if (ruleModel.qAudio.startsWith("http") || ruleModel.qAudio.startsWith("https")) {
                // The video pauses during the cue and restarts only when the prompt audio
                // completes.
                videoListener?.stopPlay()
                maoDouHintLottie.visibility = View.VISIBLE
                maoDouHintLottie.setAnimation("small_stage/maodou_jump_top/data.json")
                maoDouHintLottie.imageAssetsFolder = "small_stage/maodou_jump_top/images"
                maoDouHintLottie.repeatCount = 0
                // Old listeners are removed so earlier cues cannot fire again when this jump
                // animation ends.
                maoDouHintLottie.removeAllAnimatorListeners()

                maoDouHintLottie.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}

                    // When the one-shot jump ends, the prompt audio starts and the animation
                    // switches to the endless speaking loop until the audio completes.
                    override fun onAnimationEnd(animation: Animator) {
                        LoganUtils.logDebug(TAG, "出现lottie播完")
                        MediaUtil.playMp3(ruleModel.qAudio, 2)
                        // The completion listener goes on the player that playMp3 has just
                        // started; it hides the animation and resumes the video.
                        MediaUtil.getMediaPlayer()?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                            override fun onCompletion(player: MediaPlayer?) {
                                maoDouHintLottie.cancelAnimation()
                                maoDouHintLottie.visibility = View.GONE
                                videoListener?.startPlay()
                            }
                        })
                        maoDouHintLottie.cancelAnimation()
                        maoDouHintLottie.setAnimation("small_stage/maodou_loop_speak/data.json")
                        maoDouHintLottie.imageAssetsFolder = "small_stage/maodou_loop_speak/images"
                        maoDouHintLottie.repeatCount = LottieDrawable.INFINITE
                        // Removing listeners keeps this end handler from running again for the
                        // looping animation that replaces the jump.
                        maoDouHintLottie.removeAllAnimatorListeners()
                        maoDouHintLottie.playAnimWithoutSystemScaleValue(maoDouHintLottie)
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {}

                })
                maoDouHintLottie.playAnimWithoutSystemScaleValue(maoDouHintLottie)
            } else {
                // If the file cannot be found, nothing is shown and the video keeps playing.
                val file = ResourceManager.getFile(ruleModel.qAudio)
                LoganUtils.logDebug(TAG, "file:${file?.absolutePath}")
                if (null != file) {
                    maoDouHintLottie.visibility = View.VISIBLE
                    maoDouHintLottie.setAnimation("small_stage/maodou_jump_top/data.json")
                    maoDouHintLottie.imageAssetsFolder = "small_stage/maodou_jump_top/images"
                    maoDouHintLottie.repeatCount = 0
                    maoDouHintLottie.removeAllAnimatorListeners()
                    maoDouHintLottie.addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            LoganUtils.logDebug(TAG, "出现lottie播完")

                            val path = file.absolutePath
                            MediaUtil.playMp3(path, 0)
                            MediaUtil.getMediaPlayer()?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                                override fun onCompletion(player: MediaPlayer?) {
                                    // Listeners are dropped before the cancel, so hiding the
                                    // animation cannot reach the jump listener.
                                    maoDouHintLottie.removeAllAnimatorListeners()
                                    maoDouHintLottie.cancelAnimation()
                                    maoDouHintLottie.visibility = View.GONE
                                    videoListener?.startPlay()
                                }
                            })

                            maoDouHintLottie.cancelAnimation()
                            maoDouHintLottie.setAnimation("small_stage/maodou_loop_speak/data.json")
                            maoDouHintLottie.imageAssetsFolder = "small_stage/maodou_loop_speak/images"
                            maoDouHintLottie.repeatCount = LottieDrawable.INFINITE
                            maoDouHintLottie.removeAllAnimatorListeners()

                            maoDouHintLottie.playAnimWithoutSystemScaleValue(maoDouHintLottie)

                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationStart(animation: Animator) {

                        }
                    })
                    maoDouHintLottie.playAnimWithoutSystemScaleValue(maoDouHintLottie)
                } else {
                    LoganUtils.logDebug(TAG, "本地音频为空,不处理")
                }
            }
        }
    }

    /**
     * Each start makes a fresh, empty file in the small-read folder, named from the current
     * question, and prepares the recorder on it; an old file of that name is deleted first.
     */
    private fun startRecordAudio() {
        LoganUtils.logDebug(TAG, "startRecordAudio() called")
        if (AudioRecorder.isRecording()) {
            LoganUtils.logDebug(TAG, "录音机已经启动")
        } else {
            recordFile = File(FileUtils2.getSmallReadDir(), FileUtils2.getAudioFileName(questionV3))
            if (recordFile != null) {
                LoganUtils.logDebug(TAG, "本地录音文件recordFile:${recordFile?.absolutePath}")
                if (recordFile?.parentFile?.exists() == false) {
                    recordFile?.parentFile?.mkdirs()
                }
                if (recordFile != null && recordFile!!.exists()) {
                    recordFile?.delete()
                }

                recordFile?.createNewFile()

                AudioRecorder.prepare(recordFile)

                post {
                    // Integer seconds between start and stop, rounded down: start 12500 and stop
                    // 20000 give 7500 / 1000 = 7.
                    val duration = ((ruleModel.stopTimeStamp - ruleModel.startTimeStamp) / 1000).toInt()

                    LoganUtils.logDebug(TAG, "duration:$duration readVoiceRecordView:${readVoiceRecordView.toString()}")

                    readVoiceRecordView?.visibility = View.VISIBLE
                    readVoiceRecordView?.setState(2, duration, false, false)
                }
            } else {
                LoganUtils.logDebug(TAG, "本地录音文件创建失败！")
            }
        }
    }

    /**
     * removeCallbacksAndMessages(null) empties the whole handler queue. That includes the volume
     * polling and any queued messages, so it must run before SKIP_TO_NEXT is sent.
     */
    private fun stopRecording() {
        LoganUtils.logDebug(TAG, "stopRecording() called")
        questionHandler?.removeCallbacksAndMessages(null)
        AudioRecorder.stop()
        post {
            readVoiceRecordView?.visibility = View.GONE
        }
    }

    /**
     * The next poll is scheduled first, so polling goes on every 300 ms even when the amplitude is
     * null and the method returns early; only clearing the handler stops it.
     */
    private fun onVolumeChanged() {
        questionHandler?.postDelayed({ onVolumeChanged() }, 300) // 轮询
        if (AudioRecorder.isRecording()) {
            val maxAmplitude = AudioRecorder.recorder?.maxAmplitude
            if (maxAmplitude == null) {
                LoganUtils.logDebug(TAG, "maxAmplitude is null")
                return
            }
            LoganUtils.logDebug(TAG, "maxAmplitude max:$maxAmplitude")

            // Scales the recorder's peak amplitude to a fifth for the meter: a peak of 10000
            // becomes 2000.
            val r = maxAmplitude.toFloat() * 0.2f
            LoganUtils.logDebug(TAG, "maxAmplitude r:$r")
            post {
                readVoiceRecordView?.setInputVolume(r.toInt())
            }
        }
    }

    /**
     * Does nothing unless the recorder is running; resumeRecording below works the same way.
     */
    fun pauseRecording() {
        LoganUtils.logDebug(TAG, "pauseRecording is called 录音启动:${AudioRecorder.isRecording()}")
        if (AudioRecorder.isRecording()) {
            AudioRecorder.pause()
        }
    }

    fun resumeRecording() {
        LoganUtils.logDebug(TAG, "resumeRecording is called 录音启动:${AudioRecorder.isRecording()}")
        if (AudioRecorder.isRecording()) {
            AudioRecorder.resume()
        }
    }

    /**
     * Queues a job for MediaTaskService that mixes the recorded audio into the given video, cut at
     * productTimeStamp, into <questionKey>_result.mp4 with auto upload off. recordFile must
     * already exist from startRecordAudio, or the !! throws.
     */
    fun mixQuestionVideoAndAudio(mvPath: String) {
        val bundle = Bundle()
        LoganUtils.logDebug(TAG, "cropQuestionVideoAndAudio $bundle")
        val outputFile = File(FileUtils2.getSmallReadDir(), FileUtils2.getQuestionKey(questionV3) + "_result.mp4")
        LoganUtils.logDebug(TAG, "outputFile:${outputFile.absolutePath}")
        val intent = Intent(context, MediaTaskService::class.java)
        bundle.putString("task", "mix_audio_and_video")
        bundle.putString("audio_path", recordFile!!.absolutePath)
        bundle.putString("video_path", mvPath)
        bundle.putLong("cut_timestamp", ruleModel.productTimeStamp)
        bundle.putString("output_path", outputFile.absolutePath)
        bundle.putInt("type", 3)
        // A missing listener sends opus id 0 and course id "0".
        bundle.putInt("opus_id", qListener?.getFileOpusId() ?: 0)
        bundle.putString("course_id", (qListener?.getCourseId() ?: 0).toString())
        bundle.putBoolean("task_auto_upload", false)

        intent.action = "com.baijiahulian.madou.upload"
        intent.putExtra("bundle", bundle)
        // Job id 1 is passed for every mix request that goes through this method.
        JobIntentService.enqueueWork(context,MediaTaskService::class.java,1,intent)
    }

    /**
     * 答题上报
     */
    private fun questionReport() {
        LoganUtils.logDebug(TAG, "questionReport() called")
        // Both guards are needed: the first blocks a second report after one was posted, and the
        // second blocks a report before the stop timestamp.
        if (isEndRecordAudioCalled) return
        if (!questionFinished) return
        LoganUtils.logDebug(TAG, "答题完成，进行题目上报 sessionV3:$sessionV3")
        LoganUtils.logDebug(TAG, "答题完成，进行题目上报 questionV3:$questionV3")
        post {
            // The flag is set in the same UI-thread block as the report, so a second stop handled
            // before this block runs could still queue another report.
            qListener?.questionReport(sessionV3.sessionId, AuthManager.instance.uid, questionV3.questionId, questionV3.qTypeId, 3, "", "", "", 3)
            isEndRecordAudioCalled = true
            // the reading is over: the session goes on
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
        }
    }

    /**
     * Timer.cancel stops future runs but lets a running task finish, so calling it from inside the
     * task, as the stop step does, is allowed.
     */
    private fun cancelTimer() {
        LoganUtils.logDebug(TAG, "cancelTimer() called")
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }
}
