/*
 * Plays a recitation video from a passed local path on a loop, swapping a background image and
 * sentence caption as playback moves through a list of timed entries. readIntent parses the
 * opusDesc JSON array of the passed InfoBean into playlist, and initPlayer then prepares ExoPlayer
 * and starts a 50 ms timer. The timer, the scrub listener and the end-of-playback handler share
 * currentIndex and currentImgUrl to decide which entry is on screen. New images crossfade: bg2
 * fades in over bg1, and bg1 then takes bg2's drawable. Lifecycle callbacks pause on stop, resume
 * through resumePending and release the player on destroy.
 */
package com.baijiahulian.maodou.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.learntools.model.InfoBean
import com.baijiahulian.maodou.learntools.question.ReciteReportItem
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.MediaUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import com.growingio.android.sdk.autoburry.VdsAgent
import java.util.Timer
import java.util.TimerTask
import org.json.JSONArray

class WatchVideoActivity : MvvmActivity<BaseViewModel>(), View.OnClickListener {
    companion object {
        private const val TAG = "WatchVideoActivity"
    }

    /**
     * Null until initPlayer runs, so every use goes through a safe call.
     */
    private var player: SimpleExoPlayer? = null

    /**
     * Set only in the STATE_ENDED branch and never cleared, so after the first loop onStop stops
     * pausing playback.
     */
    private var playbackEnded = false // 即将结束时为true onStop时保持不暂停 从头开始再次播放
    /**
     * Set by onRestart and by the pause button, and cleared by the play button and at the end of
     * every onResume.
     */
    private var resumePending = false // 当从其他app回到当前页时由onStart → onResume 是否开始播放
    private var isFromRecord = false // 是否是来自录制页

    /**
     * Each startTimer4 call cancels the previous timer before creating a new one, so only one
     * ticking task is kept here.
     */
    private var progressTimer: Timer? = null
    /**
     * Index into playlist of the entry now shown; the timer advances it one step per tick, and
     * scrubbing and looping reset it.
     */
    private var currentIndex = 0
    override fun getLayoutId(): Int = R.layout.activity_recitework_layout

    private var videoPath = ""
    private var reciteResult: InfoBean = InfoBean()
    private var playlist: MutableList<ReciteReportItem> = mutableListOf()

    /**
     * The empty string means no entry has been chosen yet; readIntent and the loop handler rely on
     * this to show only the first timed entry.
     */
    private var currentImgUrl: String? = ""

