/*
 * Lets an API veto any outcome before its callback receives it.
 */
package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.Outcome

interface ResultFilter {
    fun <T> accepts(outcome: Outcome<T, Exception>): Boolean
}
