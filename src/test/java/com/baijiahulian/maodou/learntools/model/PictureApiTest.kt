package com.baijiahulian.maodou.learntools.model

import com.baijiahulian.maodou.TestBackend
import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PictureApiTest {

    private val api get() = RetrofitClient.instance.createService(PictureApi::class.java)

    @Test
    fun homeListParsesBooksThatSortByTheirOrder() {
        TestBackend.answer("/api/feihua/v1/picBook/homeList", """{"code":"0","data":{"isVip":1,"curHbLevel":2,
            "levelList":[{"levelId":2,"levelName":"寓言","isSelected":true}],
            "list":[{"levelId":2,"items":[{"picBookId":12,"bookName":"Cat","bookOrder":5,"picbookType":2},
                {"picBookId":9,"bookName":"Dog","bookOrder":3,"poem_info":{"id":4,"poem_name":"咏鹅"}}]},{"levelId":3}]}}""")

        val home = api.homeList("u1", 2).compose(ResultTransformer()).blockingFirst()
        assertEquals(Triple(1, 2, true), Triple(home.isVip, home.curHbLevel, home.levelList[0].isSelected))
        assertEquals(emptyList<PictureModel>(), home.pictureModels[1].items)
        val books = home.pictureModels[0].items.sorted()
        assertEquals(listOf("Dog_9", "Cat_12"), books.map { it.getKey() })
        assertEquals(listOf(1 to 4, 2 to -1), books.map { it.picType to it.poem_info.id })
    }

    @Test
    fun reciteRecordGivesTheResultWithItsTips() {
        TestBackend.answer("/api/feihua/v1/picBook/recite/record", """{"code":"0","data":{"maxScore":88,"rankVal":30,
            "info":{"picBookId":12,"score":80,"wrongCnt":2},"tips":{"title":"再读一遍"}}}""")

        val result = api.getReciteRecord("u1", 12).compose(ResultTransformer()).blockingFirst()
        assertEquals(listOf(88, 30, 12, 80, 2), listOf(result.maxScore, result.rankVal, result.info.picBookId, result.info.score, result.info.wrongCnt))
        assertEquals("再读一遍" to "", result.tips.title to result.tips.link)
    }
}
