/*
 * Shows the final read-along result and hands it off to the result page. On start it plays one of
 * two sources: the composed video for this opus, if its file exists and MediaTaskService marks the
 * course as processed, or else the MV video with the recorded mix audio played alongside through
 * MediaUtil. readIntentExtras runs first in onCreate because it fills the paths and ids that
 * initPlayer, the upload and goToResult read. Tapping the finish button uploads the audio, submits
 * its key through the view model, queues the video-mix job and opens ResultActivity. Pausing and
 * restarting across stop and resume is coordinated through resumePending, which
 * PlayerStateListener also checks.
 */
package com.baijiahulian.maodou.course

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.JobIntentService
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.mvvm.TitleBarClickListener
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.NetworkUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.CourseResource
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.tos.TosCallback
import com.baijiahulian.maodou.tos.TosUploader
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.ui.widgets.CustomPlayerView
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.DownloadUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import java.io.File
import java.lang.ref.WeakReference

/**
 * 跟读最终结果页面
 * 展示合成视频
 */
class VideoRecordResultActivity : MvvmActivity<CourseDataViewModel>() {


    override fun getViewModelFactory(): ViewModelProvider.Factory? =
        ViewModelFactory.createCourseDataViewModelFactory()

    /**
     * Set to true only when initPlayer falls back to the MV; playTogether then starts the recorded
     * audio as well, which it skips for the composed video.
     */
    private var usingMv  =false
    /**
     * Kept so onDestroy can detach it; its being non-null is also what lets onDestroy release the
     * player.
     */
    private var playerListener: PlayerStateListener? = null
    private var player: SimpleExoPlayer? = null

    private var sessionId: Int = 0                  // 动态课id
    private var courseId: Int = 0                   // 课程id
    private var opusId = 0                          // 作品id
    private var courseProvider: CourseResource? = null
    private var courseModel: CourseModelV3? = null
    private var session: Session? = null
    private var sessionPosition = 0
    private var sessionType = 0
    private var audioDelayTime = 0L

    /**
     * Set in onStop and cleared in onResume. While it is true, PlayerStateListener ignores state
     * changes, so the READY that follows onStop's seek cannot turn playback back on while the page
     * is stopped.
     */
    private var resumePending = false

    /**
     * mv视频文件地址
     */
    private var mvPath = ""

    /**
     * 合成视频文件地址
     */
    private var videoPath = ""

    /**
     * 合成音频文件地址
     */
    private var audioPath = ""

