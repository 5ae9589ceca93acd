package com.baijiahulian.maodou.utils

/**
 * The course screen's download state; the course values live in PoemScoreStore, where the result
 * screens read them.
 */
object DownloadUtils {
    fun setCourseName(name: String) { PoemScoreStore.courseName = name }
    fun setCourseKey(key: String) { PoemScoreStore.courseKey = key }
    fun getCourseKey() = PoemScoreStore.courseKey
    /** Course resources are loaded under the course name (see CourseResourceManager.putResource callers). */
    fun getResourceKey() = PoemScoreStore.courseName
    fun setVersion(version: Long) { PoemScoreStore.courseVersion = version }
    fun setBuyLink(link: String) { PoemScoreStore.buyLink = link }
    fun setTeacherVideoUrl(url: String) { PoemScoreStore.parentVideoUrl = url }
    fun setDownloading(downloading: Boolean) { PoemScoreStore.downloading = downloading }
    fun getScoreMap() = PoemScoreStore.scoreMap
}
