/*
 * Runs the profile and settings screen. It fills the nickname, gender, birth year and month
 * pickers, avatar and masked phone number from the view model's current profile, and saves edits
 * back through ProfileViewModel.editUserInfo. onCreate builds the views first, then attaches
 * listeners, then loads the profile, so states restored in initView do not fire the switch and
 * checkbox listeners. The year and month pickers are snapping RecyclerViews whose lists carry a -1
 * placeholder at each end, and saving reads the number under the centre of each one. A picked
 * avatar arrives in onActivityResult and is copied into photoFile, the same file that the save
 * call sends. The activity registers with EventBus in initListener and unregisters in onDestroy,
 * and it refreshes the phone number whenever a RefreshPhoneEvent arrives.
 */
package com.baijiahulian.maodou.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.mvvm.TitleBarClickListener
import com.ixtavan.ei.common.utils.RecyclerUtils
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.common.AppConfigStore
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.common_athena.jsbridge.Android13Permissions
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.dialog.PhoneNumberDialogFragment
import com.baijiahulian.maodou.event.LogoutEvent
import com.baijiahulian.maodou.home.HomeSpareOne
import com.baijiahulian.maodou.ui.adapter.NumberAdapter
import com.baijiahulian.maodou.ui.widgets.ExitDialog
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.TextHelper
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.ProfileViewModel
import com.blankj.utilcode.util.PermissionUtils
import com.bumptech.glide.Glide
import com.valdenix.maodou.poetry.R
import com.github.dhaval2404.imagepicker.ImagePicker
import com.growingio.android.sdk.collection.GrowingIO
import com.meituan.android.walle.WalleChannelReader
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_profile.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.net.URI
import java.util.Calendar
import java.util.HashMap

/**
 * The view model is built by the factory from getViewModelFactory. Rx subscriptions are added to
 * mDisposable from MvvmActivity instead of being held in fields of their own.
 */
class ProfileActivity : MvvmActivity<ProfileViewModel>() {

    /**
     * Holds the uid of the loaded profile. It stays empty when populateProfile finds no profile,
     * and it is passed unchanged to editUserInfo on save.
     */
    private var userId: String = ""

    /**
     * Read with the application instance because this initializer runs while the activity is being
     * constructed, before it has a context. A null channel falls back to defaultchannel, which
     * matches none of the channel checks below.
     */
    private val channel =
        WalleChannelReader.getChannel(MainApplication.instance) ?: "defaultchannel"
    /**
     * Because this is lazy, the timestamped name and externalCacheDir are fixed at first access.
     * The copy in onActivityResult and the file passed to editUserInfo therefore point at the same
     * path for the life of this instance.
     */
    private val photoFile: File by lazy {
        File(
            externalCacheDir, "${System.currentTimeMillis()}.jpg"
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_profile
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactory.createProfileViewModelFactory()
    }

    /**
     * The order matters. initView restores switch and checkbox states before initListener attaches
     * their listeners. populateProfile runs last, so the pickers already have their adapters when
     * it scrolls them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initListener()
        populateProfile()
    }

    override fun onResume() {
        super.onResume()
        playBgMusic2(true)
    }

    override fun onPause() {
        super.onPause()
        this.playBgMusic2(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * With no current profile, this shows a toast and stops, leaving userId empty and the gender,
     * pickers and avatar at their defaults. An empty nickname is shown as a fixed default name,
     * and an empty avatar URL loads the bundled avatar drawable.
     */
    private fun populateProfile() {
        val currentProfile = mViewModel.currentProfile()
        if (currentProfile == null) {
            showToast("数据异常")
            return
        }
        userId = currentProfile.uid
        showCrown(currentProfile.identity)
        if (currentProfile.nickname.isNotEmpty()) nickNameEditText.setText(currentProfile.nickname) else nickNameEditText.setText(
            "小毛豆"
        )
        refreshPhoneNumber()
        checkGender(currentProfile.gender)
        yearRecyclerView.scrollToValue(currentProfile.year)
        monthRecyclerView.scrollToValue(currentProfile.month)
        if (TextUtils.isEmpty(currentProfile.avatarUrl)) {
            Glide.with(this).load(R.drawable.avatar_maodou).into(photoImageView)
        } else {
            Glide.with(this).load(currentProfile.avatarUrl).into(photoImageView)
        }
    }

    /**
     * Only identity 1 makes the two crown views visible. No value hides them, so for any other
     * identity they keep the visibility the layout gives them.
     */
    private fun showCrown(identity: Int) {
        if (identity == 1) {
            parentExperienceOfficerCrownText.visibility = View.VISIBLE
            parentExperienceOfficerCrown.visibility = View.VISIBLE
        }
    }

    /**
     * Scrolls to one past the position the adapter reports for the value. The scroll is posted to
     * the view's queue so it runs after the current pass. The cast fails for any RecyclerView not
     * given a NumberAdapter by setupPicker.
     */
    private fun RecyclerView.scrollToValue(value: Int) {
        val adapter = adapter as NumberAdapter
        val scrollIndex = adapter.indexOfNumber(value) + 1
        post {
            this@scrollToValue.scrollToPosition(scrollIndex)
        }
    }

    /**
     * Shows the masked number when AuthManager has one, otherwise the bind prompt string. It is
     * called at load, after a successful bind in the phone dialog, and on RefreshPhoneEvent.
     */
    private fun refreshPhoneNumber() {
        val phoneNumber = AuthManager.instance.getPhoneNumber
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumberValueTextView.text = TextHelper.maskPhone(phoneNumber!!)
        } else {
            phoneNumberValueTextView.text = resources.getString(R.string.click_to_bind_phone)
        }
    }

