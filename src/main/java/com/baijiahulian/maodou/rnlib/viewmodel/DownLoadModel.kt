/*
 * Downloads course archives, unpacks them and registers the result with CourseResourceManager. It
 * also checks and reloads courses kept on disk. downloadCourse emits download states and runs
 * unpackAndCache only once the download completes. That step unzips the archive, keeps a
 * CourseResource in memory, and saves the path and version. verifyCourse deletes the saved
 * directory of an out-of-date course, and loadCourse prefers the in-memory resource before
 * rebuilding it from the saved path.
 */
package com.baijiahulian.maodou.rnlib.viewmodel

import android.text.TextUtils
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.rx.RetryFunction
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.a.DownloadUtil
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.v3.CourseResource
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.data.repo.StudyReportRepository
import com.baijiahulian.maodou.utils.FileUtils
import com.baijiahulian.maodou.utils.FileUtils2
import io.reactivex.Observable
import java.io.File

class DownLoadModel(private val courseDataRepo: StudyReportRepository) : BaseViewModel() {

    fun downloadCourse(courseBaseInfo: CourseBaseInfo): Observable<DownloadUtil.DownloadState> {
        val zipPath = courseBaseInfo.zipPath
        // Strips ".zip" to get the unpack folder, for example "/data/c1.zip" becomes "/data/c1".
        val destPath = courseBaseInfo.zipPath.replace(".zip", "")
        val name = courseBaseInfo.name
        val url = courseBaseInfo.url
        val version = courseBaseInfo.version
        // Download errors go through RetryFunction(20). An exception thrown inside doOnComplete
        // reaches the subscriber as an error, in place of completion.
        return DownloadUtil.download(url, zipPath)
                .retryWhen(RetryFunction(20))
                .doOnComplete {
                    unpackAndCache(zipPath, destPath, name, version)
                }
    }

    /**
     * Unzipping must come first, because it yields the course path that the later three steps
     * store.
     */
    fun unpackAndCache(zipPath: String, destPath: String, name: String, version: Long) {
        val coursePath = unzip(zipPath, destPath)
        putCourseResource(name, coursePath)
        CourseResourceManager.savePath(name, coursePath)
        CourseResourceManager.saveVersion(name, version)
    }

    // Unpacks the archive, deletes it and returns the path of the first entry in destPath
    private fun unzip(zipPath: String, destPath: String): String {
        val file = File(zipPath)
        LoganUtils.logDebug("unZipRecourse", "unZipRecourse start")
        FileUtils.unzip(file, destPath)
        file.delete()
        LoganUtils.logDebug("unZipRecourse", "unZipRecourse end $destPath");
        // The course root is taken to be the first entry listed, so an empty destPath makes this
        // index throw.
        return File(destPath).listFiles()[0].absolutePath
    }

    private fun putCourseResource(name: String, coursePath: String) {
        val courseResource = CourseResource(coursePath)
        CourseResourceManager.putResource(name, courseResource)
    }

    /**
     * Returns the isUpToDate result unchanged. Only a stale course has its previously saved
     * directory removed.
     */
    fun verifyCourse(name: String, version: Long): Boolean {
        val ret = CourseResourceManager.isUpToDate(name, version)
        if (!ret) {
            val oldPath = CourseResourceManager.getPath(name)
            FileUtils2.deleteDirectory(oldPath)
        }
        return ret
    }

    /**
     * Returns true when the course is already in memory, or when a CourseResource can be built
     * from the saved path. It returns false when no path is saved or the build throws.
     */
    fun loadCourse(name: String): Boolean {
        LoganUtils.logDebug("DownLoadModel", "先从内存加载 :$name");
        var res = CourseResourceManager.getResource(name)
        if (res != null) {
            return true
        }
        try {
            LoganUtils.logDebug("DownLoadModel", "从文件加载 :$name");
            val coursePath = CourseResourceManager.getPath(name)
            LoganUtils.logDebug("DownLoadModel", "从文件加载 coursePath :$coursePath");
            // isEmpty is also true for null, so the assertion below only sees a non-empty path.
            if (TextUtils.isEmpty(coursePath)) return false
            res = CourseResource(coursePath!!)
            LoganUtils.logDebug("DownLoadModel", "从文件加载 courseResource:$res");
            // Caching the rebuilt resource lets the next call return from the memory check.
            CourseResourceManager.putResource(name, res);
            return true
        } catch (e: Throwable) {
            LoganUtils.logError("DownLoadModel", "loadCourse error:${e.message}")
        }

        return false
    }

    companion object
}
