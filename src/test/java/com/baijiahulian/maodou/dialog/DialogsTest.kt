/*
 * Shows each dialog fragment on a fresh FragmentActivity with its arguments in a bundle, taps its
 * buttons and checks the outcome. Outcomes are counters in the logged-in account's backend state,
 * the next started activity and its url extra, listener calls, an EventBus event, or the dialog
 * leaving its fragment manager. show returns only once the view exists, so taps can follow at
 * once. started pops one recorded intent per call. Tests that read account state log in their own
 * phone number, so the counters they read belong to that account alone.
 */
package com.baijiahulian.maodou.dialog

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.data.vo.CanBuy
import com.baijiahulian.maodou.data.vo.CustomizeBean
import com.baijiahulian.maodou.home.CourseCustomizedEvent
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.learntools.model.InviteInfo
import com.baijiahulian.maodou.learntools.model.InviteListInfo
import com.baijiahulian.maodou.learntools.model.InviteUserInfo
import com.baijiahulian.maodou.radio.ui.tap
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.ui.LoginAuthorizedActivity
import com.baijiahulian.maodou.ui.TransferActivity
import com.baijiahulian.maodou.ui.VerticalScreenWebViewActivity
import com.baijiahulian.maodou.ui.idleUntil
import com.baijiahulian.maodou.ui.toastText
import com.baijiahulian.maodou.ui.logIn
import com.baijiahulian.maodou.ui.widgets.ExitDialog
import com.ixtavan.ei.common.mvvm.TitleBarClickListener
import com.ixtavan.ei.config.PrivacyBean
import com.valdenix.maodou.poetry.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The marketing and utility dialogs, shown on the home screen the way their openers show them. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Arguments are set before show so the fragment finds them once it is created.
     * DialogFragment.show commits its transaction asynchronously, which is why show waits for the
     * view.
     */
    private fun <T : DialogFragment> show(dialog: T, vararg args: Pair<String, Any?>): T {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        dialog.arguments = bundleOf(*args)
        dialog.show(host.supportFragmentManager, "dialog")
        idleUntil { dialog.view != null }
        return dialog
    }

    /**
     * Clicks a view by id with performClick; calls that pass a view rather than an id go to the
     * imported tap.
     */
    private fun DialogFragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()

    /**
     * nextStartedActivity removes the intent it returns, so two calls give two different starts,
     * or null once none is left.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun offersReportTheirClickThenOpenTheirTarget() {
        val account = logIn("13800000041")
        // The CanBuy source 2 is appended to buyLink as the query source=2, giving the url the web
        // view receives.
        val offer = show(GetCourseTestDialogFragment(), "can_buy_bean" to CanBuy(buyLink = "https://pay.example/exp", source = 2))
        offer.tap(R.id.unlockBgimg)
        assertTrue(idleUntil { !offer.isAdded })
        // expClicks counts across the offer and the image dialog: 1 after the first tap, 2 after
        // the second.
        assertEquals(1, account.state.get("expClicks").asInt)
        val buy = started()
        assertEquals(VerticalScreenWebViewActivity::class.java.name to "https://pay.example/exp?source=2", buy.component!!.className to buy.getStringExtra("url"))

        val image = show(ImgDialogFragment(), "course_buy_wechatscheme" to "followWechat")
        image.tap(R.id.dialogImg)
        assertTrue(idleUntil { !image.isAdded })
        assertEquals(2, account.state.get("expClicks").asInt)

        // The from-type 3 passed in is the value the backend records as teacherAddedFrom.
        val teacher = show(AddClassTeacherDialogFragment(), "arg_param_from_type" to 3)
        teacher.tap(R.id.hasAddTeacherBtn)
        assertTrue(idleUntil { !teacher.isAdded })
        assertEquals(3, account.state.get("teacherAddedFrom").asInt)

        val unlock = show(UnlockCourseTestDialogFragment(), "can_buy_bean" to CanBuy(buyLink = "https://pay.example/unlock"))
        unlock.tap(R.id.unlockBgimg)
        // Only the start is checked here: the unlock link opens exactly as given, with no query
        // added.
        assertEquals("https://pay.example/unlock", started().getStringExtra("url"))

        // After the tap on the image, the backend must have recorded popReportSource 1.
        val equity = show(UpgradeEquityDialog(), "isRights" to true)
        tap(equity.requireView().findViewById(R.id.dialogImg))
        assertTrue(idleUntil { !equity.isAdded })
        assertEquals(1, account.state.get("popReportSource").asInt)
    }

    @Test
    fun noticesHandOnTheChoiceOrOpenTheirLink() {
        // left counts calls to the listener's onLeftClick, and the leave button must produce
        // exactly one.
        var left = 0
        val stay = StayAfterClassDialogFragment()
        stay.dismissListener = object : TitleBarClickListener {
            override fun onLeftClick(v: View) { left++ }
        }
        tap(show(stay).requireView().findViewById(R.id.leaveBtn))
        assertEquals(1, left)

        // One invitee in the bundle gives one row in the friend list.
        val success = show(VipInviteSuccessFragment(), "invite_info" to InviteInfo(invite = InviteListInfo(invitees = arrayListOf(InviteUserInfo(uid = "7")))))
        assertEquals(1, success.requireView().findViewById<RecyclerView>(R.id.friendRecyclerView).adapter!!.itemCount)
        tap(success.requireView().findViewById(R.id.startReadImageView))
        assertTrue(idleUntil { !success.isAdded })

        var agreed = false
        val change = PrivateInfoChangeDialogFragment()
        change.setDismissListener(object : PrivateInfoChangeDialogFragment.OnAgreeListener {
            override fun onAgree() { agreed = true }
        })
        show(change, "privacy_bean" to PrivacyBean("隐私政策更新", "https://api.example/privacy", "请阅读《隐私政策》后继续"))
        val text = change.requireView().findViewById<TextView>(R.id.privateProtocolTv)
        (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java).single().onClick(text)
        assertEquals("https://api.example/privacy", started().getStringExtra("url"))
        tap(change.requireView().findViewById(R.id.agreeBtn))
        // The agree button must both call onAgree and dismiss the dialog.
        assertTrue(agreed && idleUntil { !change.isAdded })
    }

    @Test
    fun customisingTheCourseReportsItAfterTheAnimation() {
        val account = logIn("13800000042")
        var customized = false
        val subscriber = object {
            // EventBus finds this @Subscribe method by reflection on the anonymous object. The
            // test unregisters the object afterwards so it does not keep receiving events in later
            // tests.
            @Subscribe fun on(event: CourseCustomizedEvent) { customized = true }
        }
        EventBus.getDefault().register(subscriber)
        val custom = show(CourseCustomDialogFragment(), "list_customizeBean" to arrayListOf(CustomizeBean(imgUrl = ""), CustomizeBean(imgUrl = "")))
        custom.tap(R.id.dialogStartBackgroundImageView)
        // The event comes only after the dialog's animation, so the main looper is advanced three
        // seconds of virtual time before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(idleUntil { customized })
        EventBus.getDefault().unregister(subscriber)
        assertEquals(1, account.state.get("customizeClicks").asInt)
    }

    @Test
    fun inviteAndBindNoticesOpenTheirScreens() {
        logIn("13800000043")
        show(VipInviteDoingFragment()).tap(R.id.inviteImageView)
        assertEquals(TransferActivity::class.java.name, started().component!!.className)
        show(PhoneNumberHasBindDialogFragment()).tap(R.id.phoneNumberKnow)
        assertEquals(LoginAuthorizedActivity::class.java.name, started().component!!.className)
        // With setMAppType set to 2, tapping the invite dialog's image must open HomePoemActivity.
        AuthManager.instance.setMAppType = 2
        show(InviteCourseDialog()).tap(R.id.dialogImg)
        assertEquals(HomePoemActivity::class.java.name, started().component!!.className)
    }

    /**
     * Fills in the phone number, asks for a code, waits until TestBackend has issued one for that
     * number, enters it and finishes. The CanBuy source becomes the offer source that the backend
     * checks.
     */
    private fun unlockPhoneDialog(source: Int, phone: String): PhoneNumberDialogFragment {
        val dialog = show(PhoneNumberDialogFragment(), "is_From_UnlockCourseTestDialogFragment" to true,
            "can_buy_bean" to CanBuy(buyLink = "https://pay.example/exp", source = source))
        dialog.requireView().findViewById<EditText>(R.id.phoneNumberEditText).setText(phone)
        dialog.tap(R.id.verificationCodeCountdown)
        idleUntil { TestBackend.backend.lastSmsCode(phone) != null }
        dialog.requireView().findViewById<EditText>(R.id.verificationCodeEditText).setText(TestBackend.backend.lastSmsCode(phone))
        dialog.tap(R.id.phoneNumberFinish)
        return dialog
    }

    @Test
    fun bindingFromTheUnlockOfferClaimsTheTrialThenOpensItsBuyLink() {
        val account = logIn("13800000044")
        val claim = unlockPhoneDialog(1, "13900000044")
        assertTrue(idleUntil { !claim.isAdded })
        // The claimed trial is recorded with source 1 from the offer, and the buy link then opens
        // with source=1 appended.
        assertEquals(1, account.state.getAsJsonObject("expRights").get("source").asInt)
        assertEquals("https://pay.example/exp?source=1", started().getStringExtra("url"))

        // an offer the backend does not make is refused
        val other = logIn("13800000045")
        // Source 9 is not an offer the backend makes. The dialog still closes, a toast shows the
        // backend's message, and the account gets no expRights.
        val refused = unlockPhoneDialog(9, "13900000045")
        assertTrue(idleUntil { !refused.isAdded })
        assertEquals("活动不存在", toastText())
        assertFalse(other.state.has("expRights"))
    }

    @Test
    fun sharedDialogsCloseOnTheirButtons() {
        // The dialog is built through its ARouter path, the way callers get it; show then sets the
        // style argument on the fragment again.
        val common = ARouter.getInstance().build("/common_dialog/CommonStyleDialogFragment").withString("style", "storage_permission").navigation() as CommonStyleDialogFragment
        common.dismissListener = object : TitleBarClickListener {
            // The listener dismisses from onMiddleClick, and the confirm button must lead to the
            // dialog leaving the fragment manager.
            override fun onMiddleClick(v: View) = common.dismiss()
        }
        show(common, "style" to "storage_permission")
        common.requireView().findViewById<View>(R.id.confirmBtn).performClick()
        assertTrue(idleUntil { !common.isAdded })

        var confirmed = false
        // onConfirm dismisses the dialog it is given, so isShowing being false shows the dialog
        // passed itself to the listener.
        val exit = ExitDialog.ExitDialogBuilder(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
            .withTitle("提示").withContent("确定退出?").withConfirmText("取消").withCancelText("确定")
            .withConfirmListener(object : ExitDialog.ConfirmListener {
                override fun onConfirm(dialog: android.app.Dialog?) { confirmed = true; dialog?.dismiss() }
            }).create()
        exit.show()
        exit.findViewById<View>(R.id.confirm).performClick()
        assertTrue(confirmed)
        assertFalse(exit.isShowing)
    }
}
