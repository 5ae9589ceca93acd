/*
 * Shows the result of a small-stage recording and hands it off for upload. If a mixed work video
 * already exists, it loops that video. Otherwise it loops a background video and starts the
 * recorded audio in a second player after a delay. initFromIntent reads the intent extras and the
 * question extensions, then starts delay processing of the recorded audio; the AudioMixer
 * callbacks set audioDelayState and re-enable the finish button. On finish, the processed audio is
 * uploaded and reported, a video-mixing job is queued, and the results screen opens. onStart
 * builds or prepares the players, onStop releases the audio player, and the PlayerEventListener
 * restarts playback whenever the main player ends or goes idle.
 */
package com.baijiahulian.maodou.course

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import androidx.core.app.JobIntentService
import androidx.lifecycle.ViewModelProvider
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
import com.baijiahulian.maodou.camera.utils.AudioMixer
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.CourseResource
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.course.v3.TYPE_ENUM
import com.baijiahulian.maodou.tos.TosCallback
import com.baijiahulian.maodou.tos.TosUploader
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.utils.DownloadUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import kotlinx.android.synthetic.main.activity_video_record_result.*
import java.io.File
import java.lang.ref.WeakReference

class SmallStageRecordResultActivity : MvvmActivity<CourseDataViewModel>() {

    private var sessionPosition = 0
    private var sessionType = 0
    /**
     * Milliseconds to wait, since it is used as a Handler postDelayed delay. It comes from the
     * "audio_delay_time" extra and falls back to productTimeStamp when that extra is absent or
     * zero.
     */
    private var audioDelayTime = 0L
    /**
     * True between onStop and onStart. PlayerEventListener checks it so that player state changes
     * while the screen is hidden do not restart playback.
     */
    private var stopped = false
    /**
     * onDestroy releases mainPlayer only when this is non-null. It is set whenever mainPlayer is
     * created, so the two are released together.
     */
    private var playerListener : PlayerEventListener?=null
    private var handler: ActivityHandler?=null
    private var question = Question()
    /**
     * Output of delayAudio, named "<question key>_clip.wav" in the small read dir. This is the
     * file uploaded on finish, not workAudioFile.
     */
    private var delayAudioFile: File?=null
    private var mvVideoPath = ""
    private var workAudioFile: File?=null
    /**
     * Taken from the question extension whose type is PRODUCTTIMESTAMP. It is the offset passed to
     * AudioMixer.delayAudio and the fallback for audioDelayTime.
     */
    private var productTimeStamp = 0L
    /**
     * Written from the AudioMixer callbacks and read by the finish button to choose between
     * ignoring the tap, uploading, or retrying.
     */
    private var audioDelayState = 0 //0:  延时中 1：延时成功 2：延时失败
    //合成的作品视频播放器
    private var mainPlayer: SimpleExoPlayer?=null
    //单独播放的音频播放器用于没合成作品播放音频
    private var audioPlayer: SimpleExoPlayer?=null
    /**
     * Fixed once in initFromIntent by whether "<question key>_result.mp4" exists. It selects
     * single-player playback of that file versus background video plus separate audio.
     */
    private var hasMixWork = false
    /**
     * First read from the "session_id" extra, then replaced by the session's own id, or 0 when no
     * session was passed.
     */
    private var sessionId=0
    private var courseId = 0
    private var opusId = 0
    private var courseLoader: CourseResource?=null
    private var courseModel: CourseModelV3?=null
    private var session: Session?=null
    /**
     * Set only when the mixed video exists. Otherwise it stays empty and an empty path is what the
     * mixing job receives.
     */
    private var workVideoPath = ""
    private var courseSessionName = ""
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createCourseDataViewModelFactory()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hidden but kept in layout so the views around it do not shift.
        uploadHintTextView.visibility = View.INVISIBLE

        // Created before initFromIntent so onStart can post the delayed audio start on it.
        handler = ActivityHandler(this)