    private var sessionName = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_video_record_result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.readIntentExtras()
        val resultVideoFinishBtn: AppCompatImageView = this.findViewById(PoetryResources.ViewIds.resultVideoFinishBtn)
        // 点击结果完成按钮
        resultVideoFinishBtn.setOnClickListenerWithEffect {
            // Disabled at once so repeated taps cannot start a second upload; only the upload-fail
            // dialog's right button enables it again.
            this@VideoRecordResultActivity.findViewById<AppCompatImageView>(PoetryResources.ViewIds.resultVideoFinishBtn)!!.setEnabled(false)
            // 音频上报
            LoganUtils.logDebug("VideoRecordResultActivity", "click to finished")
            // audioPath may already point at zip_dynamic.wav instead of the mix file; see
            // readIntentExtras.
            val fileMix = File(audioPath)
            if (fileMix.exists()) {
                uploadAudioFile(fileMix)
            } else {
                LoganUtils.logDebug("VideoRecordResultActivity", "\u97f3\u9891\u6587\u4ef6\u4e0d\u5b58\u5728")
            }

            val mapBi = HashMap<String, String>()
            // The course key is cut at its first underscore and the session name is appended, e.g.
            // key "abc_12" with session "X" gives "abcX". A key with no underscore is kept whole.
            mapBi.put("course", DownloadUtils.getCourseKey().substringBefore("_") + sessionName)
            AnalyticsTracker.trackEvent("follow_up_results_page_finish", AnalyticsTracker.buildParams(mapBi))
        }
        runOnUiThread {
            // This tip tone runs on MediaUtil's shared player; playAudioClip releases that player,
            // so the tone is cut off once the recording starts over the MV.
            MediaUtil.playMp3("record_result_tips.mp3", 1)
        }
        val mapBi = HashMap<String, String>()
        mapBi.put("course", DownloadUtils.getCourseKey().substringBefore("_") + sessionName)
        AnalyticsTracker.trackEvent("enter_follow_up_results_page", AnalyticsTracker.buildParams(mapBi))
    }

    override fun onStart() {
        super.onStart()
        // On API 24 and above the player is built in onStart; below that onResume builds it.
        // onResume also builds it whenever it is still null.
        if (Util.SDK_INT >= 24) {
            initPlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        if (Util.SDK_INT < 24 || player == null) {
            initPlayer()
        }

        // After a stop, the video was rewound to 0 and paused, so both the video and, for the MV,
        // the recording restart from the beginning.
        if (resumePending) {
            resumePending = false
            playTogether()
        }
    }

    override fun onStop() {
        super.onStop()
        resumePending = true
        // Rewinds and pauses but keeps the player alive; onResume resumes it through resumePending
        // instead of rebuilding it.
        player?.seekTo(0)
        player?.playWhenReady = false
        // A finishing page leaves the shared player to the result page, which may already play
        // its own tone by now.
        if (!isFinishing) MediaUtil.releasePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // playerListener is assigned together with the player in initPlayer, so this check stands
        // for "a player was built".
        if (playerListener != null) {
            player?.playWhenReady = false
            player?.removeListener(playerListener!!)
            player?.release()
            playerListener = null
        }

    }

    /**
     * The back key is swallowed; the page is left only through goToResult, which finishes it.
     */
    override fun onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * 读取出入的参数
     */
    private fun readIntentExtras() {
        opusId = intent?.getIntExtra("opus_id", 0) ?: 0
        audioDelayTime = intent?.getLongExtra("audio_delay_time", 0L) ?: 0L
        // The extra holds a resource name that ResourceManager resolves to a file. When it cannot
        // be resolved, mvPath becomes "".
        mvPath = intent?.getStringExtra("video_result_mv") ?: ""
        val mvResFile = ResourceManager.getFile(mvPath)
        mvPath = mvResFile?.absolutePath ?: ""
        videoPath = FileUtils2.getMpeg4Path(opusId)
        audioPath = FileUtils2.getMixAudioPath()
        val billdinFile = File(audioPath)
        var mixMissing = false
        // A non-empty zip_dynamic.wav in the mix directory replaces the mix file, but only when
        // the mix file itself exists. If mix.wav exists and zip_dynamic.wav has 0 bytes, the mix
        // file is kept.
        if (billdinFile.exists()) {
            val dynamicPath = FileUtils2.getMixAudioDir() + File.separator + "zip_dynamic.wav"
            if (File(dynamicPath).exists() && File(dynamicPath).length() > 0) {
                audioPath = dynamicPath
            }
        } else {
            LoganUtils.logDebug("VideoRecordResultActivity", "\u97f3\u9891\u6587\u4ef6\u4e0d\u5b58\u5728 $audioPath")
            mixMissing = true
        }
        LoganUtils.logDebug("VideoRecordResultActivity", "video : $videoPath  audio : $audioPath  mv $mvPath")
        this.courseProvider = CourseResourceManager.getResource(DownloadUtils.getResourceKey())

        // With no provider the method returns here, so courseId, session and sessionName keep
        // their defaults. A missing mix file still sends the user to the result page.
        val provider = courseProvider ?: run {
            if (mixMissing) this.goToResult()
            return
        }

        this.courseModel = provider.courseModel
        // Only a parcelable that really is a Session is kept; otherwise session stays null and
        // goToResult reports 0 questions.
        val tempSession = intent.getParcelableExtra<Parcelable>("session")
        if (tempSession is Session) {
            this.session = tempSession
        }
        this.sessionPosition = intent.getIntExtra("session_position", 0)
        val extra = intent.getExtras()
        this.sessionId = extra?.getInt("session_id", 0) ?: 0
        this.sessionName = intent?.getStringExtra("course_session_name") ?: ""
        this.sessionType = session?.sessionType ?: 0
        this.courseId = courseModel?.courseId ?: 0
        this.sessionId = session?.sessionId ?: 0

        LoganUtils.logDebug("VideoRecordResultActivity", "courseId : $courseId sessionId : $sessionId opusId $opusId")
        // goToResult finishes the activity, but onCreate still goes on to wire the button, play
        // the tone and send the enter event.
        if (mixMissing) this.goToResult()
    }


    private fun initPlayer() {
        // Both onStart and onResume may call this, so the early return keeps it to at most one
        // player.
        if (player != null) {
            return
        }
        player = SimpleExoPlayer.Builder(this).build()
        val playerView = findViewById<CustomPlayerView>(PoetryResources.ViewIds.resultPlayer)
        playerView!!.setPlayer(player)
        player?.playWhenReady = true
        playerListener = PlayerStateListener(this)
        player?.addListener(playerListener!!)
        // Waiting for the first rendered frame starts the recorded audio only once the video is
        // actually on screen, which keeps the two roughly aligned.
        player?.addVideoListener(object : VideoListener {
            override fun onRenderedFirstFrame() {
                LoganUtils.logDebug("VideoRecordResultActivity", "onRenderedFirstFrame")
                // 播放音频
                playTogether()
            }
        })
        // Fills the view and crops any overflow rather than letterboxing.
        player?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)

        if (videoPath.isNotEmpty()) {
            val file = File(videoPath)
            LoganUtils.logDebug("VideoRecordResultActivity", "workFile : ${file.exists()} ${MediaTaskService.processingStateMap[courseId]}")
            // The composed video is used only when its file exists and the map holds exactly true
            // for this course. A missing entry compares as false, so the page falls back to the
            // MV.
            if (file.exists() && MediaTaskService.processingStateMap[courseId] == true) {
                // 播放合成视频
                player?.prepare(createMediaSource(videoPath))
                player?.playWhenReady = true
                LoganUtils.logDebug("VideoRecordResultActivity", "\u64ad\u653e\u5408\u6210\u89c6\u9891  " + file.length())
                return
            }
        }

        //播放mv
        usingMv = true
        // playWhenReady was already set to true above, so the MV starts as soon as it is prepared.
        player?.prepare(createMediaSource(mvPath))
        LoganUtils.logDebug("VideoRecordResultActivity", "\u64ad\u653eMV\u89c6\u9891\u548c\u97f3\u9891")

    }


    private fun createMediaSource(path: String): ProgressiveMediaSource {
        // A plain file path parses to a Uri with no scheme, which ExoPlayer's DefaultDataSource
        // reads as a local file.
        val uri = Uri.parse(path)
        return createMediaSourceFromUri(uri)
    }

    private fun createMediaSourceFromUri(uri: Uri): ProgressiveMediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(
            this, Util.getUserAgent(this, resources.getString(R.string.app_name))
        )
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        return mediaSource
    }

    /**
     * 开始播放视频，播放mv时同时播放录制的音频
     */
    private fun playTogether() {
        LoganUtils.logDebug("VideoRecordResultActivity", "playTogether")
        // Player and MediaUtil calls are made on the main thread whatever the caller.
        runOnUiThread {
            player?.playWhenReady = true
            if (usingMv) {
                playAudioClip()
            }
        }

    }

    private fun playAudioClip() {
        // Releasing first stops the tip tone, or any earlier clip, before the recording plays;
        // this is what happens on every resume too.
        MediaUtil.releasePlayer()
        MediaUtil.playMp3(audioPath, 0)
    }

    companion object {
        class PlayerStateListener(activity: VideoRecordResultActivity) : Player.EventListener {
            /**
             * A weak reference means a listener still attached to the player does not keep a
             * destroyed activity alive; a cleared reference makes every callback a no-op.
             */
            private val activityRef: WeakReference<VideoRecordResultActivity> = WeakReference(activity)
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                LoganUtils.logDebug("VideoRecordResultActivity", "onPlayerStateChanged $playWhenReady  $playbackState")
                val activity = activityRef.get()
                if (activity != null) {
                    if (activity.resumePending) {
                        return
                    }
                    if (playbackState == Player.STATE_ENDED) {
                        LoganUtils.logDebug("VideoRecordResultActivity", "\u64ad\u653e\u7ed3\u675f")
                    } else if (playbackState == Player.STATE_READY) {
                        LoganUtils.logDebug("VideoRecordResultActivity", "\u64ad\u653e\u5f00\u59cb")
                        // Reasserts play on READY so that buffering in the middle of playback
                        // resumes on its own; the resumePending guard above keeps this from firing
                        // after onStop.
                        activity.player?.setPlayWhenReady(true)
                    }
                }
            }
        }
    }

    /**
     * 上报音频
     */
    private fun uploadAudioFile(audioFile: File) {
        EventTracker.trackEvent("second_course_finish_popup", "start_uploading_audio")
        LoganUtils.logDebug("VideoRecordResultActivity", "uploadToOss : ${audioFile.path}  ${audioFile.length()}  ${audioFile.exists()}")
        LoganUtils.logDebug("VideoRecordResultActivity", "uploadToOss opusid: ${opusId} net: ${NetworkUtils.getNetworkTypeName(MainApplication.instance)}")
        // Every upload for a user and opus goes to the same key, e.g. user 42 and opus 7 give
        // "ops_audio/42/7/audio.wav". The same key is then sent to submitOpusFile.
        val key = "ops_audio/" + AuthManager.instance.userId + "/" + opusId + "/audio.wav"
        TosUploader.instance.upload(key, audioFile, object : TosCallback {
            override fun onSuccess() {
                // Only after the storage upload succeeds is the key submitted; the mix job and
                // navigation wait for that submission to succeed as well.
                val disposable = (mViewModel as CourseDataViewModel).submitOpusFile(opusId, key).ioToMain().subscribe(
                    {
                        LoganUtils.logDebug("VideoRecordResultActivity", "\u97f3\u9891\u4e0a\u62a5\u5b8c\u6210\uff0c\u51c6\u5907\u751f\u6210\u89c6\u9891")
                        // 合成视频
                        runOnUiThread {
                            // Queues the mix with videoPath, the same path initPlayer checks for a
                            // composed video, before this page finishes.
                            startMediaServiceTask(videoPath)
                            // 进入结果页面
                            goToResult()
                        }
                    },
                    {
                        // 上报失败 弹窗提示
                        LoganUtils.logDebug("VideoRecordResultActivity", "\u97f3\u9891\u4e0a\u62a5\u5f02\u5e38\uff1a$it")
                        // Both failure paths hide the loading overlay and show the same dialog;
                        // the finish button stays disabled until the dialog's right button is
                        // pressed.
                        setLoadingVisible(false, R.string.works_scoring)
                        showUploadFailDialog()
                    }
                )
                disposable.addTo(mDisposable)
            }

            override fun onError(exception: Throwable) {
                LoganUtils.logDebug("VideoRecordResultActivity", "upload fail: ${exception.message}")
                setLoadingVisible(false, R.string.works_scoring)
                showUploadFailDialog()
            }

        })
    }

    /**
     * 结果页面
     */
    private fun goToResult() {
        LoganUtils.logDebug("VideoRecordResultActivity", "goToResult")
        // The number of questions in the session, or 0 when there is no session or no question
        // list.
        val total: Int = this.session?.questionList?.size ?: 0
        val intent = ResultActivity.createIntent(
            this,
            sessionPosition,
            sessionId,
            sessionType,
            total,
            sessionName,
            getIntent().getIntExtra("course_id", 0),
            getIntent().getIntExtra("week_type", 0),
            SessionActivity.getCourseTag(),
            getIntent().getIntExtra("activity_id", 0),
            getIntent().getIntExtra("course_progress", 100),
            getIntent().getBooleanExtra("course_is_exp", false)
        )
        startActivity(intent)
        finish()
    }

    private fun showUploadFailDialog() {
        val dialog = ARouter.getInstance()
            .build("/common_dialog/CommonStyleDialogFragment")
            .withString("style", "upload_fail")
            .navigation(this) as CommonStyleDialogFragment
        // The left button only closes the dialog, leaving the finish button disabled. The right
        // button re-enables it so the user can tap finish again and retry the upload.
        dialog.dismissListener = object : TitleBarClickListener {
            override fun onLeftClick(v: View) {
                super.onLeftClick(v)
                // 关闭 CommonStyleDialogFragment
                dialog.dismiss()
            }

            override fun onRightClick(v: View) {
                super.onRightClick(v)
                this@VideoRecordResultActivity.findViewById<AppCompatImageView>(PoetryResources.ViewIds.resultVideoFinishBtn)!!.setEnabled(true)
                // 关闭 CommonStyleDialogFragment
                dialog.dismiss()
            }
        }
        dialog.show(this.getSupportFragmentManager(), "CommonStyleDialogFragment")
    }

    private fun startMediaServiceTask(path: String) {
        LoganUtils.logDebug("VideoRecordResultActivity", "startMediaServiceTask")
        val intent = Intent(this, MediaTaskService::class.java)
        intent.action = "com.baijiahulian.madou.upload"
        val bundle = Bundle()
        // MediaTaskService reads these keys from the "bundle" extra; course_id goes as a String
        // while opus_id goes as an Int.
        bundle.putString("task", "mix_video")
        bundle.putString("video_path", path)
        bundle.putString("course_id", "$courseId")
        bundle.putInt("type", 1)
        bundle.putInt("opus_id", opusId)
        intent.putExtra("bundle", bundle)
        // All work for MediaTaskService is queued under job id 1, since JobIntentService expects
        // one fixed id for each service class.
        JobIntentService.enqueueWork(this, MediaTaskService::class.java, 1, intent)
    }

    private fun setLoadingVisible(loadingVisible: Boolean, resId: Int = R.string.works_scoring) {
        if (loadingVisible) {
            // Making the overlay focusable and clickable lets it take the taps and focus meant for
            // the views beneath it while it is shown.
            this@VideoRecordResultActivity.findViewById<ConstraintLayout>(PoetryResources.ViewIds.loadingCl)!!.setFocusable(true)
            this@VideoRecordResultActivity.findViewById<ConstraintLayout>(PoetryResources.ViewIds.loadingCl)!!.setClickable(true)
            this@VideoRecordResultActivity.findViewById<ConstraintLayout>(PoetryResources.ViewIds.loadingCl)!!.visibility = View.VISIBLE

            // Lottie loads the animation's images from the "images" assets folder, so it must be
            // set before the animation is loaded.
            this@VideoRecordResultActivity.findViewById<LottieAnimationView>(PoetryResources.ViewIds.loadingAv)!!.setImageAssetsFolder("images")
            this@VideoRecordResultActivity.findViewById<LottieAnimationView>(PoetryResources.ViewIds.loadingAv)!!
                .setAnimation("lottie_loading.json")
            this@VideoRecordResultActivity.findViewById<LottieAnimationView>(PoetryResources.ViewIds.loadingAv)!!
                .playAnimWithoutSystemScaleValue(this@VideoRecordResultActivity.findViewById(PoetryResources.ViewIds.loadingAv))

            this@VideoRecordResultActivity.findViewById<FontTextView>(PoetryResources.ViewIds.loadingTipFtv)!!.setText(getString(resId))
        } else {
            // Hiding reverses all three settings and cancels the animation so it does not keep
            // running while the overlay is gone.
            this@VideoRecordResultActivity.findViewById<ConstraintLayout>(PoetryResources.ViewIds.loadingCl)!!.setFocusable(false)
            this@VideoRecordResultActivity.findViewById<ConstraintLayout>(PoetryResources.ViewIds.loadingCl)!!.setClickable(false)
            this@VideoRecordResultActivity.findViewById<ConstraintLayout>(PoetryResources.ViewIds.loadingCl)!!.visibility = View.GONE
            this@VideoRecordResultActivity.findViewById<LottieAnimationView>(PoetryResources.ViewIds.loadingAv)!!.cancelAnimation()
        }
    }
}
