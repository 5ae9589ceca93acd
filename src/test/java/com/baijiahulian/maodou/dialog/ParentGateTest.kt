/*
 * Opens the parent-gate dialogs through their ARouter paths, answers the numerals in each question
 * by tapping digit buttons, and checks which activity starts. question turns each character of the
 * question into a digit by its position in the numeral string. tap finds buttons btn1 to btn9 by
 * resource name. Together the two helpers answer whatever question a gate picks. The poem gate's
 * sourceCome selects what opens: a web page with the url, the profile screen, or for 7 a download
 * of the url followed by an install. If installs are not allowed, source 7 opens the
 * unknown-sources settings page instead.
 */
package com.baijiahulian.maodou.dialog

import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.radio.ui.tap
import com.baijiahulian.maodou.rnlib.RNBaseActivity
import com.baijiahulian.maodou.ui.LandscapeWebViewActivity
import com.baijiahulian.maodou.ui.PayWebViewActivity
import com.baijiahulian.maodou.ui.ProfileActivity
import com.baijiahulian.maodou.ui.forgetFileProviderRoots
import com.baijiahulian.maodou.ui.idleUntil
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The parent gates: three Chinese numerals to tap in order before a parent-only page opens. */
@RunWith(RobolectricTestRunner::class)
class ParentGateTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Shows the gate at [path] the way its callers do: built by ARouter, shown on the current activity. */
    private fun gate(path: String, sourceCome: Int = 0, url: String = "",
                     activity: ActivityController<FragmentActivity> = Robolectric.buildActivity(FragmentActivity::class.java).setup()): DialogFragment {
        val host = activity.get()
        // sourceCome, the url and a gift name travel as ARouter extras, which become the
        // fragment's arguments.
        val dialog = ARouter.getInstance().build(path).withInt("sourceCome", sourceCome)
            .withString("intent_extend_subject_url", url).withString("giftName", "礼包").navigation() as DialogFragment
        dialog.show(host.supportFragmentManager, "gate")
        idleUntil { dialog.view != null }
        return dialog
    }

    private fun question(gate: DialogFragment) =
        gate.requireView().findViewById<TextView>(R.id.questionTextView).text.map { "壹贰叁肆伍陆柒捌玖".indexOf(it) + 1 }

    private fun tap(gate: DialogFragment, digits: List<Int>) = digits.forEach {
        // Buttons are looked up by name as btn1 to btn9, so the digits from question map straight
        // onto view ids.
        tap(gate.requireView().findViewById<TextView>(app.resources.getIdentifier("btn$it", "id", app.packageName)))
    }

    @Test
    fun theRightDigitsOpenTheParentCentreAndAWrongOneAsksAgain() {
        val gate = gate("/dialog/VerificationDialogFragment")
        // Picks any digit other than the first expected one. The question is read again afterwards
        // because the gate asks again after a mistake.
        val wrong = (1..9).first { it != question(gate)[0] }
        tap(gate, listOf(wrong))
        assertNull(shadowOf(app).nextStartedActivity)

        tap(gate, question(gate))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(RNBaseActivity::class.java.name, started.component!!.className)
        assertEquals("parentCenter", started.getStringExtra("entryName"))
        idleUntil { !gate.isAdded }
        assertFalse(gate.isAdded)
    }

    @Test
    fun thePoemGateOpensWhatItsSourceAsksFor() {
        // Source 4 opens the pay page and 6 the landscape web page, both carrying the url. Source
        // 0 opens the profile, and no url is checked for it.
        mapOf(4 to PayWebViewActivity::class, 6 to LandscapeWebViewActivity::class, 0 to ProfileActivity::class).forEach { (source, target) ->
            val gate = gate("/dialog/VerificationPoemDialogFragment", source, "https://pay.example/buy")
            tap(gate, question(gate))
            val started = shadowOf(app).nextStartedActivity
            assertEquals(target.java.name, started.component!!.className)
            if (source != 0) assertEquals("https://pay.example/buy", started.getStringExtra("url"))
        }
    }

    @Test
    fun thePoemGateDownloadsTheLinkedAppAndInstallsIt() {
        // With source 7 and an empty url, the right answer only closes the gate, and nothing
        // starts.
        val empty = gate("/dialog/VerificationPoemDialogFragment", 7, "")
        tap(empty, question(empty))
        assertTrue(idleUntil { !empty.isAdded })
        assertNull(shadowOf(app).nextStartedActivity)

        // a device lets the app ask to install only when its manifest requests it
        shadowOf(app.packageManager).setCanRequestPackageInstalls(android.Manifest.permission.REQUEST_INSTALL_PACKAGES in
            app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions)
        forgetFileProviderRoots()
        // The apk is served by TestBackend. The intent started after the download carries the
        // Android package-archive MIME type used for installs.
        val gate = gate("/dialog/VerificationPoemDialogFragment", 7, TestBackend.backend.url("/files/upgrade/3.2.0.apk"))
        tap(gate, question(gate))
        var install: Intent? = null
        // The install intent appears only after the download, so nextStartedActivity is polled
        // until it is non-null.
        assertTrue(idleUntil { install = shadowOf(app).nextStartedActivity; install != null })
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertTrue(idleUntil { !gate.isAdded })
    }

    /** A parent back from the install settings without allowing the install is sent there again, each time. */
    @Test
    fun thePoemGateAsksForTheInstallPermissionEachTimeTheParentComesBackWithoutIt() {
        // With installs not allowed, source 7 must open the unknown-sources settings page rather
        // than an installer.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        forgetFileProviderRoots()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val gate = gate("/dialog/VerificationPoemDialogFragment", 7, TestBackend.backend.url("/files/upgrade/3.2.0.apk"), host)
        tap(gate, question(gate))
        // Each pause and resume of the host counts as the parent coming back without allowing
        // installs. The settings page must open again on every one of the three rounds.
        repeat(3) {
            var settings: Intent? = null
            assertTrue(idleUntil { settings = shadowOf(app).nextStartedActivity; settings != null })
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings!!.action)
            host.pause().resume()
        }
    }
}
