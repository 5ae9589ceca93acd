/*
 * Checks that pending uploads outlive the FileUploadStore instance that added them, are kept per
 * signed-in user, are capped at the six newest, and can be removed by opus id. Each test builds
 * fresh stores, so the assertions only see what another instance can read back. signIn changes the
 * current user on AuthManager between reads.
 */
package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileUploadStoreTest {

    /**
     * Runs before each test so that AppConfig holds the Robolectric application before any store
     * is built.
     */
    @Before
    fun setUp() = AppConfig.init(RuntimeEnvironment.getApplication(), "test-app")

    private fun signIn(userId: String) {
        // Sets uid and userId to the same string. The assertions depend on the store choosing its
        // list by whoever is signed in at the time.
        AuthManager.instance.setUserInfo = UserInfo(uid = userId, userId = userId)
    }

    /**
     * Reads through a new store on every call, so the result shows only what outlives the instance
     * that wrote it.
     */
    private fun opusIds() = FileUploadStore().getItems().map { it.opusId }

    @Test
    fun pendingUploadsAreKeptPerUserAcrossStores() {
        signIn("user-a")
        FileUploadStore().addItem(FileUploadItemModel(opusId = 11, filePath = "/w/11.mp4", userId = "user-a", type = 1, courseId = 3))
        FileUploadStore().addItem(FileUploadItemModel(opusId = 12, filePath = "/w/12.mp4", userId = "user-a"))

        val items = FileUploadStore().getItems()
        assertEquals(listOf(11, 12), items.map { it.opusId })
        assertEquals("/w/11.mp4", items[0].filePath)
        assertEquals(3, items[0].courseId)

        // After switching to user-b the list is empty. Switching back to user-a shows 11 and 12
        // again, so changing user hides the other user's items and does not delete them.
        signIn("user-b")
        assertEquals(emptyList<Int>(), opusIds())
        signIn("user-a")
        assertEquals(listOf(11, 12), opusIds())
    }

    @Test
    fun theListKeepsTheSixNewestAndRemovalIsByOpusId() {
        signIn("user-c")
        val store = FileUploadStore()
        // Seven adds leave 2..7: once there are more than six items, the oldest one (1) is
        // dropped.
        for (id in 1..7) store.addItem(FileUploadItemModel(opusId = id))
        assertEquals(listOf(2, 3, 4, 5, 6, 7), opusIds())

        // Adding 4 again appends a second 4 and pushes out 2, giving 3,4,5,6,7,4.
        // removeByOpusId(4) then removes both copies, leaving 3,5,6,7.
        store.addItem(FileUploadItemModel(opusId = 4))
        store.removeByOpusId(4)
        assertEquals(listOf(3, 5, 6, 7), opusIds())
    }
}
