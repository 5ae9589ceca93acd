/*
 * Bridges the AudioMixer callback into a suspended coroutine, resuming it with true on success and
 * false on failure; the path is ignored.
 */
package com.baijiahulian.maodou.course.service

import com.baijiahulian.maodou.camera.utils.AudioMixer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

private class BooleanResumeCallback(private val continuation: Continuation<Boolean>) : AudioMixer.Callback {
    override fun onSuccess(path: String?) {
        continuation.resume(true)
    }

    override fun onFailure() {
        continuation.resume(false)
    }
}
