/*
 * Contract for picture-book data: book list, config, invite info, finish counts, read tickets,
 * read reports and file download. Each call returns an RxJava Observable that the caller
 * subscribes to.
 */
package com.baijiahulian.maodou.learntools.repo

import com.ixtavan.ei.a.DownloadUtil
import com.ixtavan.ei.config.ConfigData
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.PictureReadFinishBean
import com.baijiahulian.maodou.data.vo.QueryTicket
import com.baijiahulian.maodou.learntools.model.PictureHomeInviteInfo
import com.baijiahulian.maodou.learntools.model.PictureModelResponse

import io.reactivex.Observable

/**
 * Description - 绘本功能接口
 *
 */
interface PictureBookRepository {

    /**
     * 绘本的列表数据
     */
    fun getAllPictureBooks(listType: Int): Observable<PictureModelResponse>

    fun getConfig(uid: String): Observable<ConfigData>

    /**
     * Takes a level id, unlike the other ticket calls, which take a book id.
     */
    fun applyTicket(uid: String, levelId: Int): Observable<Any>

    fun fetchPictureInviteInfo(): Observable<PictureHomeInviteInfo>

    /**
     * Returns the text of the index.html found under the given location, not a path.
     */
    fun getLocalPath(fileUrl: String): Observable<String>

    fun getPictureFinishInfo(uid: String): Observable<PictureReadFinishBean>

    fun consumeReadTicket(uid: String, picBookId: String): Observable<ConsumeTicketResponse>

    fun queryReadTicket(uid: String, picBookId: String): Observable<QueryTicket>

    fun reportPictureRead(sessionId: String, picBookId: String): Observable<Any>

    /**
     * Emits download progress states while saving url to path.
     */
    fun downloadFile(url: String, path: String): Observable<DownloadUtil.DownloadState>
}
