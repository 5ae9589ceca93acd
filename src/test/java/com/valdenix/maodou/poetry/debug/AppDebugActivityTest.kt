/*
 * Drives AppDebugActivity under Robolectric. One test types passphrases into the all-courses field
 * and checks that the switch enables only for the one ending in today's day of month, and that
 * checking the switch stores AppConfigStore.isEnabled. The other test picks environments from the
 * list dialog and checks AppConfigStore.environment and BackendEnv's apiUrl. restore() puts back
 * the URL captured when the test instance was built, because BackendEnv.instance outlives each
 * test.
 */
package com.valdenix.maodou.poetry.debug

import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.common.AppConfigStore
import com.baijiahulian.maodou.ui.idleUntil
import com.ixtavan.ei.common.http.BackendEnv
import com.valdenix.maodou.poetry.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Calendar

/** The debug screen the profile's hidden entry opens (/debug/AppDebugActivity). */
@RunWith(RobolectricTestRunner::class)
class AppDebugActivityTest {
    /**
     * Read when the test instance is built, before any test switches environments, so restore()
     * can undo the switch.
     */
    private val url = BackendEnv.instance.apiUrl

    @After
    fun restore() {
        BackendEnv.instance.apiUrl = url
    }

    @Test
    fun onlyTodaysPassphraseUnlocksTheAllCoursesSwitchWhichIsStored() {
        // Reset first so that the final assertion proves the switch wrote true, rather than
        // finding a value left over from an earlier test.
        AppConfigStore.isEnabled = false
        val debug = Robolectric.buildActivity(AppDebugActivity::class.java).setup().get()
        val switch = debug.findViewById<SwitchCompat>(R.id.allcourseSwitch)
        val edit = debug.findViewById<EditText>(R.id.allcourseEdit)
        edit.setText("flying2020")
        debug.findViewById<Button>(R.id.allcourseEditBtn).performClick()
        assertFalse(switch.isEnabled)

        Thread.sleep(600) // a second tap on the same button within 500 ms is ignored
        // The day of month is unpadded: on the 5th the passphrase is "flying20205", and on the
        // 21st it is "flying202021".
        edit.setText("flying2020${Calendar.getInstance().get(Calendar.DAY_OF_MONTH)}")
        debug.findViewById<Button>(R.id.allcourseEditBtn).performClick()
        assertTrue(switch.isEnabled)
        switch.isChecked = true
        assertTrue(AppConfigStore.isEnabled)
    }

    @Test
    fun theChosenEnvironmentSetsTheBackendUrl() {
        val debug = Robolectric.buildActivity(AppDebugActivity::class.java).setup().get()
        val form = debug.findViewById<RecyclerView>(R.id.recyclerView)
        // The list fills asynchronously. The second row's click opens the alert dialog whose items
        // set the environment.
        idleUntil { form.childCount == 2 }
        form.getChildAt(1).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // The dialog item index and the stored environment are the same number: item 1 gives 1,
        // and item 3 gives 3.
        assertEquals(1 to "https://test-api.example", AppConfigStore.environment to BackendEnv.instance.apiUrl)

        form.getChildAt(1).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        assertEquals(3 to "https://api.example", AppConfigStore.environment to BackendEnv.instance.apiUrl)
    }
}
