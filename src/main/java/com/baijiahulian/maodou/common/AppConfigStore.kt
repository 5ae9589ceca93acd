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
        private const val environmentIdKey = "environment_id"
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

        /**
         * The debug screen's environment switch; the same value setEnvironment stores.
         */
        var isEnabled: Boolean
            get() = prefs.getBoolean(environmentKey, environmentEnabled)
            set(value) = setEnvironment(value)

        /**
         * The debug screen's chosen environment id (0 to 3); 3, the production one, until set.
         */
        var environment: Int
            get() = prefs.getInt(environmentIdKey, 3)
            set(value) = prefs.edit().putInt(environmentIdKey, value).apply()

        /**
         * Audit mode as the last audit-switch answer set it; off until then.
         */
        fun isAudit(): Boolean = MagicStoreChecker.isEnabled

        /** How the phone is bound after login (1: straight to manual binding); 0 until a setting says otherwise. */
        fun bindPhoneMode(): Int = prefs.getInt("bind_phone_mode", 0)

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

    /**
     * The audit switch from the server: on when the switch is on and the user is not a common
     * user. Held in memory only.
     */
    object MagicStoreChecker {
        var switchFlag = false
        var commonUser = 0
        val isEnabled: Boolean
            get() = switchFlag && commonUser == 0
    }
}
