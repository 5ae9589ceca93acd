/*
 * Runs a poem recording question: a reference video and an accompaniment track play as a paused
 * loop (preview), then play once while the user records their voice, and after scoring a result
 * screen loops the reference video and shows stars and per-line scores. Control moves through the
 * Step state machine via nextStep, driven by the mic, repeat and finish buttons, player callbacks
 * and the evaluator callbacks from the base class. Four ExoPlayer instances are held: two for
 * preview and recording, two for the result screen, and releasePlayer frees all of them. Finishing
 * starts a chain that extracts the video's audio track into fileFolderName, and the extractVideo,
 * synthesis, uploadWords and loopOpus steps build on the same folder and on recordFile. Activity
 * stop and resume pause or restart playback according to currStep, using onPageStop to remember
 * that a stop happened.
 */
package com.baijiahulian.maodou.course.question.view

import android.animation.Animator
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.TitleBarClickListener
import com.ixtavan.ei.common.utils.LoganUtils
import me.jessyan.autosize.utils.ScreenUtils
import com.ixtavan.ei.config.ConfigCache
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.PoemAdapter
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.data.vo.HasOpus
import com.baijiahulian.maodou.data.vo.VoiceResult
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.utils.ResultAudioHelper
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import kotlinx.android.synthetic.main.q_record_layut.view.*
import java.io.File
import kotlin.collections.reverse

class QRecordView : BaseEvaluationQuestionView, View.OnClickListener {

    /**
     * Plays the reference video during preview and recording; its ended state is handled by
     * VideoPlayerListener.
     */
    private lateinit var mVideoExoPlayer: SimpleExoPlayer
    /**
     * Plays the accompaniment track in step with the video; while recording it plays only when the
     * follow-read checkbox is checked.
     */
    internal lateinit var mAudioExoPlayer: SimpleExoPlayer
    /**
     * Set by onActivityStop and cleared at the end of onActivityResume, so resume restarts
     * playback only after a real stop.
     */
    internal var onPageStop: Boolean = false
    /**
     * Target file for the recorder, created once per view in createRecordFile; it is also the
     * second audio input to synthesis and the result audio source.
     */
    private lateinit var recordFile: File
    /**
     * Filled when the MediaPlayer in showView reports prepared; stays 0 until then, which makes
     * the recording length 0 seconds.
     */
    private var videoDurationInMillis = 0
    /**
     * Set from the evaluation score (1 to 3) and sent with the upload; evaluatorError resets it to
     * 1.
     */
    private var starCount = 1
    private lateinit var poemAdapter: PoemAdapter
    private var evaluateRequestId: String = ""
    /**
     * Starts as DEFAULT, and nextStep ignores that value, so nothing plays until showView moves to
     * PREVIEW.
     */
    internal var currStep: Step = Step.DEFAULT
    /**
     * Path of the record directory; extracted audio, the silent video and other intermediate files
     * are written into it.
     */
    internal var fileFolderName: String = ""

    // input video path (视频路径)
    private var videoPath: String = ""

    internal var resultVideoExoPlayer: SimpleExoPlayer? = null
    internal var resultAudioExoPlayer: SimpleExoPlayer? = null

    /**
     * uploadWords does nothing while this is null.
     */
    internal var outputVideoFile: File? = null
    private var opus = HasOpus()
    /**
     * Guards against starting extraction and upload twice; set in extractAudio and checked by the
     * finish button and the retry dialog.
     */
    internal var hasClickUploaded: Boolean = false
    private var spaceIndex: Int = -1

    /**
     * Assigned at the end of every constructor, after initView, initData and initListener have
     * run.
     */
    var poemPunctuationList: ArrayList<PoemScore>

    constructor(context: Context) : super(context) {
        // initView must run before initData and initListener because both use the players and
        // views it sets up.
        initView()
        initData()
        initListener()
        poemPunctuationList = arrayListOf()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        initData()
        initListener()
        poemPunctuationList = arrayListOf()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
        initData()
        initListener()
        poemPunctuationList = arrayListOf()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
        initData()
        initListener()
        poemPunctuationList = arrayListOf()
    }

    override fun getLayoutId(): Int {
        return R.layout.q_record_layut
    }

    override fun getType(): Int {
        // Fixed type code for this question view.
        return 100
    }

    override fun needTips(): Boolean {
        return false
    }

