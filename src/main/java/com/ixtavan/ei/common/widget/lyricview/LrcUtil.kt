package com.ixtavan.ei.common.widget.lyricview

import android.content.Context

/** One lyric line and the time, in milliseconds from the start, at which it begins. */
data class LrcRow(val time: Long, val content: String)

/**
 * Reads LRC lyrics: each line starts with one or more [mm:ss.xx] time tags; lines without a time
 * tag (title, artist, blank) are skipped. The rows come out in time order.
 */
object LrcUtil {
    private val timeTag = Regex("""^\[(\d+):(\d+)(?:\.(\d+))?]""")

    fun parseAssetFile(context: Context, fileName: String): List<LrcRow> =
        context.assets.open(fileName).bufferedReader().use { parse(it.readText()) }

    fun parse(text: String): List<LrcRow> = text.lines().flatMap { line ->
        val times = mutableListOf<Long>()
        var rest = line.trim()
        while (true) {
            val tag = timeTag.find(rest) ?: break
            val (min, sec, frac) = tag.destructured
            times += min.toLong() * 60_000 + sec.toLong() * 1000 + (frac.padEnd(3, '0').take(3).toLongOrNull() ?: 0)
            rest = rest.substring(tag.value.length)
        }
        times.map { LrcRow(it, rest.trim()) }
    }.sortedBy { it.time }
}
