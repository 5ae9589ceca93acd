/*
 * Drives the picture-book home screen: it filters books by grade level, downloads and unpacks
 * course archives, and checks whether local resources are usable. Downloads are retried, and on
 * completion the archive is unzipped beside itself and then deleted. downloadCourse registers a
 * loader, path and version in CourseResourceManager, which isResourceValid later checks.
 * downloadCourseAndCache records the URL in PictureWebResourceCache, which isResourceCached later
 * compares. The config fetch writes shared settings into ConfigCache and CourseInfoManager as a
 * side effect before yielding the app version.
 */
package com.baijiahulian.maodou.learntools.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.rx.RetryFunction
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.config.AppVersion
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.config.ConfigData
import com.ixtavan.ei.a.DownloadUtil
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.data.CourseResourceLoader
import com.baijiahulian.maodou.course.manager.CourseResourceManager
import com.baijiahulian.maodou.course.manager.PictureWebResourceCache
import com.baijiahulian.maodou.learntools.model.PictureBooks
import com.baijiahulian.maodou.learntools.model.PictureModel
import com.baijiahulian.maodou.learntools.model.PictureModelResponse
import com.baijiahulian.maodou.learntools.repo.PictureBookRepository
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.FileUtils
import io.reactivex.Observable
import java.io.File

class PictureHomeViewModel(private val pictureHomeRepo: PictureBookRepository) : BaseViewModel() {

    fun fetchPictureBook(bookId: Int) = pictureHomeRepo.getAllPictureBooks(bookId)


    /**
     * Position 0 means all books; any other position must equal some levelId. For example, with
     * levels 3 and 5, position 5 gathers the items of every group with levelId 5 into
     * PictureBooks(5, "", items), while position 4 leaves selectedLevelId at -1 and throws.
     */
    fun selectPictureGroup(position: Int, response: PictureModelResponse): PictureBooks {
        var currentPosition = position
        var selectedLevelId = -1
        //直接选择当前年级
        response.levelList.forEach {
            if (currentPosition == it.levelId) {
                selectedLevelId = currentPosition
            }
        }
        //非全部图书时，使用匹配到的年级
        if (currentPosition != 0) {
            currentPosition = selectedLevelId
        }
        //不匹配任何类别
        if (currentPosition == -1) {
            // Thrown with an empty message, so callers must catch RuntimeException to handle an
            // unknown level.
            throw RuntimeException("")
        } else {
            //创建 PictureBooks 实体类用于界面更新
            val tempPictureList = arrayListOf<PictureModel>()
            if (currentPosition == 0) {
                // For "all", items are gathered from every group whatever levels the levelList
                // contains.
                response.pictureModels.forEach { tempPictureList.addAll(it.items) }
            } else {
                response.pictureModels.forEach {
                    if (it.levelId == currentPosition) {
                        tempPictureList.addAll(it.items)
                    }
                }
            }
            return PictureBooks(currentPosition, "", tempPictureList)
        }
    }

    /**
     * Any exception thrown inside doOnComplete reaches subscribers as an error after the download
     * has already finished.
     */
    fun downloadCourse(courseBaseInfo: CourseBaseInfo, path: String): Observable<DownloadUtil.DownloadState> =
        pictureHomeRepo.downloadFile(courseBaseInfo.url, path)
            .retryWhen(RetryFunction(20))
            .doOnComplete {
                // Every ".zip" in the path is removed, not only a suffix; for example,
                // "/data/book.zip" unzips into "/data/book".
                val unzipPath = path.replace(".zip", "")
                val resourceUnzipStoragePath = unzipResource(path, unzipPath)
                storeCourseData(courseBaseInfo.name, resourceUnzipStoragePath)
                CourseResourceManager.setPath(courseBaseInfo.name, resourceUnzipStoragePath)
                CourseResourceManager.setVersion(courseBaseInfo.name, courseBaseInfo.version)
            }

    /**
     * Unlike downloadCourse, nothing is registered in CourseResourceManager; only the URL is kept
     * as the cache marker.
     */
    fun downloadCourseAndCache(courseBaseInfo: CourseBaseInfo, path: String): Observable<DownloadUtil.DownloadState> =
        pictureHomeRepo.downloadFile(courseBaseInfo.url, path)
            .retryWhen(RetryFunction(20))
            .doOnComplete {
                val unzipPath = path.replace(".zip", "")
                unzipResource(path, unzipPath)
                PictureWebResourceCache.setUrl(courseBaseInfo.name, courseBaseInfo.url)
            }

    /**
     * The archive is deleted once extraction returns. The result is the first entry that listFiles
     * yields, so the archive is expected to unpack to a single top-level folder; listFiles gives
     * no order, and an empty directory fails at the index.
     */
    private fun unzipResource(path: String, unzipPath: String): String {
        val resource = File(path)
        FileUtils.unzip(resource, unzipPath)
        resource.delete()
        val dir = File(unzipPath)
        val unzipFile = dir.listFiles()[0]
        return unzipFile.absolutePath
    }

