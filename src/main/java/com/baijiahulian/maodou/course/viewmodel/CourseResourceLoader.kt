/*
 * Builds a CourseResource from the path CourseResourceManager saved for a course name and caches
 * it under that name. As a Callable it lets loadCourse run this disk work inside
 * Observable.fromCallable.
 */
package com.baijiahulian.maodou.course.viewmodel

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.v3.CourseResource
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import java.util.concurrent.Callable

internal class CourseResourceLoader(private val name: String) : Callable<CourseResource> {
    override fun call(): CourseResource {
        return load()
    }

    fun load(): CourseResource {
        val coursePath = CourseResourceManager.getPath(name)
        LoganUtils
            .logDebug(CourseViewModel.logTag, "从文件加载 coursePath :$coursePath")
        // Throws if no path was saved for this name; constructing the resource also parses and
        // verifies the files.
        val courseResource = CourseResource(coursePath!!)
        LoganUtils
            .logDebug(CourseViewModel.logTag, "从文件加载 courseResource:$courseResource")
        LoganUtils
            .logDebug(CourseViewModel.logTag, "从文件加载 model:${courseResource.courseModel}")
        // Caching means the next loadCourse for this name takes the in-memory branch.
        CourseResourceManager.putResource(name, courseResource)
        return courseResource
    }
}
