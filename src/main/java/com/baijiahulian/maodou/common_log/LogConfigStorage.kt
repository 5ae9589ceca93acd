/*
 * Process-wide cache of the log configuration, backed by LogConfigModel persistence.
 */
package com.baijiahulian.maodou.common_log

import com.ixtavan.ei.common.storage.ModelHolder
import com.baijiahulian.maodou.common_log.vo.LogConfigResponse

/**
 * 日志配置本地缓存
 */
class LogConfigStorage : ModelHolder<LogConfigModel>(LogConfigModel::class.java) {

    /**
     * Seeded once from the stored model at construction; later changes go through setCachedConfig.
     */
    private var cachedConfig = model.logConfigResponse

    companion object {

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls share one instance.
         */
        private val lazyInstance = lazy {
            LogConfigStorage()
        }

        fun getInstance() = lazyInstance.value

    }

    fun setCachedConfig(value: LogConfigResponse) {
        cachedConfig = value
        //持久化
        this.model.logConfigResponse = value
    }

    fun log(tag: String, msg: String) {
        // Logging is currently disabled.
    }
}
