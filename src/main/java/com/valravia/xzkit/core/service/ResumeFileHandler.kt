/*
 * Resumes a suspended coroutine with a file download outcome, so failures come back as values.
 */
package com.valravia.xzkit.core.service

import com.valravia.xzkit.core.network.Outcome
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

private class ResumeFileHandler(private val configuration: CancellableContinuation<Outcome<File, Exception>>) : (Outcome<File, Exception>) -> Unit {
    override fun invoke(it: Outcome<File, Exception>) {
        // A second resume throws IllegalStateException; call this at most once.
        configuration.resume(it)
    }
}
