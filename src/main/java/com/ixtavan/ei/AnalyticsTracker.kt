package com.ixtavan.ei

import com.ixtavan.ei.common.utils.LoganUtils
import org.json.JSONObject

/**
 * The app's event tracking: each event is written, with its parameters, to the app log.
 */
object AnalyticsTracker {

    fun trackEvent(eventId: String, params: String = "") {
        LoganUtils.logInfo("AnalyticsTracker", "$eventId $params")
    }

    /** The parameters as one JSON object. */
    fun buildParams(params: Map<String, *>): String = JSONObject(params).toString()
}
