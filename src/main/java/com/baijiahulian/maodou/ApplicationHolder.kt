/*
 * Exposes the Application reference that was taken from AppConfig when the companion object was
 * initialized.
 */
package com.baijiahulian.maodou

import android.app.Application
import com.ixtavan.ei.common.config.AppConfig
import kotlin.LazyThreadSafetyMode

class ApplicationHolder {
    companion object {
        private val lazyInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ApplicationHolder() }
        private var application: Application = AppConfig.application

        fun getApplication(): Application {
            return application
        }
    }
}
