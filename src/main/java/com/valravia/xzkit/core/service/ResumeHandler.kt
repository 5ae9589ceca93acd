/*
 * Resumes a waiting coroutine with an outcome of any type, failures included.
 */
package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.Outcome
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

private class ResumeHandler(private val configuration: CancellableContinuation<Outcome<*, *>>) : (Outcome<*, *>) -> Unit {
    override fun invoke(it: Outcome<*, *>) {
        // If the continuation was already cancelled, this resume is ignored.
        configuration.resume(it)
    }
}
