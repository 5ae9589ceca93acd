/*
 * Receives achievement report results and logs a fixed debug line, ignoring their contents.
 */
package com.baijiahulian.maodou.dialog

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.AchievementReportResponse
import io.reactivex.functions.Consumer

object AchievementReportConsumer: Consumer<Any> {
    override fun accept(t: Any) {
        // A value of any other type fails this cast with ClassCastException.
        logAchievementReport(t as AchievementReportResponse)
    }

    fun logAchievementReport(achievementReportResponse: AchievementReportResponse) {
        LoganUtils.instance.logDebug("AchievementDialogFragment", "achievementReport")
    }
}
