/*
 * Opens LearnMainActivity through PictureBookKit for a logged-in account and one listed book, then
 * waits with waitUntil. The three tests check, in turn, the title and reader start, the coupon
 * prompt and spend, and the failure toast. Each test signs in with its own phone.
 */
package com.baijiahulian.maodou.learntools.ui

import android.view.View
import android.widget.TextView
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.dialog.PictureClickPromptFragment
import com.ixtavan.lib.audiorecorder.waitUntil
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LearnMainActivityTest {

    private fun readTap(main: LearnMainActivity) {
        main.findViewById<View>(R.id.readConstraintLayout).performClick()
    }

    @Test
    fun aFreeBookDownloadsItsPackageShowsThePoemAndOpensTheReader() {
        PictureBookKit.login("13900000011")
        val main = PictureBookKit.learnMain(PictureBookKit.listed(0))
        waitUntil { main.findViewById<TextView>(R.id.titleTextView).text.isNotEmpty() }
        assertEquals("咏鹅", main.findViewById<TextView>(R.id.titleTextView).text)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.readConstraintLayout).visibility)

        readTap(main)
        // peek leaves the intent in place, so nextStartedActivity on the next line still returns
        // it.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val reader = shadowOf(main).nextStartedActivity
        assertEquals(PictureReadActivity::class.java.name, reader.component!!.className)
    }

    @Test
    fun withoutRightsTheCouponPromptSpendsOneCouponBeforeReading() {
        val account = PictureBookKit.login("13900000012")
        // The book at position 2 can be read by this account only by spending a coupon.
        val main = PictureBookKit.learnMain(PictureBookKit.listed(2))
        waitUntil { main.findViewById<TextView>(R.id.titleTextView).text.isNotEmpty() }
        readTap(main)
        waitUntil { main.supportFragmentManager.findFragmentByTag("PictureClickPromptFragment") != null }
        val prompt = main.supportFragmentManager.findFragmentByTag("PictureClickPromptFragment") as PictureClickPromptFragment
        prompt.requireView().findViewById<View>(R.id.startReadPicture).performClick()

        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        // Once reading starts, the account's picture state must show zero coupons.
        assertEquals(0, account.state.getAsJsonObject("picture").get("coupons").asInt)
    }

    @Test
    fun aFailedDownloadSaysSo() {
        PictureBookKit.login("13900000013")
        // A copy of the first listed book with id 209 and a resource URL the test expects to fail.
        PictureBookKit.learnMain(PictureBookKit.listed(0).copy(picBookId = 209, resourceUrl = TestBackend.server.url("/picture/missing.zip").toString()))
        waitUntil { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_prompt)?.text == "下载失败,请稍后重试" }
    }
}
