/*
 * Resumes a suspended coroutine with a Unit outcome, used where a call returns only success or
 * failure.
 */
package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.Outcome
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

private class ResumeUnitHandler(private val configuration: CancellableContinuation<Outcome<Unit, Exception>>) : (Outcome<Unit, Exception>) -> Unit {
    override fun invoke(it: Outcome<Unit, Exception>) {
        // The failure stays inside the outcome value, not thrown.
        configuration.resume(it)
    }
}
