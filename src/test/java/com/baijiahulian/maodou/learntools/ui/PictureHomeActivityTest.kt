/*
 * Drives the picture-book home screen under Robolectric against TestBackend. Each test logs an
 * account in through PictureBookKit, binds the background-music service and starts
 * PictureHomeActivity from the intent its route produces. It then waits for the level list before
 * acting. Taps go through a helper that lays out the book list so its view holders exist, then
 * drains the main looper so click handlers run. The tests cover the listed books, downloading and
 * opening a book, the pay prompt, choosing a level, the list-error toast, the upgrade download and
 * pausing music on the home key.
 */
package com.baijiahulian.maodou.learntools.ui

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.dialog.AppUpgradeDialogFragment
import com.baijiahulian.maodou.dialog.RouteDialogFragment
import com.baijiahulian.maodou.radio.ui.tap
import com.baijiahulian.maodou.ui.BgMusicService
import com.baijiahulian.maodou.ui.forgetFileProviderRoots
import com.baijiahulian.maodou.ui.toastText
import com.ixtavan.lib.audiorecorder.waitUntil
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PictureHomeActivityTest {

    /**
     * Set by home() or by the failing-list test before the activity starts; reading it before
     * either has run throws.
     */
    private lateinit var music: BgMusicService

    /**
     * Login comes first so the screen loads this account's lists, and the music service is bound
     * before the activity is built so bindService finds its binder. Returns only once the level
     * list holds 2 items, that is once the home data has arrived.
     */
    private fun home(phone: String): PictureHomeActivity {
        PictureBookKit.login(phone)
        music = PictureBookKit.musicService()
        val intent = PictureBookKit.routed("/ui/picturehome") { it.withInt("is_from", 1) }
        val home = Robolectric.buildActivity(PictureHomeActivity::class.java, intent).setup().get()
        waitUntil { home.findViewById<RecyclerView>(R.id.levelRv).adapter!!.itemCount == 2 }
        return home
    }

    /**
     * Robolectric lays nothing out on its own, so the list is measured and laid out in a 1080x1920
     * box to create view holders. A position that is not laid out gives null and fails at the !!.
     * The final idle runs whatever the click posted to the main looper.
     */
    private fun tap(home: PictureHomeActivity, position: Int) {
        val list = home.findViewById<RecyclerView>(R.id.picHomeRecyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun homeShowsTheStandInsBooksDownloadsOneAndOpensItsReader() {
        val home = home("13900000001")
        assertEquals(listOf(201, 202, 203), home.pictureAdapter.getPictures().map { it.picBookId })
        assertTrue(home.supportFragmentManager.findFragmentByTag("AppUpgradeDialogFragment") is AppUpgradeDialogFragment)

        // The first tap on a book not yet downloaded starts its download; the test waits for
        // downloadState to reach 2 and for the unpacked course.json. A second tap then opens the
        // reader with that same model as its extra.
        tap(home, 0)
        val book = home.pictureAdapter.getPictures()[0]
        waitUntil { book.downloadState == 2 }
        assertTrue(File(home.getExternalFilesDir(null), "picture/201/picture_book/201/course.json").exists())

        tap(home, 0)
        val next = shadowOf(home).nextStartedActivity
        assertEquals(PictureReadActivity::class.java.name, next.component!!.className)
        assertEquals(book, next.getSerializableExtra("pictureModel"))
    }

    @Test
    fun aPaidBookForAnAccountWithoutRightsShowsThePayPromptInsteadOfDownloading() {
        val home = home("13900000002")
        // The third book is paid for this account, so the tap shows the route dialog and leaves
        // its downloadState at 0.
        tap(home, 2)
        assertTrue(home.supportFragmentManager.findFragmentByTag("ROUTE_DIALOG") is RouteDialogFragment<*>)
        assertEquals(0, home.pictureAdapter.getPictures()[2].downloadState)
    }

    @Test
    fun choosingALevelShowsItsBooksAndTellsTheStandIn() {
        val home = home("13900000003")
        val levels = home.findViewById<RecyclerView>(R.id.levelRv)
        // Scrolling to position 1 and laying out a 1080x200 strip creates the second level's view
        // holder before it is clicked. The test then waits for the list to hold only book 203 and
        // for the account's saved picture level to become 2.
        levels.scrollToPosition(1)
        levels.measure(0, 0)
        levels.layout(0, 0, 1080, 200)
        levels.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { home.pictureAdapter.getPictures().map { it.picBookId } == listOf(203) }
        waitUntil { TestBackend.backend.accountFor("13900000003").state.getAsJsonObject("picture").get("level")?.asInt == 2 }
    }

    /** A book list that fails to load shows the network error page and its toast, not an empty list. */
    @Test
    fun aFailedBookListShowsTheNetworkErrorPage() {
        PictureBookKit.login("13900000006")
        music = PictureBookKit.musicService()
        // An empty body for the home-list path makes the list request fail; the finally removes
        // that answer so later tests get the normal list.
        TestBackend.answer("/api/feihua/v1/picBook/homeList", "")
        try {
            val intent = PictureBookKit.routed("/ui/picturehome") { it.withInt("is_from", 1) }
            Robolectric.buildActivity(PictureHomeActivity::class.java, intent).setup()
            waitUntil { toastText() == "列表加载异常，请检查网络或退出重进" }
        } finally {
            TestBackend.forget("/api/feihua/v1/picBook/homeList")
        }
    }

    /** The upgrade the stand-in's config offers downloads and goes to the installer. */
    @Test
    fun theOfferedUpgradeDownloadsAndOpensTheInstaller() {
        val app = RuntimeEnvironment.getApplication()
        // Install permission is granted before the flow starts, because the confirm path ends by
        // opening the installer.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        forgetFileProviderRoots()
        val dialog = home("13900000005").supportFragmentManager.findFragmentByTag("AppUpgradeDialogFragment") as AppUpgradeDialogFragment
        waitUntil { dialog.view != null }
        tap(dialog.requireView().findViewById(R.id.confirmBtn))
        var install: Intent? = null
        // Started activities are polled on the application, not the home screen. The `?: install`
        // keeps a found intent, so a later null poll cannot lose it.
        waitUntil { install = shadowOf(app).nextStartedActivity ?: install; install != null }
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install!!.action to install!!.type)
    }

    /** The bound music service plays its track on the home screen and the home key pauses it. */
    @Test
    fun theHomeKeyPausesTheBoundBackgroundMusic() {
        // Every media file gets a 60 s duration so the service's player can start;
        // resetStaticState at the end clears this for later tests.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val home = home("13900000004")
        assertTrue(music.player!!.isPlaying)
        // This is the broadcast the home key sends; the looper is idled so the receiver runs
        // before the player is checked.
        home.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(music.player!!.isPlaying)
        ShadowMediaPlayer.resetStaticState()
    }
}