    /**
     * readIntent must run first because initPlayer builds its media source from videoPath, and
     * initListeners needs the player that initPlayer creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readIntent()
        initPlayer()
        initListeners()
    }

    private fun readIntent(){
        isFromRecord = intent.getBooleanExtra("is_from_record", false)
        Log.d(TAG, "is_from_record:$isFromRecord")
        intent.getSerializableExtra("recite_result")?.let {
            reciteResult = it as InfoBean
            val jsonStr = reciteResult.opusDesc
            // A null or empty opusDesc only leaves the let block, so videoPath is still read and
            // the video plays with an empty playlist.
            if (jsonStr.isNullOrEmpty()) {
                return@let
            }
            val recitePoints = JSONArray(jsonStr)
            val len = recitePoints.length()
            (0 until len).forEach {
                val item = recitePoints.get(it)
                if (item != null) {
                    val reciteReportItem = Gson().fromJson(item.toString(), ReciteReportItem::class.java)
                    playlist.add(reciteReportItem)
                    //TODO 这个位置设为了一进来就显示第一句
                    if (currentImgUrl.isNullOrEmpty() && reciteReportItem.time != -1L) {
                        currentIndex = it
                        LoganUtils.instance.logDebug(TAG, " find the first to show bg : $currentIndex  url : ${reciteReportItem.imgUrl}")
                        changeBg3(reciteReportItem.imgUrl, reciteReportItem.sentence)
                    }
                }
            }
        }
        videoPath = intent.getStringExtra("videoLocalPath") ?: ""

        LoganUtils.instance.logDebug(TAG, " playlist: $playlist")
        LoganUtils.instance.logDebug(TAG, " videoLocalPath: $videoPath")
        // Without entries there is nothing to index, and playlist[currentIndex] below would throw.
        if (playlist.isEmpty()) {
            return
        }

        // Puts the starting image straight into bg1 with no fade, while changeBg3 above has
        // already requested the same entry for bg2.
        Glide.with(this)
                .asBitmap()
                .load(playlist[currentIndex].imgUrl)
                .into(object : CustomViewTarget<ImageView, Bitmap>(findViewById(ViewIds.recitework_bg1)) {
                    override fun onResourceCleared(placeholder: Drawable?) {

                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {}

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        findViewById<ImageView>(ViewIds.recitework_bg1)
                                .setImageBitmap(resource)
                    }
                })
    }

    private fun initPlayer() {
        player = SimpleExoPlayer.Builder(this)
                .build()

        // Uri.parse(videoPath) is handed to a DefaultDataSourceFactory, which reads local file and
        // content URIs.
        val dataSourceFactory = DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(com.umeng.umzid.R.string.app_name)))

        //视频
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(videoPath))

        player?.prepare(mediaSource)
        player?.playWhenReady = true

        // Playback starts at once, so the play button is hidden to match.
        findViewById<ImageView>(ViewIds.exo_play).visibility = View.GONE

        startTimer4()
    }

    private fun initListeners(){
        findViewById<ImageView>(ViewIds.controlBack).setOnClickListenerWithEffect {
            finish()
        }
        findViewById<ImageView>(ViewIds.commonBack).setOnClickListenerWithEffect {
            finish()
        }
        player?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {

                // On end the display is reset to the first timed entry, the player seeks to 0 and
                // keeps playing because playWhenReady is still true, and the timer restarts.
                if (state == Player.STATE_ENDED) {
                    //循环播放
                    playbackEnded = true
                    currentIndex = 0
                    currentImgUrl = ""
                    // The loop never breaks, but after the first match changeBg3 makes
                    // currentImgUrl non-empty, so later entries fail the check. With no timed
                    // entries, currentIndex stays 0.
                    for ((index, item) in playlist.withIndex()) {
                        if (currentImgUrl.isNullOrEmpty() && item.time != -1L) {
                            currentIndex = index
                            LoganUtils.instance.logDebug(TAG, " find the first to show bg : $currentIndex  url : ${item.imgUrl}")
                            changeBg3(item.imgUrl, item.sentence)
                        }
                    }
                    player?.seekTo(0)
                    startTimer4()
                }
                // READY also follows each seek and rebuffer, so the position label briefly shows
                // zero until the next timer tick overwrites it.
                if (state == Player.STATE_READY) {
                    findViewById<DefaultTimeBar>(ViewIds.exo_progress).setDuration(player?.duration ?: 0L)
                    findViewById<TextView>(ViewIds.exo_position).text = MediaUtils.formatDuration(0L)
                    findViewById<TextView>(ViewIds.exo_duration).text = MediaUtils.formatDuration(player?.duration ?: 0L)
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {}
        })

        findViewById<ImageView>(ViewIds.exo_play).setOnClickListenerWithEffect (this)
        findViewById<ImageView>(ViewIds.exo_pause).setOnClickListenerWithEffect (this)
        findViewById<DefaultTimeBar>(ViewIds.exo_progress).addListener(timeBarListener)
    }

    /**
     * Loads the image into bg2, sets the caption, fades bg2 in and bg1 out, and once the fade ends
     * copies bg2's drawable into bg1 at full alpha so the next change fades out from it.
     */
    private fun changeBg3(imgUrl: String?, sentence: String?) {
        // Skipped while finishing, which also leaves currentImgUrl unchanged.
        if (isFinishing) return
        currentImgUrl = imgUrl
        Glide.with(this)
                .asBitmap()
                .load(imgUrl)
                .into(object : CustomViewTarget<ImageView, Bitmap>(findViewById(ViewIds.recitework_bg2)) {
                    override fun onResourceCleared(placeholder: Drawable?) {

                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {}

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        findViewById<ImageView>(ViewIds.recitework_bg2)
                                .setImageBitmap(resource)
                        findViewById<FontTextView>(ViewIds.recitework_tv).text = sentence
                        LoganUtils.instance.logDebug(TAG, "changeBg() onResourceReady")
                        AnimationUtils.fadeIn(findViewById(ViewIds.recitework_bg2), object : AnimationListener{
                            override fun onAnimEnd() {
                                findViewById<ImageView>(ViewIds.recitework_bg1).setImageDrawable(findViewById<ImageView>(ViewIds.recitework_bg2).drawable)
                                findViewById<ImageView>(ViewIds.recitework_bg1).alpha = 1.0f
                                LoganUtils.instance.logDebug(TAG, "changeBg() onAnimEnd")
                            }

                            override fun onAnimStart() {}

                        })
                        AnimationUtils.fadeOut(findViewById<ImageView>(ViewIds.recitework_bg1), null)
                    }
                })
    }