    /**
     * Gender codes 1 and 2 check the boy and girl buttons. Every other code, including -1 and 0,
     * checks the unset button.
     */
    private fun checkGender(gender: Int) {
        when (gender) {
            1 -> boyRadioButton.isChecked = true
            2 -> girlRadioButton.isChecked = true
            else -> noSettingRadioButton.isChecked = true
        }
    }

    /**
     * Reverses checkGender, except that the unset button, or no checked button, yields -1. A
     * profile loaded with gender 0 is therefore saved back as -1.
     */
    private fun readGender(): Int {
        return when (genderRadioGroup.checkedRadioButtonId) {
            R.id.boyRadioButton -> 1
            R.id.girlRadioButton -> 2
            else -> -1
        }
    }

    /**
     * EventBus registration happens here, so this method must run only once per instance.
     * onDestroy removes it.
     */
    private fun initListener() {
        EventBus.getDefault().register(this)

        // An empty or null nickname stops the save with a toast before any request is made.
        saveButton.setOnClickListenerWithEffect {
            val nickname: String? = nickNameEditText.text?.toString()
            if (nickname.isNullOrEmpty()) {
                showToast(R.string.nickname_empty_tip)
                return@setOnClickListenerWithEffect
            }
            val gender = readGender()
            // Both pickers return the number under the centre, such as a year or a month, not a
            // position. They return 0 when no item is centred.
            val year: Int = yearRecyclerView.getCenteredItemIndex()
            val month: Int = monthRecyclerView.getCenteredItemIndex()
            // The request runs on IO and delivers on the main thread. Errors go to
            // ProfileSaveErrorLogger, and the subscription joins mDisposable.
            mViewModel.editUserInfo(userId, nickname, gender, year, month, 0, photoFile)
                .ioToMain()
                .subscribe(
                    {
                        // The returned name is written back through the EditText's filters. A name
                        // longer than five characters is cut, and a null name becomes empty.
                        // Either case then fails the comparison below and shows the nickname error
                        // instead of the success toast.
                        nickNameEditText.setText(it.userInfo?.nickName)
                        EventBus.getDefault().post(UiPlaceholder())
                        if (nickNameEditText.text.toString() != it.userInfo?.nickName) {
                            showToast(R.string.nickname_error)
                        } else {
                            showToast("保存成功")
                        }
                        // Tracking runs on every successful response, using the year and month
                        // read before the request was sent.
                        trackProfileInfo(month = month, year = year)
                    },
                    ProfileSaveErrorLogger
                )
                .addTo(mDisposable)
            // This log runs right after subscribing, before any response has arrived.
            LoganUtils.logDebug("ProfileActivity", "initView:$nickname $gender $year $month")
        }

        // The picker opens directly only when the permissions are already held. Otherwise
        // requestPermissionForHead shows its panel, and the picker starts from that panel's grant
        // callback. The picker crops square, compresses, caps the result at 300 by 300 and returns
        // through onActivityResult.
        photoFrameLayout.setOnClickListenerWithoutEffect {
            if (requestPermissionForHead()) {
                ImagePicker.with(this).cropSquare().compress(1024).maxResultSize(300, 300)
                    .start()
            }
        }

        backBtn.setOnClickListenerWithEffect { finish() }

        // The info and setting labels act as two tabs. Each one shows its own framed panel, hides
        // the other panel with its background cleared, and swaps the two text colours.
        infoTextView.setOnClickListenerWithoutEffect {
            profileLeftLayout.setBackgroundResource(R.drawable.profile_frame_left)
            profileLeftLayout.visibility = View.VISIBLE
            profileRightCl.background = null
            profileRightCl.visibility = View.GONE
            infoTextView.setTextColor(com.ixtavan.ei.common.utils.getColor(R.color.color_FFFFFF))
            settingTextView.setTextColor(com.ixtavan.ei.common.utils.getColor(R.color.color_222222))
        }

        settingTextView.setOnClickListenerWithoutEffect {
            profileRightCl.setBackgroundResource(R.drawable.profile_frame_right)
            profileRightCl.visibility = View.VISIBLE
            profileLeftLayout.background = null
            profileLeftLayout.visibility = View.GONE
            infoTextView.setTextColor(com.ixtavan.ei.common.utils.getColor(R.color.color_222222))
            settingTextView.setTextColor(com.ixtavan.ei.common.utils.getColor(R.color.color_FFFFFF))
        }

        // The help entry is hidden here, so its click handler below runs only if the view is shown
        // again.
        helpTextView.visibility = View.GONE
        helpTextView.setOnClickListenerWithoutEffect {
            val helpDialog = ARouter.getInstance().build("/dialog/HelpDialogFragment")
                .navigation(this) as BaseDialogFragment<*>
            helpDialog.show(
                supportFragmentManager,
                "HelpDialogFragment"
            )
        }

        // The bind callback is attached after show(). On a successful bind, it posts HomeSpareOne
        // and refreshes the masked number on this screen.
        phoneNumberLayout.setOnClickListenerWithoutEffect {
            val phoneDialog = ARouter.getInstance().build("/dialog/PhoneNumberDialogFragment")
                .navigation(this) as PhoneNumberDialogFragment
            phoneDialog.show(
                supportFragmentManager,
                "PhoneNumberDialogFragment"
            )
            phoneDialog.setCallback(object : PhoneNumberDialogFragment.OnBindCallback {
                override fun onBound() {
                    EventBus.getDefault().post(HomeSpareOne())
                    refreshPhoneNumber()
                }
            })
        }

        // The order list URL is the backend base URL plus a path, with the current uid appended as
        // a query parameter. The redeem page below is built the same way.
        payTextView.setOnClickListenerWithoutEffect {
            ARouter.getInstance().build("/ui/PayWebViewActivity")
                .withString("url", BackendEnv.instance.apiUrl + "/pay/orderList?uid=${AuthManager.instance.uid}")
                .navigation(this)
        }

        redeemCourseTextView.setOnClickListenerWithoutEffect {
            ARouter.getInstance().build("/ui/verticalscreenwebview")
                .withString(
                    "url",
                    BackendEnv.instance.apiUrl + "/couponcode/couponcode?uid=${AuthManager.instance.uid}"
                )
                .navigation(this)
        }

        // Passing is_login_out as false opens this dialog in its ordinary mode. loginOutTextView
        // opens the same route with true.
        customerServiceTextView.setOnClickListenerWithoutEffect {
            val serviceDialog =
                ARouter.getInstance().build("/dialog/CustomerServiceDialogFragment")
                    .withBoolean("is_login_out", false)
                    .navigation(this) as BaseDialogFragment<*>
            serviceDialog.show(supportFragmentManager, "CustomerServiceDialogFragment")
        }

        useTermsTextView.setOnClickListenerWithoutEffect {
            startActivity(WebViewActivity.createIntent(this, TermsActivity.getProtocolUrl()))
        }

        policyTextView.setOnClickListenerWithoutEffect {
            startActivity(WebViewActivity.createIntent(this, TermsActivity.getPolicyUrl()))
        }

        childTextView.setOnClickListenerWithoutEffect {
            startActivity(WebViewActivity.createIntent(this, TermsActivity.getChildUrl()))
        }

        // Turning the box on asks for storage permission before log upload starts. Turning it off
        // clears the flag.
        logReportCb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The flag is set to 1 before the permission answer arrives, and it is reverted
                // only on denial.
                ConfigCache.instance.userOpenLogFlag = 1
                RxPermissions(this)
                    .requestEach(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .subscribe(
                        Consumer<Permission> {
                            // On denial, the flag is reset to 0 before the box is unchecked. The
                            // re-entered unchecked branch then sees 0 and skips the closing toast.
                            if (!it.granted) {
                                showCommonDialog("storage_permission")
                                ConfigCache.instance.userOpenLogFlag = 0
                                logReportCb.isChecked = false
                            } else {
                                LoganUtils.uploadLogs()
                                showToast("开启日志上报")
                            }
                        }
                    )
                    .addTo(mDisposable)
            } else {
                // A flag is cleared and announced only if it is still set. This keeps a
                // programmatic uncheck after a denial silent.
                if (ConfigCache.instance.userOpenLogFlag != 0) {
                    ConfigCache.instance.userOpenLogFlag = 0
                    showToast("关闭日志上报")
                }
            }
        }

