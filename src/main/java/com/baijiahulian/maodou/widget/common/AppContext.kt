/*
 * Holds one process-wide Application reference; initialize must run before the display helpers can
 * read resources from it.
 */
package com.baijiahulian.maodou.widget.common

import android.app.Application

class AppContext private constructor() {

    var application: Application? = null
        private set

    fun initialize(app: Application) {
        application = app
    }

    companion object {
        val instance: AppContext by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppContext() }
    }
}
