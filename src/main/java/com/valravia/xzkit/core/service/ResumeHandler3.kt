/*
 * Completes a suspended coroutine with the given outcome, success or failure alike.
 */
package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.Outcome
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

private class ResumeHandler3(private val configuration: CancellableContinuation<Outcome<*, *>>) : (Outcome<*, *>) -> Unit {
    override fun invoke(it: Outcome<*, *>) {
        // Resuming an already cancelled continuation has no effect here.
        configuration.resume(it)
    }
}
