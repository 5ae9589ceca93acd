/*
 * Checks that RadioRepositoryImpl asks the radio-list endpoint for the logged-in user's uid. Each
 * reply is parsed with defaults filled in for missing keys, and a missing radios key gives an
 * empty list.
 */
package com.baijiahulian.maodou.radio.model

import com.baijiahulian.maodou.TestBackend
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RadioRepositoryTest {

    /**
     * Reply bodies keyed by uid: u1 has one full item and one item with only an id, and u2 has no
     * radios key.
     */
    private val lists = mapOf(
        "u1" to """{"radios":[{"radio_id":3,"radio_name":"静夜思","poem_id":7,"audio_url":"a.mp3"},{"radio_id":4}]}""",
        "u2" to "{}")

    /**
     * Removes the custom handler so later tests get TestBackend's normal answer for this path.
     */
    @After
    fun backToTheStandIn() = TestBackend.forget("/api/feihua/v2/course/radio/userRadio")

    @Test
    fun eachUserGetsTheirRadioListWithDefaultsForAbsentKeys() {
        // The body is picked by the request's uid query parameter; an unknown uid gives null data.
        TestBackend.handle("/api/feihua/v2/course/radio/userRadio", object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody("""{"code":"0","time":1,"data":${lists[request.requestUrl!!.queryParameter("uid")]}}""")
        })

        AuthManager.instance.setUserInfo = UserInfo(uid = "u1")
        val radios = RadioRepositoryImpl.getInstance().getRadioList().blockingFirst().radios
        assertEquals(listOf(RadioItemInfo(3, "静夜思", poem_id = 7, audio_url = "a.mp3"), RadioItemInfo(4)), radios)

        AuthManager.instance.setUserInfo = UserInfo(uid = "u2")
        assertEquals(emptyList<RadioItemInfo>(), RadioRepositoryImpl.getInstance().getRadioList().blockingFirst().radios)
    }
}
