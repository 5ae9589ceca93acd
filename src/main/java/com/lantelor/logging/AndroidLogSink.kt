package com.lantelor.logging

import android.util.Log

/**
 * 默认的 Android Logcat 输出实现
 */
class AndroidLogSink : LogSink {
    // 最低输出级别
    private var minLevel = 0

    /**
     * Priorities outside 0..4 are dropped silently, because the when has no else branch.
     */
    override fun log(priority: Int, tag: String?, message: String) {
        // With minLevel at 0, every priority from 0 to 4 passes this check.
        if (priority >= minLevel) {
            // 内部级别 0..4 映射到 Android 日志优先级
            when (priority) {
                0 -> com.c.a.b.a(Log.VERBOSE, tag, message, null)
                1 -> com.c.a.b.a(Log.DEBUG, tag, message, null)
                2 -> com.c.a.b.a(Log.INFO, tag, message, null)
                3 -> com.c.a.b.a(Log.WARN, tag, message, null)
                4 -> com.c.a.b.a(Log.ERROR, tag, message, null)
            }
        }
    }
}
