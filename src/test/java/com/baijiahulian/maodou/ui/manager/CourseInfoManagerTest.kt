/*
 * Checks CourseInfoManager against the signed-in user: a new manager reads its level from
 * AuthManager's user, a courseId written by one instance is seen by a fresh instance, and writing
 * userLevel updates the user AuthManager holds. EiSdk is initialised with the test application
 * before any of this.
 */
package com.baijiahulian.maodou.ui.manager

import com.ixtavan.ei.common.EiSdk
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CourseInfoManagerTest {

    @Test
    fun courseIsRememberedAndANewLevelReachesTheSignedInUser() {
        EiSdk.init(RuntimeEnvironment.getApplication(), "test-app")
        AuthManager.instance.setUserInfo = UserInfo(uid = "u7", userLevel = 1)
        val manager = CourseInfoManager()
        assertEquals(1, manager.userLevel)

        manager.courseId = 12
        manager.userLevel = 3
        // A new instance reading 12 shows the course id outlives the instance that wrote it.
        assertEquals(12, CourseInfoManager().courseId)
        assertEquals(3, AuthManager.instance.userInfo2!!.userLevel)
    }
}
