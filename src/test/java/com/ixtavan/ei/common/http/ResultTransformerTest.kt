/*
 * Pushes a single BaseResponse through ResultTransformer. Code "0" yields the data. Any other code
 * shown here raises an ApiException and shows its message in a toast, except "U0001", which logs
 * the user out and still yields the data. setUp initialises EiSdk and ARouter with the Robolectric
 * application before each test.
 */
package com.ixtavan.ei.common.http

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.EiSdk
import com.ixtavan.ei.common.R
import com.ixtavan.ei.common.http.exception.ApiException
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import android.widget.TextView
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResultTransformerTest {

    @Before
    fun setUp() {
        EiSdk.init(RuntimeEnvironment.getApplication(), "test-app")
        ARouter.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Each response's msg is "msg " plus its code, so a test can tell which message surfaced.
     * blockingFirst hands back the data or throws the error.
     */
    private fun unwrap(code: String, data: String) = Observable.just(BaseResponse<String>().also {
        it.code = code
        it.msg = "msg $code"
        it.data = data
    }).compose(ResultTransformer()).blockingFirst()

    @Test
    fun codeZeroGivesTheData() {
        assertEquals("poem", unwrap("0", "poem"))
    }

    @Test
    fun otherCodeGivesApiExceptionAndShowsItsMessage() {
        // The error reaches the caller as the ApiException itself, carrying the response's code
        // and msg.
        val e = assertThrows(ApiException::class.java) { unwrap("E1001", "poem") }
        assertEquals("E1001" to "msg E1001", e.code to e.msg)
        // The toast uses a custom view, and its tv_prompt holds the message.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_prompt)!!
        assertEquals("msg E1001", toast.text.toString())
    }

    @Test
    fun logoutCodeLogsTheUserOut() {
        AuthManager.instance.setUserInfo = UserInfo(uid = "u1", utoken = "t1")
        assertTrue(AuthManager.instance.isLoggedIn)
        // The logout code still passes the data through, and the user is logged out afterwards.
        assertEquals("poem", unwrap("U0001", "poem"))
        assertFalse(AuthManager.instance.isLoggedIn)
    }
}
