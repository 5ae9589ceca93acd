package com.ixtavan.ei.common.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.ixtavan.ei.common.R
import com.ixtavan.ei.common.config.AppConfig

/**
 * Plays the short click sound of the clickable views.
 */
class ClickTracker private constructor() {

    companion object {
        val instance: ClickTracker by lazy { ClickTracker() }

        @JvmName("obtain")
        fun getInstance(): ClickTracker = instance
    }

    private var soundPool: SoundPool? = null
    private var clickSoundId = 0
    private var effectPool: SoundPool? = null
    private var effectSoundId = 0

    /** Loads a sound effect; listener hears when it is ready, and play() then plays it. */
    fun load(resId: Int, listener: SoundPool.OnLoadCompleteListener, context: Context) {
        release()
        val pool = SoundPool.Builder().setMaxStreams(1).build().also { effectPool = it }
        pool.setOnLoadCompleteListener(listener)
        effectSoundId = pool.load(context, resId, 1)
    }

    /** Plays the sound effect loaded last; nothing before a load. */
    fun play() {
        effectPool?.play(effectSoundId, 1f, 1f, 1, 0, 1f)
    }

    /**
     * The first click loads the sound and plays it once it is loaded; later clicks play it at once.
     */
    fun recordClick() {
        val pool = soundPool ?: SoundPool.Builder()
            .setMaxStreams(2)
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()
            )
            .build()
            .also { soundPool = it }
        if (clickSoundId == 0) {
            pool.setOnLoadCompleteListener { p, sampleId, status ->
                if (status == 0) p.play(sampleId, 1f, 1f, 1, 0, 1f)
            }
            clickSoundId = pool.load(AppConfig.application, R.raw.ei_click, 1)
        } else {
            pool.play(clickSoundId, 1f, 1f, 1, 0, 1f)
        }
    }

    fun release() {
        effectPool?.release()
        effectPool = null
        effectSoundId = 0
    }
}