    /**
     * Binds the poem list to PoemAdapter and creates all four players before the recorder view is
     * bound.
     */
    private fun initView() {
        poemAdapter = PoemAdapter()

        recordPoemLayout.layoutManager = LinearLayoutManager(context)
        recordPoemLayout.adapter = poemAdapter
        recordPoemLayout.addItemDecoration(getItemDecoration())

        initPlayer()
        initResultPlayer()
        bindAudioRecordView(audioRecorderView)

    }

    private fun getItemDecoration(): RecyclerView.ItemDecoration {
        return QRecordItemDecoration()
    }

    /**
     * Both preview players start paused; their media sources are set later by nextStep.
     */
    private fun initPlayer() {
        mVideoExoPlayer = SimpleExoPlayer.Builder(context).build()
        mVideoExoPlayer.playWhenReady = false
        videoPlayerView.player = mVideoExoPlayer
        mVideoExoPlayer.addListener(VideoPlayerListener(mVideoExoPlayer, this))

        mAudioExoPlayer = SimpleExoPlayer.Builder(context).build()
        mAudioExoPlayer.playWhenReady = false
        mAudioExoPlayer.addListener(AudioPlayerListener(mAudioExoPlayer, this))
    }

    /**
     * The result video draws into recordVideoView while the preview video uses videoPlayerView, so
     * the layout can switch between them by visibility alone.
     */
    private fun initResultPlayer() {

        resultVideoExoPlayer = SimpleExoPlayer.Builder(context).build()
        resultVideoExoPlayer?.let {
            it.playWhenReady = false
            recordVideoView.player = it
            it.addListener(ResultVideoPlayerListener(it, this))
        }

        resultAudioExoPlayer = SimpleExoPlayer.Builder(context).build()
        resultAudioExoPlayer?.let {
            it.repeatMode = Player.REPEAT_MODE_ALL
            it.addListener(ResultAudioPlayerListener(it, this))
        }
    }

    /**
     * The result video loops and starts at once, while the user's recording is loaded into the
     * result audio player looped but paused.
     */
    private fun showResultPlayer() {
        resultVideoExoPlayer?.let {
            it.playWhenReady = true
            it.repeatMode = Player.REPEAT_MODE_ALL
            it.setMediaSource(createMediaSource(question.qCont1.finalOpusVideo))
            it.prepare()
        }
        resultAudioExoPlayer?.let {
            it.repeatMode = Player.REPEAT_MODE_ALL
            it.playWhenReady = false
            val uri = Uri.parse(recordFile.path)
            it.setMediaSource(createMediaSource(uri))
            it.prepare()
        }

    }

    /**
     * Runs before initListener, so setting the checkbox from the cached pairedReading value does
     * not fire its change listener.
     */
    private fun initData() {

        followReadCb.isChecked = ConfigCache.instance.pairedReading != 0

        createRecordFile()
    }

    /**
     * Each view gets a new file name from FileUtils2, so a later recording in another view does
     * not reuse this file.
     */
    private fun createRecordFile() {
        val recordDir = File(FileUtils2.getRecordDir())
        FileUtils2.ensureDirectory(recordDir)
        val recordFileName = FileUtils2.newRecordFileName()
        recordFile = File(recordDir, recordFileName)

        fileFolderName = recordDir.path
        LoganUtils.logDebug(TAG, "createRecordFile() fileFolderName = [${fileFolderName}]")
    }