        // The confirm-side listener only closes the dialog, and logging out runs from the
        // cancel-side listener. The two button texts are assigned to match this pairing.
        logoutBtn.setOnClickListenerWithEffect {
            val exitDialog = ExitDialog.ExitDialogBuilder(this)
                .withTitle("提示")
                .withContent("确定退出登录?")
                .withConfirmText("取消")
                .withCancelText("确定")
                .withConfirmListener(object : ExitDialog.ConfirmListener {
                    override fun onConfirm(dialog: Dialog?) {
                        dialog?.dismiss()
                    }
                }).withCancelListener(object : ExitDialog.CancelListener {
                    override fun onCancel(dialog: Dialog?) {
                        // Clears the session, cached course resources and the analytics user id,
                        // then posts LogoutEvent, all before this screen finishes.
                        AuthManager.instance.logout()
                        CourseResourceManager.clearResources()
                        GrowingIO.getInstance().clearUserId()
                        EventBus.getDefault()
                            .post(LogoutEvent())
                        finish()
                        dialog?.dismiss()
                    }
                }).create()
            exitDialog.show()
        }

        // Shows the shared dialog in its tip_off_dialog style, and the middle title-bar button
        // dismisses it. initView makes this entry visible for one channel value only.
        tipOffTextView.setOnClickListenerWithoutEffect {
            val tipOffDFT = ARouter.getInstance()
                .build("/common_dialog/CommonStyleDialogFragment")
                .withString("style", "tip_off_dialog")
                .navigation(this) as CommonStyleDialogFragment
            tipOffDFT.dismissListener = (object : TitleBarClickListener {

                override fun onMiddleClick(v: View) {
                    super.onMiddleClick(v)
                    tipOffDFT.dismiss()
                }
            })
            tipOffDFT.show(supportFragmentManager, "tipoff")
        }

