/*
 * Serves achievement info, badge and report data for a user id as RxJava Observables from
 * AchieveApi. One lazily built instance is shared through getInstance, and the API service is
 * created on first use. The info and badge calls pass through ResultTransformer, while the report
 * call hands back the API's Observable unchanged.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.data.api.AchieveApi
import com.baijiahulian.maodou.data.vo.AchieveBadgeData
import com.baijiahulian.maodou.data.vo.AchieveInfoData
import com.baijiahulian.maodou.data.vo.AchievementReportResponse
import io.reactivex.Observable

class CardRepositoryImpl : AchievementRepository {
    companion object {
        private val instanceLazy = lazy { CardRepositoryImpl() }
        fun getInstance(): AchievementRepository = instanceLazy.value
    }


    /**
     * This is created only on first access, so building the singleton does not touch
     * RetrofitClient.
     */
    private val cardApi: AchieveApi by lazy {
        RetrofitClient.instance.createService(AchieveApi::class.java)
    }

    override fun getAchieveInfo(uid: String): Observable<AchieveInfoData> {
        return cardApi.getAchieveInfo(uid)
                .compose(ResultTransformer())
    }

    override fun getAchieveBadge(uid: String): Observable<AchieveBadgeData> {
        // Badge data comes from AchieveApi's getAchieveView call.
        return cardApi.getAchieveView(uid)
                .compose(ResultTransformer())
    }

    // Returned as is, without the ResultTransformer
    override fun getAchievementReport(uid: String): Observable<AchievementReportResponse> {
        return cardApi.reportPopBoxClick(uid)
    }


}
