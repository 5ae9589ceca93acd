/*
 * Wraps two Retrofit services and local unpacking of bundled zip archives behind the
 * StudyReportRepository interface, as one lazily built shared instance. Most network calls pass
 * the service Observable through ResultTransformer. Upload methods first build multipart requests
 * from a file and string fields. The interface methods clearCache, pauseUploads, resumeUploads,
 * cancelUploads and reset each unpack one or more archives into the app's files directory through
 * unzipZipArchive. Some of them delete the old folder first, and some only restore a missing
 * index.html.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.BaseResponse
import com.ixtavan.ei.common.http.HttpUtils
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.data.api.CourseSessionApi
import com.baijiahulian.maodou.data.api.VodApi
import com.baijiahulian.maodou.data.api.VodResponse
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.data.vo.HasOpus
import com.baijiahulian.maodou.data.vo.LearnReport
import com.baijiahulian.maodou.data.vo.SessionReport
import com.baijiahulian.maodou.data.vo.SessionResult
import com.baijiahulian.maodou.data.vo.StudyReportModel
import com.baijiahulian.maodou.data.vo.Upload
import com.baijiahulian.maodou.data.vo.UploadGetOpusResult
import com.baijiahulian.maodou.data.vo.UploadOpusLoopResult
import com.baijiahulian.maodou.data.vo.UploadOpusResult
import com.baijiahulian.maodou.data.vo.fetchTeacherVideo
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.ZipUtils
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.HashMap

class CourseRepository : StudyReportRepository {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance still build
     * a single CourseRepository. getInstance returns it typed as StudyReportRepository, so callers
     * only see the interface methods.
     */
    companion object Factory {
        private val lazyInstance: Lazy<CourseRepository> = lazy { CourseRepository() }
        fun getInstance(): StudyReportRepository = lazyInstance.value
    }

    /**
     * The service is created on first use, not when the repository is constructed.
     */
    private val courseApi: CourseSessionApi by lazy {
        return@lazy RetrofitClient.instance.createService(CourseSessionApi::class.java)  //课堂API
    }

    private val videoApi: VodApi by lazy {
        return@lazy RetrofitClient.instance.createService(VodApi::class.java)
    }
    /**
     * Unlike most calls here, this is not composed with ResultTransformer. getLearnReport and
     * getConsumeTicket are the same, so callers get the service's response type as is.
     */
    override fun getVodInfo(aliVideoId: String): Observable<VodResponse> =
        videoApi.getVodAuth(aliVideoId)

    /**
     * Like the other composed calls, the emitted value is whatever ResultTransformer extracts from
     * the service response, here a map keyed by string.
     */
    override fun getCourseStatuses(uid: String, sessionId: Int): Observable<HashMap<String, CourseStatus>> =
        courseApi.verifySession(uid, sessionId)
            .compose(ResultTransformer())

    override fun getSessionReport(sessionId: Int, uid: String, courseId: Int, questionId: Int, starVal: Int, voiceResult: String, voiceUrl: String, requestId: String, userType: Int, timestamp: Long): Observable<SessionReport> =
        courseApi.postSessionReport(sessionId, uid, courseId, questionId, starVal, voiceResult, voiceUrl, requestId, userType, timestamp)
            .compose(ResultTransformer())

    override fun getSessionResult(sessionId: Int, questionId: Int, uid: String): Observable<SessionResult> =
        courseApi.getSessionResult(sessionId, questionId, uid).compose(ResultTransformer())

    override fun getLearnReport(state: Int, uid: String): Observable<BaseResponse<LearnReport>> =
        courseApi.getLearnReport(state, uid)

    /**
     * The map is only an upcast to BaseResponse<*>. No ResultTransformer is applied, so the raw
     * response reaches the caller.
     */
    override fun getOpusList(uid: String): Observable<BaseResponse<*>> =
        courseApi.obtainCoupon(uid)
            .map<BaseResponse<*>> { it }

    override fun hasOpus(uid: String, courseId: Int, sessionId: Int): Observable<HasOpus> =
        courseApi.hasOpus(uid, courseId, sessionId)
            .compose(ResultTransformer())

    /**
     * Sends the recording as a multipart request. The file goes in a part named "file" with type
     * video/mp4, and every other argument is sent as a text part.
     */
    override fun uploadOpus(uid: String, courseId: Int, sessionId: Int, questionId: Int, starVal: Int, file: File, fileDuration: String, evaluateRequestId: String): Observable<UploadOpusResult> {
        val mediaType = "video/mp4".toMediaTypeOrNull()
        val request = RequestBody.create(mediaType, file)
        val img = MultipartBody.Part.createFormData("file", file.name, request)
        val map = mutableMapOf<String, String>()
        map["uid"] = uid
        // Numbers are sent as their decimal text, so courseId 12 becomes the part value "12".
        map["courseId"] = courseId.toString()
        map["sessionId"] = sessionId.toString()
        map["questionId"] = questionId.toString()
        map["starVal"] = starVal.toString()
        map["fileDuration"] = fileDuration  /*音频时长*/
        map["requestId"] = evaluateRequestId
        // HttpUtils.createPartMap turns the string map into the part map that uploadOpus expects
        // alongside the file part.
        val tempMap = HttpUtils.createPartMap(map)
        return courseApi.uploadOpus(tempMap, img)
            .compose(ResultTransformer())

    }


    /**
     * Same multipart shape as uploadOpus, but with a generic binary type and only a "dir" text
     * field next to the file.
     */
    override fun uploadFile(dir: String, file: File): Observable<Upload> {
        val mediaType = "application/octet-stream".toMediaTypeOrNull()
        val request = RequestBody.create(mediaType, file)
        val img = MultipartBody.Part.createFormData("file", file.name, request)
        val map = mutableMapOf<String, String>()
        map["dir"] = dir
        val tempMap = HttpUtils.createPartMap(map)
        return courseApi.uploadPub(tempMap, img)
            .compose(ResultTransformer())
    }

    override fun pollUploadOpus(requestId: String): Observable<UploadOpusLoopResult> =
        courseApi.getOpusLoopResult(requestId)
            .compose(ResultTransformer())

    override fun getUploadToken(fileUrl: String): Observable<String> {
        // Observable.just takes an already computed value, so the file is read when getUploadToken
        // is called, on the caller's thread, not on subscription. fileUrl must end with a path
        // separator for the appended name to land inside that folder.
        return Observable.just(FileUtils2.readTextFile(fileUrl + "index.html"))
    }

    override fun getTeacherVideo(uid: String, opusId: Int): Observable<fetchTeacherVideo> =
        courseApi.fetchTeacherVideo(uid, opusId)
            .compose(ResultTransformer())

    override fun getConsumeTicket(uid: String): Observable<ConsumeTicketResponse> =
        courseApi.clickCustomize(uid)

    /**
     * Unpacks mweb.zip only when the mweb folder or its index.html is missing.
     */
    override fun clearCache() {
        unzipMweb()
    }

    /**
     * Unpacks mbubble.zip, subject to the counter rules in unzipBubble.
     */
    override fun pauseUploads() {
        unzipBubble()
    }

    /**
     * Replaces the GameCenter folder with a fresh copy unpacked from GameCenter.zip.
     */
    override fun resumeUploads() {
        unzipGameCenter()
    }

    /**
     * Replaces each listed folder in turn, synchronously on the calling thread. Every result is
     * ignored, so one failed archive does not stop the rest.
     */
    override fun cancelUploads() {
        unzipCocosGame("LanteLorArchery")
        unzipCocosGame("LanteLorBubbleJab")
        unzipCocosGame("LanteLorClassify")
        unzipCocosGame("LanteLorEatFruit")
        unzipCocosGame("LanteLorHanZi")
        unzipCocosGame("LanteLorJigsaw")
        unzipCocosGame("LanteLorParkourLearn")
        unzipCocosGame("LanteLorCableCar")
        unzipCocosGame("LanteLorHanZiPinYin")
        unzipCocosGame("LanteLorRailRepair")
        unzipCocosGame("LanteLorFightMonsters")
        unzipCocosGame("sceneselect")
    }

    /**
     * Deletes filesDir/gameName if it exists, then unpacks gameName.zip. The result is therefore
     * always a fresh copy, and the Boolean reports whether unzipping succeeded.
     */
    private fun unzipCocosGame(gameName: String): Boolean {
        LoganUtils.logDebug("copyAndUnzipCocos", "current thread : ${Thread.currentThread()}")
        // The check looks for a folder named after the game directly under filesDir. It only
        // matches if the archive unpacks into a top-level folder of that name.
        val cocosFile = File(MainApplication.instance.filesDir.absolutePath + File.separator + gameName)
        if (!cocosFile.exists()) {
            LoganUtils.logDebug("copyAndUnzipCocos", "GameCenter 文件不存在")
            return unzipZipArchive("$gameName" + ".zip")
        } else {
            LoganUtils.logDebug("copyAndUnzipCocos", "GameCenter path:${cocosFile.absolutePath}")
            FileUtils2.deleteDirectory(cocosFile.absolutePath)
            LoganUtils.logDebug("copyAndUnzipCocos", "删除之前存在的 $gameName")
            return unzipZipArchive("$gameName" + ".zip")
        }
    }

    /**
     * Replaces the ReviewClass folder the same way unzipCocosGame does for games.
     */
    override fun reset() {
        unzipReviewClass()
    }

    private fun unzipReviewClass(): Boolean {
        LoganUtils.logDebug("copyAndUnzipReviewClass", "current thread : ${Thread.currentThread()}")
        val cocosFile = File(MainApplication.instance.filesDir.absolutePath + File.separator + "ReviewClass")
        if (!cocosFile.exists()) {
            LoganUtils.logDebug("copyAndUnzipReviewClass", "ReviewClass 文件不存在")
            return unzipZipArchive("ReviewClass.zip")
        } else {
            LoganUtils.logDebug("copyAndUnzipReviewClass", "ReviewClass path:${cocosFile.absolutePath}")
            FileUtils2.deleteDirectory(cocosFile.absolutePath)
            LoganUtils.logDebug("copyAndUnzipReviewClass", "删除之前存在的 ReviewClass")
            return unzipZipArchive("ReviewClass.zip")
        }
    }


    override fun getUploadOpus(uid: String, courseId: Int, sessionId: Int, questionId: Int): Observable<UploadGetOpusResult> =
        courseApi.postOpus(uid, courseId, sessionId, questionId)
            .compose(ResultTransformer())


    /**
     * Unlike the other helpers, this never deletes an existing mweb folder. It returns true only
     * when the folder was missing and unzipping succeeded; every other path ends at return false.
     */
    private fun unzipMweb(): Boolean {
        LoganUtils.logDebug("copyAndUnzipWrite", "current thread : ${Thread.currentThread()}")
        val cocosFile = File(MainApplication.instance.filesDir.absolutePath + File.separator + "mweb")
        if (!cocosFile.exists()) {
            LoganUtils.logDebug("copyAndUnzipWrite", "mweb 文件不存在")
            return unzipZipArchive("mweb.zip")
        } else {
            val indexHtml = File(cocosFile, "index.html")
            if (!indexHtml.exists()) {
                LoganUtils.logDebug("copyAndUnzipWrite", "index.html 文件不存在")
                // The result of this call is discarded, so a successful re-unpack still returns
                // false.
                unzipZipArchive("mweb.zip")
            }
        }
        return false
    }


    private fun unzipGameCenter(): Boolean {
        LoganUtils.logDebug("copyAndUnzipGameCenter", "current thread : ${Thread.currentThread()}")
        val cocosFile = File(MainApplication.instance.filesDir.absolutePath + File.separator + "GameCenter")
        if (!cocosFile.exists()) {
            LoganUtils.logDebug("copyAndUnzipGameCenter", "GameCenter 文件不存在")
            return unzipZipArchive("GameCenter.zip")
        } else {
            LoganUtils.logDebug("copyAndUnzipGameCenter", "GameCenter path:${cocosFile.absolutePath}")
            FileUtils2.deleteDirectory(cocosFile.absolutePath)
            LoganUtils.logDebug("copyAndUnzipGameCenter", "删除之前存在的GameCenter")
            return unzipZipArchive("GameCenter.zip")
        }
    }

    /**
     * The persisted AuthManager counter caps full replacements at three. With counts 0, 1 and 2
     * the folder is deleted and re-unpacked, and the count goes up each time. From count 3 onward
     * it is only re-unpacked if index.html is missing.
     */
    private fun unzipBubble(): Boolean {
        LoganUtils.logDebug("copyAndUnzipBubble", "current thread : ${Thread.currentThread()}")
        val bubbleFile = File(MainApplication.instance.filesDir.absolutePath + File.separator + "mbubble")


        if (!bubbleFile.exists()) {
            LoganUtils.logDebug("copyAndUnzipBubble", "mbubble 文件不存在")
            return unzipZipArchive("mbubble.zip")
        } else {
            var count = AuthManager.instance.hasUnZipBubble
            LoganUtils.logDebug("copyAndUnzipBubble", "mbubble 文件已经存在 count : $count")
            if (count < 3) {
                // delete all files in directory
                FileUtils2.deleteDirectory(bubbleFile.absolutePath)
                LoganUtils.logDebug("copyAndUnzipBubble", "删除之前存在的mbubble")
                // The count is stored before unzipping, so a failed unzip still uses up one of the
                // three replacements.
                AuthManager.instance.hasUnZipBubble = ++count
                return unzipZipArchive("mbubble.zip")
            } else {
                val indexHtml = File(bubbleFile, "index.html")
                if (!indexHtml.exists()) {
                    LoganUtils.logDebug("copyAndUnzipBubble", "index.html 文件不存在")
                    // This result is discarded and the method falls through to return false.
                    // Callers can rely on true only from the first two branches.
                    unzipZipArchive("mbubble.zip")
                }
            }
        }
        return false
    }

    /**
     * Unpacks the named archive into the root of filesDir, so the archive's own paths decide which
     * folders appear. Any exception is printed and turned into false, so callers never see the
     * error.
     */
    private fun unzipZipArchive(zipFileName: String): Boolean {
        LoganUtils.logDebug("copyAndUnzipBubble", "zip路径 START $zipFileName")
        val outDir = MainApplication.instance.filesDir.absolutePath
        try {
            ZipUtils.unzip(MainApplication.instance, zipFileName, outDir)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        LoganUtils.logDebug("copyAndUnzipBubble", "解压完成")
        return true
    }


    override fun submitRecord(opusId: Int, fileUrl: String): Observable<Any> =
        courseApi.postOpusAudio(opusId, fileUrl)
            .compose(ResultTransformer())


    override fun submitSession(sessionId: Int, fileUrl: String): Observable<Any> =
        courseApi.postOpusVideoMix(sessionId, fileUrl)
            .compose(ResultTransformer())

    override fun getStudyReport(sessionId: Int, uid: String): Observable<StudyReportModel> =
        courseApi.getReportId(sessionId, uid)
            .compose(ResultTransformer())

    /**
     * The uid is read from AuthManager each time sendEvent is called, not captured when the
     * repository is created.
     */
    override fun sendEvent(sessionId: Int): Observable<Any> =
        courseApi.postAttendanceReport(sessionId, AuthManager.instance.uid)
                .compose(ResultTransformer())

}
