/*
 * Exposes playback controls of a bound BgMusicService while holding the service only weakly, so
 * the binder does not keep the service alive. Once the service is collected, every call does
 * nothing and returns false.
 */
package com.baijiahulian.maodou.ui

import android.os.Binder
import com.ixtavan.ei.common.utils.LoganUtils
import java.lang.ref.WeakReference

class MusicBinder(service: BgMusicService) : Binder() {
    private val serviceRef = WeakReference(service)

    private fun getService(): BgMusicService? = serviceRef.get()

    fun startPlayback() {
        getService()?.playMusic2()
    }

    /**
     * Despite its name, this returns the service's isPlaying().
     */
    fun isDataSet(): Boolean {
        return getService()?.isPlaying() ?: false
    }

    fun play4(): Boolean {
        LoganUtils.instance.logDebug(
            TAG,
            "play() called with isSetData = [${isDataSet()}]"
        )
        getService()?.let {
            val player = it.player
            // Needs the service's player to be non-null. The method returns the player's playing
            // state after the start attempt.
            if (isDataSet() && !player!!.isPlaying) player.start()
            return player!!.isPlaying
        }

        return false
    }

    fun pause4(): Boolean {
        LoganUtils.instance.logDebug(
            TAG,
            "pause() called with isSetData = [${isDataSet()}]"
        )
        getService()?.let {
            val player = it.player
            // Pauses only when isDataSet() is true; the method returns whether the player is still
            // playing.
            if (isDataSet() && player!!.isPlaying) player.pause()
            return player!!.isPlaying
        }
        return false
    }

    companion object {
        const val TAG = "MusicBinder"
    }


}
