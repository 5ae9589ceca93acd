/*
 * Both bridge methods log and then post a SessionType(1) event on the default EventBus.
 * switchCourseLevel first reads courseLevel from the map. RNNativeModule calls these methods and
 * then closes the React Native screen.
 */
package com.baijiahulian.maodou.rnlib.module

import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.b.SessionType
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class LevelDelegate {

    companion object {

        private const val TAG = "LevelDelegate"
    }

    @ReactMethod
    fun switchCourseLevel(objectP: ReadableMap) {
        LoganUtils.logDebug(TAG, "switchToCourseLevel is called objectP:$objectP")
        // The level is only logged; it is not carried in the posted event.
        val level = objectP.getInt("courseLevel")
        LoganUtils.logDebug(TAG, "courseLevel:$level")
        LoganUtils.logDebug(TAG, "级别切换成功")
        org.greenrobot.eventbus.EventBus.getDefault().post(SessionType(1))
    }

    @ReactMethod
    fun notifyLevelChanged() {
        LoganUtils.logDebug(TAG, "级别切换成功")
        org.greenrobot.eventbus.EventBus.getDefault().post(SessionType(1))
    }
}
