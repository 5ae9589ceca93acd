package com.baijiahulian.maodou.spine.manager

import android.app.Application

/**
 * Holds the application for the spine (skeleton animation) screens; MainApplication calls init
 * once at start.
 */
class SpineManager private constructor() {

    var application: Application? = null
        private set

    fun init(application: Application) {
        this.application = application
    }

    companion object {
        private val lazyInstance by lazy { SpineManager() }

        @JvmStatic
        fun getInstance(): SpineManager = lazyInstance
    }
}
