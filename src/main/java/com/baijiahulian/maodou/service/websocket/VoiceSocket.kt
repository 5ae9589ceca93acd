/*
 * Holds a text queue, an audio byte queue and a PublishSubject of VoiceResult on one lazily
 * created shared instance; nothing shown reads or writes them.
 */
package com.baijiahulian.maodou.service.websocket

import com.baijiahulian.maodou.data.vo.VoiceResult
import io.reactivex.subjects.PublishSubject
import java.util.LinkedList
import java.util.Queue

class VoiceSocket {
    private val textQueue: Queue<String> = LinkedList()
    private val audioQueue: Queue<ByteArray> = LinkedList()
    private val resultSubject = PublishSubject.create<VoiceResult>()

    companion object {
        //lazy DCL single pattern
        val instance: VoiceSocket by lazy { VoiceSocket() }
    }
}
