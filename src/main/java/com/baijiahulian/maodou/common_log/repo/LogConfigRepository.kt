/*
 * Abstracts where log configuration comes from; callers receive the payload, not the envelope.
 */
package com.baijiahulian.maodou.common_log.repo

import com.baijiahulian.maodou.common_log.vo.LogConfigResponse
import io.reactivex.Observable

interface LogConfigRepository {

    fun getLogConfig(): Observable<LogConfigResponse>
}
