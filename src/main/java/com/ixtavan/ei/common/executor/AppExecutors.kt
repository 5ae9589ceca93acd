package com.ixtavan.ei.common.executor

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's shared background executor, for short work kept off the main thread.
 */
class AppExecutors private constructor() {

    private val background: ExecutorService = Executors.newCachedThreadPool()

    fun executor(): Executor = background

    companion object {
        private val shared by lazy { AppExecutors() }

        @JvmStatic
        fun getInstance(): AppExecutors = shared
    }
}
