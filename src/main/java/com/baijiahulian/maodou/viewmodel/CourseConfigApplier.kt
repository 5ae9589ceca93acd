package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.config.ConfigData
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ui.manager.CourseInfoManager

import io.reactivex.c.h

/**
 * 将 [ConfigData] 写入 [ConfigCache]。
 */
class CourseConfigApplier private constructor() : h<ConfigData, ConfigData> {

    /**
     * Lets the shared instance be used directly as a mapping step. The config is stored as it
     * passes and returned unchanged.
     */
    override fun apply(t: ConfigData): ConfigData = applyConfig(t)

    /**
     * The constructor is private, so this is the only instance.
     */
    companion object {
        val instance: CourseConfigApplier = CourseConfigApplier()
    }

    fun applyConfig(t: ConfigData): ConfigData {
        LoganUtils.logDebug("HomeCourseViewModel", "CONFIG : $t")
        ConfigCache.getInstance().exchangeRenewalHalfYear2 = t.config.exchangeRenewalHalfYear
        ConfigCache.getInstance().dir2 = t.config.storage.dir
        ConfigCache.getInstance().domain2 = t.config.storage.domain
        ConfigCache.getInstance().logReportFlag2 = t.config.logReportFlag
        ConfigCache.getInstance().recordDuringTime2 = t.config.recordDuringTime
        ConfigCache.getInstance().speechConfig = t.speechConfig
        // This log must stay before the assignment below, or it prints the new vodFlag instead of
        // the stored one.
        LoganUtils.logDebug("HomeCourseViewModel", "vodFlag之前本地保存值：${ConfigCache.getInstance().vodFlag2}")
        ConfigCache.getInstance().vodFlag2 = t.vodFlag
        LoganUtils.logDebug("HomeCourseViewModel", "vodFlag接口返回值：${t.vodFlag}")
        ConfigCache.getInstance().interceptMap = t.interceptMap
        ConfigCache.getInstance().payPopMap2 = t.payPopMap
        // Uses the logCacheDays2 value already in the cache; this method never sets it.
        LoganUtils.configure(ConfigCache.getInstance().logCacheDays2)
        // A userLevel of 0 is stored as 1; every other value, including negatives, is kept as-is.
        if (t.userInfo.userLevel == 0) {
            CourseInfoManager.getInstance().userLevel2 = 1
        } else {
            CourseInfoManager.getInstance().userLevel2 = t.userInfo.userLevel
        }
        return t
    }
}
