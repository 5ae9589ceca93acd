package com.valravia.xzkit.core.network

/**
 * A running request; its Task.execute cancels it.
 */
interface ResponseCallback : Task {

    fun cancel() = execute()
}
