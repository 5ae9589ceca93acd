/*
 * Plays one sound at a time through a single shared TrackedMediaPlayer: playMp3 either leaves an
 * identical clip playing or tears the old player down, then builds a new one for an asset, local
 * file or network source. Setup failures call notifyCompletion, which fires the current player's
 * completionListener with a null player, so a completion listener is told playback ended even when
 * it never began. oldFileName records the last request and drives the skip. getMediaDuration is
 * separate and estimates a file's length in milliseconds from its size and bitrate.
 */
package com.baijiahulian.maodou.utils

import android.content.res.AssetFileDescriptor
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.system.ErrnoException
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ApplicationHolder
import java.io.File
import java.io.IOException

object MediaUtil {

    /**
     * Null whenever no sound is loaded; replaced on every playMp3 call that does not return early.
     */
    private var mediaPlayer: TrackedMediaPlayer? = null
    /**
     * Last file name passed to playMp3, compared against the next request to skip restarting the
     * same clip.
     */
    private var oldFileName = ""

    /**
     * Starts the shared player once a network source finishes async preparation.
     */
    private object StartOnPreparedListener : MediaPlayer.OnPreparedListener {
        override fun onPrepared(player: MediaPlayer) {
            mediaPlayer!!.start()
        }
    }

    /**
     * @param fileName 文件路径
     * @param type 1 assets音频；0 sdcard音频；2 网络资源音频
     */
    fun playMp3(fileName: String, type: Int) {
        LoganUtils
            .logDebug("MediaUtil", "playMp3 fileName = [$fileName], type = [$type]")
        try {
            // Example: while a.mp3 plays, a second request for a.mp3 returns and playback
            // continues; a request for b.mp3, or for tone_click_right_character.mp3 even when
            // repeated, stops the current sound.
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                if (oldFileName.isNotEmpty() && fileName.isNotEmpty() && fileName == oldFileName && fileName != "tone_click_right_character.mp3") {
                    LoganUtils
                        .logDebug("MediaUtil", "return oldFileName = [$oldFileName], fileName = [$fileName]")
                    return
                }
                LoganUtils
                    .logDebug("MediaUtil", "stop oldFileName = [$oldFileName], fileName = [$fileName]")
                mediaPlayer!!.reset()
                mediaPlayer!!.release()
                mediaPlayer = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LoganUtils.logError("MediaUtil", "外层 e = [$e]")
            try {
                mediaPlayer!!.reset()
                mediaPlayer!!.release()
                mediaPlayer = null
            } catch (ex: Exception) {
                ex.printStackTrace()
                notifyCompletion()
                LoganUtils.logError("MediaUtil", "内层 e = [$ex]")
            }
        }
        // Also frees a player that exists but is no longer playing, so each request starts from a
        // fresh player.
        releasePlayer()
        // Recorded before setup, so a failed start still counts as the last file for the next
        // comparison.
        oldFileName = fileName
        when (type) {
            1 -> {
                // openFd is outside the try, so a missing asset throws IOException out of playMp3
                // with no player created.
                val afd: AssetFileDescriptor = ApplicationHolder.getApplication().assets.openFd(fileName)
                mediaPlayer = TrackedMediaPlayer()
                try {
                    mediaPlayer!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    mediaPlayer!!.prepare()
                    mediaPlayer!!.start()
                } catch (e: Exception) {
                    notifyCompletion()
                    e.printStackTrace()
                } finally {
                    // The asset descriptor is closed after prepare whether or not setup succeeded.
                    afd.close()
                }
                LoganUtils
                    .logInfo("MediaUtil", "play fileName = [$fileName], type = [$type]")
            }
            // Type 0 prepares synchronously on the calling thread; only the five listed exception
            // types are caught.
            0 -> {
                mediaPlayer = TrackedMediaPlayer()
                try {
                    mediaPlayer!!.setDataSource(fileName)
                    mediaPlayer!!.prepare()
                    mediaPlayer!!.start()
                    LoganUtils
                        .logInfo("MediaUtil", "play fileName = [$fileName], type = [$type]")
                } catch (e: IOException) {
                    e.printStackTrace()
                    notifyCompletion()
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    notifyCompletion()
                } catch (e: SecurityException) {
                    e.printStackTrace()
                    notifyCompletion()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    notifyCompletion()
                } catch (e: ErrnoException) {
                    e.printStackTrace()
                    notifyCompletion()
                }
            }
            // Type 2 prepares asynchronously and starts through StartOnPreparedListener; any other
            // type value leaves no player after the release above.
            2 -> {
                mediaPlayer = TrackedMediaPlayer()
                try {
                    mediaPlayer!!.setDataSource(fileName)
                    mediaPlayer!!.prepareAsync()
                    mediaPlayer!!.setOnPreparedListener(StartOnPreparedListener)
                    LoganUtils
                        .logInfo("MediaUtil", "play fileName = [$fileName], type = [$type]")
                } catch (e: IOException) {
                    e.printStackTrace()
                    notifyCompletion()
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    notifyCompletion()
                } catch (e: SecurityException) {
                    e.printStackTrace()
                    notifyCompletion()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    notifyCompletion()
                }
            }
        }
    }

    /**
     * Resets and releases the current player if there is one; with none it only logs and leaves
     * the field null.
     */
    fun releasePlayer() {
        LoganUtils.logDebug("MediaUtil", "releasePlayer oldFileName = [$oldFileName]")
        try {
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (e: Exception) {
            e.printStackTrace()
            LoganUtils.logError("MediaUtil", "releasePlayer oldFileName = [$oldFileName], e = [$e]")
        }
    }

    /**
     * Exposes the current player, or null, so callers can attach listeners or query state.
     */
    fun getMediaPlayer(): MediaPlayer? = mediaPlayer

    /**
     * Does nothing when there is no player or it has no completionListener.
     */
    private fun notifyCompletion() {
        mediaPlayer?.completionListener?.onCompletion(null)
    }

    /**
     * 获取音频时长（通过文件）
     */
    fun getMediaDuration(path: String): Long {
        LoganUtils.logDebug("MediaUtil", "getMediaDuring path : $path")
        val mmr = MediaMetadataRetriever()
        var duration: Long = 0
        try {
            mmr.setDataSource(path)
            val fileLength = File(path).length()
            val data = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)!!
            val bitRate = data.toLong()
            // Duration in ms is 8000 × bytes ÷ bits per second; e.g. 160000 bytes at 128000 bps
            // gives 1280000000 ÷ 128000 = 10000 ms. Multiplying first keeps precision in Long
            // arithmetic. Missing bitrate metadata or a bitrate of 0 throws, is caught, and 0 is
            // returned.
            duration = 1000 * 8 * fileLength / bitRate
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            mmr.release()
        }
        return duration
    }
}
