/*
 * MediaPlayer that keeps the last completion listener readable, and clears it on release so the
 * reference does not outlive the player.
 */
package com.baijiahulian.maodou.utils

import android.media.MediaPlayer

class TrackedMediaPlayer : MediaPlayer() {
    var completionListener: OnCompletionListener? = null
        private set

    override fun setOnCompletionListener(listener: OnCompletionListener?) {
        super.setOnCompletionListener(listener)
        completionListener = listener
    }

    override fun release() {
        super.release()
        completionListener = null
    }
}
