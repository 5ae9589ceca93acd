/*
 * Declares a single operation with no arguments and no result.
 */
package com.valravia.xzkit.core.network

interface Task {

    fun execute()

}
