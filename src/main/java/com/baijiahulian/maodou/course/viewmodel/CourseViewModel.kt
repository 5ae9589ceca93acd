/*
 * Drives downloading, caching and loading of course packages and exposes the study-report
 * repository's calls to the UI. A download completes by unzipping the package, building a
 * CourseResource from its first top-level entry, and saving that path and version in
 * CourseResourceManager. loadCourse then takes the resource from memory or disk, fetches the
 * user's course statuses by the model's courseId, and turns both into a list of CourseSession.
 * ensureCourseCached decides whether an old package must be deleted and downloaded again.
 */
package com.baijiahulian.maodou.course.viewmodel

import com.ixtavan.ei.a.DownloadUtil
import com.ixtavan.ei.a.DownloadUtil.DownloadState
import com.ixtavan.ei.common.rx.RetryFunction
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.course.CourseSessionUtil
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.course.v3.CourseResource
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.data.api.VodResponse
import com.baijiahulian.maodou.data.repo.StudyReportRepository
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.data.vo.fetchTeacherVideo
import com.baijiahulian.maodou.utils.FileUtils
import com.baijiahulian.maodou.utils.FileUtils2
import io.reactivex.Observable
import java.io.File

class CourseViewModel(
    private val courseDataRepo: StudyReportRepository
) : BaseViewModel() {

    companion object {
        val schemaVersion = "18"
        val maxPageSize = "18".toInt()

        val logTag = "CourseViewModel"

        /** The id of a course with none set, as CourseSession() has: the adapters' fallback entry. */
        val defaultCourseKey = ""

        /** The course whose finish closes the result page at once; none until one is set. */
        var courseId = -1
    }


    fun getVodInfo(aliVideoId: String): Observable<VodResponse> {
        return courseDataRepo.getVodInfo(aliVideoId)
    }

    /**
     * The unzip runs in doOnComplete. An exception thrown there reaches subscribers as onError,
     * not completion.
     */
    fun downloadCourse(courseBaseInfo: CourseBaseInfo): Observable<DownloadState> {
        val zipPath = courseBaseInfo.zipPath
        // Destination is the archive path without ".zip", e.g. /d/c1.zip gives /d/c1.
        val path = courseBaseInfo.zipPath.replace(".zip", "")
        val name = courseBaseInfo.name
        val url = courseBaseInfo.url
        val version = courseBaseInfo.version

        return DownloadUtil.download(url, zipPath)
            .retryWhen(RetryFunction(20))
            .doOnComplete {
                LoganUtils.logDebug("CourseActivity", "handleResource 222")

                processCourseZip(zipPath, path, name, version)
            }
    }

    fun verifySession(courseId: Int): Observable<HashMap<String, CourseStatus>> =
        courseDataRepo.getCourseStatuses(AuthManager.instance.uid, courseId)

    /**
     * Path and version are saved only after the resource is built. An empty package, or a
     * CourseResource that throws, leaves nothing saved for the name.
     */
    fun processCourseZip(zipPath: String, destPath: String, name: String, version: Long) {
        val coursePath = unzipResource(zipPath, destPath)
        if (coursePath.isEmpty()) return
        registerCourse(name, coursePath)

        CourseResourceManager.savePath(name, coursePath)
        CourseResourceManager.saveVersion(name, version)
    }

    private fun unzipResource(zipPath: String, path: String): String {
        val file = File(zipPath)
        LoganUtils.logDebug("unZipRecourse", "unZipRecourse start")
        FileUtils.unzip(file, path)
        file.delete()
        LoganUtils.logDebug("unZipRecourse", "unZipRecourse end $path")
        // The first entry of the unpacked directory is taken as the course root. The early return
        // "" makes processCourseZip stop.
        return File(path).listFiles().let {
            if (it.isEmpty()) {
                return ""
            } else {
                it[0].absolutePath
            }
        }
    }

    private fun registerCourse(name: String, coursePath: String) {
        val courseResource = CourseResource(coursePath)
        CourseResourceManager.putResource(name, courseResource)
    }

    /**
     * Returns true when the cached version matches. Otherwise it deletes the saved directory and
     * returns false, so the caller must download again.
     */
    fun ensureCourseCached(name: String, version: Long): Boolean {
        val uptoDate = CourseResourceManager.isUpToDate(name, version)
        if (!uptoDate) {
            // remove old files
            val path = CourseResourceManager.getPath(name)
            FileUtils2.deleteDirectory(path)
        }
        return uptoDate
    }

    fun isDownloaded(courseBaseInfo: CourseBaseInfo): Boolean {
        val url = courseBaseInfo.url
        return DownloadUtil.hasTask(url)
    }

    /**
     * Expects a task for this url, as isDownloaded reports; without one the !! throws.
     */
    fun prepareDownload(courseBaseInfo: CourseBaseInfo): Observable<DownloadState> {
        val url = courseBaseInfo.url
        return DownloadUtil.getTask(url)!!
    }

    /**
     * Returning Nothing lets it be called inside lambdas whose result is ignored.
     */
    private fun throwLoadError(name: String): Nothing {
        throw Throwable("loaderror_$name")
    }

    fun loadCourse(name: String): Observable<List<CourseSession>> {
        var thread = Thread.currentThread()

        LoganUtils.logDebug(logTag, "loadCourse ${thread.name}")

        LoganUtils.logDebug(logTag, "先从内存加载 :$name")
        val resource = CourseResourceManager.getResource(name)

        //加载资源数据
        val contentSource = if (resource != null) {
            //内存中
            Observable.just(resource)
        } else {
            LoganUtils.logDebug(logTag, "从文件加载 :$name")
            // An exception thrown from a doOnError callback is delivered together with the
            // original error, so subscribers see the loaderror_ message beside the cause.
            Observable.fromCallable(CourseResourceLoader(name))
                .doOnError {
                    LoganUtils.logDebug(logTag, "onLoadError :")
                    throwLoadError(name)
                }
        }

        // Logs null when the resource is loaded from file, since resource holds only the memory
        // lookup.
        LoganUtils.logDebug(logTag, "courseResource courseModel:" + resource?.courseModel)
        val result = contentSource.flatMap { courseResource ->
            LoganUtils
                .logDebug(logTag, "resource.courseModel.courseId :" + courseResource.courseModel.courseId)
            // Each emission makes one status request for the course's courseId and the current
            // user.
            verifySession(courseResource.courseModel.courseId).map {
                buildCourseList(courseResource, it)
            }
        }

        return result
    }

    fun clearSessions() {
        courseDataRepo.clearCache()
    }

    fun refreshCourses() {
        courseDataRepo.pauseUploads()
    }

    fun cancelRequests() {
        courseDataRepo.resumeUploads()
    }

    fun resumeRequests() {
        courseDataRepo.cancelUploads()
    }

    fun release() {
        courseDataRepo.reset()
    }

    /**
     * Each courseInfo becomes a CourseSession keyed by its id as a string, with a fresh
     * CourseStatus listing its session ids. For example, id 7 with sessions 11 and 12 gives
     * CourseSession("7", name, status with [11, 12]). The list and server map then go to
     * CourseSessionUtil.updateSessionStatus.
     */
    fun buildCourseList(
        resource: CourseResource,
        courseStatusMap: Map<String, CourseStatus>
    ): List<CourseSession> {

        LoganUtils.logDebug(logTag, "------------------------------------")
        LoganUtils.logDebug(logTag, "resource:${resource.courseModel}")
        LoganUtils.logDebug(logTag, "------------------------------------")
        LoganUtils.logDebug(logTag, "courseStatusMap:$courseStatusMap")
        LoganUtils.logDebug(logTag, "------------------------------------")

        val courseList = resource.courseModel.courseInfoList.map {
            val courseStatus = CourseStatus()
            it.sessionList.forEach { session ->
                courseStatus.sessionList.add(session.sessionId)
            }
            var courseSession = CourseSession(
                it.id.toString(),
                it.name,
                courseStatus
            )
            courseSession
        }.toList()

        CourseSessionUtil.updateSessionStatus(courseList, courseStatusMap)
        LoganUtils.logDebug(logTag, "courseList:$courseList")

        return courseList
    }

    /**
     * This and the two methods below pass straight through to the repository without transforming
     * the result.
     */
    fun fetchTeacherVideo(uid: String, pageSize: Int): Observable<fetchTeacherVideo> =
        courseDataRepo.getTeacherVideo(uid, pageSize)

    fun fetchConsumeTicket(uid: String): Observable<ConsumeTicketResponse> =
        courseDataRepo.getConsumeTicket(uid)

    fun fetchPageData(type: Int): Observable<Any> =
        courseDataRepo.sendEvent(type)
}
