/*
 * Keeps an app-owned calendar in the system calendar provider and tracks which of its events carry
 * keys this app knows. At construction, ids and keys from getInitialEvents seed a map, and a live
 * query on the calendars table looks up the calendar's id; if none is found, one is created on the
 * IO scope. Whenever that id changes, a second live query over that calendar's events replaces the
 * first. Each cursor it emits is matched against the map to fill eventKeysLiveData and call
 * onEventsLoaded. addReminder inserts an event plus an alert reminder and records the new event's
 * key in the map.
 */
package com.valravia.xzkit.common.viewmodel

import android.content.ContentResolver
import android.content.ContentValues
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.provider.CalendarContract
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.valravia.xzkit.core.app.ApplicationHolder
import com.lantelor.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.TimeZone

abstract class CalendarViewModel : ViewModel() {
    private val resolver: ContentResolver by lazy {
        ApplicationHolder.getApplication().contentResolver
    }
    /**
     * Live query over the current calendar's events; it is replaced on every id change and stays
     * null while no id is known.
     */
    private var eventSource: CalendarEventLiveData? = null
    /**
     * Live query that finds the calendar id; it is held only so onCleared can close its cursor.
     */
    private var calendarSource: CalendarEventLiveData? = null
    /**
     * Null until the calendar is found or created; every change goes through setCalendarId so the
     * event query follows it.
     */
    private var calendarId: Long? = null

    /**
     * SupervisorJob keeps one failing launch from cancelling the others; provider calls run on IO.
     * The scope is cancelled in onCleared.
     */
    private val scope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    /**
     * Maps provider event id to app key. It is written on IO in addReminder and read on main in
     * the event-source callback, hence the synchronized blocks.
     */
    private val eventKeys = HashMap<Long, String>()
    /**
     * Emits the keys of known events that currently exist in the calendar.
     */
    val eventKeysLiveData = MediatorLiveData<MutableList<String>>()

    /**
     * Colour given to the calendar when createOrQueryCalendar has to insert it.
     */
    abstract fun getCalendarColor(): Int

    /**
     * Called on the main thread after each event-cursor reload with the events whose ids have
     * known keys; the list may be empty.
     */
    abstract fun onEventsLoaded(events: MutableList<XZCalendarEventMode>)

    /**
     * Called from init during base-class construction, so an override cannot rely on the
     * subclass's own property initializers having run.
     */
    abstract fun getInitialEvents(): MutableList<XZCalendarEventMode>