    private fun storeCourseData(courseName: String, resourcePath: String) {
        val dataLoader = CourseResourceLoader(resourcePath)
        CourseResourceManager.putResource(courseName, dataLoader)
    }

    /**
     * Has a side effect: when the stored version is out of date, the stored resource directory is
     * deleted before false is returned.
     */
    fun checkCourseVersion(name: String, version: Long): Boolean {
        val isUpToDate = CourseResourceManager.isUpToDate(name, version)
        if (!isUpToDate) {
            val path = CourseResourceManager.getPath(name)
            FileUtils2.deleteDirectory(path)
        }
        return isUpToDate
    }

    fun fetchAppVersion(uid: String): Observable<AppVersion> =
        pictureHomeRepo.getConfig(uid)
            .onErrorReturn { ConfigData() }
            .map { configData ->
                ConfigCache.instance.exchangeRenewalHalfYear = configData.config.exchangeRenewalHalfYear
                ConfigCache.instance.dir = configData.config.storageConfig.dir
                ConfigCache.instance.domain = configData.config.storageConfig.domain
                // This second write to dir overwrites the storageConfig value set two lines above.
                ConfigCache.instance.dir = configData.config.dir
                ConfigCache.instance.recordDuringTime = configData.config.recordDuringTime
                //缓存语音测评配置
                ConfigCache.instance.speechConfig = configData.speechConfig
                //更新用户等级
                configData.userInfo.userLevel.let {
                    // A level of 0 is stored as 1; for example, 0 becomes 1 and 3 stays 3.
                    CourseInfoManager.instance.userLevel = if (it == 0) 1 else it
                }
                configData.appVersion
            }

    fun fetchPictureHomeData() = pictureHomeRepo.fetchPictureInviteInfo()

    fun consumeTicket(picBookId: String) = pictureHomeRepo.consumeReadTicket(AuthManager.instance.uid, picBookId)

    fun queryTicket(picBookId: String) = pictureHomeRepo.queryReadTicket(AuthManager.instance.uid, picBookId)

    fun submitReadProgress(progress: Int) = pictureHomeRepo.applyTicket(AuthManager.instance.uid, progress)

    fun resolveFileUrl(fileUrl: String) = pictureHomeRepo.getLocalPath(fileUrl)
    fun fetchReadFinishRecord() = pictureHomeRepo.getPictureFinishInfo(AuthManager.instance.uid)

    fun submitReciteRecord(sessionId: String, picBookId: String) = pictureHomeRepo.reportPictureRead(sessionId, picBookId)

    /**
     * Checks are run in order: the file exists, a path is registered, the version is current, and
     * the loader builds. The key is bookName, "_" and picBookId, for example "Cat_12". A stale
     * version also deletes the stored directory. On success the loader is registered again under
     * the same key; baseInfo is used only for its name.
     */
    fun isResourceValid(model: PictureModel, path: String): Boolean {
        if (!File(path).exists()) {
            LoganUtils.logDebug(TAG, "verify path is not exist")
            return false
        }

        val resourcePath =
            CourseResourceManager.getPath((model.bookName + "_" + model.picBookId))
        if (resourcePath.isNullOrEmpty()) {
            LoganUtils.logDebug(TAG, "verify resource is not exist")
            return false
        }

        val isVersionValid =
            checkCourseVersion((model.bookName + "_" + model.picBookId), model.resourceVersion)
        if (!isVersionValid) {
            LoganUtils.logDebug(TAG, "verify version is old")
            return false
        }

        // 加载资源失败时视为资源文件损坏
        try {
            val dataLoader = CourseResourceLoader(resourcePath)
            val baseInfo = CourseBaseInfo(
                model.picBookId,
                model.resourceUrl,
                path,
                (model.bookName + "_" + model.picBookId),
                model.resourceVersion
            )
            CourseResourceManager.putResource(baseInfo.name, dataLoader)
            return true
        } catch (ex: RuntimeException) {
            LoganUtils.logDebug(TAG, "verify resource is break")
            return false
        }
    }

    fun isResourceCached(model: PictureModel, path: String): Boolean {
        if (!File(path).exists()) {
            LoganUtils.logDebug(TAG, "verify path is not exist")
            return false
        }
        LoganUtils.logDebug(TAG, "model.resourceUrl:" + model.resourceUrl)
        // This key joins bookName and picBookId with no separator, for example "Cat12", unlike the
        // underscore key in isResourceValid.
        val spUrl = PictureWebResourceCache.getUrl(model.bookName + "" + model.picBookId)
        LoganUtils.logDebug(TAG, "spUrl:$spUrl")
        if (model.resourceUrl == spUrl) {
            return true
        }
        return false
    }

    companion object {
        private const val TAG = "PictureHomeViewModel"
    }
}
