/*
 * Plays a list of radio audio items with ExoPlayer inside a started foreground service, and keeps
 * a custom notification and EventBus subscribers up to date with playback. Control arrives three
 * ways: onStartCommand extras carry the list and a start position, EventBus delivers ActionCode
 * and TimeValue events, and broadcasts for the four notification button actions go to the receiver
 * registered in onCreate. Each play, pause, next or last call posts a RadioPlayEvent and rebuilds
 * the notification. While the player is set to play, ProgressHandler posts a RadioProgressEvent
 * every 500 ms. The playing index lives in the companion's current, so it outlives any single
 * instance, and onCreate must run first because it creates the player, channel, session and
 * receiver.
 */
package com.baijiahulian.maodou.ui

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.support.v4.media.session.MediaSessionCompat
import android.widget.RemoteViews

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.radio.manager.NotificationBuilder
import com.baijiahulian.maodou.radio.manager.RadioBroadCastReceiver
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.ui.RadioPlayEvent
import com.baijiahulian.maodou.radio.ui.RadioProgressEvent
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.growingio.android.sdk.autoburry.VdsAgent

import java.lang.ref.WeakReference

import me.jessyan.autosize.utils.AutoSizeUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RadioService : Service() {

    // 播放器
    private var player: SimpleExoPlayer? = null

    // 通知栏
    private var notificationHelper: NotificationBuilder? = null

    /**
     * Set in onCreate; only used below Android O to post the notification under tag "maodou_radio"
     * and id 1.
     */
    private var notificationManager: NotificationManager? = null

    /**
     * Created in onCreate with the receiver class as its button component, and released in
     * onDestroy.
     */
    private var mediaSession : MediaSessionCompat?=null

    /**
     * Starts from the system night mode and is flipped by ActionCode 7; sendNotification picks
     * title colours from isDarkMode() at call time.
     */
    private var darkMode = false

    /**
     * Holds the service through a WeakReference, so queued progress messages do not keep it
     * strongly reachable; handleMessage stops once the reference is cleared.
     */
    private val progressHandler = ProgressHandler(WeakReference(this))

    /**
     * Registered in onCreate for the four notification actions and unregistered in onDestroy.
     */
    private val receiver = RadioBroadCastReceiver(WeakReference(this))

    /**
     * Replaced only when onStartCommand receives "play_info". While it is empty, getPlayInfo
     * returns a blank RadioItemInfo and the notification falls back to the app name and launcher
     * icon.
     */
    private var playList: List<RadioItemInfo> = emptyList()

    /**
     * Only STATE_ENDED triggers any work; the other states just log and return.
     */
    private val playerListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            LoganUtils.logDebug("RadioService", "playbackState: $playbackState")
            when (playbackState) {
                Player.STATE_IDLE -> return
                Player.STATE_BUFFERING -> return
                Player.STATE_READY -> return
                // Auto-advances to the next item, and getPlayInfo wraps to index 0 after the last
                // one. playMusic calls play(), which already sends notification 3, so the call
                // below repeats it.
                Player.STATE_ENDED -> {
                    EventBus.getDefault().post(RadioPlayEvent(4))
                    playMusic(getPlayInfo(4))
                    sendNotification(3)
                }
            }
        }

        // Errors are only logged; playback does not move on to another item.
        override fun onPlayerError(error: ExoPlaybackException) {
            LoganUtils.logError("RadioService", "onPlayerError: ${error.type} ${error.message}")
        }
    }

    override fun onCreate() {
        super.onCreate()
        running = true
        LoganUtils.logDebug("RadioService", "onCreate() called")
        // The helper must be attached before createChannel and before any sendNotification call,
        // because every notification is built through it.
        notificationHelper = NotificationBuilder.getInstance().attach(this)
        darkMode = isDarkMode()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationHelper?.createChannel("maodou_radio", "maodou_radio", "", notificationManager)
        // The player must exist before onStartCommand, since that method calls playMusic or play
        // right away.
        mediaSession= MediaSessionCompat(this,"maodou",ComponentName(this,RadioBroadCastReceiver::class.java),null)
        initPlayer()
        // Registration lets onAction and setPosition receive events until onDestroy unregisters
        // them.
        EventBus.getDefault().register(this)

        // These action strings match the Intents built in sendNotification, so taps on the
        // notification buttons reach the receiver.
        var filter=IntentFilter()
        filter.addAction("action_next")
        filter.addAction("action_start")
        filter.addAction("action_last")
        filter.addAction("action_cancel")
        registerReceiver(receiver,filter)
    }

    /**
     * Masks uiMode with UI_MODE_NIGHT_MASK and compares the result with UI_MODE_NIGHT_YES. A
     * night-mode-off or undefined configuration gives false.
     */
    fun isDarkMode(): Boolean {
        val resources=resources
        return resources.getConfiguration().uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Returns null, so the service cannot be bound and is driven only by start commands, events
     * and broadcasts.
     */
    override fun onBind(intent: Intent?): IBinder? {
        LoganUtils.logDebug("RadioService", "onBind() called with: intent = [$intent]")
        return null
    }

    override fun onUnbind(intent: Intent?): Boolean {
        LoganUtils.logDebug("RadioService", "onUnbind() called with: intent = [$intent]")
        return super.onUnbind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId)
        LoganUtils.logDebug("RadioService", "onStartCommand() called with: intent = [$intent], flags = [$flags], startId = [$startId]")
        // Runs before any playback work, so that on Android O and later the service enters the
        // foreground as soon as it is started.
        startForegroundNotification()
        // Must hold a List<RadioItemInfo> when present; if it is absent, the previous playList is
        // kept.
        val playInfo = intent?.extras?.get("play_info")
        if (playInfo != null) {
            playList = playInfo as List<RadioItemInfo>
        }
        // Bundle.getInt returns 0 for a missing key. Position is therefore null only when the
        // intent or its extras are null, and any extras without "play_position" reset current to
        // 0.
        val position=intent?.extras?.getInt("play_position")
        current = position ?: current
        LoganUtils.logDebug("RadioService", "onStartCommand : position : $position")
        LoganUtils.logDebug("RadioService", "onStartCommand : playList : $playList" + " current $current")
        // With no new list, or an empty one, playback resumes the current source rather than
        // loading a new item.
        if (playInfo == null || playList.isEmpty()) {
            sendNotification(3)
            play()
        } else {
            // current already equals position here, so the title and cover in the notification
            // match the item being loaded.
            playMusic(playList[position?:0])
            sendNotification(3)
            // A further progress message is queued one second later, in addition to the one that
            // play() sends.
            progressHandler.postDelayed(object :Runnable{
                override fun run() {
                    progressHandler.sendMessage(getPlayMessage())
                }

            },1000)
        }
        // Returns the platform's default start mode for a started service.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Unregistering and releasing here mirror the setup in onCreate. Removing all handler
     * callbacks ends the 500 ms progress loop and any pending delayed runnable.
     */
    override fun onDestroy() {
        super.onDestroy()
        running = false
        LoganUtils.logDebug("RadioService", "onDestroy() called")
        EventBus.getDefault().unregister(this)
        unregisterReceiver(receiver)
        player?.stop()
        player?.release()
        mediaSession?.release()
        progressHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Builds the player only once. playWhenReady is false, so nothing plays until play() is
     * called. Removing the listener first keeps it from being registered twice.
     */
    private fun initPlayer() {
        if (player == null) {
            player = SimpleExoPlayer.Builder(this).build()
            player?.playWhenReady = false
            player?.removeListener(playerListener)
            player?.addListener(playerListener)
        }
    }

    /**
     * Maps action codes: 3 plays, 2 pauses, 4 skips forward, 5 skips back, and 7 flips darkMode
     * and redraws the notification with the icon for the current play state. Any other code is
     * ignored.
     */
    @Subscribe
    fun onAction(event: ActionCode) {
        LoganUtils.logDebug("RadioService", "onAction $event")
        when (event.action) {
            3 -> play()
            2 -> pause()
            4 -> next()
            5 -> last()
            7 -> {
                darkMode=!darkMode
                sendNotification(if (isPlaying()) 3 else 2)
            }
        }
    }

    /**
     * Seeks and then calls play(), so a seek also resumes playback that was paused.
     */
    @Subscribe
    fun setPosition(event: TimeValue) {
        LoganUtils.logDebug("RadioService", "setPosition $event")
        seekTo(event.time)
    }

    /**
     * Builds a progressive HTTP source from audio_url with the agent string "user-agent". prepare
     * replaces whatever source was loaded before, and playWhenReady is left as it was.
     */
    private fun prepareSource(info: RadioItemInfo) {
        val uri = Uri.parse(info.audio_url)
        val dataSource = DefaultHttpDataSourceFactory("user-agent")
        val mediaSource = ProgressiveMediaSource.Factory(dataSource).createMediaSource(uri)
        player?.prepare(mediaSource)
    }

    /**
     * Moves current by action and wraps it within the list. For a size of 3: current 2 with action
     * 4 becomes 3 and wraps to 0, and current 0 with action 5 becomes -1 and wraps to 2. Other
     * actions only clamp. An empty list returns a new RadioItemInfo and leaves current unchanged.
     */
    private fun getPlayInfo(action: Int): RadioItemInfo {
        if (playList.isEmpty()) return RadioItemInfo()
        LoganUtils.logDebug("RadioService", "getPlayInfo : before current : $current " + " action : $action")
        when (action) {
            4 -> current++
            5 -> current--
        }
        if (current < 0) current = playList.size - 1
        if (current >= playList.size) current = 0
        LoganUtils.logDebug("RadioService", "getPlayInfo : after current : $current")
        return playList[current]
    }

    /**
     * Loads the item and then starts it; play() also posts RadioPlayEvent(3) and sends
     * notification 3.
     */
    private fun playMusic(info: RadioItemInfo) {
        LoganUtils.logDebug("RadioService", "playMusic() called")
        prepareSource(info)
        play()
    }

    /**
     * Builds the large and small custom layouts and wires the same four button intents into both.
     * Action 3 shows the pause icon, meaning it is playing, and any other value shows the play
     * icon. The notification is posted only after the cover step finishes.
     */
    private fun sendNotification(action: Int) {
        LoganUtils.logDebug("RadioService", "sendNotification() called $action")
        val contentView = notificationHelper?.buildViews(this, R.layout.radio_notification_layout)
        val contentViewLow = notificationHelper?.buildViews(this, R.layout.radio_notification_low_layout)
        // Chooses a light title colour in night mode and a dark one otherwise, for both layouts.
        if (isDarkMode()){
            contentView?.setInt(R.id.radioNotifyTitle,"setTextColor", Color.parseColor("#CDCDCD"))
            contentViewLow?.setInt(R.id.radioNotifyTitle,"setTextColor", Color.parseColor("#CDCDCD"))
        }else{
            contentView?.setInt(R.id.radioNotifyTitle,"setTextColor", Color.parseColor("#222222"))
            contentViewLow?.setInt(R.id.radioNotifyTitle,"setTextColor", Color.parseColor("#222222"))
        }
        // All four PendingIntents use request code 1 with FLAG_CANCEL_CURRENT. Their Intents
        // differ by action, so each one replaces only its own earlier instance and not the others.
        val lastIntent = Intent("action_last")
        VdsAgent.onPendingIntentGetBroadcastBefore(this, 1, lastIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        val lastPendingIntent = PendingIntent.getBroadcast(this, 1, lastIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        VdsAgent.onPendingIntentGetBroadcastAfter(this, 1, lastIntent, PendingIntent.FLAG_CANCEL_CURRENT, lastPendingIntent)
        contentView?.setOnClickPendingIntent(R.id.radioNotifyBack, lastPendingIntent)
        contentViewLow?.setOnClickPendingIntent(R.id.radioNotifyBack, lastPendingIntent)
        val nextIntent = Intent("action_next")
        VdsAgent.onPendingIntentGetBroadcastBefore(this, 1, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        val nextPendingIntent = PendingIntent.getBroadcast(this, 1, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        VdsAgent.onPendingIntentGetBroadcastAfter(this, 1, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT, nextPendingIntent)
        contentView?.setOnClickPendingIntent(R.id.radioNotifyUp, nextPendingIntent)
        contentViewLow?.setOnClickPendingIntent(R.id.radioNotifyUp, nextPendingIntent)
        val startIntent = Intent("action_start")
        VdsAgent.onPendingIntentGetBroadcastBefore(this, 1, startIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        val startPendingIntent = PendingIntent.getBroadcast(this, 1, startIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        VdsAgent.onPendingIntentGetBroadcastAfter(this, 1, startIntent, PendingIntent.FLAG_CANCEL_CURRENT, startPendingIntent)
        contentView?.setOnClickPendingIntent(R.id.radioNotifyStart, startPendingIntent)
        contentViewLow?.setOnClickPendingIntent(R.id.radioNotifyStart, startPendingIntent)
        val cancelIntent = Intent("action_cancel")
        VdsAgent.onPendingIntentGetBroadcastBefore(this, 1, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        val cancelPendingIntent = PendingIntent.getBroadcast(this, 1, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        VdsAgent.onPendingIntentGetBroadcastAfter(this, 1, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT, cancelPendingIntent)
        contentView?.setOnClickPendingIntent(R.id.radioNotifyClose, cancelPendingIntent)
        contentViewLow?.setOnClickPendingIntent(R.id.radioNotifyClose, cancelPendingIntent)
        LoganUtils.logDebug("RadioService","isplaying : ${isPlaying()}")
        if (action==3){
            contentView?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_pause)
            contentViewLow?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_pause)
        }else{
            contentView?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_play)
            contentViewLow?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_play)
        }
        // Posting waits for the Glide callback. Ready, failed and cleared loads all still post the
        // notification, so a missing cover never blocks it.
        if (playList.isNotEmpty()) {
            contentView?.setTextViewText(R.id.radioNotifyTitle, playList[current].radio_name)
            contentViewLow?.setTextViewText(R.id.radioNotifyTitle, playList[current].radio_name)
            // The cover is rounded by 5 dp, converted to pixels for this device before loading.
            Glide.with(this).asBitmap().apply(RequestOptions.bitmapTransform(RoundedCorners(AutoSizeUtils.dp2px(this, 5f)))).load(playList[current].cover_img_url).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    contentView?.setImageViewBitmap(R.id.radioNotifyCover, resource)
                    contentViewLow?.setImageViewBitmap(R.id.radioNotifyCover, resource)
                    postNotification(contentView, contentViewLow)
                }


                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    postNotification(contentView, contentViewLow)

                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    super.onLoadCleared(placeholder)
                    postNotification(contentView, contentViewLow)
                }
            })
        } else {
            // With no list, the launcher icon is used and the notification is posted right away.
            contentView?.setImageViewResource(R.id.radioNotifyCover, R.mipmap.ic_launcher)
            contentViewLow?.setImageViewResource(R.id.radioNotifyCover, R.mipmap.ic_launcher)
            postNotification(contentView,contentViewLow)
        }
    }

    /**
     * Does nothing if either layout is null, which happens when notificationHelper is null.
     */
    private fun postNotification(contentView: RemoteViews?,contentViewLow: RemoteViews?) {
        if (contentView == null || contentViewLow == null) return
        val notification: Notification?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = notificationHelper?.buildNotification(if (playList.isNotEmpty()) playList[current].radio_name else getString(R.string.app_name_release), "maodou_radio", contentViewLow, contentView, this)
            startForeground(1, notification)
        } else {
            notification = notificationHelper?.buildNotification(if (playList.isNotEmpty()) playList[current].radio_name else getString(R.string.app_name_release), contentViewLow, contentView, this)
            notificationManager?.let {
                it.notify("maodou_radio", 1, notification)
                VdsAgent.onNotify(it, "maodou_radio", 1, notification)
            }
        }
    }

    /**
     * Only acts on Android O and later. It shows a notification built without the custom layouts,
     * using the current item's name or the app name when the list is empty.
     */
    fun startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, notificationHelper?.buildNotification(if (playList.isNotEmpty()) playList[current].radio_name else getString(R.string.app_name_release), "maodou_radio", this))
        }
    }

    /**
     * Reflects playWhenReady rather than actual output, so it is also true while the player is
     * buffering or idle with that flag set.
     */
    fun isPlaying(): Boolean {
        return player?.playWhenReady ?: false
    }

    /**
     * Sets playWhenReady only when it is false. It always starts a progress message, posts
     * RadioPlayEvent(3) and redraws the notification, even if it was already playing.
     */
    fun play() {
        LoganUtils.logDebug("RadioService", "play() called with isSetData = [\$]")
        if (player!=null&&player?.playWhenReady?.not()!!){
            player?.playWhenReady = true
        }
        progressHandler.sendMessage(getPlayMessage())
        EventBus.getDefault().post(RadioPlayEvent(3))
        sendNotification(3)
    }

    /**
     * Removing all handler callbacks also drops the delayed runnable queued by onStartCommand, so
     * the progress loop stays stopped until play() runs again.
     */
    fun pause() {
        LoganUtils.logDebug("RadioService", "pause() called with isSetData = []")
        if (player!=null&&player?.playWhenReady!!){
            player?.playWhenReady = false
        }
        progressHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().post(RadioPlayEvent(2))
        sendNotification(2)
    }

    /**
     * playMusic already posted RadioPlayEvent(3) through play(), so subscribers receive 3 and then
     * 4.
     */
    fun next() {
        LoganUtils.logDebug("RadioService", "MusicBinder next() called")
        playMusic(getPlayInfo(4))
        EventBus.getDefault().post(RadioPlayEvent(4))
        sendNotification(3)
    }

    fun last() {
        LoganUtils.logDebug("RadioService", "MusicBinder last() called")
        playMusic(getPlayInfo(5))
        EventBus.getDefault().post(RadioPlayEvent(5))
        sendNotification(3)
    }

    /**
     * Returns 0 only when there is no player; otherwise it passes on whatever the player reports.
     */
    fun getDuration(): Long {
        return player?.duration ?: 0L
    }

    fun getCurrentPosition(): Long {
        return player?.currentPosition ?: 0L
    }

    /**
     * The position is handed to the player as given, with no check against the duration.
     */
    fun seekTo(position: Long) {
        LoganUtils.logDebug("RadioService", "setPosition : $position")
        player?.seekTo(position)
        play()
    }

    // 进度刷新消息
    private fun getPlayMessage(): Message {
        // what = 1 is the only code that ProgressHandler acts on. Message.obtain takes a message
        // from the pool instead of allocating a new one.
        val msg = Message.obtain()
        msg.what = 1
        return msg
    }

    /**
     * These values live on the class, not the instance, so they persist after onDestroy and are
     * readable without a service reference.
     */
    companion object {

        // 运行标识
        private var running = false

        /**
         * True from onCreate until onDestroy.
         */
        fun isRunning() = running

        // 当前播放音频索引
        private var current = 0

        /**
         * Exposes the playing index, which is wrapped to the list bounds by getPlayInfo and set
         * directly from "play_position" in onStartCommand.
         */
        fun getCurrent() = current

        /**
         * Handler() with no argument binds to the looper of the thread that creates it, which here
         * is the thread that constructs the service.
         */
        private class ProgressHandler(service: WeakReference<RadioService>) : Handler() {

            private var reference: WeakReference<RadioService>? = service

            /**
             * Each what = 1 message reschedules itself 500 ms later while the service is still
             * reachable, and posts position and duration only while isPlaying is true. The loop
             * ends when the reference is cleared or when pause or onDestroy remove callbacks.
             */
            override fun handleMessage(msg: Message) {
                val service = reference?.get()
                if (service != null && msg.what == 1) {
                    if (service.isPlaying()) {
                        val duration = service.getDuration()
                        val current = service.getCurrentPosition()
                        EventBus.getDefault().post(RadioProgressEvent(current, duration))
                    }
                    sendMessageDelayed(service.getPlayMessage(), 500)
                }
            }
        }
    }
}
