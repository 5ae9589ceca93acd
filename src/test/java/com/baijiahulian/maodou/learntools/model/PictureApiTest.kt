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

    @Test
    fun homeListParsesBooksThatSortByTheirOrder() {
        TestBackend.answer("/api/feihua/v1/picBook/homeList", """{"code":"0","data":{"isVip":1,"curHbLevel":2,
            "levelList":[{"levelId":2,"levelName":"寓言","isSelected":true}],
            "list":[{"levelId":2,"items":[{"picBookId":12,"bookName":"Cat","bookOrder":5,"picbookType":2},
                {"picBookId":9,"bookName":"Dog","bookOrder":3,"poem_info":{"id":4,"poem_name":"咏鹅"}}]},{"levelId":3}]}}""")

        val home = RetrofitClient.instance.createService(PictureApi::class.java).homeList("u1", 2).compose(ResultTransformer()).blockingFirst()
        assertEquals(Triple(1, 2, true), Triple(home.isVip, home.curHbLevel, home.levelList[0].isSelected))
        assertEquals(emptyList<PictureModel>(), home.pictureModels[1].items)
        val books = home.pictureModels[0].items.sorted()
        assertEquals(listOf("Dog_9", "Cat_12"), books.map { it.getKey() })
        assertEquals(listOf(1 to 4, 2 to -1), books.map { it.picType to it.poem_info.id })
    }
}
