package com.baijiahulian.maodou.data.repo

import com.baijiahulian.maodou.data.vo.Works
import io.reactivex.Observable

/**
 * Takes a token rather than a uid, plus the page number to fetch.
 */
interface WorksRepository {

    /**
     * 获取作品列表
     *
     * @param page 要获取第几页的作品信息
     *
     * @return 保存有作品列表信息的 [Observable]
     */
    fun getWorks(token: String, page: Int): Observable<Works>
}
