/*
 * Checks that the log configuration fetched from /log/config is parsed into its fields. It also
 * checks that, once cached through LogConfigStorage, the configuration reads back from
 * PreferencesStorage as an equal object.
 */
package com.baijiahulian.maodou.common_log

import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.common_log.repo.LogConfigRepositoryImpl
import com.ixtavan.ei.common.storage.PreferencesStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogConfigTest {

    @Test
    fun fetchedConfigIsStoredAndReadBack() {
        TestBackend.answer("/log/config", """{"code":"0","data":{"isOpen":1,"rate":5,"denominator":100,"log_tag":["pay"]}}""")

        // blockingFirst waits for the first emitted config, so the assertions run only after the
        // fetch.
        val config = LogConfigRepositoryImpl.getInstance().getLogConfig().blockingFirst()
        assertEquals(listOf(1, 5, 100), listOf(config.isOpen, config.rate, config.denominator))
        assertEquals(listOf("pay"), config.log_tag)

        LogConfigStorage.getInstance().setCachedConfig(config)
        assertEquals(config, PreferencesStorage.INSTANCE.load(LogConfigModel::class.java).logConfigResponse)
    }
}
