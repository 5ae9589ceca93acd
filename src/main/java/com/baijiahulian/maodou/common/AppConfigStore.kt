package com.baijiahulian.maodou.common

import android.content.Context
import android.content.SharedPreferences
import com.ixtavan.ei.common.config.AppConfig

class AppConfigStore {
    companion object {
        /**
         * Opened when the companion is first touched, so AppConfig.application must already be
         * set.
         */
        private val prefs: SharedPreferences =
            AppConfig.application.getSharedPreferences("maodou_app_config", Context.MODE_PRIVATE)
        private const val environmentKey = "environment"
        private const val openAllKey = "open_all"
        private var environmentEnabled = false
        private var openAllValue = 0
        /**
         * Held in memory only and reset when the process restarts.
         */
        private var magicStoreEnabled = false

        /**
         * Not persisted; readStoreLevel returns 0 until setStoreLevel is called.
         */
        private var storeLevel = 0

        fun setEnvironment(value: Boolean) {
            environmentEnabled = value
            prefs.edit().putBoolean(environmentKey, value).apply()
        }

        fun setOpenAll(value: Int) {
            openAllValue = value
            prefs.edit().putInt(openAllKey, value).apply()
        }

        fun setMagicStoreEnabled(enabled: Boolean) {
            magicStoreEnabled = enabled
        }

        fun isMagicStoreEnabled(): Boolean = magicStoreEnabled

        fun setStoreLevel(level: Int) {
            storeLevel = level
        }

        fun readStoreLevel(): Int = storeLevel

        /**
         * Fixed at 3, whatever setStoreLevel stored.
         */
        fun defaultStoreLevel(): Int = 3

        fun isMagicStoreAvailable(): Boolean {
            return false
        }
    }
}
