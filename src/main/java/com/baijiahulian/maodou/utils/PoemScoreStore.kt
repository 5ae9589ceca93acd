package com.baijiahulian.maodou.utils

import android.text.SpannableStringBuilder
import com.baijiahulian.maodou.course.data.PoemScore

class PoemScoreStore {
    /**
     * Companion vars are process-wide; every caller reads and mutates the same values without
     * synchronization.
     */
    companion object {
        var contentBuilder: SpannableStringBuilder = SpannableStringBuilder()
        var timestampMap: HashMap<Int,Long> = HashMap()
        var tempPath: String = ""
        var resultPath: String = ""
        var recordPath: String = ""
        var fileName: String = ""
        var audioUrl: String = ""
        var isPaused: Boolean = false
        var startTime: Long = 0
        var isLoading = false
        /**
         * LinkedHashMap keeps scores in insertion order.
         */
        var scoreMap: java.util.LinkedHashMap<Int, PoemScore> = LinkedHashMap()
        var currentIndex: Int = 0
        var tempUrl:String = ""
    }
}