        // Must run before the analytics call below, which reads courseSessionName set here.
        initFromIntent()
        //点击完成按钮
        resultVideoFinishBtn.setOnClickListenerWithEffect {
            // Disabled at once to block repeat taps. States 0 and 2 re-enable it immediately.
            // After an upload failure it is re-enabled from the failure dialog's buttons.
            resultVideoFinishBtn.isEnabled=false
            LoganUtils.instance.logDebug(TAG, "click to finished delayAudioFile：${delayAudioFile?.absolutePath}")
            // State 0 means the delay processing has not reported back yet, so the tap is ignored
            // and the analytics event is not sent.
            if (audioDelayState == 0){
                LoganUtils.instance.logDebug(TAG, "延时音频进行中")
                resultVideoFinishBtn.isEnabled=true
                return@setOnClickListenerWithEffect
            }else if (audioDelayState == 1){
                LoganUtils.instance.logDebug(TAG, "延时音频成功")
                // The finish flow needs the processed file on disk. If it is missing, nothing is
                // uploaded and the button stays disabled.
                if(delayAudioFile!=null&&delayAudioFile!!.exists()){
                    uploadAudioFile(delayAudioFile!!)
                }else{
                    LoganUtils.instance.logDebug(TAG, "处理的音频文件不存在")
                }
            }else{
                // State 2 means processing failed, so it is started again and a later tap can
                // upload once the callback sets state 1.
                LoganUtils.instance.logDebug(TAG, "延时失败成功")
                resultVideoFinishBtn.isEnabled=true
                delayAudio()
            }
            // Sent for states 1 and 2; state 0 returns before reaching this.
            AnalyticsTracker.trackEvent("follow_up_results_page_finish", AnalyticsTracker.buildParams(mapOf(
                    "course" to DownloadUtils.getCourseKey()
            )))

        }

