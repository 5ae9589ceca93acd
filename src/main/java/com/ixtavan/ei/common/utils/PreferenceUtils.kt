/*
 * Lazily opens a private SharedPreferences file named by PREFS_NAME from the application context
 * on first access.
 */
package com.ixtavan.ei.common.utils

import android.content.Context
import com.ixtavan.ei.common.config.AppConfig

class PreferenceUtils<T> {
    companion object {
        private val preferences by lazy { AppConfig.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }
        private val PREFS_NAME = "ixtavan-ei"
    }
}
