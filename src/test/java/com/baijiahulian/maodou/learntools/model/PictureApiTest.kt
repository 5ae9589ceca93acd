/*
 * Calls PictureApi's homeList through RetrofitClient for a newly logged-in account and checks the
 * parsed VIP state, level and book list.
 */
package com.baijiahulian.maodou.learntools.model

import com.baijiahulian.maodou.learntools.ui.PictureBookKit
import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PictureApiTest {

    @Test
    fun homeListParsesTheStandInsBooksThatSortByTheirOrder() {
        val uid = PictureBookKit.login("13900000040").uid
        val home = RetrofitClient.instance.createService(PictureApi::class.java).homeList(uid, 0).compose(ResultTransformer()).blockingFirst()
        assertEquals(Triple(0, 1, true), Triple(home.isVip, home.curHbLevel, home.levelList[0].isSelected))
        // Reversed first, so the expected order can only come from the items' own sort order, not
        // the order received.
        val books = home.pictureModels[0].items.reversed().sorted()
        assertEquals(listOf("咏鹅_201", "春晓_202"), books.map { it.getKey() })
        assertEquals(listOf(1 to 1, 2 to 2), books.map { it.picType to it.poem_info.id })
    }
}
