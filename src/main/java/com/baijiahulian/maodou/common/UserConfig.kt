/*
 * Keeps the silent-download preference for each signed-in user, in a preferences file named after
 * the current user id. It defaults to true until set.
 */
package com.baijiahulian.maodou.common

import android.content.Context
import android.content.SharedPreferences
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication

class UserConfig {
    companion object {
        private var prefs: SharedPreferences = MainApplication.instance.getSharedPreferences("maodou_user_config", Context.MODE_PRIVATE)
        private const val silentDownloadKey = "should_silent_download"

        // Preferences kept per signed-in user
        private fun userPrefs(): SharedPreferences {
            // The user id is read on every call, so after an account switch reads and writes go to
            // that user's file; id 42 gives "maodou_user_config_42".
            val uid = AuthManager.instance.userId
            return MainApplication.instance.getSharedPreferences("maodou_user_config_$uid", Context.MODE_PRIVATE)
        }

        private var silentDownloadEnabled = true

        fun isSilentDownload(): Boolean {
            // Gives true for a user who has never set this.
            return userPrefs().getBoolean(silentDownloadKey, true)
        }

        fun setSilentDownload(enabled: Boolean) {
            silentDownloadEnabled = enabled
            // apply writes to disk in the background, but the next getBoolean already sees the new
            // value.
            userPrefs().edit().putBoolean(silentDownloadKey, enabled).apply()
        }
    }
}
