/*
 * Plays a list of radio items with ExoPlayer inside a started Android service and mirrors the
 * state in a custom notification with back, next, play/pause and close buttons. Commands arrive in
 * three ways: intent extras in onStartCommand, EventBus ActionCode and TimeValue events, and
 * broadcasts from the notification buttons. All of them funnel into play, pause, next, last and
 * seekTo. The playing index is kept in the companion-level currentPosition, which other screens
 * can also read and set. selectNextItem moves that index either in order or through the shuffled
 * list. A weak-referenced handler loops every 500 ms to post RadioProgressEvent, and pause or
 * onDestroy cancels that loop.
 */
package com.baijiahulian.maodou.radio.poem

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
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
import com.baijiahulian.maodou.radio.manager.RadioPlayManager
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.ui.RadioPlayEvent
import com.baijiahulian.maodou.radio.ui.RadioProgressEvent
import com.baijiahulian.maodou.ui.ActionCode
import com.baijiahulian.maodou.ui.TimeValue
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.valdenix.maodou.poetry.R
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference

class RadioPoemService : Service() {

    private var exoPlayer: SimpleExoPlayer? = null
    private var radioNotitficationBuilder: NotificationBuilder? = null
    private var manager: NotificationManager? = null
    private var mediaSession: MediaSessionCompat? = null
    private var nightMode: Boolean = false
    /**
     * Created while the service is constructed, so progress messages and posted play() calls run
     * on that thread's looper; it refers to the service only weakly.
     */
    private val handler = PlaybackHandler(WeakReference(this))

    companion object {

        // True between onCreate and onDestroy; only this class can change it.
        var isRunning = false
            private set

        /**
         * 当前播放位置
         */
        private var currentPosition: Int = 0


        /**
         * 播放模型
         */
        var playMode: Int = 0

        /** The same flag as isRunning, for the screens that read it through a holder. */
        val stateHolder get() = this

        // setCurrentPosition, getCurrentPosition and currentRadioPosition all read and write the
        // same companion field, which outlives any service instance, so a new instance starts from
        // the last index.
        fun setCurrentPosition(radioPosition: Int) {
            currentPosition = radioPosition
        }

        fun getCurrentPosition(): Int {
            return currentPosition
        }

        var currentRadioPosition: Int
            get() = currentPosition
            set(value) {
                currentPosition = value
            }


        // Nested inside the companion, so it holds no hidden reference to a service; the
        // WeakReference lets a destroyed service be collected while messages are still queued.
        private class PlaybackHandler(service: WeakReference<RadioPoemService>) : Handler() {

            private var serviceReference: WeakReference<RadioPoemService>? = service

            override fun handleMessage(msg: Message) {
                val demoMusicService = serviceReference?.get()
                // Messages with any other what value are ignored, and once the service is gone no
                // new message is queued, which ends the loop.
                if (demoMusicService != null && msg.what == 1) {
                    // While paused nothing is posted, but the loop still reschedules itself below.
                    if (demoMusicService.isPlaying()) {
                        // Values are ExoPlayer milliseconds; before media is prepared the duration
                        // can be C.TIME_UNSET, and it is forwarded as is.
                        val duration = demoMusicService.getDuration()
                        val position = demoMusicService.getPlaybackPosition()
                        EventBus.getDefault().post(RadioProgressEvent(position, duration))
                        RadioPlayManager.getInstance().setDuration(duration)
                    }
                    // Requeues itself every 500 ms; only removeCallbacksAndMessages in pause() or
                    // onDestroy() breaks the chain.
                    sendMessageDelayed(demoMusicService.createProgressMessage(), 500)
                }
            }
        }

    }

