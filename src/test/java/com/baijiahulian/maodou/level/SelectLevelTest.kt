/*
 * Checks SelectLevelViewModel, built through its factory on LevelRepositoryImpl, against
 * TestBackend. One edit call must store each field on the account, upload an existing avatar file,
 * and update AuthManager and CourseInfoManager. The fetched level list must then mark the saved
 * level.
 */
package com.baijiahulian.maodou.level

import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.level.model.SelectLevelViewModel
import com.baijiahulian.maodou.level.model.SelectLevelViewModelFactory
import com.baijiahulian.maodou.level.model.repo.LevelRepositoryImpl
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import com.ixtavan.ei.user.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SelectLevelTest {

    private val model = SelectLevelViewModelFactory(LevelRepositoryImpl.getInstance())
        .create(SelectLevelViewModel::class.java)

    /**
     * The managers take what the stand-in saved; an avatar goes only when its file exists; the first fill-in
     * brings the welcome; the level list marks the saved level.
     */
    @Test
    fun editSavesEveryFieldAndTheLevelListMarksTheSavedLevel() {
        // Clears earlier answers so the edit and level requests reach the backend's own handlers.
        TestBackend.forgetAnswers()
        val account = TestBackend.login("13800000020")
        // The temp file holds the text png, which is read back from the uploaded avatar URL.
        val avatar = File.createTempFile("avatar", ".png").apply { writeText("png") }

        val saved = model.editUserInfo(account.uid, "豆豆", 1, 2, 2018, 5, avatar, 3).blockingFirst()

        assertEquals(listOf("豆豆", "2", "2018", "5", "3"), listOf("nickName", "Gender", "year", "month", "userLevel").map { account.info[it].asString })
        assertEquals("png", URL(saved.userInfo!!.avatarUrl).readText())
        assertEquals(3 to 3, AuthManager.instance.setUserInfo!!.userLevel to CourseInfoManager.instance.userLevel)
        assertTrue(AuthManager.instance.isShowEnabled)

        // The second edit passes a file that does not exist and level 2. The welcome flag goes
        // back to false, and fetchUserLevel marks level 2 as the only selected one, with diffMonth
        // 60.
        model.editUserInfo(account.uid, "豆豆", 0, 2, 2018, 5, File(avatar.path + ".gone"), 2).blockingFirst()
        assertFalse(AuthManager.instance.isShowEnabled)
        val levels = model.fetchUserLevel().blockingFirst()
        assertEquals(60 to listOf(1 to false, 2 to true, 3 to false), levels.diffMonth to levels.userLevelList.map { it.levelId to it.selected })
    }
}
