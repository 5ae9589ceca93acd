package com.baijiahulian.maodou.radio.manager

import android.content.Context
import com.ixtavan.ei.common.config.AppConfig

/**
 * The radio's state kept across launches: play mode (0 list loop, 1 one item, 2 random), the last
 * played radio id and its duration.
 */
class RadioPlayManager private constructor() {
    private val prefs = AppConfig.application.getSharedPreferences("radio_play", Context.MODE_PRIVATE)

    fun playMode() = prefs.getInt("play_mode", 0)

    fun getPlayMode() = playMode()

    fun setPlayMode(mode: Int) = prefs.edit().putInt("play_mode", mode).apply()

    /** The last played radio's id, -1 when none was played. */
    fun currentId() = prefs.getInt("radio_id", -1)

    fun setCurrentRadioId(id: Int) = prefs.edit().putInt("radio_id", id).apply()

    fun duration() = prefs.getLong("duration", 0L)

    fun setDuration(duration: Long) = prefs.edit().putLong("duration", duration).apply()

    companion object {
        private val lazyInstance by lazy { RadioPlayManager() }

        @JvmStatic
        fun getInstance() = lazyInstance
    }
}
