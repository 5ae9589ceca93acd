/*
 * Covers the personal centre, cards, works and store screens, each opened through route after the
 * same @Before as the other test classes. Where a screen needs data, the test first puts it on the
 * signed-in account. The cards need a studied session. The works list needs a work that has been
 * posted, uploaded to storage and then reported. Checks read the started intent, dialogs by type
 * or tag, view text or a drawable's resource.
 */
package com.baijiahulian.maodou.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.backend.CourseRoutes
import com.baijiahulian.maodou.card.CardActivity
import com.baijiahulian.maodou.card.CardDialogFragment
import com.baijiahulian.maodou.course.PersonalCenterActivity
import com.baijiahulian.maodou.data.repo.CourseRepository
import com.baijiahulian.maodou.dialog.BadgeDialogFragment
import com.baijiahulian.maodou.store.MagicStoreActivity
import com.baijiahulian.maodou.tos.TosCallback
import com.baijiahulian.maodou.tos.TosUploader
import com.baijiahulian.maodou.ui.WorksPlayingActivity
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.works.WorksActivity
import com.ixtavan.ei.user.AuthManager
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PersonalCentreJobsTest {

    @Before
    fun backend() {
        TestBackend.answer("/", "")
        routeFromThisApplication()
    }

    @Test
    fun thePersonalCentreOpensTheWorksAndTheCards() {
        // Opened without signIn; only its two entry clicks are checked.
        val centre = route<PersonalCenterActivity>("/course/PersonalCenterActivity")
        centre.findViewById<View>(R.id.leftConstraintLayout).performClick()
        assertEquals(WorksActivity::class.java.name, shadowOf(centre).nextStartedActivity.component!!.className)
        centre.findViewById<View>(R.id.rightConstraintLayout).performClick()
        assertEquals(CardActivity::class.java.name, shadowOf(centre).nextStartedActivity.component!!.className)
    }

    @Test
    fun theCardsLightThePoemsStudiedAndTheBadgeShowsTheProgress() {
        val account = signIn("13800002001")
        // One studied session, 10201, is what should light a card.
        studied(account, 10201)
        val cards = route<CardActivity>("/card/CardActivity")
        val list = cards.findViewById<RecyclerView>(R.id.cardRecyclerView)
        await("the cards") { list.adapter!!.itemCount == 3 }
        // The progress text must equal badge_text formatted with 1 and 2.
        assertEquals(cards.getString(R.string.badge_text).format(1, 2), cards.findViewById<TextView>(R.id.currentProcessText).text.toString())

        // 春晓 (level 2) is lit: a tap shows the card
        row(list, 1).findViewById<View>(R.id.cardItem).performClick()
        // The card dialog is found by type, as it is not looked up by tag.
        await("the card") { cards.supportFragmentManager.fragments.any { it is CardDialogFragment } }
        cards.findViewById<View>(R.id.badgeImage).performClick()
        await("the badges") { cards.supportFragmentManager.findFragmentByTag("BadgeDialogFragment") is BadgeDialogFragment }
    }

    @Test
    fun myWorksListsTheUploadedWorksAndATapPlaysOne() {
        val account = signIn("13800002002")
        // a work as the result screens leave it: posted, its audio put in storage and its key reported
        val opusId = CourseRepository.getInstance().getUploadOpus(account.uid, 3, 101, 10101).blockingFirst().opusId
        val key = "ops_audio/${AuthManager.instance.userId}/$opusId/audio.wav"
        // Points the uploader at TestBackend's storage route before uploading.
        TosUploader.endpoint = CourseRoutes.storage().url()
        var stored = false
        TosUploader.upload(key, File.createTempFile("audio", ".wav"), object : TosCallback {
            override fun onSuccess() { stored = true }
            // An upload error fails the test by throwing AssertionError from the callback.
            override fun onError(exception: Throwable) = throw AssertionError(exception)
        })
        // The callback may run off the test thread, so the flag is awaited.
        await("the upload") { stored }
        // Reports the stored key against the opus, the last step before the work lists.
        CourseRepository.getInstance().submitRecord(opusId, key).blockingFirst()
        val works = route<WorksActivity>("/works/WorksActivity")
        val list = works.findViewById<RecyclerView>(R.id.worksRecyclerView)
        await("the works") { list.adapter?.itemCount == 1 }
        val work = row(list, 0)
        assertEquals("静夜思", work.findViewById<TextView>(R.id.myWorksName).text.toString())
        work.findViewById<View>(R.id.myWorksRoot).performClick()
        val playing = next<WorksPlayingActivity>(works)
        // The played URL is the storage URL, "/" and the key, ending in
        // ops_audio/<userId>/<opusId>/audio.wav.
        assertEquals(CourseRoutes.storage().url() + "/" + key, playing.intent.getStringExtra("audio_url"))
    }

    @Test
    fun withNoWorksTheEmptyPictureShows() {
        signIn("13800002003")
        val works = route<WorksActivity>("/works/WorksActivity")
        val bg = works.findViewById<View>(R.id.bgCl)
        // Passes once the background was created from works_no_works; the let yields null while no
        // background is set.
        await("the empty picture") { bg.background?.let { shadowOf(it).createdFromResId } == R.drawable.works_no_works }
    }

    @Test
    fun theStoreShowsTheStonesEarned() {
        // Set directly before the store opens, with no sign-in.
        PoemScoreStore.currentIndex = 7
        val store = route<MagicStoreActivity>("/store/MagicStoreActivity")
        assertEquals("7", store.findViewById<TextView>(R.id.magicStoneNumber).text.toString())
        assertNotNull(store)
    }
}
