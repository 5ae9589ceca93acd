package com.baijiahulian.maodou.service.voice

class VoiceManager {
    /**
     * lazy is synchronized by default, so creation happens once.
     */
    companion object {
        //lazy DCL single pattern
        val instance: VoiceManager by lazy { VoiceManager() }
    }
}
