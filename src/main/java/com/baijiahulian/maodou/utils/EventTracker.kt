/*
 * Sends a named analytics event whose only parameter, keyed "course", carries the given value.
 */
package com.baijiahulian.maodou.utils

import com.ixtavan.ei.AnalyticsTracker

object EventTracker {
    fun trackEvent(eventName: String, value: String) {
        val map = HashMap<String, String>()
        map["course"] = value
        AnalyticsTracker.trackEvent(eventName, AnalyticsTracker.buildParams(map))
    }
}
