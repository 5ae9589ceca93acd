/*
 * Writes log entries to Logcat, mapping internal levels 0 to 4 onto Android priorities.
 */
package com.lantelor.logging

import android.util.Log

/**
 * 默认的 Android Logcat 输出实现
 */
class AndroidLogSink : LogSink {
    // 最低输出级别
    private var minLevel = 0

    override fun log(priority: Int, tag: String?, message: String) {
        // minLevel stays 0 in this class, so every level passes; priorities outside 0..4 match no
        // branch and are dropped.
        if (priority >= minLevel) {
            // 内部级别 0..4 映射到 Android 日志优先级
            when (priority) {
                0 -> Log.println(Log.VERBOSE, tag, message)
                1 -> Log.println(Log.DEBUG, tag, message)
                2 -> Log.println(Log.INFO, tag, message)
                3 -> Log.println(Log.WARN, tag, message)
                4 -> Log.println(Log.ERROR, tag, message)
            }
        }
    }
}
