// Stand-in for Tencent MMKV (com.tencent:mmkv): the real store is a native (JNI) memory-mapped file
// that cannot load on the JVM. This one keeps each ID's values in memory for the process' life,
// with only the members the project calls.
package com.tencent.mmkv

import android.content.SharedPreferences

class MMKV private constructor() {
    private val values = HashMap<String, Any?>()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        synchronized(values) { values[key] as? Boolean ?: defaultValue }

    fun putBoolean(key: String, value: Boolean): Boolean {
        synchronized(values) { values[key] = value }
        return true
    }

    /** Copies every entry of [preferences]; returns how many were copied. */
    fun importFromSharedPreferences(preferences: SharedPreferences): Int {
        val all = preferences.all
        synchronized(values) { values.putAll(all) }
        return all.size
    }

    companion object {
        private val instances = HashMap<String, MMKV>()

        @JvmStatic
        fun mmkvWithID(mmapID: String?): MMKV? {
            if (mmapID == null) return null
            return synchronized(instances) { instances.getOrPut(mmapID) { MMKV() } }
        }
    }
}