    /**
     * Every 50 ms from time 0, a Timer thread posts to the UI thread, which updates the time bar
     * and label and advances currentIndex once the position passes the current entry's time.
     */
    fun startTimer4() {
        LoganUtils.instance.logDebug(TAG, "startTimer() called")
        progressTimer?.cancel()
        progressTimer = Timer()
        progressTimer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    findViewById<DefaultTimeBar>(ViewIds.exo_progress).setPosition(player?.currentPosition ?: 0L)
                    findViewById<TextView>(ViewIds.exo_position).text = MediaUtils.formatDuration(player?.currentPosition ?: 0L)
                    if (playlist.size > currentIndex + 1) {
                        var currentPoint = playlist[currentIndex]
                        val nextPoint = playlist[currentIndex + 1]
                        // For times [1000, 2500, 4000] at index 0, a position of 1050 moves to
                        // index 1 and shows entry 1; at 2550 it moves to index 2. The last entry
                        // has no successor, so it stays.
                        if ((player?.currentPosition ?: 0L) > currentPoint.time) {
                            currentIndex += 1

                            // The index still advances, and because every position exceeds -1, the
                            // next tick steps past this entry at once.
                            if (nextPoint.time == -1L) return@runOnUiThread

                            // When the image is the same, only the caption changes, so no
                            // crossfade runs.
                            if (nextPoint.imgUrl != currentImgUrl) {
                                LoganUtils.instance.logDebug(TAG, "changeBg() ${currentPoint.imgUrl}")
                                changeBg3(nextPoint.imgUrl, nextPoint.sentence)
                            } else {
                                findViewById<FontTextView>(ViewIds.recitework_tv).text = nextPoint.sentence
                            }
                        }
                    }
                }
            }
        }, 0L, 50)
    }

    private val timeBarListener = object : TimeBar.OnScrubListener{
        override fun onScrubStart(timeBar: TimeBar, position: Long) {
        }

        override fun onScrubMove(timeBar: TimeBar, position: Long) {
        }

        // Seeks even if the scrub was cancelled, then picks the entry whose time is below the
        // position and whose successor's time is above it, or the last entry. For times [1000,
        // 2500, 4000] and position 3000, index 1 is chosen, and the next tick advances to entry 2.
        // A position before the first time leaves currentIndex unchanged.
        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            player?.seekTo(position)
            val size = playlist.size
            for (i in 0 until size) {
                if (playlist[i].time < position) {
                    if (i + 1 >= playlist.size) {
                        currentIndex = i
                        break
                    }
                    if (playlist[i + 1].time > position) {
                        currentIndex = i
                        break
                    }
                }
            }
            LoganUtils.instance.logDebug(TAG, "position : $position  currentPosition : $currentIndex")
            startTimer4()
        }
    }

    /**
     * Called only when the activity returns from the stopped state.
     */
    override fun onRestart() {
        super.onRestart()
        //从其他app回到当前页 恢复播放
        resumePending = true
    }

    /**
     * Also restarts playback after the pause button, even without onRestart, because that button
     * sets resumePending. The play and pause button visibility is not updated here.
     */
    override fun onResume() {
        super.onResume()
        if (resumePending) {
            if (player?.playWhenReady == false) {
                player?.playWhenReady = true
            }
            // onStop 中取消了计时器，回到前台时重新开始刷新进度
            startTimer4()
        }
        resumePending = false
    }

    /**
     * The timer is cancelled even when playback continues after a loop, so labels freeze until
     * onResume restarts it.
     */
    override fun onStop() {
        super.onStop()
        //应用切至后台暂停播放
        if (!playbackEnded && player?.playWhenReady == true) {
            player?.playWhenReady = false
        }
        progressTimer?.cancel()
    }


    /**
     * Stops further timer ticks before the player is released.
     */
    override fun onDestroy() {
        progressTimer?.cancel()
        releasePlayer()
        super.onDestroy()
    }

    private fun releasePlayer(){
        player?.release()
    }

    /**
     * Reports the click to the GrowingIO SDK, then matches the view against the play and pause
     * buttons.
     */
    override fun onClick(v: View?) {
        VdsAgent.onClick(this, v)
        when (v) {
            findViewById<ImageView>(ViewIds.exo_play) -> {
                resumePending = false
                findViewById<ImageView>(ViewIds.exo_pause).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.exo_play).visibility = View.GONE
                player?.playWhenReady = true
                //改成正播放状态
            }
            findViewById<ImageView>(ViewIds.exo_pause) -> {
                resumePending = true
                findViewById<ImageView>(ViewIds.exo_play).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.exo_pause).visibility = View.GONE
                player?.playWhenReady = false
            }
        }
    }

}
