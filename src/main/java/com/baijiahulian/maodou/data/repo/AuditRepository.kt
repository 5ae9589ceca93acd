/*
 * Contract for loading AuditData by uid, either the current data or its history, both returned as
 * RxJava Observables.
 */
package com.baijiahulian.maodou.data.repo

import com.baijiahulian.maodou.data.vo.AuditData
import io.reactivex.Observable

interface AuditRepository {

    fun getAuditData(
        uid: String
    ): Observable<AuditData>

    fun getAuditHistory(
        uid:String
    ):Observable<AuditData>
}
