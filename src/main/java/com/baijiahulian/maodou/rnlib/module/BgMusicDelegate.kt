package com.baijiahulian.maodou.rnlib.module

import com.facebook.react.bridge.ReadableMap
import com.ixtavan.ei.common.base.BaseActivity

/**
 * Turns the background music on or off for RNNativeModule, which creates one with its other
 * delegates.
 */
class BgMusicDelegate {

    /**
     * "state" true turns the music on; false or a missing map turns it off.
     */
    fun changeBgmState(objectP: ReadableMap?, activity: BaseActivity) {
        activity.playBgMusic2(objectP?.getBoolean("state") ?: false)
    }
}
