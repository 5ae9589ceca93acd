/*
 * Serves the home screen. Most methods forward to HomeCourseRepository, and the config call passes
 * its result through CourseConfigApplier, so the shared caches are filled as the config arrives.
 * It also installs course packages: downloadCourse fetches a zip wrapped in RetryFunction(20), and
 * once the download completes it unzips the file, deletes the zip and records the extracted
 * folder, path and version in CourseResourceManager. ensureCourseLoaded compares the stored
 * version before use and deletes a stale folder, so that a following downloadCourse can install
 * the new one.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.http.BaseResponse
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.rx.RetryFunction
import com.ixtavan.ei.config.ConfigData
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common_log.repo.LogConfigRepositoryImpl
import com.baijiahulian.maodou.common_log.vo.LogConfigResponse
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.v3.CourseResource
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.data.repo.HomeCourseRepository
import com.baijiahulian.maodou.data.vo.AddTeacherResponse
import com.baijiahulian.maodou.data.vo.ChangeCourseLevelResponse
import com.baijiahulian.maodou.data.vo.CourseLevelResult
import com.baijiahulian.maodou.data.vo.DialogInfo
import com.baijiahulian.maodou.data.vo.HomeCourse
import com.baijiahulian.maodou.data.vo.HomeInfo
import com.baijiahulian.maodou.module_network.vo.PayConfigBean
import com.baijiahulian.maodou.utils.FileUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.ixtavan.ei.a.DownloadUtil

import io.reactivex.Observable
import io.reactivex.functions.Action

import java.io.File

class HomeCourseViewModel(
    private val homeCourseRepo: HomeCourseRepository
) : BaseViewModel() {

    /**
     * This is a getter, so each read builds a new request for the uid signed in at that moment.
     */
    val payConfigs: Observable<HashMap<String, PayConfigBean>>
        get() = homeCourseRepo.getPayConfig(AuthManager.instance.uid)

    /**
     * Returns the log configuration from LogConfigRepositoryImpl, not data from the course
     * repository.
     */
    val courseInfo: Observable<LogConfigResponse>
        get() = LogConfigRepositoryImpl.getInstance().getLogConfig()

    fun getHomeCourse(uid: String): Observable<HomeCourse> {
        return homeCourseRepo.getHomeCourse(uid)
    }

    fun getHomeInfo(uid: String): Observable<HomeInfo> {
        return homeCourseRepo.getHomeInfo(uid)
    }

    fun getDialogInfo(uid: String): Observable<DialogInfo> {
        return homeCourseRepo.getDialogInfo(uid)
    }

    /**
     * map runs applyConfig on each emitted config, so subscribing writes ConfigCache and the user
     * level before downstream receives the value.
     */
    fun getCourseConfig(uid: String): Observable<ConfigData> {
        return homeCourseRepo.getConfig(uid)
                .map(CourseConfigApplier.instance)

    }

    fun getCourseLevel(uid: String): Observable<CourseLevelResult> {
        return homeCourseRepo.getCourseLevel(uid)
    }

    /**
     * Calls the repository's getCourseInfo rather than getCourseLevel, though both yield
     * CourseLevelResult.
     */
    fun getCourseLevelOptions(uid: String): Observable<CourseLevelResult> {
        return homeCourseRepo.getCourseInfo(uid)
    }

    fun changeCourseLevel(uid: String, courseLevel: Int): Observable<ChangeCourseLevelResponse> {
        return homeCourseRepo.changeCourseLevel(uid, courseLevel)
    }

    fun addTeacher(uid: String, selectTeacherId: Int): Observable<AddTeacherResponse> {
        return homeCourseRepo.addTeacher(uid, selectTeacherId)
    }

    fun getUserStatus(uid: String): Observable<BaseResponse<Any>> {
        return homeCourseRepo.checkStatus(uid)
    }

    /**
     * registerCourse runs in doOnComplete, so unzipping and registration happen only after the
     * download stream completes, on the thread that signals completion; an error that reaches the
     * subscriber skips registration.
     */
    fun downloadCourse(courseBaseInfo: CourseBaseInfo): Observable<DownloadUtil.DownloadState> {
        // 1. 处理路径
        val zipPath = courseBaseInfo.zipPath
        // The folder path is the zip path with ".zip" removed, e.g. /a/b/c.zip becomes /a/b/c;
        // replace removes every occurrence, not just the suffix.
        val dirPath = courseBaseInfo.zipPath.replace(".zip", "")
        val courseName = courseBaseInfo.name
        val url = courseBaseInfo.url
        val version = courseBaseInfo.version
        // 2. 下载
        return DownloadUtil.download(url, zipPath)
            .retryWhen(RetryFunction(20))
            .doOnComplete(Action { this.registerCourse(zipPath, dirPath, courseName, version) })
    }

    /**
     * Only asks DownloadUtil whether a task exists for the URL; it does not check that the
     * extracted folder is present.
     */
    fun isCourseDownloaded(courseBaseInfo: CourseBaseInfo): Boolean {
        val url = courseBaseInfo.url
        return DownloadUtil.hasTask(url)
    }

    // 注册（把下载的数据放到本地）
    private fun registerCourse(zipPath: String, dirPath: String, courseName: String, version: Long) {
        // 解压zip
        val resultDir: String = unzipCourse(zipPath, dirPath)
        // 记录路径
        bindCoursePath(courseName, resultDir)
        // The path and version are both saved so that ensureCourseLoaded can compare versions and
        // find the folder to delete later.
        CourseResourceManager.savePath(courseName, resultDir)
        CourseResourceManager.saveVersion(courseName, version)
    }


    // 解压
    private fun unzipCourse(zipPath: String, dirPath: String): String {
        // 1.1 zip
        val zip = File(zipPath)
        // 1.2 dir
        val dir = File(dirPath)
        // 1.3 解压
        FileUtils.unzip(zip, dirPath)
        // The zip is removed once extracted, so registering the same path a second time would find
        // no zip.
        zip.delete() // 1.4 删除指定的文件
        // The course root is the first entry listed in the extracted folder, so a zip with a
        // single top-level folder yields that folder's path.
        val child = dir.listFiles()[0]
        return child.absolutePath
    }

    // 把课程路径 与 课程名称 进行绑定
    private fun bindCoursePath(courseName: String, resultDir: String) {
        // Registers a resource under the course name, alongside the path and version that
        // registerCourse saves next.
        val courseResource = CourseResource(resultDir)
        CourseResourceManager.putResource(courseName, courseResource)
    }

    // 如果有更新，就删除本地版本
    // true:没更新  false:有更新
    fun ensureCourseLoaded(name: String, version: Long): Boolean {
        // true means the local copy matches version; on false the folder at the stored path is
        // deleted and false is returned, so the caller must download again.
        val isUpdate = CourseResourceManager.isUpToDate(name, version)
        if(!isUpdate){
            // 把该课程删除掉
            val path = CourseResourceManager.getPath(name)
            FileUtils2.deleteDirectory(path)
        }
        return isUpdate
    }

    fun getCourseRecords(page: Int, size: Int): Observable<Any> {
        // Forwards page and size to the repository's dialogClickAt for the signed-in uid.
        return homeCourseRepo.dialogClickAt(AuthManager.instance.uid, page, size)
    }

    fun dialogClickReport(courseId: Int): Observable<Any> {
        // The uid is read from AuthManager at call time.
        return homeCourseRepo.dialogClick(AuthManager.instance.uid, courseId)
    }
    fun getCourseRecordWithFlag(courseId: Int, type: Int?): Observable<Any> {
        // type may be null and is passed through unchanged; no uid is sent from this method.
        return homeCourseRepo.reportInterest(courseId, type)
    }

    companion object
}
