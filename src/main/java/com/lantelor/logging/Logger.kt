/*
 * Routes log calls through one dispatch step to the Logcat sink and to any sinks in the list.
 * Throwables are turned into stack trace text first.
 */
package com.lantelor.logging

import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

/**
 * 日志记录器单例。
 * 级别：0 verbose、1 debug、2 info、3 warn、4 error。
 */
object Logger {
    private var androidSink: AndroidLogSink? = AndroidLogSink()
    private var enabled = true
    private val sinks = mutableListOf<LogSink>()

    fun debug(tag: String?, message: () -> String) {
        // The message lambda runs on every call, even when enabled is false.
        dispatch(1, tag, message())
    }

    fun warn(tag: String?, message: () -> String) {
        dispatch(3, tag, message())
    }

    fun warnThrowable(tag: String?, throwable: Throwable) {
        dispatch(3, tag, getStackTraceString(throwable))
    }

    fun error(tag: String?, message: () -> String) {
        dispatch(4, tag, message())
    }

    fun errorThrowable(tag: String?, throwable: Throwable) {
        dispatch(4, tag, getStackTraceString(throwable))
    }

    // 核心转发引擎
    private fun dispatch(priority: Int, tag: String?, message: String) {
        // enabled gates only the Logcat sink; listed sinks receive every entry.
        if (enabled) androidSink?.log(priority, tag, message)

        // 转发给所有注册的 Sink
        sinks.forEach { it.log(priority, tag, message) }
    }

    /**
     * 异常链中含 UnknownHostException 时返回空串，否则返回完整堆栈
     */
    private fun getStackTraceString(e: Throwable): String {
        var t: Throwable? = e
        while (t != null) {
            // Example: an IOException caused by an UnknownHostException yields an empty string,
            // and that empty string is still dispatched.
            if (t is UnknownHostException) {
                return ""
            }
            t = t.cause
        }
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }
}