        // Copies AuthManager's userId to the clipboard as plain text labelled UID, then shows the
        // copied toast.
        uidTextView.setOnClickListenerWithoutEffect {
            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("UID", AuthManager.instance.userId)
            clipboardManager.setPrimaryClip(clipData)
            val stringBuilder = resources.getString(R.string.copy_to_clip)
            showToast(stringBuilder)
        }

        debugTextView.setOnClickListenerWithoutEffect {
            ARouter.getInstance().build("/debug/AppDebugActivity").navigation(this)
        }
        // The listener is attached after initView has set the saved state, so restoring the state
        // does not write it back to ConfigCache.
        picBookSkipSwitch.setOnCheckedChangeListener(PicBookSkipListener)

        // The click checks the same three channel values that make this entry visible in initView.
        loginOutTextView.setOnClickListenerWithoutEffect {
            if (channel == "readxiaomi" || channel == "readoppo" || channel == "readhuawei") {
                val logoutDialog =
                    ARouter.getInstance().build("/dialog/CustomerServiceDialogFragment")
                        .withBoolean("is_login_out", true)
                        .navigation(this) as BaseDialogFragment<*>
                logoutDialog.show(supportFragmentManager, "CustomerServiceDialogFragment")
            }
        }
    }

    /**
     * Returns true only when every needed permission is already granted, and hides the rationale
     * panel in that case. Otherwise it shows the panel, binds its button to a new request, and
     * returns false. On Android 13 and later only CAMERA is needed; before that,
     * WRITE_EXTERNAL_STORAGE is needed as well. Each call replaces the button's previous click
     * listener.
     */
    fun requestPermissionForHead(): Boolean {
        val permissions = if (Android13Permissions.isAndroid13OrLater(this)) {
            listOf(Manifest.permission.CAMERA)
        } else {
            listOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

        if (PermissionUtils.isGranted(*permissions.toTypedArray())) {
            LoganUtils.logDebug("ProfileActivity", "have permission")
            requestLayoutRoot.visibility = View.GONE
            return true
        } else {
            LoganUtils.logDebug("ProfileActivity", "don't have permission ")
            requestPermissionContent.text = "需要获取您的相机和存储权限，用于拍照设置头像"
            requestLayoutRoot.visibility = View.VISIBLE
            surePermissionBtn.setOnClickListenerWithEffect {
                requestLayoutRoot.visibility = View.GONE

                PermissionUtils.permission(*permissions.toTypedArray())
                    .callback(object : PermissionUtils.FullCallback {
                        // Counts only the permissions that were requested. Below Android 13, a
                        // grant of CAMERA alone counts 1, which is short of 2, so nothing opens. A
                        // grant of both counts 2 and opens the picker.
                        override fun onGranted(granted: MutableList<String>) {
                            var permissionsGrantedCount = 0

                            granted.forEach { permission ->
                                // Check if camera permission is granted
                                if (permission == Manifest.permission.CAMERA) {
                                    permissionsGrantedCount++
                                }
                                // Storage permission counts only when it was part of the request
                                if (!Android13Permissions.isAndroid13OrLater(this@ProfileActivity) &&
                                    permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                                    permissionsGrantedCount++
                                }
                            }

                            // Check if all required permissions are granted
                            val allPermissionsGranted = if (Android13Permissions.isAndroid13OrLater(this@ProfileActivity)) {
                                permissionsGrantedCount >= 1 // Only camera permission needed
                            } else {
                                permissionsGrantedCount >= 2 // Both camera and storage permissions needed
                            }

                            // A partial grant opens nothing, and the user has to tap the avatar
                            // again.
                            if (allPermissionsGranted) {
                                // All permissions granted, open image picker
                                ImagePicker.with(this@ProfileActivity).cropSquare()
                                    .compress(1024)
                                    .maxResultSize(300, 300)
                                    .start()
                            }
                        }

                        override fun onDenied(
                            deniedForever: MutableList<String>,
                            denied: MutableList<String>
                        ) {
                            // Each denied permission opens its own dialog, so denying both shows
                            // the camera dialog and then the storage dialog.
                            denied.forEach { permission ->
                                if (permission == Manifest.permission.CAMERA) {
                                    showCommonDialog("camera_permission")
                                }
                                if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                                    showCommonDialog("storage_permission")
                                }
                            }
                        }
                    }).request()
            }
        }
        return false
    }

    /**
     * Shows the shared CommonStyleDialogFragment in the given style, such as camera_permission or
     * storage_permission. Its middle title-bar button dismisses it.
     */
    private fun showCommonDialog(style: String) {
        val storageDFT = ARouter.getInstance()
            .build("/common_dialog/CommonStyleDialogFragment")
            .withString("style", style)
            .navigation(this) as CommonStyleDialogFragment
        storageDFT.dismissListener = (object : TitleBarClickListener {

            override fun onMiddleClick(v: View) {
                super.onMiddleClick(v)
                storageDFT.dismiss()
            }
        })
        storageDFT.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    /**
     * The information-filled event is always sent. The valid-age event is skipped when the chosen
     * month falls in the current year at or after the current month.
     */
    private fun trackProfileInfo(month: Int, year: Int) {
        val originalInfoProperty: HashMap<String, String> = hashMapOf()
        originalInfoProperty["improve_information_method"] = "设置页"
        AnalyticsTracker.trackEvent("read_information_filled", AnalyticsTracker.buildParams(originalInfoProperty))
        val calendar = Calendar.getInstance()
        // Calendar field 1 is YEAR and field 2 is MONTH. MONTH counts from zero, which is why the
        // check below adds 1.
        val currentYear = calendar[1]
        val currentMonth = calendar[2]
        // Suppose the current month is May, so currentMonth is 4. Choosing month 5 or later of
        // this year returns early, while month 4 sends the valid-age event. A year of 0 from an
        // uncentred picker never matches and also sends it.
        if (year == currentYear && month >= currentMonth + 1) {
            return
        }
        val map: HashMap<String, String> = hashMapOf()
        map["improve_information_method"] = "设置页"
        AnalyticsTracker.trackEvent("read_valid_age", AnalyticsTracker.buildParams(map))
    }

    private fun initView() {
        LoganUtils.logDebug("ProfileActivity", "BuildConfig.appId:$channel")
        LoganUtils.logDebug(
            "ProfileActivity",
            "AppConfigManager.isAudit:${AppConfigStore.isAudit()}"
        )
        LoganUtils.logDebug(
            "ProfileActivity",
            "AppConfigManager.environment:${AppConfigStore.environment}"
        )
        // The loginOut entry is shown only for three channel values, and the tip-off entry only
        // for one of them. Every other channel, including the fallback, hides both.
        if (channel == "readxiaomi" || channel == "readoppo" || channel == "readhuawei") {
            loginOutTextView.visibility = View.VISIBLE
        } else {
            loginOutTextView.visibility = View.GONE
        }
        if (channel == "readhuawei") {
            tipOffTextView.visibility = View.VISIBLE
        } else {
            tipOffTextView.visibility = View.GONE
        }

        val calendar: Calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // The years run from 2000 to the current year. A clock at or before 2000 uses 2020 as the
        // last year instead. With placeholders, a current year Y gives Y minus 1997 entries.
        val yearList: List<Int> = paddedRange(2000, if (year > 2000) year else 2020)
        val yearAdapter = NumberAdapter(yearList, "年")
        yearRecyclerView.setupPicker(yearAdapter)

        // Gives 14 entries: -1, then 1 to 12, then -1.
        val monthList = paddedRange(1, 12)
        val monthAdapter = NumberAdapter(monthList, "月")
        monthRecyclerView.setupPicker(monthAdapter)

        // Spaces typed one at a time are dropped, and the name is capped at five characters. These
        // filters also apply to the setText calls made after loading and saving.
        nickNameEditText.filters = arrayOf(NoSpaceFilter(), InputFilter.LengthFilter(5))
        uidTextView.text = resources.getString(R.string.uid)
        val uid = AuthManager.instance.userId
        val uidString = String.format(resources.getString(R.string.uid), uid)
        uidTextView.text = uidString
        // Set before initListener attaches PicBookSkipListener, so the restore is not written
        // back.
        picBookSkipSwitch.isChecked = ConfigCache.instance.picBookAutoSkip
        versionTextView.text = String.format(resources.getString(R.string.version), "3.1.0")
        // A logReportFlag of 0 hides both the log-report row and the record-duration row. Any
        // other value shows them, and the checkbox is restored from userOpenLogFlag before its
        // listener exists.
        if (ConfigCache.instance.logReportFlag != 0) {
            logReportFlagFl.visibility = View.VISIBLE
            logReportCb.isChecked = ConfigCache.instance.userOpenLogFlag == 1
        } else {
            logReportFlagFl.visibility = View.GONE
        }
        if (ConfigCache.instance.logReportFlag == 0) {
            setRecordDuringTimeLayout.visibility = View.GONE
        } else {
            setRecordDuringTimeLayout.visibility = View.VISIBLE
            // This entry uses a plain click listener and is wired only when the row is shown.
            setRecordDuringTimeLayout.setOnClickListener {
                val dialog = ARouter.getInstance().build("/dialog/SetRecordTimeDialog")
                    .navigation(this) as BaseDialogFragment<BaseViewModel>
                dialog.show(supportFragmentManager, "setRecordDuringDialog")
            }
        }
        debugTextView.visibility = View.GONE

    }

    // Values from start to end, wrapped in a -1 placeholder at both ends
    private fun paddedRange(start: Int, end: Int): List<Int> {
        // For start 1 and end 12, this yields 14 entries. When end is below start, only the two
        // placeholders remain.
        val list: MutableList<Int> = ArrayList()
        list.add(-1)
        for (value in start..end) {
            list.add(value)
        }
        list.add(-1)
        return list
    }

    /**
     * Rejects an insertion only when the inserted text is exactly one space. Returning null keeps
     * any other source as it is, so pasted text with spaces inside it passes.
     */
    class NoSpaceFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            if (source == " ") return ""
            return null
        }
    }

    /**
     * Sets up a vertical list with a LinearSnapHelper, so scrolling settles with one item centred.
     * getCenteredItemIndex and scrollToValue depend on the NumberAdapter set here.
     */
    private fun RecyclerView.setupPicker(adapter: NumberAdapter) {
        val linearLayoutManager = LinearLayoutManager(this@ProfileActivity)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        this.layoutManager = linearLayoutManager
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(this)
        this.adapter = adapter
    }

    /**
     * Finds the view nearest the centre and returns the adapter's number at its position, so the
     * result is a year or month value rather than an index. It returns 0 when no view is found.
     */
    private fun RecyclerView.getCenteredItemIndex(): Int {
        val layoutManager = this.layoutManager
        val adapter = this.adapter as NumberAdapter
        val centerView = RecyclerUtils.findCenterView(layoutManager)
        return if (centerView == null) {
            0
        } else {
            val position = layoutManager!!.getPosition(centerView)
            adapter.getNumber(position)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK, including a cancelled picker, leaves photoFile and the preview
        // untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            // A missing data Uri throws here.
            val fileUri = data?.data!!

            // File(URI) accepts only a file-scheme Uri. The copy is launched in lifecycleScope, so
            // it is cancelled if the activity is destroyed. The preview below is set from the Uri
            // at once, without waiting for the copy.
            lifecycleScope.launch {
                val ret = FileUtils2.copyFileViaChannelSafe(File(URI(fileUri.toString())), photoFile.absolutePath)
                LoganUtils.logDebug("ProfileActivity", "copy file success $ret")
            }

            photoImageView.setImageURI(fileUri)
        }
    }

    /**
     * This depends on the registration made in initListener. Any RefreshPhoneEvent posted while
     * the screen is alive re-reads the number from AuthManager.
     */
    @Subscribe
    fun onEvent(event: RefreshPhoneEvent) {
        LoganUtils.logDebug("ProfileActivity", "onEvent RefreshPhone: ")
        refreshPhoneNumber()
    }

    /**
     * An empty marker event; only its type routes it to onEvent.
     */
    class RefreshPhoneEvent

    companion object
}