    private fun initListener() {
        questionBack.setOnClickListenerWithEffect(this)
        micViewLayout.setOnClickListener(this)
        recordRepeatBtn.setOnClickListenerWithEffect(this)
        recordFinishBtn.setOnClickListenerWithEffect(this)

        // Has an effect only while recording; in other steps the checked state is simply read the
        // next time nextStep enters RECORDING.
        followReadCb.setOnCheckedChangeListener { _, isChecked ->
            LoganUtils.logDebug(TAG, "followReadCb click isChecked = [${isChecked}]")
            if (currStep == Step.RECORDING) {
                // Seeking the accompaniment to the video's current position keeps the two aligned
                // when it is switched on mid-recording.
                if (isChecked) {
                    mAudioExoPlayer.seekTo(mVideoExoPlayer.currentPosition)
                    mAudioExoPlayer.playWhenReady = isChecked
                } else {
                    mAudioExoPlayer.playWhenReady = isChecked
                }
            }
        }

        // When the tap hint animation finishes, the guide timer is scheduled again, so while in
        // PREVIEW the hint returns every RECORD_TIP_TIME_IN_MILLS after it ends.
        clickTipAnimView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                LoganUtils.logDebug(TAG, "clickTipAnimView onAnimationEnd() called")
                showClickGuideView()
                clickTipAnimView.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })

    }

    /**
     * Resolves a resource key to a local file through ResourceManager; if no file exists, the URI
     * is built from an empty string.
     */
    private fun createMediaSource(resourcePath: String): ProgressiveMediaSource {
        LoganUtils.logDebug(TAG, "createMediaSource resourcePath: $resourcePath")
        LoganUtils.logDebug(TAG, "createMediaSource: ${ResourceManager.getPath(resourcePath)}")
        val uri = Uri.parse(ResourceManager.getFile(resourcePath)?.absolutePath ?: "")
        return createMediaSource(uri)
    }

    /**
     * Builds a progressive source whose user agent is taken from the app name string resource.
     */
    private fun createMediaSource(uri: Uri): ProgressiveMediaSource {
        return ProgressiveMediaSource.Factory(DefaultDataSourceFactory(context, Util.getUserAgent(context, this.resources.getString(com.umeng.umzid.R.string.app_name)))).createMediaSource(uri)
    }

    /**
     * Points both the recorder view and the base class at recordFile, then records for the video
     * length in whole seconds.
     */
    internal fun startRecordWorks() {
        LoganUtils.logDebug(TAG, "startRecord() called")
        audioRecorderView.audioFile = recordFile
        setAudioFile(recordFile)

        val recordWorksCallback = QRecordViewStartRecordWorksCallback(this)
        // Integer division drops the remainder: a 65,400 ms video gives a 65 second limit, and any
        // duration under 1000 ms gives 0.
        audioRecorderView.startRecord(videoDurationInMillis / 1000L, recordWorksCallback, null, false)

    }

    /**
     * Players are released before the base cleanup, and pending handler messages such as the
     * delayed guide are cleared afterwards.
     */
    override fun releaseQuestion() {
        releasePlayer()
        super.releaseQuestion()
        questionHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Shows or hides the loading overlay; tipResId picks the text, for example works_uploading
     * during extraction and works_scoring by default.
     */
    fun showHideScoringLoading(isShow: Boolean, tipResId: Int = R.string.works_scoring) {
        LoganUtils.logDebug(TAG, "showHideScoringLoading() called with: isShow = [${isShow}], tipResId = [${tipResId}]")
        if (isShow) {
            loadingCl.visibility = View.VISIBLE
            loadingAv.imageAssetsFolder = "images"
            loadingAv.setAnimation("lottie_loading.json")
            playAnimWithoutSystemScaleValue(loadingAv, loadingAv)
            loadingTipFtv.text = context.resources.getString(tipResId)
        } else {
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    /**
     * Switches from the recording layout to the result layout: the result players start, the poem
     * list is filled from poemScoreList with spaceIndex, and the stars are lit from starCount.
     */
    private fun showScoreResult() {
        LoganUtils.logDebug(TAG, "showScoreResult() called screen w : " + ScreenUtils.getScreenSize(context)[0] + "  h : " + ScreenUtils.getScreenSize(context)[1])
        qListener?.initViewGone(false)
        showResultPlayer()
        poemAdapter.setSpaceIndex(spaceIndex)
        poemAdapter.setData(poemScoreList)
        poemAdapter.notifyDataSetChanged()
        recordStarView.setStarLightNumber(starCount)
        // stop(true) also clears each preview player's media, so a later RECORDING step must set
        // and prepare sources again, which nextStep does.
        mVideoExoPlayer.stop(true)
        mAudioExoPlayer.stop(true)
        qListener?.initViewGone(false)
        videoPlayerView.visibility = View.GONE
        recordVideoView.visibility = View.VISIBLE
        recordResultLayout.visibility = View.VISIBLE
        audioRecorderView.visibility = View.GONE
        followReadCb.visibility = View.GONE
        showHideScoringLoading(false)
        showTone()
    }

    /**
     * Plays the tone returned by ResultAudioHelper only if the path is non-empty and ends in .mp3;
     * other results are skipped silently.
     */
    private fun showTone() {
        val tone = ResultAudioHelper.getResultAudioFile(5, 0)
        when {
            tone.isNotEmpty() -> {
                if (tone.endsWith(".mp3")) {
                    MediaUtil.playMp3(tone, 1)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            questionBack -> {
                qListener?.back()
            }
            // Ignored while already recording, so repeated taps do not restart the recording.
            micViewLayout -> {
                if (currStep == Step.RECORDING) {
                    return
                }
                LoganUtils.logInfo(TAG, "startRecord works")
                // Cancels the pending guide and the hint animation so the tap hint does not appear
                // over the recording.
                questionHandler?.removeMessages(SHOW_GUIDE)
                MediaUtil.releasePlayer()
                clickTipAnimView.cancelAnimation()
                clickTipAnimView.visibility = View.GONE

                nextStep(Step.RECORDING)
            }
            // Stops and clears both result players and shows the reference video again before
            // re-entering RECORDING.
            recordRepeatBtn -> {
                resultVideoExoPlayer?.stop(true)
                resultAudioExoPlayer?.stop(true)

                qListener?.initViewGone(true)

                videoPlayerView.visibility = View.VISIBLE
                recordVideoView.visibility = View.GONE

                nextStep(Step.RECORDING)
            }
            recordFinishBtn -> {
                LoganUtils.logDebug(TAG, "recordCompleteSiv click hasWorks.hasOpus = [$opus.hasOpus]")
                // The flag blocks a second extraction and upload while the first is still running.
                if (!hasClickUploaded) {
                    extractAudio()
                }
            }
        }
    }

    /**
     * Uploads the synthesized video with its formatted duration, star count and evaluation request
     * id; on success it starts polling with the returned id, on failure it hides the loading
     * overlay and offers a retry.
     */
    internal fun uploadWords() {
        LoganUtils.logDebug(TAG, "uploadWords videoDurationInMillis: $videoDurationInMillis")
        outputVideoFile?.let {
            val uploadOpusInterface = object: UploadOpusInterface {
                override fun onSuccess(requestId: String) {
                    loopOpus(requestId)
                }

                override fun onFailed() {
                    showHideScoringLoading(false)
                    showUploadFailedDialog()
                }
            }
            qListener?.uploadOpus(it,
                    MediaUtils.formatDuration(videoDurationInMillis.toLong()),
                    starCount,
                    evaluateRequestId,
                    uploadOpusInterface,
                    "",
                    0,
                    0,
                    0,
                    false
            )
        }
    }

    /**
     * Polling results are handled by LoopOpusCallback, which gets this view and the request id.
     */
    private fun loopOpus(requestId: String) {
        val loopOpusInterface = LoopOpusCallback(this, requestId)
        qListener?.loopOpus(requestId, loopOpusInterface)
    }

    /**
     * First step after finishing: sets the guard flag, shows the uploading overlay, and writes the
     * audio track of videoPath to INPUT_BG_MUSIC_AUDIO_NAME in fileFolderName.
     */
    private fun extractAudio() {
        hasClickUploaded = true
        LoganUtils.logDebug(TAG, "extractAudio() called")
        showHideScoringLoading(true, R.string.works_uploading)
        try {
            var extractedAudioFile = File(fileFolderName + "/" + INPUT_BG_MUSIC_AUDIO_NAME)
            //判断文件是否存在
            if (extractedAudioFile.exists()) {
                LoganUtils.logDebug(TAG, "extractAudio 删除: " + extractedAudioFile.name)
                extractedAudioFile.delete()
            }
            extractedAudioFile = File(fileFolderName, INPUT_BG_MUSIC_AUDIO_NAME)

            LoganUtils.logDebug(TAG, "onClick file:" + extractedAudioFile.path)

            val callback = AudioExtractCallback(this)
            LoganUtils.logDebug(TAG, "onClick videoPath: $videoPath")
            val videoPathNoBgMusic = videoPath
            MediaUtils.extractAudio(videoPathNoBgMusic, extractedAudioFile.path, callback)

        } catch (e: Exception) {
            e.printStackTrace()
            LoganUtils.logError(TAG, "extractAudio: e = [${e}]")
        }
    }

    /**
     * Writes a copy of videoPath with its audio removed to INPUT_VIDEO_NO_BG_MUSIC_NAME, deleting
     * any earlier copy first; VideoExtractCallback receives the target file.
     */
    internal fun extractVideo() {
        LoganUtils.logDebug(TAG, "extractVideo() called")
        var extractedVideoFile = File(fileFolderName + "/" + INPUT_VIDEO_NO_BG_MUSIC_NAME)

        //判断文件是否存在
        if (extractedVideoFile.exists()) {
            LoganUtils.logDebug(TAG, "extractVideo 删除: " + extractedVideoFile.name)
            extractedVideoFile.delete()
        }

        extractedVideoFile = File(fileFolderName, INPUT_VIDEO_NO_BG_MUSIC_NAME)
        val callback = VideoExtractCallback(this, extractedVideoFile)
        val videoPathNoBgMusic = videoPath
        MediaUtils.removeAudio(videoPathNoBgMusic, extractedVideoFile.path, callback)
    }

    /**
     * Mixes the extracted background audio and the user's recording into the silent video at
     * outputVideoPath, each starting at the offset given by getAudioInsertList.
     */
    internal fun synthesis(videoPathNoBgMusic: String, outputVideoPath: String) {
        val callback = QRecordViewSynthesisCallback(this)
        MediaUtils.mixAudioListIntoVideo(videoPathNoBgMusic, getAudioPathList(), getAudioInsertList(), outputVideoPath, callback)
    }

    /**
     * Returns one insert offset per audio path, matched by index; both are "0", so reversing
     * leaves ["0", "0"] unchanged and both tracks start at the beginning.
     */
    private fun getAudioInsertList(): ArrayList<String> {
        val audioInsertList = ArrayList<String>()
        audioInsertList.add(0, "0")
        audioInsertList.add(1, "0")
        audioInsertList.reverse()
        return audioInsertList
    }

    /**
     * Inserting at index 0 twice gives [recordFile, bgAudio], and reverse turns it into [bgAudio,
     * recordFile], which is the order synthesis passes to the mixer.
     */
    private fun getAudioPathList(): List<String> {
        val audioPathList = File(fileFolderName + "/" + INPUT_BG_MUSIC_AUDIO_NAME)
        val list = ArrayList<String>()
        list.add(0, audioPathList.path)
        list.add(0, recordFile.path)
        list.reverse()
        return list
    }

    /**
     * Sets currStep first, then prepares players for the new step; COMPLETE and DEFAULT change
     * nothing here.
     */
    private fun nextStep(newStep: Step) {
        LoganUtils.logDebug(TAG, "nextStep() called with: newStep = [$newStep]")
        currStep = newStep
        when (currStep) {
            Step.PREVIEW -> {
                //展示麦克风，只能点击,其他不可操作
                if (audioRecorderView.visibility != View.VISIBLE) {
                    audioRecorderView.visibility = View.VISIBLE
                }
                //跟砸字样消失
                if (followReadCb.visibility == View.VISIBLE) {
                    followReadCb.visibility = View.GONE
                }
                // In preview both tracks loop but stay paused; cloudExitAnimEnd or
                // onActivityResume starts them.
                mVideoExoPlayer.repeatMode = Player.REPEAT_MODE_ALL
                mVideoExoPlayer.playWhenReady = false
                LoganUtils.logDebug(TAG, "nextStep: $question")
                LoganUtils.logDebug(TAG, "nextStep: ${question.qCont1}")
                mVideoExoPlayer.setMediaSource(createMediaSource(question.qCont1.finalOpusVideo))
                mVideoExoPlayer.prepare()
                mAudioExoPlayer.repeatMode = Player.REPEAT_MODE_ALL
                mAudioExoPlayer.playWhenReady = false
                mAudioExoPlayer.setMediaSource(createMediaSource(question.qCont1.accompanySound))
                mAudioExoPlayer.prepare()
            }
            Step.RECORDING -> {
                if (audioRecorderView.visibility != View.VISIBLE) {
                    audioRecorderView.visibility = View.VISIBLE
                }
                //跟砸字样显示
                if (followReadCb.visibility != View.VISIBLE) {
                    followReadCb.visibility = View.VISIBLE
                }
                //结果消失
                if (recordResultLayout.visibility == View.VISIBLE) {
                    recordResultLayout.visibility = View.GONE
                }
                //倒计时动画
                countDownImageView.visibility = View.VISIBLE

                // The video plays once with looping off, so it reaches STATE_ENDED, which
                // VideoPlayerListener handles.
                mVideoExoPlayer.playWhenReady = true
                mVideoExoPlayer.repeatMode = Player.REPEAT_MODE_OFF
                mVideoExoPlayer.setMediaSource(createMediaSource(question.qCont1.finalOpusVideo))
                mVideoExoPlayer.prepare()
                // Playback starts at 100 ms rather than 0.
                mVideoExoPlayer.seekTo(100)

                mAudioExoPlayer.repeatMode = Player.REPEAT_MODE_OFF
                // The accompaniment plays only if the follow-read checkbox is checked; the
                // checkbox listener can change this while recording.
                mAudioExoPlayer.playWhenReady = followReadCb.isChecked
                mAudioExoPlayer.setMediaSource(createMediaSource(question.qCont1.accompanySound))
                mAudioExoPlayer.prepare()
            }
            Step.COMPLETE -> {
            }
            else -> {
            }
        }
    }

    /**
     * Opens the shared upload-failed dialog through ARouter and casts the result to
     * CommonStyleDialogFragment, so the route must return that type.
     */
    internal fun showUploadFailedDialog() {
        LoganUtils.logDebug(TAG, "showUploadFailedDialog() called")


        val tempDialog = ARouter.getInstance()
                .build("/common_dialog/CommonStyleDialogFragment")
                .withString("style", "upload_fail")
                .navigation(context)

        val dialog = tempDialog as CommonStyleDialogFragment

        dialog.dismissListener = object : TitleBarClickListener {
            override fun onMiddleClick(v: View) {
                super.onMiddleClick(v)
            }

            override fun onLeftClick(v: View) {
                super.onLeftClick(v)
                dialog.dismiss()
            }

            // Retrying restarts from extractAudio only if hasClickUploaded has been cleared.
            override fun onRightClick(v: View) {
                super.onRightClick(v)
                dialog.dismiss()
                if (!hasClickUploaded) {
                    extractAudio()
                }
            }
        }
        // The dialog needs a FragmentManager; with any other context it is only logged and never
        // shown.
        if (context is FragmentActivity) {
            val fragmentManager = (context as FragmentActivity).supportFragmentManager
            dialog.show(fragmentManager, "CommonStyleDialogFragment")
        } else {
            LoganUtils.logDebug(TAG, "context is not FragmentActivity")
        }
    }

    /**
     * Each time the question is added, showView resets the view to preview.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.logDebug(TAG, "hasWorks.hasOpus = [${opus.hasOpus}]")
        showView()
    }

    /**
     * Both branches call onAnimEnd once, so the caller always gets the end callback and no enter
     * animation plays here.
     */
    override fun transferAnim(showAnim: Boolean, listener: AnimationListener?) {
        if (showAnim && !needToPlayEnterAnim()) {
            listener?.onAnimEnd()
            return
        }
        listener?.onAnimEnd()
    }

    /**
     * After a stop, preview resumes both tracks; a stopped recording was cancelled, so RECORDING
     * goes back to preview via showView and then plays; COMPLETE resumes only the result video.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        if (onPageStop) {
            when (currStep) {
                Step.PREVIEW -> {
                    mVideoExoPlayer.playWhenReady = true
                    mAudioExoPlayer.playWhenReady = true
                }
                Step.RECORDING -> {
                    showView()
                    playVideo()
                    playAudio()
                }
                Step.COMPLETE -> {
                    resultVideoExoPlayer?.playWhenReady = true
                }
                else -> {
                }
            }
        }
        onPageStop = false
    }

    /**
     * Pauses the players for the current step; during RECORDING the recording is also cancelled,
     * so it cannot be resumed later.
     */
    override fun onActivityStop() {
        super.onActivityStop()
        onPageStop = true
        when (currStep) {
            Step.PREVIEW -> {
                mVideoExoPlayer.playWhenReady = false
                mAudioExoPlayer.playWhenReady = false
            }
            Step.RECORDING -> {
                mVideoExoPlayer.playWhenReady = false
                mAudioExoPlayer.playWhenReady = false
                cancelRecord()
            }
            Step.COMPLETE -> {
                resultAudioExoPlayer?.playWhenReady = false
                resultVideoExoPlayer?.playWhenReady = false
            }
            else -> {
            }
        }
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
    }

    /**
     * Resets to PREVIEW, schedules the tap hint, reads the video length, and stores the video path
     * used by extraction.
     */
    private fun showView() {
        currStep = Step.PREVIEW
        nextStep(Step.PREVIEW)
        showClickGuideView()

        // A separate MediaPlayer reads only the duration; it is released in its prepared listener,
        // or right away when no local file exists.
        val mediaPlayer = MediaPlayer()
        val videoFile = ResourceManager.getFile(question.qCont1.finalOpusVideo).let { it?.absolutePath ?: "" }
        if (videoFile.isNotEmpty()) {
            mediaPlayer.setDataSource(videoFile)

            mediaPlayer.setOnPreparedListener { mp ->
                videoDurationInMillis = mp.duration
                mp.release()
                LoganUtils.logDebug(TAG, "MediaPlayer duration = [$videoDurationInMillis]")
            }
            mediaPlayer.prepare()
        } else {
            mediaPlayer.release()
        }

        // If the file is missing, videoPath keeps its earlier value, which starts as empty.
        val videoPathTemp = ResourceManager.getFile(question.qCont1.finalOpusVideo)?.absolutePath
        if (null != videoPathTemp) {
            videoPath = videoPathTemp
            LoganUtils.logDebug(TAG, "initData videoPath: $videoPath")
        }
    }

    /**
     * The recorder view stays invisible until cloudEnterAnimEnd or a playback step makes it
     * visible again.
     */
    override fun onActivityCreate(lifecycleCoroutineScope: LifecycleCoroutineScope) {
        super.onActivityCreate(lifecycleCoroutineScope)
        if (audioRecorderView.visibility == View.VISIBLE) {
            audioRecorderView.visibility = View.INVISIBLE
        }
    }

    /**
     * Sends SHOW_GUIDE after RECORD_TIP_TIME_IN_MILLS (5000 ms); releaseQuestion and a mic tap
     * remove it.
     */
    private fun showClickGuideView() {
        LoganUtils.logDebug(TAG, "showClickGuideView:666 ")
        questionHandler?.sendEmptyMessageDelayed(SHOW_GUIDE, RECORD_TIP_TIME_IN_MILLS)
    }

    /**
     * When the cloud exit animation ends, preview playback of both tracks starts.
     */
    override fun cloudExitAnimEnd() {
        LoganUtils.logDebug(TAG, "cloudExitAnimEnd: ")
        qListener?.initViewGone(true)
        playVideo()
        playAudio()
    }

    override fun cloudEnterAnimEnd() {
        LoganUtils.logDebug(TAG, "cloudEnterAnimEnd: ")

        if (audioRecorderView.visibility != View.VISIBLE) {
            audioRecorderView.visibility = View.VISIBLE
        }
    }

    private fun playVideo() {
        if (audioRecorderView.visibility != View.VISIBLE) {
            audioRecorderView.visibility = View.VISIBLE
        }
        mVideoExoPlayer.playWhenReady = true
    }

    private fun playAudio() {
        mAudioExoPlayer.playWhenReady = true
    }

    /**
     * The tap hint is shown only in PREVIEW; repeatCount 2 makes the Lottie animation run three
     * times before its end listener fires.
     */
    override fun showGuide(guideType: Int) {
        super.showGuide(guideType)

        if (currStep == Step.PREVIEW) {
            clickTipAnimView.visibility = View.VISIBLE
            clickTipAnimView.repeatCount = 2
            clickTipAnimView.imageAssetsFolder = "images"
            clickTipAnimView.setAnimation("lottie_click.json")
            playAnimWithoutSystemScaleValue(clickTipAnimView, clickTipAnimView)
        }
    }

    /**
     * Maps the overall score to stars with the first two speech config thresholds, so the list
     * needs at least two entries. With thresholds [60, 80]: 45 gives 1 star, 70 gives 2, and 80 or
     * more gives 3.
     */
    override fun evaluatorSuccess(it: VoiceResult) {
        LoganUtils.logDebug(TAG, "evaluatorSuccess() called with: it = [${it}]")

        // star count from the score thresholds of the speech config
        val voiceScoreList = ConfigCache.instance.speechConfig.threshold
        val overall = it.overall
        starCount = when {
            overall in 0 until voiceScoreList[0].toInt() -> {
                1
            }
            voiceScoreList[0].toInt() <= overall && voiceScoreList[1].toInt() > overall -> {
                2
            }
            else -> {
                3
            }
        }

        evaluateRequestId = it.evaluateRequestId
        nextStep(Step.COMPLETE)
        showScoreResult()
    }

    /**
     * A failed evaluation still shows the result screen, with one star and an empty request id for
     * the upload.
     */
    override fun evaluatorError() {
        LoganUtils.logDebug(TAG, "evaluatorError() called")
        evaluateRequestId = ""
        starCount = 1
        nextStep(Step.COMPLETE)
        showScoreResult()
    }

    /**
     * Cancels any recording, then releases all four players and the shared MediaUtil player; the
     * players cannot be used afterwards.
     */
    internal fun releasePlayer() {
        cancelRecord()
        mVideoExoPlayer.release()
        mAudioExoPlayer.release()
        resultVideoExoPlayer?.release()
        resultAudioExoPlayer?.release()
        MediaUtil.releasePlayer()
    }

    /**
     * Handles the end of the recording-pass video; acts only on STATE_ENDED when playWhenReady is
     * false.
     */
    class VideoPlayerListener(private val player: SimpleExoPlayer, var qPlayView: QRecordView?) : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_IDLE -> {

                }
                Player.STATE_BUFFERING -> {
                }
                Player.STATE_READY -> {
                }
                Player.STATE_ENDED -> {
                    // On that end state, the accompaniment is started, the finish and repeat
                    // layout is shown, and the recorder, checkbox and tap hint are hidden.
                    if (!playWhenReady) {
                        qPlayView?.playAudio()
                        qPlayView?.recordResultLayout?.visibility = View.VISIBLE
                        qPlayView?.audioRecorderView?.visibility = View.GONE
                        qPlayView?.followReadCb?.visibility = View.GONE

                        qPlayView?.clickTipAnimView?.visibility = View.GONE
                        qPlayView?.clickTipAnimView?.cancelAnimation()

                        qPlayView?.cloudEnterAnimEnd()
                    }
                }
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            LoganUtils.logError(TAG, "CorrectPlayerListener() onPlayerError error = [${error}]")
        }
    }

    /**
     * Logs playback errors only; state changes have no effect.
     */
    class AudioPlayerListener(private val player: SimpleExoPlayer, var qPlayView: QRecordView?) : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_IDLE -> {

                }
                Player.STATE_BUFFERING -> {
                }
                Player.STATE_READY -> {
                }
                Player.STATE_ENDED -> {

                }
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            LoganUtils.logError(TAG, "CorrectPlayerListener() onPlayerError error = [${error}]")
        }
    }

    /**
     * Logs result video errors only.
     */
    class ResultVideoPlayerListener(private val player: SimpleExoPlayer, var qPlayView: QRecordView?) : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_IDLE -> {

                }
                Player.STATE_BUFFERING -> {
                }
                Player.STATE_READY -> {
                }
                Player.STATE_ENDED -> {
                }
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            LoganUtils.logError(TAG, "CorrectPlayerListener() onPlayerError error = [${error}]")
        }
    }

    /**
     * Logs result audio errors only.
     */
    class ResultAudioPlayerListener(private val player: SimpleExoPlayer, var qPlayView: QRecordView?) : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_IDLE -> {

                }
                Player.STATE_BUFFERING -> {
                }
                Player.STATE_READY -> {
                }
                Player.STATE_ENDED -> {
                }
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            LoganUtils.logError(TAG, "CorrectPlayerListener() onPlayerError error = [${error}]")
        }
    }

    companion object {
        private const val TAG = "QRecordView"

        private const val RECORD_TIP_INTERVAL = 5 * 1000L
        private const val LOOP_RESULT_INTERVAL = 2 * 1000L

        /**
         * Delay before the tap hint is shown, used by showClickGuideView.
         */
        private const val RECORD_TIP_TIME_IN_MILLS = 5 * 1000L
        private const val MESSAGE_RECORD_TIP = 1


        // 上传语音状态 (初始中  成功  失败)
        private const val UPLOAD_STATUS_BUILDING = 0
        private const val UPLOAD_STATUS_SUCCESS = 1
        private const val UPLOAD_STATUS_FAILED = 2

        // 提取后的音频名
        const val INPUT_BG_MUSIC_AUDIO_NAME = "inputBgMusicAudio.aac"
        // 提取后的视频名
        const val INPUT_VIDEO_NO_BG_MUSIC_NAME = "inputVideoNoBgMusic.mp4"
        // 合成后的视频名
        const val OUTPUT_VIDEO_NAME = "outputVideo.mp4"

        /**
         * PREVIEW: looped paused playback, RECORDING: single pass with recording, COMPLETE: result
         * screen, DEFAULT: the state before showView.
         */
        internal enum class Step {
            PREVIEW, RECORDING, COMPLETE, DEFAULT
        }
    }
}
