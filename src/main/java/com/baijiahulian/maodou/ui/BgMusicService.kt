/*
 * Background-music service that owns one MediaPlayer and hands a MusicBinder to clients that bind.
 * onCreate builds the player and binder, then passes startup to the binder's startPlayback.
 * playMusic2 loads the bundled mp3 asset into the player and sets it to loop once prepared. The
 * player and the playing flag are shared state, read through the public getter and isPlaying.
 * onDestroy stops and releases the player and clears the binder.
 */
package com.baijiahulian.maodou.ui

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.MainApplication

class BgMusicService : Service() {
    var player: MediaPlayer? = null
        private set
    private var binder: MusicBinder? = null
    /**
     * Set true once the data source is loaded in playMusic2, before preparation finishes. It is
     * reset to false on any exception and in onDestroy.
     */
    private var playing = false
    fun isPlaying(): Boolean {
        return playing
    }

    override fun onCreate() {
        super.onCreate()
        LoganUtils.instance.logDebug("BgMusicService", "onCreate() called")
        playing = false
        player = MediaPlayer()
        binder = MusicBinder(this)
        startPlayback()
    }

    fun playMusic2() {
        LoganUtils.instance.logDebug("BgMusicService", "playMusic() called")

        try {
                // reset returns the player to its idle state, so setDataSource can be called again
                // on repeated calls.
                player!!.reset()
            // use closes the asset descriptor after setDataSource has read its offset and length.
            MainApplication.instance.assets.openFd("bg_music.mp3").use { assetFileDescriptor ->
                player!!.setDataSource(assetFileDescriptor.fileDescriptor,
                    assetFileDescriptor.startOffset,
                    assetFileDescriptor.length)
            }
            playing = true
            player!!.isLooping = true
            player!!.prepareAsync()
            player!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(player: MediaPlayer?) {
                    this@BgMusicService.player!!.start()
                }

            })
            player!!.setOnCompletionListener { }
        } catch (e: Exception) {
            e.printStackTrace()
            playing = false
        }

    }

    override fun onBind(intent: Intent?): IBinder? {
        LoganUtils.instance.logDebug("BgMusicService", "onBind() called with: intent = [$intent]")

        // Null once onDestroy has cleared it.
        return binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        LoganUtils.instance.logDebug("BgMusicService", "onUnbind() called with: intent = [$intent]")
        return super.onUnbind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        LoganUtils.instance.logDebug("BgMusicService", "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        LoganUtils.instance.logDebug("BgMusicService", "onDestroy() called")
        if (player != null) {
            player!!.stop()
            player!!.release()
        }
        binder = null
        playing = false
    }

    fun startPlayback() {
        LoganUtils.instance.logDebug("BgMusicService", "start() called")
        // Skipped when binder is null, as it is after onDestroy.
        if (binder != null) {
            binder!!.startPlayback()
        }
    }

    companion object
}
