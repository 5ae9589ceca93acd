package com.baijiahulian.maodou.level

import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.level.model.SelectLevelViewModel
import com.baijiahulian.maodou.level.model.SelectLevelViewModelFactory
import com.baijiahulian.maodou.level.model.repo.LevelRepositoryImpl
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import com.ixtavan.ei.user.AuthManager
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SelectLevelTest {

    private val model = SelectLevelViewModelFactory(LevelRepositoryImpl.getInstance())
        .create(SelectLevelViewModel::class.java)

    @Test
    fun levelListComesThroughTheViewModel() {
        TestBackend.answer("/api/feihua/v1/user/fetchUserLevelList", """{"code":"0","data":
            {"diffMonth":30,"userLevelList":[{"levelId":1,"levelName":"L1"},{"levelId":2,"levelName":"L2","select":true}]}}""")

        val levels = model.fetchUserLevel().blockingFirst()
        assertEquals(30, levels.diffMonth)
        assertEquals(listOf(1 to false, 2 to true), levels.userLevelList.map { it.levelId to it.selected })
    }

    /** The managers take what the server answers, not the arguments; an avatar goes only when its file exists. */
    @Test
    fun editSendsEveryFieldAsAPartAndKeepsTheSavedUser() {
        val parts = mutableMapOf<String, String>()
        TestBackend.handle("/api/feihua/v1/user/editUserInfo", object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val boundary = request.getHeader("Content-Type")!!.substringAfter("boundary=")
                MultipartReader(request.body, boundary).use { reader ->
                    while (true) {
                        val part = reader.nextPart() ?: break
                        val name = part.headers["Content-Disposition"]!!.substringAfter("name=\"").substringBefore('"')
                        parts[name] = part.body.readUtf8()
                    }
                }
                val level = parts.getValue("userLevel").toInt() + 1
                return MockResponse().setBody("""{"code":"0","data":{"userInfo":
                    {"uid":"${parts["uid"]}","nickName":"${parts["nickname"]}","userLevel":$level},"extInfo":{"isShow":1}}}""")
            }
        })
        val avatar = File.createTempFile("avatar", ".png").apply { writeText("png") }

        val saved = model.editUserInfo("u9", "豆豆", 1, 2, 2018, 5, avatar, 3).blockingFirst()

        assertEquals(listOf("u9", "豆豆", "1", "2", "2018", "5", "3", "png"), listOf("uid", "nickname", "firstLogin",
            "gender", "year", "month", "userLevel", "avatar_url").map { parts[it] })
        assertEquals(true to 4, parts.containsKey("sign") to saved.userInfo!!.userLevel)
        assertEquals("u9" to 4, AuthManager.instance.setUserInfo!!.uid to CourseInfoManager.instance.userLevel)
        assertEquals(true, AuthManager.instance.isShowEnabled)

        parts.clear()
        model.editUserInfo("u9", "豆豆", 0, 2, 2018, 5, File(avatar.path + ".gone"), 3).blockingFirst()
        assertEquals(null to "0", parts["avatar_url"] to parts["firstLogin"])
    }
}
