/*
 * Declares how a user's learning achievements are fetched: summary info, badges and a report. Each
 * is looked up by uid and delivered asynchronously as an RxJava Observable that callers subscribe
 * to.
 */
package com.baijiahulian.maodou.data.repo

import com.baijiahulian.maodou.data.vo.AchieveBadgeData
import com.baijiahulian.maodou.data.vo.AchieveInfoData
import com.baijiahulian.maodou.data.vo.AchievementReportResponse
import io.reactivex.Observable

interface AchievementRepository {
    /**
     * 获取学习成就信息
     *
     * @param uid  用户 uid
     */
    fun getAchieveInfo(uid: String): Observable<AchieveInfoData>

    /**
     * 获取学习成就徽章
     *
     * @param uid  用户 uid
     */
    fun getAchieveBadge(uid: String): Observable<AchieveBadgeData>


    /**
     * 获取学习成就报告
     */
    fun getAchievementReport(uid: String): Observable<AchievementReportResponse>
}
