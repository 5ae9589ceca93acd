/*
 * Stores each course's version number and install path in a private SharedPreferences file, and
 * keeps CourseResource objects in an in-memory map keyed by course name. Each preference key is
 * the course name followed by "_version" or "_path". isUpToDate reads the stored version through
 * getVersion and compares it with an incoming one.
 */
package com.baijiahulian.maodou.course.v3

import android.content.Context
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ApplicationHolder

object CourseResourceManager {

    // Callers reach this object as CourseResourceManager.instance and as getInstance()
    @get:JvmName("sharedInstance")
    val instance: CourseResourceManager get() = this

    fun getInstance(): CourseResourceManager = this

    private const val SHARE_FILE = "course_resource"
    private val prefs = ApplicationHolder.getApplication()
        .getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE)

    /**
     * This map lives only in memory and is separate from the preferences, so it is empty again
     * after the process restarts.
     */
    private val courseResources = HashMap<String, CourseResource>()

    /**
     * 判断资源是否是最新版本
     */
    fun isUpToDate(courseName: String, version: Long): Boolean {
        val currentVersion = getVersion(courseName)
        LoganUtils.instance.logDebug("CourseManagerV3", "currentVersion $currentVersion  courseName $courseName newVersion : $version")
        // A course with no saved version reads as 0, so a new version of 3 gives false. Equal
        // versions count as up to date.
        return currentVersion >= version
    }

    fun saveVersion(courseName: String, version: Long) {
        prefs.edit().putLong("${courseName}_$VERSION", version).apply()
    }

    fun getVersion(courseName: String): Long {
        return prefs.getLong("${courseName}_$VERSION", 0)
    }

    /**
     * Returns "" when no path has been saved for the course.
     */
    fun getPath(courseName: String) = prefs.getString("${courseName}_$PATH", "")

    fun savePath(courseName: String, path: String) {
        prefs.edit().putString("${courseName}_$PATH", path).apply()
    }

    fun putResource(courseName: String, courseResource: CourseResource) {
        courseResources[courseName] = courseResource
    }

    fun getResource(courseName: String): CourseResource? {
        return courseResources[courseName]
    }

    fun clearResources() {
        courseResources.clear()
    }

    private const val VERSION = "version"
    private const val PATH = "path"
}
