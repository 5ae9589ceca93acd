package com.baijiahulian.maodou.utils

import android.text.SpannableStringBuilder
import com.baijiahulian.maodou.course.data.PoemScore

class PoemScoreStore {
    /**
     * Companion vars are process-wide; every caller reads and mutates the same values without
     * synchronization.
     */
    companion object {
        @get:JvmName("contentBuilderValue")
        var contentBuilder: SpannableStringBuilder = SpannableStringBuilder()
        var timestampMap: HashMap<Int,Long> = HashMap()
        var tempPath: String = ""
        @get:JvmName("resultPathValue")
        var resultPath: String = ""
        var recordPath: String = ""
        var fileName: String = ""
        /** The key the result screens read the course resource by: the course name it is loaded under. */
        @get:JvmName("audioUrlValue")
        val audioUrl: String get() = courseName
        var isPaused: Boolean = false
        var startTime: Long = 0
        @set:JvmName("loadingValue")
        var isLoading = false
        /**
         * LinkedHashMap keeps scores in insertion order.
         */
        @get:JvmName("scoreMapValue")
        var scoreMap: java.util.LinkedHashMap<Int, PoemScore> = LinkedHashMap()
        @get:JvmName("currentIndexValue")
        var currentIndex: Int = 0
        var tempUrl:String = ""

        /** The course being learnt: its name and its key (name + session) in CourseResourceManager. */
        @get:JvmName("courseNameValue")
        var courseName: String = ""
        var courseKey: String = ""
        var courseVersion: Long = 0
        var buyLink: String = ""
        var parentVideoUrl: String = ""
        var parentBuyVideoUrl: String = ""
        var downloading = false
        /** Set when the server says no more magic stones can be earned today. */
        var isLimitReached = false
        /** How long each question's recording ran, by question id (ms). */
        var recordAudioDuringMap: HashMap<Int, Long> = HashMap()

        // The same values under the names the screens read them by.
        val course get() = courseName
        val courseId get() = courseKey
        val courseSessionPrefix get() = courseKey
        val magicStone get() = currentIndex
        @set:JvmName("pausedValue")
        var paused
            get() = isPaused
            set(value) { isPaused = value }
        fun getCourseName() = courseName
        @JvmName("courseKeyValue")
        fun getCourseKey() = courseKey
        fun getResultKey() = courseKey
        fun currentLabel() = courseName
        fun getAudioUrl() = audioUrl
        fun getResultPath() = resultPath
        fun getContentBuilder() = contentBuilder
        fun getScoreMap() = scoreMap
        fun getCurrentIndex() = currentIndex
        fun setLoading(loading: Boolean) { isLoading = loading }
        fun isLimited() = isLimitReached
        fun isScoreLimit() = isLimitReached
        fun isMagicStoneLimited() = isLimitReached
    }
}
