/*
 * Runs a read-aloud question for one character. When shown, it takes the RReadWord regulation,
 * displays its text and plays its prompt audio with a speaker animation. Recording starts when
 * that audio finishes, or at once if the audio file cannot be resolved. Each constructor binds the
 * recorder view, creates the record folder and then attaches the speaker click listener. Tapping
 * the speaker replays the prompt and restarts recording. onAdd and cloudExitAnimEnd reset score
 * and isFirstRead and schedule SHOW_QUESTION through questionHandler.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.view.AudioRecorderView
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R

class QReadCharacterView : BaseEvaluationQuestionView {

    /**
     * Absolute path of the prompt audio, resolved in showQuestion; while it is null, tapping the
     * speaker does nothing.
     */
    private var qReadCharacterFilePath: String? = null

    constructor(context: Context) : super(context) {
        // The recorder view is looked up right after super(...) returns, so the layout from
        // getLayoutId must already be in place by then.
        val audioRecorderView = findViewById<AudioRecorderView>(ViewIds.audioRecorderView)
        bindAudioRecordView(audioRecorderView)
        initData()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val audioRecorderView = findViewById<AudioRecorderView>(ViewIds.audioRecorderView)
        bindAudioRecordView(audioRecorderView)
        initData()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val audioRecorderView = findViewById<AudioRecorderView>(ViewIds.audioRecorderView)
        bindAudioRecordView(audioRecorderView)
        initData()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        val audioRecorderView = findViewById<AudioRecorderView>(ViewIds.audioRecorderView)
        bindAudioRecordView(audioRecorderView)
        initData()
        initListener()
    }

    //创建缓存音频文件夹
    private fun initData() {
        createRecordFolder()
    }

    override fun getLayoutId(): Int =
        R.layout.q_readcharacter_layout

    override fun needTips(): Boolean {
        return false
    }

    override fun showQuestion() {
        super.showQuestion()
        // Returns before touching any views when verifyActivity fails; super.showQuestion has
        // already run by this point.
        if (!verifyActivity()) return
        questionView = findViewById<ConstraintLayout>(ViewIds.readCharacter) as ViewGroup
        // Falls back to a default RReadWord when regulation is another type, so later reads need
        // no type checks. If qText and qAudio are both empty, nothing is displayed or played and
        // recording is not started here.
        var rRReadWord = BaseRegulation.RReadWord()
        if (regulation is BaseRegulation.RReadWord) {
            rRReadWord = regulation as BaseRegulation.RReadWord
        }

        if (rRReadWord.qText.isNotEmpty()) {
            voiceContent = rRReadWord.qText
            val readCharacterText: FontTextView = findViewById(ViewIds.readCharacterText)
            readCharacterText.text = rRReadWord.qText
        }

        if (rRReadWord.qAudio.isNotEmpty()) {
            // getFile may return null, which leaves the path null; that case takes the else
            // branch, which stops the speaker and starts recording straight away.
            qReadCharacterFilePath = ResourceManager.getFile(rRReadWord.qAudio)?.absolutePath
            if (!TextUtils.isEmpty(qReadCharacterFilePath)) {
                MediaUtil.playMp3(
                    qReadCharacterFilePath!!,
                    0
                )
                // The listeners go on whatever player getMediaPlayer returns after playMp3. On
                // prepare, the speaker Lottie is loaded and played; exceptions from starting it
                // are only printed.
                MediaUtil.getMediaPlayer()?.setOnPreparedListener {
                    findViewById<LottieAnimationView>(ViewIds.readCharacterSpeaker).setImageAssetsFolder("images")
                    findViewById<LottieAnimationView>(ViewIds.readCharacterSpeaker).setAnimation("lottie_speaker.json")
                    try {
                        playAnimWithoutSystemScaleValue(
                            findViewById(ViewIds.readCharacterSpeaker),
                            findViewById(ViewIds.readCharacterSpeaker)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The player is released before startRecord() is called without a time argument.
                MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                    MediaUtil.releasePlayer()
                    findViewById<LottieAnimationView>(ViewIds.readCharacterSpeaker).cancelAnimation()
                    startRecord()
                }
            } else {
                findViewById<LottieAnimationView>(ViewIds.readCharacterSpeaker).cancelAnimation()
                startRecord()
            }
        }
        // Reassigned even when qText is empty, so voiceContent then becomes that empty text.
        voiceContent = rRReadWord.qText
        LoganUtils.logDebug(TAG, "handleMessage voiceContent: $voiceContent")

        // Only the first read runs the enter animation through transferAnim, and both of its
        // callbacks are empty.
        if (isFirstRead) {
            transferAnim(true, object : AnimationListener {
                override fun onAnimStart() {

                }

                override fun onAnimEnd() {

                }
            })
        }
        LoganUtils.logDebug(TAG, "showQuestion")
    }

    private fun initListener() {
        findViewById<LottieAnimationView>(ViewIds.readCharacterSpeaker).setOnClickListenerWithoutEffect {
            // Taps are ignored while the recorder is playing back its own recording.
            if (findViewById<AudioRecorderView>(ViewIds.audioRecorderView).currStatus == AudioRecorderView.Companion.Status.PLAY_RECORDING) return@setOnClickListenerWithoutEffect
            qReadCharacterFilePath?.let { it1 ->
                findViewById<AudioRecorderView>(ViewIds.audioRecorderView).cancelRecord()
                MediaUtil.playMp3(
                    it1,
                    0
                )
                MediaUtil.getMediaPlayer()?.setOnPreparedListener {
                    findViewById<LottieAnimationView>(ViewIds.readCharacterSpeaker).setImageAssetsFolder("images")
                    findViewById<LottieAnimationView>(ViewIds.readCharacterSpeaker).setAnimation("lottie_speaker.json")
                    playAnimWithoutSystemScaleValue(
                        findViewById(ViewIds.readCharacterSpeaker),
                        findViewById(ViewIds.readCharacterSpeaker)
                    )
                }
                MediaUtil.getMediaPlayer()?.setOnCompletionListener { _ ->
                    LoganUtils.logDebug(
                        TAG,
                        "OnCompletion() called qReadCharacterFilePath = [${this.qReadCharacterFilePath}]"
                    )
                    findViewById<LottieAnimationView>(ViewIds.readCharacterSpeaker).cancelAnimation()
                    // Unlike the completion handler in showQuestion, this one passes a time: the
                    // regulation's timeStamp, or 8L when regulation is not an RReadWord. The
                    // player is not released here.
                    val timeStamp: Long =
                        if (regulation is BaseRegulation.RReadWord) {
                            (regulation as BaseRegulation.RReadWord).timeStamp
                        } else {
                            8L
                        }
                    startRecord(timeStamp)
                }
            }
        }
    }


    //透传动画
    override fun transferAnim(show: Boolean, listener: AnimationListener?) {
        // When showing without an enter animation, the view becomes visible at once, video
        // playback is stopped and the listener is notified synchronously.
        if (show && !needToPlayEnterAnim()) {
            questionView?.visibility = View.VISIBLE
            videoListener?.stopPlay()
            listener?.onAnimEnd()
            return
        }
        // If questionView is still null, as it is before showQuestion assigns it, no animation
        // plays and the listener is never called.
        if (show) questionView?.let { AnimationUtils.playShowAnim(it, listener) }
        else questionView?.let { AnimationUtils.playHideAnim(it, listener) }
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.logDebug(TAG, "onadd")
        // Only positions other than qPosition 0 with sPosition 0 reset the state and schedule
        // SHOW_QUESTION. For example, (0, 0) schedules nothing here, while (1, 0) or (0, 2) posts
        // it after delayTime.
        if (qPosition > 0 || sPosition != 0) {
            score = 1
            isFirstRead = true
             questionHandler?.postDelayed({questionHandler?.sendEmptyMessage(SHOW_QUESTION)},delayTime )
        }
    }

    override fun cloudExitAnimEnd() {
        super.cloudExitAnimEnd()
        score = 1
        isFirstRead = true
        // For an RReadWord regulation, its timeStamp doubles as the delay before SHOW_QUESTION;
        // any other regulation sends SKIP_TO_NEXT immediately.
        if (regulation is BaseRegulation.RReadWord) {
            questionHandler?.postDelayed({questionHandler?.sendEmptyMessage(SHOW_QUESTION)},(regulation as BaseRegulation.RReadWord).timeStamp )
        } else {
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
        }
    }

    override fun getType(): Int = 106

    companion object {
        const val TAG = "QReadCharacterView"
    }

}
