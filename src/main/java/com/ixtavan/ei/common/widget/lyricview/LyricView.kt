/*
 * Shows one lyric line at a time: updateTime picks the last row whose time is at or before the
 * playback time, and setLrcData swaps in new rows and blanks the text.
 */
package com.ixtavan.ei.common.widget.lyricview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows the lyric line being sung: the last row whose time has come.
 */
class LyricView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var rows: List<LrcRow> = emptyList()

    private var currentIndex = -1

    fun setLrcData(rows: List<LrcRow>) {
        this.rows = rows
        currentIndex = -1
        text = ""
    }

    fun updateTime(timeMs: Long) {
        val index = rows.indexOfLast { it.time <= timeMs }
        // Repeated ticks within one line change nothing, so the text is not set again each time.
        if (index == currentIndex) return
        currentIndex = index
        text = rows.getOrNull(index)?.content ?: ""
    }
}
