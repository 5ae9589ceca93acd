/*
 * Keeps per-course version numbers and paths in the "course_resource" shared preferences, so they
 * outlive the process. It also holds loaded CourseResourceLoader objects in a memory map, which
 * clear() empties without touching the stored values.
 */
package com.baijiahulian.maodou.course.manager

import android.content.Context
import com.baijiahulian.maodou.ApplicationHolder
import com.baijiahulian.maodou.course.data.CourseResourceLoader

object CourseResourceManager {

    private val resourceCache = HashMap<String, CourseResourceLoader>()

    private val preferences = ApplicationHolder.getApplication().getSharedPreferences("course_resource", Context.MODE_PRIVATE)

    fun isUpToDate(courseName: String, version: Long): Boolean {
        // An unknown course reads as version 0, so any positive version counts as outdated. For
        // example, stored 0 against 3 gives false.
        return getVersion(courseName) >= version
    }

    fun setVersion(courseName: String, version: Long) {
        preferences.edit().putLong(courseName + "_version", version).apply()
    }

    fun getVersion(courseName: String): Long {
        return preferences.getLong(courseName + "_version", 0L)
    }

    fun getPath(courseName: String): String? {
        // Returns an empty string, not null, when no path was stored.
        return preferences.getString(courseName + "_path", "")
    }

    fun setPath(courseName: String, path: String) {
        preferences.edit().putString(courseName + "_path", path).apply()
    }

    fun putResource(courseName: String, courseResource: CourseResourceLoader) {
        resourceCache[courseName] = courseResource
    }

    fun getResource(courseName: String): CourseResourceLoader? {
        return resourceCache[courseName]
    }

    fun clear() {
        resourceCache.clear()
    }

}
