/*
 * Exercises the PermissionHelper request path. request() starts XZRequestPermissionActivity, which
 * each test builds from that started intent. A permission granted up front is reported at once,
 * and the activity finishes without prompting. After a denial from the prompt, a dialog appears:
 * its negative button finishes without reporting, and its positive button starts a screen for
 * result, on whose return the activity checks the permission again. granted counts
 * onPermissionsGranted calls, so a repeated report would show.
 */
package com.valravia.xzkit.core.permission

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class XZRequestPermissionActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val camera = arrayOf(Manifest.permission.CAMERA)
    private var granted = 0

    private fun startRequest(): XZRequestPermissionActivity {
        PermissionHelper.getInstance().request(app, camera, object : PermissionHelper.Callback2 {
            override fun onPermissionsGranted() {
                granted++
            }
        })
        // PermissionHelper starts the activity from the application. The intent is taken from the
        // shadow so Robolectric can build the activity with setup().
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(XZRequestPermissionActivity::class.java, intent).setup().get()
    }

    @Test
    fun alreadyGrantedPermissionIsReportedWithoutAsking() {
        shadowOf(app).grantPermissions(*camera)
        val activity = startRequest()

        assertEquals(1, granted)
        assertTrue(activity.isFinishing)
        // null means the system permission prompt was never requested.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
        // the callback went with the activity
        PermissionHelper.getInstance().notifyPermissionsGranted(camera)
        assertEquals(1, granted)
    }

    @Test
    fun permanentDenialOffersSettingsAndReportsNothing() {
        shadowOf(app).denyPermissions(*camera)
        val activity = startRequest()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(camera.toList(), asked.requestedPermissions.toList())

        // The denial is delivered by hand, as the system would deliver it after the prompt.
        activity.onRequestPermissionsResult(asked.requestCode, camera, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(activity.isFinishing)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Idling the main looper runs any work the click posted before the checks below.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(0, granted)
    }

    @Test
    fun grantInSettingsIsCheckedOnReturn() {
        shadowOf(app).denyPermissions(*camera)
        val activity = startRequest()
        val asked = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(asked.requestCode, camera, intArrayOf(PackageManager.PERMISSION_DENIED))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The screen opened by the positive button was started for result. Its intent is fed back
        // below.
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertFalse(activity.isFinishing)

        shadowOf(app).grantPermissions(*camera)
        // Result code 0 with no data: the activity must decide by checking the permission again,
        // now granted, not by the result it receives.
        shadowOf(activity).receiveResult(settings.intent, 0, null)

        assertEquals(1, granted)
        assertTrue(activity.isFinishing)
    }
}
