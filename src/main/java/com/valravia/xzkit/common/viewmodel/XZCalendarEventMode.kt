/*
 * Holds a calendar event's numeric id and string key, defaulting to zero and empty.
 */
package com.valravia.xzkit.common.viewmodel

data class XZCalendarEventMode(val eventId: Long = 0, val eventKey: String = "")