    /**
     * PoemService与player交互的监听器
     */
    inner class PlayerEventListener : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            LoganUtils.logDebug("RadioPoemService",
                "playBackState : $playbackState   ready : $playWhenReady ")
            // The states follow ExoPlayer's Player.STATE_* values; only 4 (STATE_ENDED) acts,
            // calling next() so a finished item advances according to playMode, while the others
            // are just logged.
            when (playbackState) {
                1 -> {
                }
                2 -> {

                }
                3 -> {

                }
                4 -> {
                    next()
                }
            }
        }

        /**
         * Errors are only logged; nothing advances until another command arrives.
         */
        override fun onPlayerError(error: ExoPlaybackException) {
            LoganUtils.logError("RadioPoemService", "onPlayerError: " + error.type)
        }

        override fun onPositionDiscontinuity(reason: Int) {
            super.onPositionDiscontinuity(reason)
            LoganUtils.logError("RadioPoemService", "onPositionDiscontinuity: " + reason)
        }
    }


    /**
     * 接收传来当前的播放列表
     */
    private var playList: List<RadioItemInfo> = listOf()

    /**
     * 接受传来的乱序播放列表
     */
    private var promiscuousPlayList: List<RadioItemInfo> = listOf()

    private val radioBroadCastReceiver = ServiceActionReceiver(WeakReference<RadioPoemService>(this))
    private var playerListener: PlayerEventListener = PlayerEventListener()


    override fun onCreate() {
        super.onCreate()
        isRunning = true
        LoganUtils.logDebug("RadioPoemService", "onCreate() called")

        radioNotitficationBuilder = NotificationBuilder.getHolder().getInstance(this)
        nightMode = isNightMode()
        // The channel is created right after the manager is fetched; both must exist before
        // ensureForeground or showNotification post anything.
        manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        radioNotitficationBuilder?.createNotificationChannel("maodou_radio", "maodou_radio", "", manager)
        // The session names ServiceActionReceiver as its media-button component and is released in
        // onDestroy.
        mediaSession = MediaSessionCompat(this, "maodou", ComponentName(this, ServiceActionReceiver::class.java), null)



        initPlayer()

        // Registration lets onAction and setPosition receive ActionCode and TimeValue events;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this)

        //接收来在notification中的操作指令
        val intentFilter = IntentFilter().apply {
            addAction("action_next")
            addAction("action_start")
            addAction("action_last")
            addAction("action_cancel")
        }
        // Listens for the four actions whose PendingIntents sendNotification attaches to the
        // notification buttons; unregistered in onDestroy.
        registerReceiver(radioBroadCastReceiver, intentFilter)

    }

    fun isNightMode(): Boolean {
        // Worked case: uiMode 0x21 masked with UI_MODE_NIGHT_MASK (0x30) gives 0x20, which equals
        // UI_MODE_NIGHT_YES; Kotlin's infix and binds tighter than ==.
        return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    override fun onBind(intent: Intent?): IBinder? {
        LoganUtils.logDebug("RadioPoemService", "onBind() called with: intent = [$intent]")
        // No binder is offered; clients drive the service only through start intents, EventBus
        // events and broadcasts.
        return null
    }

    override fun onUnbind(intent: Intent?): Boolean {
        LoganUtils.logDebug("RadioPoemService", "onUnbind() called with: intent = [$intent]")
        return super.onUnbind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LoganUtils.logDebug("RadioPoemService",
            "onStartCommand() called with: intent = [$intent], flags = [$flags], startId = [$startId]")
        // Runs before the extras are read, so the default notification title comes from the list
        // and index left by the previous command.
        ensureForeground()

        //处理传回的参数

        //当前的播放列表
        val playInfoList = intent?.extras?.get("play_info")
        // Lists are replaced only when their extra is present; a plain control intent keeps the
        // current lists.
        if (playInfoList != null) {
            playList = playInfoList as List<RadioItemInfo>
        }

        //乱序播放列表
        val randomPlayList = intent?.extras?.get("play_random_info")
        if (randomPlayList != null) {
            promiscuousPlayList = randomPlayList as List<RadioItemInfo>
        }

        // Bundle.getInt returns 0 for an absent key, so position is null only when the intent or
        // its extras are null; any intent with extras but no play_position resets the index to 0.
        val position = intent?.extras?.getInt("play_position")
        currentPosition = position ?: currentPosition
        LoganUtils.logDebug("RadioPoemService", "onStartCommand : position : $position")
        LoganUtils.logDebug("RadioPoemService",
            "onStartCommand : playList : $playList" + " current " + currentPosition
                    + " " + RadioPlayManager.getInstance().getPlayMode())
        //正常播放
        if (playInfoList != null && playList.isNotEmpty()) {
            playItem(playList[position ?: 0])

            handler.postDelayed({
                handler.sendMessage(createProgressMessage())
            }, 1000)
        } else {
            //播放控制
            handler.post {
                play()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
        LoganUtils.logDebug("RadioPoemService", "onDestroy() called")
        EventBus.getDefault().unregister(this)
        unregisterReceiver(radioBroadCastReceiver)
        exoPlayer?.stop()
        exoPlayer?.release()
        mediaSession?.release()
        // Clearing the handler drops any queued progress message, so the loop cannot fire again
        // against the released player.
        handler.removeCallbacksAndMessages(null)
    }

    private fun initPlayer() {
        if (exoPlayer == null) {
            exoPlayer = SimpleExoPlayer.Builder(this).build()
            // playWhenReady starts false, so a prepared source waits for play(); removing before
            // adding keeps the listener registered exactly once.
            exoPlayer?.setPlayWhenReady(false)
            exoPlayer?.removeListener(playerListener)
            exoPlayer?.addListener(playerListener)
        }
    }

    fun ensureForeground() {

        // On API 26 and up, posts a default notification through startForeground with id 1, titled
        // with the current radio_name or the app name when the list is empty; nothing is posted
        // here on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1,
                radioNotitficationBuilder?.buildDefaultNotification(
                    if (playList.isNotEmpty()) playList[currentPosition].radio_name else getString(R.string.app_name_release)
                    , "maodou_radio", this)

            )
            return
        }
    }

    @Subscribe
    fun onAction(action: ActionCode) {
        LoganUtils.logDebug("RadioPoemService", "onAction " + action)
        // Codes 2 to 5 map to pause, play, next and last; 7 flips nightMode and redraws the
        // notification with the icon matching isPlaying(); 8 replays the item at currentPosition;
        // any other code is ignored.
        when (action.action) {
            2 -> {
                pause()
            }

            3 -> {
                play()
            }

            4 -> {
                next()
            }

            5 -> {
                last()
            }

            7 -> {
                //切换日夜间模式
                nightMode = !nightMode
                sendNotification(if (isPlaying()) 3 else 2)
            }

            8 -> {
                playSelectedSong()
            }
        }
    }

    @Subscribe
    fun setPosition(timeValue: TimeValue) {
        LoganUtils.logDebug("RadioPoemService", "setPosition " + timeValue)
        // seekTo also calls play(), so seeking resumes a paused player.
        seekTo(timeValue.time)
    }

    private fun playAudio(playInfo: RadioItemInfo) {
        // Each call builds a fresh progressive HTTP source, and prepare() replaces whatever was
        // loaded; sound starts only once playWhenReady is true.
        val uri = Uri.parse(playInfo.audio_url)
        val dataSourceFactory = DefaultHttpDataSourceFactory("user-agent")
        val audioSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        exoPlayer?.prepare(audioSource)
    }


    /**
     * 根据当前的播放信息选择下一首要播放的列表
     */
    private fun selectNextItem(action: Int): RadioItemInfo {
        // With no list a blank RadioItemInfo is returned and the index is left unchanged.
        if (playList.isEmpty()) {
            return RadioItemInfo()
        }

        LoganUtils.logDebug("RadioPoemService",
            "getPlayInfo : before current : $currentPosition  action : $action $playMode")
        // Action 4 moves forward and 5 moves back; playMode 0 steps by one index, 2 follows the
        // shuffled list, and any other mode keeps the index, so the same item is prepared again.
        if (action == 4) {
            //顺序播放
            if (playMode == 0) {
                currentPosition++
            }
            //乱序播放
            else if (playMode == 2) {
                currentPosition = getPositionByRadioId(playList[currentPosition].radio_id, 4)
            }

        } else if (action == 5) {
            //顺序播放
            if (playMode == 0) {
                currentPosition--
            }
            //乱序播放
            else if (playMode == 2) {
                currentPosition = getPositionByRadioId(playList[currentPosition].radio_id, 5)
            }
        }


        // Wrap-around: with 3 items, index 2 plus one gives 3, which becomes 0; index 0 minus one
        // gives -1, which becomes 2.
        if (currentPosition < 0) {
            currentPosition = playList.size - 1
        }

        if (currentPosition >= playList.size) {
            currentPosition = 0
        }

        LoganUtils.logDebug("RadioPoemService", "getPlayInfo : after current : $currentPosition")
        return playList[currentPosition]
    }

    /**
     * 乱序播放中的上一首或下一首
     * 返回其在播放列表中的索引
     * @param id
     */
    private fun getPositionByRadioId(id: Int, action: Int): Int {
        LoganUtils.logDebug("RadioPoemService",
            "getPositionByIdInRandow : before current : $currentPosition  id : $id $playMode")
        // Without a shuffled list the index moves one forward, or stays the same for playMode 1;
        // selectNextItem wraps it if it passes the end.
        if (promiscuousPlayList.isEmpty()) {
            LoganUtils.logDebug("RadioPoemService", "getPositionByIdInRandow is null $currentPosition")
            return if (playMode == 1) currentPosition else currentPosition + 1
        }

        var position: Int = 0
        val size = promiscuousPlayList.size
        // Linear search; if the id is missing, position stays 0 and the step below starts from the
        // first shuffled item.
        for (i in 0 until size) {
            if (promiscuousPlayList[i].radio_id == id) {
                position = i
                break
            }
        }

        // Example: playList ids [10, 20, 30], shuffled [30, 10, 20], current id 10 is found at 1;
        // forward gives 2 (id 20), which maps to playList index 1, and back from index 0 wraps to
        // 2.
        if (action == 4) {

            position = position + 1
            if (position >= promiscuousPlayList.size) {
                position = 0
            }
        } else if (action == 5) {
            position = position - 1
            if (position < 0) {
                position = promiscuousPlayList.size - 1
            }
        }

        // Maps the chosen shuffled item back to its playList index; if its id is not in playList,
        // the result is 0.
        var playListPosition = 0
        val playListSize = playList.size
        for (i in 0 until playListSize) {
            if (playList[i].radio_id == promiscuousPlayList[position].radio_id) {
                playListPosition = i
                break
            }
        }

        LoganUtils.logDebug("RadioPoemService",
            "getPositionByIdInRandow : after current : $playListPosition" + "" +
                    "  id : $id $playMode")
        return playListPosition
    }


    /**
     * 播放歌曲
     */
    private fun playItem(playInfo: RadioItemInfo) {
        LoganUtils.logDebug("RadioPoemService", "playMusic() called")

        playAudio(playInfo)

        play()

    }

    private fun createProgressMessage(): Message {
        // what = 1 is the only code PlaybackHandler acts on; Message.obtain takes a message from
        // the shared pool.
        val message = Message.obtain()
        message.what = 1
        return message
    }

    /**
     * 发通知并更新通知栏
     */
    private fun sendNotification(state: Int) {
        LoganUtils.logDebug("RadioPoemService", "sendNotification() called $state")
        // Fresh big and small RemoteViews are built on every call, so nothing from the previous
        // notification carries over.
        val bigView = radioNotitficationBuilder?.createRemoteViews(
            this, R.layout.radio_notification_layout
        )
        val lowView = radioNotitficationBuilder?.createRemoteViews(this, R.layout.radio_notification_low_layout)

        // The title color follows isNightMode(), which reads the live configuration.
        if (isNightMode()) {
            bigView?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#CDCDCD"))
            lowView?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#CDCDCD"))
        } else {
            bigView?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#222222"))
            lowView?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#222222"))
        }
        //上一首
        var intent = Intent("action_last")
        // All four PendingIntents share request code 1 but differ by action, so each is a separate
        // PendingIntent; FLAG_CANCEL_CURRENT replaces the one the previous call made for that
        // action.
        var pendingIntent = PendingIntent.getBroadcast(this,
            1, intent, PendingIntent.FLAG_CANCEL_CURRENT
        )
        bigView?.setOnClickPendingIntent(R.id.radioNotifyBack, pendingIntent)
        lowView?.setOnClickPendingIntent(R.id.radioNotifyBack, pendingIntent)

        //下一首
        intent = Intent("action_next")
        pendingIntent = PendingIntent.getBroadcast(this, 1,
            intent, PendingIntent.FLAG_CANCEL_CURRENT
        )
        bigView?.setOnClickPendingIntent(R.id.radioNotifyUp, pendingIntent)
        lowView?.setOnClickPendingIntent(R.id.radioNotifyUp, pendingIntent)

        //开始暂停
        intent = Intent("action_start")
        pendingIntent = PendingIntent.getBroadcast(this, 1,
            intent, PendingIntent.FLAG_CANCEL_CURRENT
        )
        bigView?.setOnClickPendingIntent(R.id.radioNotifyStart, pendingIntent)
        lowView?.setOnClickPendingIntent(R.id.radioNotifyStart, pendingIntent)

        //关闭
        intent = Intent("action_cancel")
        pendingIntent = PendingIntent.getBroadcast(this, 1,
            intent, PendingIntent.FLAG_CANCEL_CURRENT
        )
        bigView?.setOnClickPendingIntent(R.id.radioNotifyClose, pendingIntent)
        lowView?.setOnClickPendingIntent(R.id.radioNotifyClose, pendingIntent)

        LoganUtils.logDebug("RadioPoemService", "isplaying : " + isPlaying())
        // State 3 shows the pause icon; any other value shows the play icon.
        if (state == 3) {
            bigView?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_pause)
            lowView?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_pause)
        } else {
            bigView?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_play)
            lowView?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_play)
        }

        if (playList.isNotEmpty()) {
            bigView?.setTextViewText(
                R.id.radioNotifyTitle, playList[currentPosition].radio_name
            )
            lowView?.setTextViewText(
                R.id.radioNotifyTitle, playList[currentPosition].radio_name
            )


            // The corner radius is 5 dp converted to pixels for this device.
            val options: RequestOptions = RequestOptions
                .bitmapTransform(RoundedCorners(AutoSizeUtils.dp2px(this, 5f)))
            // The load is asynchronous and the notification is posted only from these callbacks,
            // so on success, failure or clearing it still appears, possibly after the caller has
            // returned.
            Glide.with(this)
                .asBitmap()
                .apply(options)
                .load(playList[currentPosition].cover_img_url)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        bigView?.setImageViewBitmap(R.id.radioNotifyCover, resource)
                        lowView?.setImageViewBitmap(R.id.radioNotifyCover, resource)
                        showNotification(bigView, lowView)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        showNotification(bigView, lowView)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        super.onLoadCleared(placeholder)
                        showNotification(bigView, lowView)
                    }
                })
        } else {
            // With no list the launcher icon is used and the notification is posted at once.
            bigView?.setImageViewResource(R.id.radioNotifyCover, R.mipmap.ic_launcher)
            lowView?.setImageViewResource(R.id.radioNotifyCover, R.mipmap.ic_launcher)
            showNotification(bigView, lowView)
        }
    }

    /**
     * 显示通知
     */
    private fun showNotification(bigView: RemoteViews?, lowView: RemoteViews?) {
        // Both views come from radioNotitficationBuilder; without it, nothing is shown.
        if (bigView == null || lowView == null) {
            return
        }
        var notification: Notification? = null
        // On API 26 and up this replaces the foreground notification under id 1; older versions
        // post it through NotificationManager with a tag and the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = radioNotitficationBuilder?.buildChannelNotification(
                if (playList.isNotEmpty()) playList[currentPosition].radio_name else getString(R.string.app_name_release),
                "maodou_radio", lowView, bigView, this
            )
            startForeground(1, notification)
        } else {
            notification = radioNotitficationBuilder?.buildNotification(
                if (playList.isNotEmpty()) playList[currentPosition].radio_name else getString(R.string.app_name_release),
                lowView, bigView, this
            )
            manager?.notify("maodou_radio", 1, notification)
        }

    }

    fun isPlaying(): Boolean {
        // Reports the requested state, not the actual one: it is true while buffering, ended or
        // failed as long as playWhenReady is set.
        return exoPlayer?.playWhenReady ?: false
    }

    fun play() {
        LoganUtils.logDebug("RadioPoemService", "play() called with isSetData = [$]")
        //暂停后的播放

        if (exoPlayer?.playWhenReady != true) {
            exoPlayer?.setPlayWhenReady(true)
        }
        // The player is told to play before this check, so the check only skips the bookkeeping
        // and notification when the index is out of range or the list is empty.
        if (currentPosition >= playList.size) {
            LoganUtils.logDebug("RadioPoemService", "currentRadioPosition >= playList.size")
            return
        }

        RadioPlayManager.getInstance().setCurrentRadioId(playList[currentPosition].radio_id)
        // Each call starts a progress loop that the handler keeps rescheduling every 500 ms.
        handler.sendMessage(createProgressMessage())
        EventBus.getDefault().post(RadioPlayEvent(3))
        sendNotification(3)
    }

    fun pause() {
        LoganUtils.logDebug("RadioPoemService", "pause() called with isSetData = []")

        if (exoPlayer?.playWhenReady == true) {
            exoPlayer?.setPlayWhenReady(false)
        }
        // Removes every queued message and runnable, which stops the progress loop and also drops
        // a play() posted by onStartCommand that has not yet run.
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().post(RadioPlayEvent(2))
        sendNotification(2)
    }

    fun next() {
        LoganUtils.logDebug("RadioPoemService", "MusicBinder next() called")
        // playItem already runs play(), which posts event 3 and a notification; these lines then
        // post event 4 and redraw the notification again.
        playItem(selectNextItem(4))
        EventBus.getDefault().post(RadioPlayEvent(4))
        sendNotification(3)
    }

    fun last() {
        LoganUtils.logDebug("RadioPoemService", "MusicBinder last() called")
        // Same sequence as next(), stepping back instead, with event 5.
        playItem(selectNextItem(5))
        EventBus.getDefault().post(RadioPlayEvent(5))
        sendNotification(3)
    }

    fun playSelectedSong() {
        LoganUtils.logDebug("RadioPoemService",
            "MusicBinder clickSong() called $currentPosition ${playList.size}")
        // Plays only when currentPosition is a valid index, so set the index through the companion
        // before sending action 8.
        if (playList.size > currentPosition) {
            playItem(playList[currentPosition])
            play()
        }
    }


    fun getDuration(): Long {
        // Milliseconds from ExoPlayer; 0 only when there is no player.
        return exoPlayer?.duration ?: 0L
    }

    fun getPlaybackPosition(): Long {
        return exoPlayer?.currentPosition ?: 0L
    }

    fun seekTo(position: Long) {
        LoganUtils.logDebug("RadioPoemService", "setPosition : $position")
        exoPlayer?.seekTo(position)
        play()
    }

}
