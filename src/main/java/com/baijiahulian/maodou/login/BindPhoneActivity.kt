/*
 * Lets a signed-in user bind a phone number with an SMS code, then sends them on to the next
 * screen. onCreate sets whether the skip button shows and wires the click and text listeners. When
 * the activity is opened with is_first true, it also uploads SplashActivity.encryptedInfo. The
 * send-code and bind requests go through LoginViewModel as RxJava streams switched by ioToMain,
 * and each subscription is added to mDisposable. A response code of "0" means success, any other
 * code toasts the server message, and stream errors are only logged. A successful bind and a skip
 * both end in navigateNext, which picks a route by whether a nickname is cached and finishes this
 * activity.
 */
package com.baijiahulian.maodou.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.http.BaseResponse
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.ui.SplashActivity
import com.baijiahulian.maodou.utils.ChannelHelper
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.valdenix.maodou.poetry.R
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_bind_phone.*
import me.jessyan.autosize.AutoSizeCompat
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class BindPhoneActivity : MvvmActivity<LoginViewModel>() {

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createLoginViewModelFactory()
    }

    companion object {

        /**
         * The "is_first" extra is read back in onCreate with a default of false, so an intent
         * built without this method counts as not first.
         */
        fun newIntent(context: Context, isFirst: Boolean): Intent {
            return Intent(context, BindPhoneActivity::class.java).putExtra("is_first", isFirst)
        }
    }

    /**
     * Throws away the upload response; reportPhoneInfo does nothing with the result.
     */
    private object SendResponseConsumer : Consumer<BaseResponse<Any>> {
        override fun accept(`any`: BaseResponse<Any>) {
        }
    }

    /**
     * Drops upload errors without logging them, so a failed upload shows nothing to the user.
     */
    private object IgnoreErrorConsumer : Consumer<Any> {
        override fun accept(t: Any) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initSkipButtonVisibility()
        initListeners()
        val isFirst = intent.getBooleanExtra("is_first", false)
        LoganUtils.logDebug("BindPhoneActivity", "is first login " + isFirst)
        // Both conditions must hold: the intent flag and a true result from
        // ChannelHelper.logWalleChannel().
        if (isFirst && ChannelHelper.logWalleChannel()) {
            reportPhoneInfo()
        }
        AnalyticsTracker.trackEvent("browse_login_bind_mobile")
    }

    private fun reportPhoneInfo() {
        LoganUtils.logDebug("BindPhoneActivity", "phoneInfo : " + SplashActivity.encryptedInfo)
        // encryptedInfo is read as it stands at this moment and is passed on unchecked.
        mViewModel.saveUserInfo(SplashActivity.encryptedInfo).ioToMain().subscribe(SendResponseConsumer, IgnoreErrorConsumer)
                .addTo(mDisposable)
    }

    private fun initSkipButtonVisibility() {
        // The skip button is hidden when setMAppType is 2 or whetherPhone is 1, and in that case
        // only a successful bind moves the user on.
        if (AuthManager.instance.setMAppType == 2 || ConfigCache.instance.whetherPhone == 1) {
            setSkipButtonVisible(false)
        } else {
            setSkipButtonVisible(true)
        }
    }

    private fun setSkipButtonVisible(visible: Boolean) {
        if (visible) {
            bindSkipButton.visibility = View.VISIBLE
        } else {
            bindSkipButton.visibility = View.GONE
        }
    }

    private fun initListeners() {
        bindSkipButton.setOnClickListenerWithoutEffect {
            AnalyticsTracker.trackEvent("skip_login_bind_mobile")
            navigateNext()
        }
        // The countdown view also acts as the send-code button, and start() runs only after the
        // server accepts the request.
        getVerificationCodeCountdown.setOnClickListenerWithEffect {
            if (isPhoneValid()) {
                sendCode(getPhone())
            }
        }
        bindPhoneNumberFinish.setOnClickListenerWithEffect {
            // Because && short-circuits, a bad phone shows only the phone toast and the code is
            // not checked.
            if (isPhoneValid() && isCodeFilled()) {
                bindPhone(getPhone(), getVerificationCode())
            }
        }
        phoneClear.setOnClickListenerWithoutEffect {
            inputPhoneNumberEditText.setText("")
        }
        inputPhoneNumberEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // count is the number of characters inserted by this edit, not the field length, so
            // the clear icon shows on insertions and turns INVISIBLE, keeping its space, on edits
            // that only remove text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count > 0) {
                    if (phoneClear.visibility != View.VISIBLE) {
                        phoneClear.visibility = View.VISIBLE
                    }
                } else {
                    if (phoneClear.visibility == View.VISIBLE) {
                        phoneClear.visibility = View.INVISIBLE
                    }
                }
            }
        })
    }

    /**
     * Only the trimmed length is checked, and digits are not: " 13800138000 " trims to 11
     * characters and passes, while any other length toasts and returns false.
     */
    private fun isPhoneValid(): Boolean {
        val valid = getPhone().length == 11
        if (!valid) {
            val input_right_phone_number = getString(R.string.input_right_phone_number)
            showToast(input_right_phone_number)
        }
        return valid
    }

    /**
     * Any non-empty trimmed text passes, with no length or content check.
     */
    private fun isCodeFilled(): Boolean {
        val valid = getVerificationCode().isNotEmpty()
        if (!valid) {
            val input_verification_code = getString(R.string.input_verification_code)
            showToast(input_verification_code)
        }
        return valid
    }

    private fun getPhone(): String {
        return inputPhoneNumberEditText.text.toString().trim()
    }

    private fun getVerificationCode(): String {
        return inputVerificationCodeEditText.text.toString().trim()
    }

    private fun sendCode(phone: String) {
        mViewModel.sendSmsCode(AuthManager.instance.uid, phone).ioToMain().
                subscribe(Consumer<BaseResponse<Any>> { response ->
                    if (response.code == "0") {
                        // Other response codes toast msg and skip the countdown, so the user can
                        // tap again right away.
                        getVerificationCodeCountdown.start()
                    } else {
                        showToast(response.msg)
                    }
                }, SendCodeErrorConsumer)
                .addTo(mDisposable)
    }

    /**
     * Casts the error to Throwable and only logs it, so a null message is logged as "null" and the
     * user sees nothing.
     */
    private object SendCodeErrorConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            logError(t as Throwable)
        }

        private fun logError(e: Throwable) {
            LoganUtils.logDebug("BindPhoneActivity", e.message.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        LoganUtils.logDebug("BindPhoneActivity", "onResume")
        // The density is applied again on every resume, not only when the activity is created.
        AutoSizeCompat.autoConvertDensity(resources, 375f, false)
    }

    private fun bindPhone(phone: String, smsCode: String) {
        LoganUtils.logDebug("BindPhoneActivity", "bindPhone smsCode length: " + smsCode.length)
        mViewModel.bindPhoneBySms(AuthManager.instance.uid, phone, smsCode, 1)
                .ioToMain().subscribe(Consumer<BaseResponse<Any>> { response ->
                    if (response.code == "0") {
                        // If userInfo2 is null, the phone is not stored. The event is posted
                        // before navigateNext, so subscribers get it while this activity is still
                        // open.
                        AuthManager.instance.userInfo2?.phone = phone
                        reportBindSuccess()
                        EventBus.getDefault().post(LoginSuccessEvent())
                        navigateNext()
                    } else {
                        showToast(response.msg)
                    }
                }, BindPhoneErrorConsumer)
                .addTo(mDisposable)
    }

    private object BindPhoneErrorConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            logError(t as Throwable)
        }

        private fun logError(e: Throwable) {
            LoganUtils.logDebug("BindPhoneActivity", e.message.toString())
        }
    }

    private fun reportBindSuccess() {
        val map = HashMap<String, String>().apply {
            put("improve_information_method", "登录页")
        }
        AnalyticsTracker.trackEvent("bind_mobile_success", AnalyticsTracker.buildParams(map))
    }

    /**
     * Back only finishes, so no route from navigateNext is taken.
     */
    override fun onBackPressed() {
        finish()
    }

    private fun navigateNext() {
        LoganUtils.logDebug("BindPhoneActivity", ConfigCache.instance.getNickName())
        // TextUtils.isEmpty is true for both null and "", so either one counts as a profile that
        // is not filled in.
        if (TextUtils.isEmpty(ConfigCache.instance.getNickName())) {
            LoganUtils.logDebug("BindPhoneActivity", "用户资料未填写")
            // A null userInfo2 falls back to false, which picks the old flow.
            val useNewLogin = AuthManager.instance.userInfo2?.useNewLogin ?: false
            if (useNewLogin) {
                LoganUtils.logDebug("BindPhoneActivity", "使用新的注册流程")
                ARouter.getInstance().build("/ui/FillBabyInfoActivity").navigation(this)
            } else {
                LoganUtils.logDebug("BindPhoneActivity", "使用旧的注册流程")
                ARouter.getInstance().build("/ui/SelectLevelActivity").navigation(this)
            }
            // Both branches finish this screen, so it does not stay on the back stack.
            finish()
        } else {
            LoganUtils.logDebug("BindPhoneActivity", "用户资料已填写 " + ConfigCache.instance.userTag)
            // With a nickname cached, the user goes straight to the home route.
            ARouter.getInstance().build("/home/main").navigation(this)
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_phone
    }
}
