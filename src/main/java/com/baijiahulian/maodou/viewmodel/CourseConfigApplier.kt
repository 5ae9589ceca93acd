/*
 * Copies a fetched ConfigData into the shared ConfigCache and CourseInfoManager, then returns the
 * same object unchanged. As an RxJava Function it can be passed to map, where these writes happen
 * once for each emitted config before downstream sees it.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.config.ConfigData
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ui.manager.CourseInfoManager

import io.reactivex.functions.Function

/**
 * 将 [ConfigData] 写入 [ConfigCache]。
 */
class CourseConfigApplier private constructor() : Function<ConfigData, ConfigData> {

    /**
     * Lets the single instance act as a map operator; it only delegates to applyConfig.
     */
    override fun apply(t: ConfigData): ConfigData = applyConfig(t)

    companion object {
        val instance: CourseConfigApplier = CourseConfigApplier()
    }

    fun applyConfig(t: ConfigData): ConfigData {
        LoganUtils.logDebug("HomeCourseViewModel", "CONFIG : $t")
        ConfigCache.instance.exchangeRenewalHalfYear = t.config.exchangeRenewalHalfYear
        ConfigCache.instance.dir = t.config.uploadInfo.dir
        ConfigCache.instance.domain = t.config.uploadInfo.domain
        ConfigCache.instance.logReportFlag = t.config.logReportFlag
        ConfigCache.instance.recordDuringTime = t.config.recordDuringTime
        ConfigCache.instance.speechConfig = t.speechConfig
        // The stored vodFlag2 is logged before it is overwritten, so the log shows the old value
        // and the returned value side by side.
        LoganUtils.logDebug("HomeCourseViewModel", "vodFlag之前本地保存值：${ConfigCache.instance.vodFlag2}")
        ConfigCache.instance.vodFlag2 = t.vodFlag
        LoganUtils.logDebug("HomeCourseViewModel", "vodFlag接口返回值：${t.vodFlag}")
        ConfigCache.instance.interceptMap = t.RNInterceptMap
        ConfigCache.instance.payPopMap = t.payPopMap
        // Runs after the cache writes above; it reads logCacheDays from ConfigCache, which this
        // method does not set.
        LoganUtils.configure(ConfigCache.instance.logCacheDays)
        // A userLevel of 0 is stored as 1; any other value, e.g. 3, is copied as it is.
        if (t.userInfo.userLevel == 0) {
            CourseInfoManager.instance.userLevel = 1
        } else {
            CourseInfoManager.instance.userLevel = t.userInfo.userLevel
        }
        return t
    }
}
