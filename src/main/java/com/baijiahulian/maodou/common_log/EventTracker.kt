package com.baijiahulian.maodou.common_log

import java.util.HashMap

/**
 * Callers need no instance; both methods live on the companion object.
 */
class EventTracker {

    companion object {
        fun trackEvent(tag: String, event: String) {
            // Event tracking is currently disabled.
        }

        fun trackEventWithParams(tag: String, event: String, params: HashMap<String, String>) {
            // Event tracking is currently disabled.
        }
    }
}