        runOnUiThread { MediaUtil.playMp3("record_result_tips.mp3", 1) }
        // Joins the part of the course key before its first "_" with the session name. For
        // example, key "abc_12" and name "S1" give "abcS1". If the key has no "_", the whole key
        // is used.
        AnalyticsTracker.trackEvent("enter_follow_up_results_page", AnalyticsTracker.buildParams(mapOf(
                "course" to DownloadUtils.getCourseKey().substringBefore("_")+courseSessionName
        )))
    }

    /**
     * Runs on every return to the screen. Because onStop releases audioPlayer and rewinds
     * mainPlayer, playback is prepared again here. In the separate-audio case, playAudio runs
     * audioDelayTime ms after the video start is requested; for example, 1500 starts the voice
     * about 1.5 s in.
     */
    override fun onStart() {
        super.onStart()
        stopped = false
        LoganUtils.instance.logDebug(TAG, "onStart is called hasMixWork:$hasMixWork")
        if (hasMixWork){
            playMixVideo()
        }else{
            playMvVideo()
            //作品音频延时处理
            handler?.postDelayed({ playAudio() }, audioDelayTime)
        }

    }

    override fun onResume() {
        super.onResume()
        LoganUtils.instance.logDebug(TAG, "onResume is called hasMixWork:$hasMixWork")
        if (hasMixWork){
            mainPlayer?.playWhenReady=true
        }else{
            // audioPlayer is normally still null here, since playAudio runs only after the delay
            // posted in onStart. In that case this null-checked call does nothing.
            mainPlayer?.playWhenReady=true
            audioPlayer?.playWhenReady = true
        }

    }
    override fun onStop() {
        super.onStop()
        stopped = true
        // Drops the pending delayed playAudio so audio does not start while the screen is hidden.
        handler?.removeCallbacksAndMessages(null)
        // The main player is only rewound and paused, so onStart can prepare it again. The audio
        // player is released and later rebuilt by playAudio.
        mainPlayer?.seekTo(0L)
        mainPlayer?.playWhenReady=false
        audioPlayer?.seekTo(0L)
        audioPlayer?.playWhenReady=false
        audioPlayer?.release()
        audioPlayer=null
    }
    /**
     * Clears pending runnables before releasing players so no delayed playAudio runs after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        if (playerListener!=null){
            mainPlayer?.playWhenReady=false
            mainPlayer?.removeListener(playerListener!!)
            mainPlayer?.release()
            playerListener=null
        }
        audioPlayer?.playWhenReady=false
        audioPlayer?.release()
        audioPlayer=null
    }
    @SuppressLint("CheckResult")
    private fun uploadAudioFile(file: File) {
        EventTracker.trackEvent("second_course_finish_popup", "start_uploading_audio")
        LoganUtils.instance.logDebug(TAG, "uploadToOss : ${file.path}  ${file.length()}  ${file.exists()}")

        LoganUtils.instance.logDebug(TAG, "uploadToOss opusid: $opusId net: ${NetworkUtils.getNetworkTypeName(MainApplication.instance)}")

        val uploadingFileName = "ops_audio/${AuthManager.instance.userId}/$opusId/small_stage_audio.wav"
        TosUploader.instance.upload(uploadingFileName, file, object : TosCallback {
            override fun onSuccess() {
                EventTracker.trackEvent("second_course_finish_popup", "upload_work_music_success")
                (mViewModel as CourseDataViewModel).submitOpusFile(opusId, uploadingFileName)
                        .ioToMain()
                        .subscribe({
                            LoganUtils.instance.logDebug(TAG, "音频上报完成，准备上报视频")
                            runOnUiThread {
                                // 当音频上报完成后开始合成视频
                                if (File(FileUtils2.getSmallReadDir(), FileUtils2.getAudioFileName(question)).exists()){
                                    startMediaServiceTask(workVideoPath)
                                }else{
                                    LoganUtils.instance.logDebug(TAG, "小舞台合成的视频不存在")
                                }
                                // goToResult also finishes this activity, so the finish flow ends
                                // here.
                                goToResult()
                            }
                        }, {
                            LoganUtils.instance.logDebug(TAG, "音频上报异常：$it")
                            setLoadingVisible(false)
                            showUploadFailDialog()
                        })
                        .addTo(mDisposable)
            }

            override fun onError(exception: Throwable) {
                LoganUtils.instance.logDebug(TAG, "upload error: ${exception.message}")
                setLoadingVisible(false)
                showUploadFailDialog()
            }
        })
    }

    /**
     * Forwards the original extras to ResultActivity with defaults when absent: course_progress
     * 100, course_is_exp false, others 0. The question count is the session's question list size,
     * or 0 without a session.
     */
    private fun goToResult() {
        LoganUtils.instance.logDebug(TAG, "goToResult")

        startActivity(ResultActivity.createIntent(this, sessionPosition, sessionId, sessionType, session?.questionList?.size
                ?: 0, courseSessionName, intent.getIntExtra("course_id", 0),
                intent.getIntExtra("week_type", 0), SessionActivity.getDefaultSession(), intent.getIntExtra("activity_id", 0),
                intent.getIntExtra("course_progress", 100), intent.getBooleanExtra("course_is_exp", false)))
        finish()
    }
    /**
     * Opened through ARouter by its route path. Both dialog buttons only re-enable the finish
     * button and dismiss, so the user retries by tapping finish again.
     */
    private fun showUploadFailDialog(){

        val dialog = ARouter.getInstance().build("/common_dialog/CommonStyleDialogFragment")
                .withString("style", "upload_fail")
                .navigation(this) as CommonStyleDialogFragment
        dialog.dismissListener = object : TitleBarClickListener {
            override fun onLeftClick(v: View) {
                super.onLeftClick(v)
                resultVideoFinishBtn.isEnabled=true
                dialog.dismiss()
            }

            override fun onRightClick(v: View) {
                super.onRightClick(v)
                resultVideoFinishBtn.isEnabled=true
                dialog.dismiss()
            }
        }
        dialog.show(supportFragmentManager, "CommonStyleDialogFragment")
    }
    /**
     * Not calling super keeps the user on this screen; leaving goes through the finish button.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_video_record_result
    }

    /**
     * Order matters here. workAudioFile must be assigned before delayAudio, which does nothing
     * when it is null. The early return when no course resource is found leaves the session,
     * position, name and course id at their defaults.
     */
    private fun initFromIntent() {
        // A missing or mistyped extra yields an empty Question, so the file names below are built
        // from its defaults.
        question = intent?.getSerializableExtra("current_question") as? Question ?: Question()
        var productTimeStamp = 0L
        // If several entries match, the last one wins. Non-numeric content makes toLong throw
        // NumberFormatException.
        for (content in question.qExtend) {
            if (content.typeEnum == TYPE_ENUM.PRODUCTTIMESTAMP.typeNameStr) {
                productTimeStamp = content.content.toLong()
                LoganUtils.instance.logDebug(TAG, "productTimeStamp:$productTimeStamp")
                this.productTimeStamp = productTimeStamp
            }
        }
        opusId = intent?.getIntExtra("opus_id", 0) ?: 0
        LoganUtils.instance.logDebug(TAG, "opusId:$opusId")
        // Examples: the extra is absent, so productTimeStamp is used; the extra is 0, so
        // productTimeStamp is used again by the check below; the extra is 800, so 800 ms is used.
        audioDelayTime = intent?.getLongExtra("audio_delay_time", productTimeStamp) ?: productTimeStamp
        if (audioDelayTime==0L){
            audioDelayTime = productTimeStamp
        }
        LoganUtils.instance.logDebug(TAG, "delayTime:$audioDelayTime")
        val videoFile = File(FileUtils2.getSmallReadDir(), "${FileUtils2.getQuestionKey(question)}_result.mp4")
        mvVideoPath = intent?.getStringExtra("video_result_mv") ?: ""
        workAudioFile = File(FileUtils2.getSmallReadDir(), FileUtils2.getAudioFileName(question))
        // Started before hasMixWork is decided, so the processed audio is produced in both
        // playback modes.
        delayAudio()
        if (videoFile.exists()){
            hasMixWork = true
            workVideoPath = videoFile.absolutePath
            LoganUtils.instance.logDebug(TAG, "合成作品已经生成 hasMixWork:$hasMixWork workVideoPath:$workVideoPath")

        }else{
            hasMixWork = false
            LoganUtils.instance.logDebug(TAG, "合成作品未生成，单独播放")
            if (workAudioFile!=null&&workAudioFile?.exists() == true){
                LoganUtils.instance.logDebug(TAG, "音频文件存在 $workAudioFile 播放音频")
            }else{
                LoganUtils.instance.logDebug(TAG, "音频文件不存在 $workAudioFile")
            }
        }
        val courseLoader = CourseResourceManager.instance.getResource(DownloadUtils.getResourceKey())
        this.courseLoader = courseLoader
        if(courseLoader==null){
            return
        }
        val courseModel = courseLoader.courseModel
        this.courseModel = courseModel
        // Kept only if the extra really is a Session; otherwise session stays null and sessionType
        // and sessionId fall back to 0.
        val session = intent.getParcelableExtra<Parcelable>("session") as? Session
        if (session != null) {
            this.session = session
        }
        sessionPosition = intent.getIntExtra("session_position", 0)

        sessionId = intent.extras?.getInt("session_id", 0) ?: 0

        courseSessionName= intent?.getStringExtra("course_session_name") ?: ""
        sessionType = this.session?.sessionType ?: 0
        courseId = this.courseModel?.courseId ?: 0
        sessionId = this.session?.sessionId ?:  0
        LoganUtils.instance.logDebug(TAG, "courseId : $courseId sessionId : $sessionId opusId $opusId")

    }
    /**
     * Creates the player once and reuses it. Each call re-prepares the mixed video, which restarts
     * it from the beginning. Starting playback is left to onResume or the listener, which set
     * playWhenReady.
     */
    private fun playMixVideo() {
        LoganUtils.instance.logDebug(TAG, "playMixVideo is called mainPlayer:$mainPlayer")
        if (mainPlayer==null){
            mainPlayer= SimpleExoPlayer.Builder(this).build()
            // playerListener can only be non-null here if it belongs to an earlier player, so
            // removing it from the new player is a no-op in practice.
            playerListener?.run {
                mainPlayer?.removeListener(this)
            }
            playerListener = PlayerEventListener(this)
            mainPlayer?.addListener(playerListener!!)
            resultPlayer.setPlayer(mainPlayer)
        }
        LoganUtils.instance.logDebug(TAG, "playMixVideo is called path:$workVideoPath")
        mainPlayer?.prepare(createMediaSource(workVideoPath))
    }

    /**
     * Same lazy player setup as playMixVideo, but the background video path is resolved through
     * ResourceManager and playback starts at once. With an empty mvVideoPath nothing is prepared,
     * so no state change will drive the loop.
     */
    private fun playMvVideo() {
        LoganUtils.instance.logDebug(TAG, "playMvVideo is called ")
        if(TextUtils.isEmpty(mvVideoPath)){
            LoganUtils.instance.logDebug(TAG, "合成所需的mv为空")
        }else{
            val videoFile = ResourceManager.instance.getFile(mvVideoPath)
            if (mainPlayer==null){
                mainPlayer= SimpleExoPlayer.Builder(this).build()
                playerListener?.run {
                    mainPlayer?.removeListener(this)
                }
                playerListener = PlayerEventListener(this)
                mainPlayer?.addListener(playerListener!!)
                resultPlayer.setPlayer(mainPlayer)
            }
            mainPlayer?.prepare(createMediaSource(videoFile!!.absolutePath))
            mainPlayer?.playWhenReady=true
        }
    }
    /**
     * Each call releases any previous audio player and builds a new one bound to
     * resultAudioPlayer, so the audio restarts from its start. If the recorded file is missing, no
     * audio player exists.
     */
    private fun playAudio() {
        LoganUtils.instance.logDebug(TAG, "playAudio is called ")
        if (workAudioFile!=null&&workAudioFile?.exists() == true){
            audioPlayer?.release()
            audioPlayer= SimpleExoPlayer.Builder(this).build()
            resultAudioPlayer.setPlayer(audioPlayer)
            audioPlayer?.prepare(createMediaSource(workAudioFile!!.absolutePath))
            audioPlayer?.playWhenReady=true
        }
    }
    /**
     * Writes "<question key>_clip.wav" from the recorded audio, using productTimeStamp as the
     * delay. The callbacks may arrive off the main thread, so only the button change is posted to
     * the UI thread while the state is set directly.
     */
    private fun delayAudio() {
        LoganUtils.instance.logDebug(TAG, "delayAudio is called workAudioPath:${workAudioFile?.absolutePath}")
        if (workAudioFile!=null){
            //先延时再上传
            delayAudioFile = File(FileUtils2.getSmallReadDir(), FileUtils2.getQuestionKey(question)+"_clip.wav")
            AudioMixer.delayAudio(workAudioFile!!.absolutePath,productTimeStamp, delayAudioFile!!.absolutePath,object: AudioMixer.DelayListener{
                override fun onSuccess(outPath: String) {
                    LoganUtils.instance.logDebug(TAG, "小舞台语音延迟成功:delayAudioFile:${delayAudioFile!!.absolutePath}")
                    audioDelayState=1
                    runOnUiThread {
                        resultVideoFinishBtn.isEnabled=true
                    }
                }

                override fun onFailure() {
                    LoganUtils.instance.logDebug(TAG, "小舞台语音延迟失败")
                    audioDelayState=2
                    runOnUiThread {
                        resultVideoFinishBtn.isEnabled=true
                    }
                }
            })
        }
    }
    /**
     * Plain file paths parse to a Uri without a scheme, which ExoPlayer's default data source
     * reads as a local file.
     */
    private fun createMediaSource(videoFilePath: String): ProgressiveMediaSource {
        val videoUri = Uri.parse(videoFilePath)
        return createMediaSource(videoUri)
    }

    private fun createMediaSource(videoUri: Uri): ProgressiveMediaSource {
        // A new data source factory is built per call, using the app name for the user agent.
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, resources.getString(R.string.app_name)))
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri)
        return videoSource
    }
    private fun startMediaServiceTask(videoPath: String) {
        LoganUtils.instance.logDebug(TAG, "startMediaServiceTask videoPath:$videoPath")
        // Enqueued with job id 1, with all parameters nested in a "bundle" extra for
        // MediaTaskService to read.
        JobIntentService.enqueueWork(this, MediaTaskService::class.java, 1, Intent(this, MediaTaskService::class.java).apply {
            action = "com.baijiahulian.madou.upload"
            putExtra("bundle", Bundle().apply {
                putString("task", "mix_video")
                putString("video_path", videoPath)
                putString("course_id", courseId.toString())
                putInt("type",3)
                putInt("opus_id", opusId)

            })
        })
    }
    /**
     * While visible, the overlay is made clickable and focusable so taps do not reach the views
     * beneath it. In this code it is only ever hidden.
     */
    private fun setLoadingVisible(isVisible:Boolean,msgId:Int = R.string.works_scoring){
        if (isVisible){
            loadingCl.isFocusable = true
            loadingCl.isClickable =true
            loadingCl.visibility = View.VISIBLE
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimWithoutSystemScaleValue(loadingAv)
            loadingTipFtv.text = getString(msgId)
        }else{
            loadingCl.isFocusable = false
            loadingCl.isClickable =false
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    companion object {
        private const val TAG = "SmallStageRecordResultActivity"

        /**
         * Holds the activity through a WeakReference so pending delayed runnables do not keep a
         * finished activity alive. Here it only posts and clears delayed runnables.
         */
        class ActivityHandler(activity: SmallStageRecordResultActivity) : Handler() {
            private val activityRef: WeakReference<SmallStageRecordResultActivity> = WeakReference(activity)
            override fun handleMessage(msg: Message) {
                activityRef.get() ?: return
            }
        }

        /**
         * Drives the playback loop. ENDED and IDLE rebuild and restart playback unless the
         * activity is gone or stopped. It holds the activity weakly for the same reason as
         * ActivityHandler.
         */
        class PlayerEventListener(activity: SmallStageRecordResultActivity) : Player.EventListener {
            private val activityRef: WeakReference<SmallStageRecordResultActivity> = WeakReference(activity)
            /**
             * Set by onPlayerError and consumed by the next IDLE state, so an error does not
             * trigger an endless restart.
             */
            private var failed = false
            override fun onPlayerError(error: ExoPlaybackException) {
                failed = true
            }
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                LoganUtils.instance.logDebug(TAG, "onPlayerStateChanged $playWhenReady  $playbackState")
                val activity1 = activityRef.get() ?: return
                if (activity1.stopped){
                    return
                }
                when (playbackState) {
                    Player.STATE_READY -> {
                        LoganUtils.instance.logDebug(TAG, "播放开始 hasMixWork：${activityRef.get()?.hasMixWork}")
                    }
                    // Restarts the content. In the separate-audio case, the video restarts
                    // immediately and the old audio is stopped. A fresh audio player then starts
                    // audioDelayTime ms later, which keeps the voice offset the same on every
                    // loop.
                    Player.STATE_ENDED -> {
                        LoganUtils.instance.logDebug(TAG, "播放结束 hasMixWork：${activityRef.get()?.hasMixWork}")
                        if (activityRef.get()?.hasMixWork == true){
                            activity1.playMixVideo()
                            activity1.mainPlayer?.playWhenReady=true
                        }else{
                            activity1.playMvVideo()
                            activity1.mainPlayer?.playWhenReady=true
                            activity1.audioPlayer?.stop()
                            // The runnable looks the activity up again when it fires, so playAudio
                            // is skipped if the activity has been collected by then.
                            activityRef.get()?.handler?.postDelayed({ activityRef.get()?.let {it.playAudio()  } }, activityRef.get()!!.audioDelayTime)
                        }
                    }
                    // IDLE after a playback error is left alone; otherwise it is handled the same
                    // as ENDED, so playback is rebuilt and started again.
                    Player.STATE_IDLE->{
                        LoganUtils.instance.logDebug(TAG, "playbackState == Player.STATE_IDLE")
                        if (failed){
                            failed = false
                            return
                        }
                        if (activityRef.get()?.hasMixWork == true){
                            activity1.playMixVideo()
                            activity1.mainPlayer?.playWhenReady=true
                        }else{
                            activity1.playMvVideo()
                            activity1.mainPlayer?.playWhenReady=true
                            activity1.audioPlayer?.stop()
                            activityRef.get()?.handler?.postDelayed({ activityRef.get()?.let {it.playAudio() } }, activityRef.get()!!.audioDelayTime)
                        }
                    }
                }
            }
        }
    }
}
