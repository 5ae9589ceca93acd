/*
 * Contract for a log destination that Logger forwards each entry to.
 */
package com.lantelor.logging

/**
 * 日志输出接口
 */
interface LogSink {
    fun log(priority: Int, tag: String?, message: String)
}
