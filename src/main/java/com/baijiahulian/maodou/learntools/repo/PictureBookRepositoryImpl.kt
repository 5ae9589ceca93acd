/*
 * Process-wide singleton implementing the picture-book contract. Requests go through Retrofit
 * services built lazily on first use, with PictureApi for book calls and AuditApi for config. Most
 * calls pass the server reply through ResultTransformer. consumeReadTicket and applyTicket return
 * the service observable as it is, and getLocalPath and downloadFile touch no service.
 */
package com.baijiahulian.maodou.learntools.repo

import com.ixtavan.ei.a.DownloadUtil
import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.config.ConfigData
import com.baijiahulian.maodou.data.api.AuditApi
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.PictureReadFinishBean
import com.baijiahulian.maodou.data.vo.QueryTicket
import com.baijiahulian.maodou.learntools.model.PictureApi
import com.baijiahulian.maodou.learntools.model.PictureHomeInviteInfo
import com.baijiahulian.maodou.learntools.model.PictureModelResponse
import com.baijiahulian.maodou.utils.FileUtils2
import com.ixtavan.ei.user.AuthManager

import io.reactivex.Observable

class PictureBookRepositoryImpl : PictureBookRepository {

    companion object {
        /**
         * Kotlin lazy defaults to synchronized initialization, so concurrent first calls to
         * getInstance share one instance.
         */
        private val instanceLazy: Lazy<PictureBookRepositoryImpl> = lazy { PictureBookRepositoryImpl() }
        fun getInstance(): PictureBookRepositoryImpl {
            return instanceLazy.value
        }
    }


    /**
     * Services are created on first access through the getters below, not at construction.
     */
    private val picApiLazy: Lazy<PictureApi> = lazy {
        RetrofitClient.instance.createService(PictureApi::class.java)
    }

    private val apiServiceLazy: Lazy<AuditApi> = lazy {
        RetrofitClient.instance.createService(AuditApi::class.java)
    }

    private val picApi: PictureApi
        get() = picApiLazy.value

    private val apiService: AuditApi
        get() = apiServiceLazy.value


    override fun getAllPictureBooks(listType: Int): Observable<PictureModelResponse> {
        // Uses the signed-in uid read from AuthManager at call time, since there is no uid
        // parameter.
        return picApi.homeList(AuthManager.instance.uid, listType)
                .compose(ResultTransformer<PictureModelResponse>())
    }

    override fun getConfig(uid: String): Observable<ConfigData> {
        // The uid argument is the only caller-supplied value sent here.
        return apiService.postPubConfig("", 0, uid)
                .compose(ResultTransformer<ConfigData>())
    }

    override fun fetchPictureInviteInfo(): Observable<PictureHomeInviteInfo> {
        return picApi.homeInfo(AuthManager.instance.uid).compose(ResultTransformer<PictureHomeInviteInfo>())
    }

    override fun getLocalPath(fileUrl: String): Observable<String> {
        // The file is read when this method is called, not on subscription, and on the calling
        // thread. fileUrl is joined to index.html with no separator, so it must already end with
        // one.
        return Observable.just(FileUtils2.readTextFile("${fileUrl}index.html"))
    }

    override fun getPictureFinishInfo(uid: String): Observable<PictureReadFinishBean> {
        return picApi.getFinishCount(uid).compose(ResultTransformer<PictureReadFinishBean>())
    }

    override fun consumeReadTicket(uid: String, picBookId: String): Observable<ConsumeTicketResponse> {
        // Returned without ResultTransformer, so subscribers get the raw response type.
        return picApi.consumeTicket(uid, picBookId)
    }

    override fun queryReadTicket(uid: String, picBookId: String): Observable<QueryTicket> {
        return picApi.viewRight(uid, picBookId).compose(ResultTransformer<QueryTicket>())
    }

    override fun applyTicket(uid: String, levelId: Int): Observable<Any> {
        return picApi.setChosenLevelId(uid, levelId)
    }

    override fun reportPictureRead(sessionId: String, picBookId: String): Observable<Any> {
        // sessionId and picBookId are sent together with the current AuthManager uid.
        return picApi.reportSession(AuthManager.instance.uid, sessionId, picBookId)
                .compose(ResultTransformer<Any>())
    }

    override fun downloadFile(url: String, path: String): Observable<DownloadUtil.DownloadState> {
        return DownloadUtil.download(url, path)
    }
}
