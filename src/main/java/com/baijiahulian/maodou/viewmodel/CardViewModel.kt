/*
 * Exposes the signed-in user's achievement info, badges and report as streams from
 * AchievementRepository. Each property is a getter that reads AuthManager.instance.uid on every
 * access.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.repo.AchievementRepository
import com.baijiahulian.maodou.data.vo.AchieveBadgeData
import com.baijiahulian.maodou.data.vo.AchieveInfoData
import com.baijiahulian.maodou.data.vo.AchievementReportResponse

import io.reactivex.Observable

class CardViewModel(
    private val cardRepo: AchievementRepository
) : BaseViewModel() {

    /**
     * Each read builds a new request for whoever is signed in then, so read it again after the
     * user changes.
     */
    val achieveInfo: Observable<AchieveInfoData>
        get() = cardRepo.getAchieveInfo(AuthManager.instance.uid)

    val achieveBadges: Observable<AchieveBadgeData>
        get() = cardRepo.getAchieveBadge(AuthManager.instance.uid)

    val achievementReport: Observable<AchievementReportResponse>
        get() = cardRepo.getAchievementReport(AuthManager.instance.uid)
}
