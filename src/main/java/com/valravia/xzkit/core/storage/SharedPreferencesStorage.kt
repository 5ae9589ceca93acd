/*
 * Reads booleans from a private SharedPreferences file named prefsFileName, or the package name
 * when it is null; the file is opened lazily on the first lookup and reused afterwards.
 */
package com.valravia.xzkit.core.storage

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesStorage(context: Context, prefsFileName: String? = null) : BooleanStorage {

    private val preferences: Lazy<SharedPreferences> = lazy {
        context.getSharedPreferences(
            prefsFileName ?: context.packageName,
            Context.MODE_PRIVATE
        )
    }

    private val sharedPreferences: SharedPreferences get() = preferences.value

    override fun getBoolean2(key: String, defaultValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }
}
