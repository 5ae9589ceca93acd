/*
 * Gives two backend paths canned JSON through TestBackend, calls them through Retrofit services
 * composed with ResultTransformer, and checks the parsed objects. The data object inside each
 * code/msg/data envelope is what blockingFirst returns. Keys missing from the JSON must come back
 * as the model defaults: an empty marquee text, an empty weekListInfo and a diffMonth of 60.
 */
package com.baijiahulian.maodou.data.api

import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.data.vo.VoiceBean
import com.baijiahulian.maodou.level.ui.LevelItem
import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendApiTest {

    /** The stand-in serves these paths to the tests that come after. */
    @After
    fun forgetAnswers() {
        TestBackend.forget("/api/feihua/v3/course/home", "/api/feihua/v1/user/fetchUserLevelList")
    }

    @Test
    fun callsGiveTheParsedDataWithDefaultsForAbsentKeys() {
        // voiceList in the JSON must land in home.voiceMap as VoiceBean values. marquee gives only
        // isShow, so its text has to default.
        TestBackend.answer("/api/feihua/v3/course/home", """{"code":"0","msg":"","data":
            {"curCourseId":12,"voiceList":[{"toast":"春晓","url":"a.mp3"}],"marquee":{"isShow":1}}}""")
        TestBackend.answer("/api/feihua/v1/user/fetchUserLevelList", """{"code":"0","data":
            {"userLevelList":[{"levelId":2,"levelName":"L2","select":true}]}}""")

        // blockingFirst waits for the first emission, so the call has completed before any
        // assertion runs.
        val home = RetrofitClient.instance.createService(HomeApi::class.java).getHomeCourse("u1")
            .compose(ResultTransformer()).blockingFirst()
        assertEquals(12 to listOf(VoiceBean("春晓", "a.mp3")), home.curCourseId to home.voiceMap)
        assertEquals(Triple(1, "", emptyList<Any>()), Triple(home.marquee!!.isShow, home.marquee!!.text, home.weekListInfo))

        val levels = RetrofitClient.instance.createService(UserApi::class.java).fetchUserLevelList()
            .compose(ResultTransformer()).blockingFirst()
        // diffMonth is absent from the answer, so 60 is the default the level-list model supplies.
        // The JSON key select fills the LevelItem field selected.
        assertEquals(60 to listOf(LevelItem(2, "L2", selected = true)), levels.diffMonth to levels.userLevelList)
    }
}
