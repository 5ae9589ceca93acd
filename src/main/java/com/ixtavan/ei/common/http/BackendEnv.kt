/*
 * Persists the chosen backend base URL. instance is loaded once, on first access, from
 * PreferencesStorage. Each later assignment to apiUrl logs the value and calls save. The constants
 * are the selectable read hosts and a log upload endpoint built from the host suffix.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.storage.BaseModel
import com.ixtavan.ei.common.storage.PreferencesStorage
import com.ixtavan.ei.common.utils.LoganUtils

class BackendEnv : BaseModel() {
    var apiUrl = READ_ONLINE
        set(value) {
            field = value
            LoganUtils.logDebug("BackendEnv", "apiUrl : $field")
            save()
        }

    companion object {
        val instance: BackendEnv by lazy {
            PreferencesStorage.INSTANCE.load(BackendEnv::class.java)
        }

        @JvmName("obtainInstance")
        fun getInstance(): BackendEnv = instance

        const val API_HOST_SUFFIX = "readerapp.example"

        const val READ_ONLINE = "https://read.readerapp.example"
        const val READ_BETA = "https://test-read.readerapp.example"

        const val READ_TEST = "https://test-read.readerapp.example"
        const val LOG_ONLINE = "https://log.$API_HOST_SUFFIX/logan/upload.json"
    }
}