    init {
        val initialEvents = getInitialEvents()
        for (event in initialEvents) {
            eventKeys[event.eventId] = event.eventKey
        }
        // A MediatorLiveData only observes its sources while it is active itself, so neither query
        // runs until eventKeysLiveData has an active observer.
        eventKeysLiveData.addSource(
            CalendarEventLiveData(
                CalendarContract.Calendars.CONTENT_URI,
                ID_PROJECTION,
                "((" + CalendarContract.Calendars.ACCOUNT_NAME + " = ?) AND (" + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?) AND (" + CalendarContract.Calendars.OWNER_ACCOUNT + " = ?))",
                ACCOUNT_ARGS
            ).also { calendarSource = it }
        ) { calendarCursor ->
            var id: Long? = null
            // A null cursor or an empty result leaves id null, and with create = true that starts
            // calendar creation.
            if (calendarCursor != null && calendarCursor.moveToFirst()) {
                id = calendarCursor.getLong(0)
                Logger.debug("XZCalendarViewModel") { "find calendarId = $id  count = ${calendarCursor.count}" }
            }
            setCalendarId(id, true)
        }
    }

    /**
     * Inserts an event with an alert reminder into the app calendar, creating the calendar first if needed.
     * [callback] receives whether the event was inserted.
     */
    fun addReminder(
        eventTimeMillis: Long,
        eventDurationMillis: Long,
        eventTitle: String,
        eventKey: String,
        remindMinute: Int,
        callback: (Boolean) -> Unit
    ) {
        Logger.debug("XZCalendarViewModel") { "add reminder" }
        // The whole body runs on an IO thread, so callback is invoked off the main thread.
        scope.launch {
            // createOrQueryCalendar runs synchronously here and sets calendarId through
            // setCalendarId, so the second check sees its outcome.
            if (calendarId == null) {
                createOrQueryCalendar()
            }
            if (calendarId == null) {
                Logger.debug("XZCalendarViewModel") { "no valid calendar" }
                callback(false)
                return@launch
            }
            val startMillis = eventTimeMillis
            // For example, start 1_000_000 with duration 3_600_000 gives end 4_600_000 ms.
            val endMillis = eventDurationMillis + startMillis
            val eventValues = ContentValues().apply {
                put(CalendarContract.Events.DTSTART, startMillis)
                put(CalendarContract.Events.DTEND, endMillis)
                put(CalendarContract.Events.TITLE, eventTitle)
                put(CalendarContract.Events.CALENDAR_ID, calendarId)
                put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            }
            val uri = try {
                resolver.insert(CalendarContract.Events.CONTENT_URI, eventValues)
            } catch (e: Exception) {
                Logger.error("XZCalendarViewModel") { "insert event failed, $e" }
                null
            }
            // The provider returns the new row's URI, whose last segment is its id, e.g. a path
            // ending in 42 gives 42.
            val eventId = uri?.lastPathSegment?.toLong()
            if (eventId != null) {
                // Success is reported for the event alone; a failed reminder insert below is only
                // logged.
                callback(true)
                // The key is stored before the provider's change notification triggers a reload,
                // so that reload can already include this event in the key list.
                synchronized(eventKeys) { eventKeys[eventId] = eventKey }
                val reminderValues = ContentValues().apply {
                    put(CalendarContract.Reminders.MINUTES, remindMinute)
                    put(CalendarContract.Reminders.EVENT_ID, eventId)
                    put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
                }
                val reminderUri = try {
                    resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues)
                } catch (e: Exception) {
                    Logger.error("XZCalendarViewModel") { "insert reminder failed, $e" }
                    null
                }
                val reminderId = reminderUri?.lastPathSegment?.toLong()
                if (reminderId == null) {
                    Logger.debug("XZCalendarViewModel") { "insert reminder failed" }
                }
            } else {
                Logger.debug("XZCalendarViewModel") { "add event failed" }
                callback(false)
            }
        }
    }

    /**
     * With create = false a null id is accepted as is; createOrQueryCalendar passes false so it
     * never relaunches itself.
     */
    private fun setCalendarId(calendarId: Long?, create: Boolean) {
        Logger.debug("XZCalendarViewModel") { "setCalendarId  calendarId = $calendarId  currentCalendarId = ${this.calendarId}" }
        // Only a real change rebuilds the event query, so repeated emissions of the same id keep
        // the current one.
        if (calendarId != this.calendarId) {
            this.calendarId = calendarId
            updateEventSource()
        }
        if (this.calendarId == null && create) {
            scope.launch { createOrQueryCalendar() }
        }
    }

    private fun updateEventSource() {
        // addSource and removeSource must be called on the main thread; calendarId is read when
        // the block runs, so the latest value is used.
        scope.launch(Dispatchers.Main) {
            Logger.debug("XZCalendarViewModel") { "updateEventSource  currentCalendarId = $calendarId" }
            eventSource?.let { source ->
                Logger.debug("XZCalendarViewModel") { "remove event source" }
                // The cursor is closed before the source is dropped, since nothing else holds it
                // afterwards.
                source.closeCursor()
                eventKeysLiveData.removeSource(source)
                eventSource = null
            }
            calendarId?.let { id ->
                Logger.debug("XZCalendarViewModel") { "add event source currentCalendarId = $id" }
                val eventSource = CalendarEventLiveData(
                    CalendarContract.Events.CONTENT_URI,
                    EVENT_PROJECTION,
                    "((" + CalendarContract.Events.CALENDAR_ID + " = ?))",
                    arrayOf(id.toString())
                )
                eventKeysLiveData.addSource(eventSource) { eventCursor ->
                    val existEvents = mutableListOf<XZCalendarEventMode>()
                    val existEventKeys = mutableListOf<String>()
                    // A fresh cursor starts before the first row, so moveToNext visits every row;
                    // a null cursor yields empty lists.
                    while (eventCursor != null && eventCursor.moveToNext()) {
                        val eventID = eventCursor.getLong(0)
                        val title = eventCursor.getString(1)
                        Logger.debug("XZCalendarViewModel") { "query event  eventID = $eventID  title = $title" }
                        // Rows whose id has no key in the map, such as events added by other
                        // means, are skipped.
                        synchronized(eventKeys) { eventKeys[eventID] }?.let { key ->
                            existEvents.add(XZCalendarEventMode(eventID, key))
                            existEventKeys.add(key)
                        }
                    }
                    Logger.debug("XZCalendarViewModel") { "save existEvents $existEvents" }
                    onEventsLoaded(existEvents)
                    eventKeysLiveData.value = existEventKeys
                }
                this@CalendarViewModel.eventSource = eventSource
            }
        }
    }

    /**
     * Locks the view model so concurrent calls from addReminder and setCalendarId run one at a
     * time, and the second call's query finds the calendar the first inserted.
     */
    @Synchronized
    private fun createOrQueryCalendar() {
        Logger.debug("XZCalendarViewModel") { "create calendar" }
        resolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            ID_PROJECTION,
            "((" + CalendarContract.Calendars.ACCOUNT_NAME + " = ?) AND (" + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?) AND (" + CalendarContract.Calendars.OWNER_ACCOUNT + " = ?))",
            ACCOUNT_ARGS,
            null
        )?.use { calendarCursor ->
            if (calendarCursor.moveToFirst()) {
                val id = calendarCursor.getLong(0)
                Logger.debug("XZCalendarViewModel") { "create calendar, calendar exist, calendarId = $id" }
                // Passing false means an existing calendar never triggers another creation.
                setCalendarId(id, false)
                return
            }
        }

        val value = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, "\u5c0f\u65e9\u542f\u8499")
            put(CalendarContract.Calendars.ACCOUNT_NAME, "calendar@app.example")
            put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.valravia.lantelor")
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "\u5c0f\u65e9\u542f\u8499")
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_COLOR, getCalendarColor())
            put(
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER
            )
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, "calendar@app.example")
            put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)
        }
        // The calendars table accepts inserts only from a sync adapter, so the URI is marked as
        // one and carries the account name and type.
        val uri =
            CalendarContract.Calendars.CONTENT_URI.buildUpon().also { builder ->
                builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                builder.appendQueryParameter(
                    CalendarContract.Calendars.ACCOUNT_NAME,
                    "calendar@app.example"
                )
                builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.valravia.lantelor")
            }.build()

        var calendarUri: Uri? = null
        try {
            calendarUri = resolver.insert(uri, value)
        } catch (e: Exception) {
            Logger.error("XZCalendarViewModel") { "insert calendar failed, $e" }
        }
        // If the insert throws or returns null, id stays null and nothing retries until the next
        // addReminder.
        var id: Long? = null
        if (calendarUri != null) {
            id = calendarUri.lastPathSegment?.toLong()
            Logger.debug("XZCalendarViewModel") { "create calendar new calendarId = $id" }
        }
        setCalendarId(id, false)
    }

    /**
     * Cancels pending provider work and closes the cursors both live queries still hold.
     */
    override fun onCleared() {
        super.onCleared()
        scope.cancel()
        calendarSource?.closeCursor()
        eventSource?.closeCursor()
    }

    /**
     * LiveData of a Cursor that queries on IO, publishes on main and re-queries when the provider
     * reports a change while it is observed.
     */
    inner class CalendarEventLiveData(
        private val uri: Uri,
        private val projection: Array<String>? = null,
        private val selection: String? = null,
        private val selectionArgs: Array<String>? = null
    ) : LiveData<Cursor>() {

        // Set while a content change has not been queried yet because nothing was observing.
        private var queryPending = true
        /**
         * Handler() binds to the looper of the thread constructing this object, so onChange runs
         * on that thread.
         */
        private val calendarObserver = CalendarChangeObserver(Handler())

        /**
         * The first activation always queries; later activations query only if a change arrived
         * while nothing was observing.
         */
        override fun onActive() {
            if (queryPending) {
                queryPending = false
                queryContent()
            }
        }

        /**
         * Nothing is released here; the current cursor stays as the value.
         */
        override fun onInactive() {}

        private fun queryIfObserved() {
            if (hasActiveObservers()) {
                queryContent()
            } else {
                Logger.debug("XZCalendarViewModel") { "no active observes, don't query" }
                queryPending = true
            }
        }

        private fun queryContent() {
            Logger.debug("XZCalendarViewModel") { "query content $uri" }
            scope.launch {
                val cursor = resolver.query(
                    uri,
                    projection,
                    selection,
                    selectionArgs,
                    null
                )
                withContext(Dispatchers.Main) {
                    val oldCursor = value
                    value = cursor
                    // The old cursor is closed only after the new value is published, so observers
                    // never receive a closed cursor; the inequality check keeps a re-delivered
                    // cursor open.
                    if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed) {
                        oldCursor.close()
                    }
                    // Change notifications reach this LiveData through the observer registered on
                    // each new cursor.
                    cursor?.registerContentObserver(calendarObserver)
                }
            }
        }

        /**
         * Closes the current cursor without clearing value.
         */
        fun closeCursor() {
            val cursor = value
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }

        inner class CalendarChangeObserver(handler: Handler) : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                Logger.debug("XZCalendarViewModel") { "onContentChanged uri: $uri" }
                queryIfObserved()
            }

            /**
             * Returning true lets onChange fire for notifications flagged as self-changes too.
             */
            override fun deliverSelfNotifications(): Boolean {
                return true
            }
        }
    }

    companion object {
        /**
         * Single-column projection, so getLong(0) reads the calendar id.
         */
        private val ID_PROJECTION = arrayOf(
            CalendarContract.Calendars._ID
        )
        /**
         * Ordered to match the three placeholders: account name, account type, owner account.
         */
        private val ACCOUNT_ARGS = arrayOf(
            "calendar@app.example",
            "com.valravia.lantelor",
            "calendar@app.example"
        )
        /**
         * Column 0 is read as the event id and column 1 as the title in the event-source callback.
         */
        private val EVENT_PROJECTION = arrayOf(
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE
        )
    }
}
