/*
 * Plays a work's video in one of two modes: a single mixed video from the opusVideoMix extra, or a
 * video and a separate audio track, each in its own ExoPlayer, that must run together. Each player
 * listener records its state in playState or audioPlayState and posts a message to
 * PlaybackHandler. The handler then calls applyPlaybackState, which starts or pauses both players
 * from the two states and the paused flag. The play and pause buttons, scrubbing and lifecycle
 * callbacks all go through startPlayers and pausePlayers, and a panel that can be toggled shares
 * the link.
 */
package com.baijiahulian.maodou.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.utils.EventTracker
import com.baijiahulian.maodou.utils.ShareUtil
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.Player
import kotlinx.android.synthetic.main.activity_works_playing.*

import java.lang.ref.WeakReference

class WorksPlayingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Video player; null when neither the mix URL nor the video URL is given, so every use goes
     * through a safe call.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Separate audio track; built only in the two-track mode with a non-empty audio URL.
     */
    private var audioPlayer: SimpleExoPlayer? = null
    /**
     * Set by the pause button and cleared by the play button; while true, applyPlaybackState only
     * pauses and onResume does not restart.
     */
    private var paused: Boolean = false
    private var keepPlaying: Boolean = false
    /**
     * Created in onCreate before initViews, so the listeners registered there can always post to
     * it.
     */
    private var handler : PlaybackHandler ? = null

    private var shareDesc = ""
    private var shareImageUrl = ""
    private var shareLink = ""
    private var shareTitle = ""
    private var videoTitle = ""
    //音频的url
    private var audioUrl = ""
    //合成视频的url
    private var opusVideoMixUrl = ""

    //视频播放的状态
    private var playState: Int = VIDEO_STATE_IDLE
    //音频播放的状态
    private var audioPlayState: Int = AUDIO_STATE_BUFFERING

    // 当拖动进度条时停止音视频播放
    private val timeBarListener = object : TimeBar.OnScrubListener {
        // Pauses both players while dragging without touching paused, so applyPlaybackState can
        // resume them afterwards.
        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            pausePlayers()
        }

        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            player?.seekTo(position)
            // Audio is only sought when the position lies within its duration, so dragging the
            // video past the audio's end leaves the audio where it was; without an audio player
            // the elvis gives 0 and the safe-call seek does nothing.
            if (position <= audioPlayer?.duration ?: 0L) {
                audioPlayer?.seekTo(position)
            }
            // Re-evaluates the stored states rather than simply resuming, so a pause set by the
            // pause button still holds after scrubbing.
            applyPlaybackState()
        }

        override fun onScrubMove(timeBar: TimeBar, position: Long) {
        }
    }

    companion object {
        private const val TAG = "WorksPlayingActivity"
        private const val TAG_BROWSE = "browse_work_video"
        private const val TAG_SHARE = "work_video_click_share"
        private const val TAG_SHARE_FRIEND = "work_video_click_share_friend"
        private const val TAG_SHARE_MOMENTS = "work_video_click_share_circle"

        // 播放器回调的状态
        private const val PLAYER_STATE_BUFFERING = 2
        /**
         * Compared with ExoPlayer's playbackState argument, where 2, 3 and 4 are the library's
         * buffering, ready and ended values.
         */
        private const val PLAYER_STATE_READY = 3
        private const val PLAYER_STATE_ENDED = 4

        // 视频播放的状态
        private const val VIDEO_STATE_IDLE = 1
        /**
         * Only ever compared with playState, never with the player or audio constants, so these
         * numbers only need to differ from each other.
         */
        private const val VIDEO_STATE_BUFFERING = 2
        private const val VIDEO_STATE_READY = 4
        private const val VIDEO_STATE_ENDED = 6

        // 音频播放的状态
        private const val AUDIO_STATE_BUFFERING = 1
        private const val AUDIO_STATE_READY = 3
        private const val AUDIO_STATE_ENDED = 5

        /**
         * The extra keys here must match the ones read in initViews; a missing extra becomes an
         * empty string there, and an empty opusVideoMix selects the two-track mode.
         */
        fun createIntent(context: Context,
                         audioUrl: String,
                         shareDesc: String,
                         shareImageUrl: String,
                         shareLink: String,
                         shareTitle: String,
                         videoTitle: String,
                         videoUrl: String,
                         opusVideoMix: String
        ): Intent = Intent(context, WorksPlayingActivity::class.java).apply {
            putExtra("audio_url", audioUrl)
            putExtra("share_desc", shareDesc)
            putExtra("share_image_url", shareImageUrl)
            putExtra("share_link", shareLink)
            putExtra("share_title", shareTitle)
            putExtra("video_title", videoTitle)
            putExtra("video_url", videoUrl)
            putExtra("opusVideoMix", opusVideoMix)
        }

        /**
         * Holds the activity weakly so queued messages do not keep a finished activity alive; the
         * message code is ignored and every message just runs applyPlaybackState. The no-argument
         * Handler binds to the looper of the thread that creates it, the main thread in onCreate.
         */
        class PlaybackHandler(private val weakReference: WeakReference<WorksPlayingActivity?>) : Handler() {
            override fun handleMessage(msg: Message) {
                weakReference.get()?.let {
                    it.applyPlaybackState()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_works_playing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = PlaybackHandler(WeakReference<WorksPlayingActivity?>(this))
        initViews()
    }

    private fun initViews() {

        playBgMusic2(false)

        val videoUrl = intent.getStringExtra("video_url") ?: ""
        LoganUtils.logDebug(TAG, "initView videoUrl:  $videoUrl")
        shareDesc = intent.getStringExtra("share_desc") ?: ""
        shareImageUrl = intent.getStringExtra("share_image_url") ?: ""
        shareLink = intent.getStringExtra("share_link") ?: ""
        shareTitle = intent.getStringExtra("share_title") ?: ""
        videoTitle = intent.getStringExtra("video_title") ?: ""
        audioUrl = intent.getStringExtra("audio_url") ?: ""
        opusVideoMixUrl = intent.getStringExtra("opusVideoMix") ?: ""
        LoganUtils.logDebug(TAG, "opusVideoMixUrl : $opusVideoMixUrl  videoUrl : $videoUrl  audioUrl : $audioUrl")

        // Mode choice, for example: opusVideoMix empty with video_url and audio_url set builds two
        // players, while a non-empty opusVideoMix ignores both other URLs and builds one player
        // with the audio marked ready.
        if (opusVideoMixUrl.isEmpty()) {

            if (videoUrl.isNotEmpty()) {
                LoganUtils.logDebug(TAG, "当前使用了videoUrl播放视频")
                player = SimpleExoPlayer.Builder(this).build()
                workPlayerView.player = player
                val uri = Uri.parse(videoUrl)
                val mediaSource: MediaSource = ProgressiveMediaSource.Factory(DefaultHttpDataSourceFactory("user-agent")).createMediaSource(uri)
                player?.prepare(mediaSource)
                player?.addListener(object : Player.EventListener {
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        LoganUtils.logDebug(TAG, "mExoPlayer playstate : $playbackState")

                        //添加播放结束监听
                        if (playbackState == PLAYER_STATE_ENDED) {
                            playState = VIDEO_STATE_ENDED
                            player?.seekTo(0L)
                            audioPlayer?.seekTo(0L)
                            handler?.sendEmptyMessage(playbackState)
                        }

                        // 添加准备播放监听
                        if (playbackState == PLAYER_STATE_READY) {
                            playState = VIDEO_STATE_READY
                            handler?.sendEmptyMessage(playbackState)
                        }

                        // 添加加载监听
                        if (playbackState == PLAYER_STATE_BUFFERING) {
                            // Buffering pauses both players through applyPlaybackState so the
                            // audio does not run ahead; unlike the audio listener, this branch
                            // shows no loading view.
                            playState = VIDEO_STATE_BUFFERING
                            handler?.sendEmptyMessage(playbackState)
                        }
                    }

                    // Errors leave playState unchanged; applyPlaybackState simply reapplies the
                    // last known states.
                    override fun onPlayerError(error: ExoPlaybackException) {
                        applyPlaybackState()
                    }
                })
            } else {
                LoganUtils.logDebug(TAG, "两个视频url都是空，该咋办捏？？？")
            }

            if (audioUrl.isNotEmpty()) {
                LoganUtils.logDebug(TAG, "当前使用了audioUrl播放音频")
                audioPlayer = SimpleExoPlayer.Builder(this).build()
                val audioUri = Uri.parse(audioUrl)
                val audioMediaSource: MediaSource = ProgressiveMediaSource.Factory(DefaultHttpDataSourceFactory("user-agent")).createMediaSource(audioUri)
                audioPlayer?.prepare(audioMediaSource)
                audioPlayer?.addListener(object : Player.EventListener {
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        LoganUtils.logDebug(TAG, "mExoPlayerForAudio playstate : $playbackState")

                        //添加播放结束监听
                        if (playbackState == PLAYER_STATE_ENDED) {
                            // The audio may end before the video; applyPlaybackState then keeps
                            // only the video playing.
                            audioPlayState = AUDIO_STATE_ENDED
                            handler?.sendEmptyMessage(playbackState)
                        }

                        // 添加准备播放监听
                        if (playbackState == PLAYER_STATE_READY) {
                            audioPlayState = AUDIO_STATE_READY
                            handler?.sendEmptyMessage(playbackState)
                        }

                        // 添加加载监听
                        if (playbackState == PLAYER_STATE_BUFFERING) {
                            audioPlayState = AUDIO_STATE_BUFFERING
                            handler?.sendEmptyMessage(playbackState)
                            // The loading view appears only when the audio buffers and is hidden
                            // again in startPlayers.
                            runOnUiThread { showLoading(true) }
                        }
                    }

                    override fun onPlayerError(error: ExoPlaybackException) {
                        // A failed audio track is treated as ready so the video is not held back
                        // waiting for it.
                        audioPlayState = AUDIO_STATE_READY
                        applyPlaybackState()
                    }
                })
            } else {
                //如果没有传递audioUrl，那么则当作音频已准备好
                audioPlayState = AUDIO_STATE_READY
            }
        } else {
            LoganUtils.logDebug(TAG, "当前使用了opusVideoMixUrl播放合成视频")
            // The mix already carries the sound, so no audio player is built and the audio state
            // is fixed at ready.
            audioPlayState = AUDIO_STATE_READY
            player = SimpleExoPlayer.Builder(this).build()
            workPlayerView.player = player
            val uri = Uri.parse(opusVideoMixUrl)
            val mediaSource: MediaSource = ProgressiveMediaSource.Factory(DefaultHttpDataSourceFactory("user-agent")).createMediaSource(uri)
            player?.prepare(mediaSource)
            player?.addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    LoganUtils.logDebug(TAG, "mExoPlayer playstate : $playbackState")

                    //添加播放结束监听
                    if (playbackState == PLAYER_STATE_ENDED) {
                        playState = VIDEO_STATE_ENDED
                        player?.seekTo(0L)
                        audioPlayer?.seekTo(0L)
                        handler?.sendEmptyMessage(playbackState)
                    }

                    // 添加准备播放监听
                    if (playbackState == PLAYER_STATE_READY) {
                        playState = VIDEO_STATE_READY
                        handler?.sendEmptyMessage(playbackState)
                    }

                    // 添加加载监听
                    if (playbackState == PLAYER_STATE_BUFFERING) {
                        playState = VIDEO_STATE_BUFFERING
                        handler?.sendEmptyMessage(playbackState)
                    }
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    applyPlaybackState()
                }
            })
        }

        controlBack.visibility = View.GONE
        // App type 2 hides the share button, and since only that button toggles shareGroup, the
        // share panel cannot be opened.
        if (AuthManager.instance.setMAppType == 2) {
            workShare.visibility = View.GONE
        } else {
            workShare.visibility = View.VISIBLE
        }
        commonBack.setOnClickListenerWithEffect(this)
        workShare.setOnClickListenerWithEffect(this)
        reportWeChatLogo.setOnClickListenerWithoutEffect(this)
        reportWeChatFriendsText.setOnClickListenerWithoutEffect(this)
        reportWeChatMoments.setOnClickListenerWithoutEffect(this)
        reportWeChatMomentsText.setOnClickListenerWithoutEffect(this)
        exo_play.setOnClickListenerWithEffect(this)
        exo_pause.setOnClickListenerWithEffect(this)

        // Scrub events from the progress bar go to timeBarListener, which keeps the audio aligned
        // with the video.
        exo_progress.addListener(timeBarListener)

        EventTracker.trackEvent(TAG_BROWSE, videoTitle)
    }

    private fun showLoading(bShow: Boolean) {

        if (bShow) {
            //show loading
            loadingCl.visibility = View.VISIBLE
            // The Lottie animation loads its images from the assets folder named images and its
            // description from lottie_loading.json, and is set up again each time the view is
            // shown.
            loadingAv.imageAssetsFolder = "images"
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimWithoutSystemScaleValue ( loadingAv)
        } else {
            //close loading
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // A user pause survives leaving and returning; otherwise both players restart if the
            // video is not playing. With no video player, the null result counts as not playing,
            // so only the audio is started.
            if (!paused) {
                if (!(player?.isPlaying ?: false)) startPlayers()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        if (!keepPlaying) {
            // Pausing here does not set paused, so onResume restarts playback unless the user had
            // paused.
            pausePlayers()
        }
        // Drops queued state messages so none of them restarts playback while the activity is
        // stopped.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Players are released only here; onStop just pauses them.
        releasePlayers()
    }

    private fun releasePlayers() {
        player?.release()
        if (audioPlayer != null) {
            audioPlayer?.release()
        }
    }

    /**
     * 进行播放操作
     */
    private fun applyPlaybackState() {
        if (paused) {
            pausePlayers()
        } else {
            // Decision table: both ready starts both; audio ended with video ready plays the video
            // alone; anything else, such as video READY with audio BUFFERING, pauses both until
            // the lagging player reports ready and posts another message.
            if (playState == VIDEO_STATE_READY && audioPlayState == AUDIO_STATE_READY) {
                //当视频和音频都准备好，则直接播放
                startPlayers()
            } else if (audioPlayState == AUDIO_STATE_ENDED && playState == VIDEO_STATE_READY) {
                //当视频未播放完毕而音频播放完毕时，继续播放视频
                player?.playWhenReady = true
            } else {
                pausePlayers()
            }
        }
    }

    /**
     * 开启音视频播放
     */
    private fun startPlayers() {
        // playWhenReady only requests playback, so a player that is still buffering starts once it
        // becomes ready; hiding the loading view runs on the UI thread.
        player?.playWhenReady = true
        audioPlayer?.playWhenReady = true
        runOnUiThread { showLoading(false) }
    }

    /**
     * 暂停音视频的播放
     */
    private fun pausePlayers() {
        // Each flag is written only when it is true, so pausing an already paused player changes
        // nothing.
        if (player?.playWhenReady ?: false) {
            player?.playWhenReady = false
        }
        if (audioPlayer?.playWhenReady ?: false) {
            audioPlayer?.playWhenReady = false
        }
    }

    override fun onClick(v: View?) {
        when {
            (v == reportWeChatLogo || v == reportWeChatFriendsText) -> {
                // The first argument is 0 for the friend share buttons and 1 for the moments
                // buttons; both pass the link, title, description and image read from the intent.
                ShareUtil.shareWebPage(0, shareLink, shareTitle, shareDesc, shareImageUrl)
                EventTracker.trackEvent(TAG_SHARE_FRIEND, videoTitle)
            }
            (v == reportWeChatMoments || v == reportWeChatMomentsText) -> {
                ShareUtil.shareWebPage(1, shareLink, shareTitle, shareDesc, shareImageUrl)
                EventTracker.trackEvent(TAG_SHARE_MOMENTS, videoTitle)
            }
            v == workShare -> {
                //点击分享
                if(shareGroup.visibility == View.VISIBLE){
                    shareGroup.visibility = View.GONE
                }else{
                    shareGroup.visibility = View.VISIBLE
                }
                EventTracker.trackEvent(TAG_SHARE, videoTitle)
            }
            (v == exo_play) -> {
                //修改视频状态，保持逻辑一致性
                playState = VIDEO_STATE_BUFFERING
                //修改音频播放状态为未播放，保持逻辑一致性
                if (opusVideoMixUrl.isEmpty()) {
                    if (audioUrl.isNotEmpty()) {
                        //存在音频，则设置音频播放状态为未播放
                        audioPlayState = AUDIO_STATE_BUFFERING
                    } else {
                        //没有传入音频，则当做音频已准备好
                        audioPlayState = AUDIO_STATE_READY
                    }
                } else {
                    //合成视频不需要播放音频
                    audioPlayState = AUDIO_STATE_READY
                }

                startPlayers()
                // Cleared after startPlayers; applyPlaybackState reads it only when a later
                // message arrives.
                paused = false
            }
            (v == exo_pause) -> {
                //修改视频状态，保持逻辑一致性
                playState = VIDEO_STATE_ENDED
                //修改音频播放状态为已播放，保持逻辑一致性
                if (audioUrl.isEmpty()) {
                    //没有传入音频，则当做音频已准备好
                    audioPlayState = AUDIO_STATE_READY
                } else {
                    // With a separate audio track, ENDED here matches neither start branch in
                    // applyPlaybackState while playState is also ENDED.
                    audioPlayState = AUDIO_STATE_ENDED
                }

                pausePlayers()
                paused = true
            }
            (v == commonBack) -> {
                onBackPressed()
            }
        }
    }
}
