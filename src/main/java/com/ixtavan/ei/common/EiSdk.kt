/*
 * Entry point that passes the application and app id to AppConfig.init.
 */
package com.ixtavan.ei.common

import android.app.Application
import com.ixtavan.ei.common.config.AppConfig

object EiSdk {
    fun init(application: Application, appId: String) {
        AppConfig.init(application, appId)
    }
}
