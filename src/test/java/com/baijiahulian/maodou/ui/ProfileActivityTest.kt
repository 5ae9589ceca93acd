/*
 * Drives the profile screen under Robolectric against a local test backend: each test logs a
 * distinct phone number in, builds the screen with open(), taps views by id and then checks the
 * backend account, AuthManager, ConfigCache, the latest toast or the next started activity.
 * Asynchronous work is awaited with idleUntil, which idles the main looper until its condition
 * holds; idleUntil { false } runs all 500 rounds just to let pending work settle. Dialogs are
 * fetched by fragment tag through dialog(), which waits until the fragment has built its view.
 */
package com.baijiahulian.maodou.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.TestBackend
import com.blankj.utilcode.util.UtilsTransActivity
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.radio.ui.tap
import com.baijiahulian.maodou.dialog.CustomerServiceDialogFragment
import com.baijiahulian.maodou.dialog.HelpDialogFragment
import com.baijiahulian.maodou.dialog.PhoneNumberDialogFragment
import com.baijiahulian.maodou.dialog.SetRecordTimeDialog
import com.github.dhaval2404.imagepicker.ImagePickerActivity
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.valdenix.maodou.poetry.R
import com.valdenix.maodou.poetry.debug.AppDebugActivity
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

/** The profile and settings screen (opened from the parent gate) and the dialogs it opens. */
@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    /**
     * The current test's application; shadowOf(app) exposes the activities it started and lets
     * tests grant or deny permissions.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The log-report flag is written before the activity is built, so anything the screen reads
     * during setup() already sees it; setup() drives the activity through create, start and
     * resume, so the returned screen is laid out.
     */
    private fun open(flagLogs: Int = 0): ProfileActivity {
        ConfigCache.instance.logReportFlag = flagLogs
        return Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
    }

    /**
     * Member extension on ProfileActivity that clicks the view with this id; calls written as
     * tap(view) without a receiver use the imported tap from radio.ui instead.
     */
    private fun ProfileActivity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Waits until the fragment with this tag exists and has created its view, then casts it to T;
     * if the wait runs out, the second lookup can give null and the cast throws.
     */
    private inline fun <reified T : DialogFragment> ProfileActivity.dialog(tag: String): T {
        idleUntil { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return supportFragmentManager.findFragmentByTag(tag) as T
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked photo is decoded for the preview
    fun savingSendsNicknameGenderAndAvatarToTheBackend() {
        // Seeds year 2019 and month 6 on the account before login, so the final check of 2020 to 6
        // shows that exactly one wheel row was added to the year and the month was kept.
        TestBackend.backend.accountFor("13800000031").info.apply { addProperty("year", 2019); addProperty("month", 6) }
        val account = logIn("13800000031")
        // With both permissions granted up front, the photo tap goes straight to the picker
        // instead of the rationale view used in the next test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val profile = open()
        // Runs every round so the screen's startup work has settled before the wheel's children
        // are measured.
        idleUntil { false }
        val years = profile.findViewById<RecyclerView>(R.id.yearRecyclerView)
        // Scrolling by one child's height moves the wheel by one row, so 2019 becomes 2020.
        years.scrollBy(0, years.getChildAt(0).height) // the wheel turned one row on
        profile.tap(R.id.photoFrameLayout)
        // the image picker's screen takes the system picker's content URI and hands back its own copy
        val pick = shadowOf(app).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, pick.component?.className)
        // The picker is built from the intent the profile started, so it gets the same extras, and
        // its shadow can receive results.
        val picker = shadowOf(Robolectric.buildActivity(ImagePickerActivity::class.java, pick).setup().get())
        val picked = Uri.parse("content://media/external/images/media/7")
        // Serves a 4 by 4 PNG encoded with ImageIO for the picked URI, so decoding it in NATIVE
        // graphics mode succeeds.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) {
            ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray().inputStream()
        }
        // Answers the picker's own request to the system picker with the content URI, as if the
        // user had chosen that image.
        picker.receiveResult(picker.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        // Forwards the picker's result code and intent to the profile as the answer to the intent
        // that started the picker.
        shadowOf(profile).receiveResult(pick, picker.resultCode, picker.resultIntent)
        // The wait ends once a .jpg appears in the profile's external cache directory, so the save
        // below happens after the copy exists.
        idleUntil { profile.externalCacheDir!!.listFiles { f -> f.name.endsWith(".jpg") }!!.isNotEmpty() }

        profile.findViewById<EditText>(R.id.nickNameEditText).setText("豆豆")
        // The girl button is expected to be sent as Gender 2 in the assertion below.
        profile.findViewById<RadioButton>(R.id.girlRadioButton).isChecked = true
        profile.tap(R.id.saveButton)

        // assertTrue fails if the success toast has not shown within idleUntil's 500 rounds.
        assertTrue(idleUntil { toastText() == "保存成功" })
        assertEquals("豆豆" to 2, account.info.get("nickName").asString to account.info.get("Gender").asInt)
        assertEquals(2020 to 6, account.info.get("year").asInt to account.info.get("month").asInt)
        // The avatar URL stored on the backend must also be in the user AuthManager holds.
        assertEquals(account.info.get("avatarUrl").asString, AuthManager.instance.userInfo2!!.avatarUrl)
    }

    @Test
    fun withoutTheCameraTheRationalesButtonAsksAndAGrantOpensThePicker() {
        logIn("13800000040")
        val profile = open()
        // Without the camera permission the tap shows a rationale view, and its surePermissionBtn
        // starts the request.
        profile.tap(R.id.photoFrameLayout)
        tap(profile.findViewById(R.id.surePermissionBtn))
        // The request comes from a UtilsTransActivity the app started; building it from that
        // intent lets its shadow report what was asked.
        val asking = Robolectric.buildActivity(UtilsTransActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val asked = shadowOf(asking).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in asked.requestedPermissions)
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // Grants exactly what was asked and reports every entry as granted, matching the length of
        // the requested array.
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(idleUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == ImagePickerActivity::class.java.name })
    }

    @Test
    fun anEmptyNicknameIsNotSent() {
        val account = logIn("13800000032")
        val profile = open()
        profile.findViewById<EditText>(R.id.nickNameEditText).setText("")
        profile.tap(R.id.saveButton)
        // Runs every round so any request would have finished before the account is read.
        idleUntil { false }
        assertEquals(app.getString(R.string.nickname_empty_tip), toastText())
        // The account's nickName is still the empty string, so the save did not change it.
        assertEquals("", account.info.get("nickName").asString)
    }

    @Test
    fun ordersAndCouponPagesOpenWithTheUser() {
        logIn("13800000033")
        val profile = open()
        profile.tap(R.id.payTextView)
        val orders = shadowOf(app).nextStartedActivity
        assertEquals(PayWebViewActivity::class.java.name, orders.component!!.className)
        // The order list URL is the API base plus /pay/orderList with the signed-in uid as a query
        // parameter.
        assertEquals(BackendEnv.instance.apiUrl + "/pay/orderList?uid=${AuthManager.instance.uid}", orders.getStringExtra("url"))
        profile.tap(R.id.redeemCourseTextView)
        assertEquals(BackendEnv.instance.apiUrl + "/couponcode/couponcode?uid=${AuthManager.instance.uid}", shadowOf(app).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun logoutClearsTheUserAndReturnsToLogin() {
        logIn("13800000034")
        val profile = open()
        profile.tap(R.id.logoutBtn)
        // Clicking the view with id cancel in the latest dialog is what logs out here.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        assertNull(AuthManager.instance.userInfo2)
        assertTrue(profile.isFinishing)
        assertEquals(LoginPoemTransferActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun logUploadIsStoredOnlyWithStoragePermission() {
        logIn("13800000035")
        val profile = open(flagLogs = 1)
        // Denies storage first so checking the box has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Setting isChecked triggers the permission request read on the next line.
        profile.findViewById<android.widget.CheckBox>(R.id.logReportCb).isChecked = true
        val asked = shadowOf(profile).lastRequestedPermission
        // Feeding a denial back leaves userOpenLogFlag at 0 and unchecks the box.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idleUntil { false }
        assertEquals(0, ConfigCache.instance.userOpenLogFlag)
        assertFalse(profile.findViewById<android.widget.CheckBox>(R.id.logReportCb).isChecked)

        // With storage granted, checking again stores 1 and shows the toast with the enabled text.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        profile.findViewById<android.widget.CheckBox>(R.id.logReportCb).isChecked = true
        idleUntil { false }
        assertEquals(1, ConfigCache.instance.userOpenLogFlag)
        assertEquals("开启日志上报", toastText())
    }

    @Test
    fun recordTimeChoiceIsStored() {
        logIn("13800000036")
        // Four numbers joined by underscores; picking the six option turns the second 3 into 6 and
        // keeps 8, 12 and 5.
        ConfigCache.instance.recordDuringTime = "8_3_12_5"
        val profile = open(flagLogs = 1)
        profile.tap(R.id.setRecordDuringTimeLayout)
        val dialog = profile.dialog<SetRecordTimeDialog>("setRecordDuringDialog")
        dialog.requireView().findViewById<RadioButton>(R.id.timeWordSix).performClick()
        assertEquals("8_6_12_5", ConfigCache.instance.recordDuringTime)
    }

    @Test
    fun policyPagesTipOffDebugAndThePictureBookSwitch() {
        logIn("13800000030")
        val profile = open()
        // Each legal entry must open WebViewActivity with its URL, and the backend must serve an
        // HTML page with a title at that URL's path.
        for ((id, url) in listOf(R.id.useTermsTextView to TermsActivity.getProtocolUrl(), R.id.policyTextView to TermsActivity.getPolicyUrl(),
            R.id.childTextView to TermsActivity.getChildUrl())) {
            tap(profile.findViewById(id))
            val page = shadowOf(app).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name to url, page.component!!.className to page.getStringExtra(WebViewActivity.ARG_PAGE_URL))
            // Only the path of the URL is looked up at the backend; host and query are dropped.
            assertTrue(URL(TestBackend.backend.url(Uri.parse(url).path!!)).readText().contains("<title>"))
        }
        // the entries hidden on this channel still answer a tap
        tap(profile.findViewById(R.id.tipOffTextView))
        // The tip-off dialog is a CommonStyleDialogFragment with tag tipoff whose content is the
        // tip_off_content string.
        val tipOff = profile.dialog<CommonStyleDialogFragment>("tipoff")
        assertEquals(app.getString(R.string.tip_off_content), tipOff.requireView().findViewById<TextView>(R.id.contentTextView).text.toString())
        tap(tipOff.requireView().findViewById(R.id.confirmBtn))
        assertTrue(idleUntil { !tipOff.isAdded })
        tap(profile.findViewById(R.id.debugTextView))
        // The debug screen is built from the started intent; its all-course switch must be
        // visible.
        val debug = Robolectric.buildActivity(AppDebugActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(View.VISIBLE, debug.findViewById<View>(R.id.allcourseSwitch).visibility)

        // Toggling the switch writes ConfigCache at once, and a newly opened screen shows it
        // checked again.
        profile.findViewById<CompoundButton>(R.id.picBookSkipSwitch).isChecked = true
        assertTrue(ConfigCache.instance.picBookAutoSkip)
        assertTrue(open().findViewById<CompoundButton>(R.id.picBookSkipSwitch).isChecked)
    }

    @Test
    fun customerServiceAndHelpDialogs() {
        logIn("13800000037")
        val profile = open()
        profile.tap(R.id.customerServiceTextView)
        val service = profile.dialog<CustomerServiceDialogFragment>("CustomerServiceDialogFragment")
        assertEquals("联系客服", service.requireView().findViewById<TextView>(R.id.titleTextView).text.toString())
        service.requireView().findViewById<View>(R.id.confirmBtnBg).performClick()
        assertTrue(idleUntil { !service.isAdded })

        // Saving the QR code writes to external storage, so the permission is granted before the
        // help dialog opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        profile.tap(R.id.helpTextView)
        val help = profile.dialog<HelpDialogFragment>("HelpDialogFragment")
        help.requireView().findViewById<View>(R.id.saveQrCodeBtn).performClick()
        idleUntil { false }
        val weChat = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm.ui.LauncherUI", weChat.component!!.className)
        // Exactly one file must be in the maodou folder under external storage after the save.
        assertEquals(1, File(android.os.Environment.getExternalStorageDirectory(), "maodou").listFiles()!!.size)
    }

    /**
     * Opens the phone dialog, types the number and taps the countdown view to request a code;
     * check throws IllegalStateException with the latest toast text if the backend never records a
     * code for that number.
     */
    private fun phoneDialog(profile: ProfileActivity, phone: String): PhoneNumberDialogFragment {
        profile.tap(R.id.phoneNumberLayout)
        val dialog = profile.dialog<PhoneNumberDialogFragment>("PhoneNumberDialogFragment")
        dialog.requireView().findViewById<EditText>(R.id.phoneNumberEditText).setText(phone)
        dialog.requireView().findViewById<View>(R.id.verificationCodeCountdown).performClick()
        check(idleUntil { TestBackend.backend.lastSmsCode(phone) != null }) { "no SMS code: ${toastText()}" }
        return dialog
    }

    @Test
    fun bindingAPhoneUsesTheSmsCodeTheBackendSent() {
        val account = logIn("13800000038")
        val profile = open()
        val dialog = phoneDialog(profile, "13900000038")
        // The typed code is the one the backend recorded for the new number, so it matches.
        dialog.requireView().findViewById<EditText>(R.id.verificationCodeEditText).setText(TestBackend.backend.lastSmsCode("13900000038"))
        dialog.requireView().findViewById<View>(R.id.phoneNumberFinish).performClick()

        assertTrue(idleUntil { !dialog.isAdded })
        assertEquals("13900000038", account.phone())
        assertEquals(app.getString(R.string.phone_bind_success), toastText())
        // The shown number is masked: 13900000038 becomes 139xxxx0038, keeping the first three and
        // last four digits.
        assertEquals("139xxxx0038", profile.findViewById<TextView>(R.id.phoneNumberValueTextView).text.toString())
    }

    @Test
    fun aWrongSmsCodeKeepsThePhone() {
        val account = logIn("13800000039")
        val profile = open()
        val dialog = phoneDialog(profile, "13900000039")
        // Picks a code that surely differs from the sent one: 1111 if the backend sent 0000,
        // otherwise 0000.
        val wrong = if (TestBackend.backend.lastSmsCode("13900000039") == "0000") "1111" else "0000"
        dialog.requireView().findViewById<EditText>(R.id.verificationCodeEditText).setText(wrong)
        dialog.requireView().findViewById<View>(R.id.phoneNumberFinish).performClick()
        assertTrue(idleUntil { toastText() == "验证码错误" })
        // The account keeps its old phone and the dialog stays open for another try.
        assertEquals("13800000039", account.phone())
        assertTrue(dialog.isAdded)
        assertFalse(profile.isFinishing)
    }
}
