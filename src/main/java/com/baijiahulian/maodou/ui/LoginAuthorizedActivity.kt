/*
 * The screen is driven by two buttons. The send-code button checks the number's length and asks
 * the view model to send an SMS code. The login button sends the code and the number to
 * loginBySmsCode; on success it copies the result into AuthManager, posts LoginSuccessEvent and
 * routes the user onward. Both requests run off the main thread, deliver their results on it, and
 * are added to mDisposable. Any server code other than "0" shows the server's own message.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.login.LoginSuccessEvent
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.valdenix.maodou.poetry.R
import org.greenrobot.eventbus.EventBus

/**
 * SMS login for a phone number found by the poem app (extra "phone_get_by_mao_dou_love_poem"):
 * the code is sent to the number, then the number and the code log in. It is also the poem flow's
 * phone login when one-click login fails (/login/PoemBindPhoneActivity).
 */
class LoginAuthorizedActivity : MvvmActivity<LoginViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_login_authorized

    override fun getViewModelFactory(): ViewModelProvider.Factory? =
        ViewModelFactory.createLoginViewModelFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val phoneEditText = findViewById<EditText>(R.id.authorizedPhoneEditText)
        val codeEditText = findViewById<EditText>(R.id.authorizedCodeEditText)
        // The field is prefilled with the number from the extra. Without the extra it starts
        // empty.
        phoneEditText.setText(intent.getStringExtra(EXTRA_PHONE) ?: "")
        findViewById<FontTextView>(R.id.authorizedSendCodeBtn).setOnClickListenerWithEffect {
            val phone = phoneEditText.text.toString()
            // Only the length is checked, so any 11 characters pass.
            if (phone.length != 11) {
                showToast("请输入正确的手机号")
                return@setOnClickListenerWithEffect
            }
            mViewModel.verifyPhoneCode(phone, "").ioToMain().subscribe({
                showToast(if (it.code == "0") "验证码已发送" else it.msg)
            }, {
                LoganUtils.logDebug(TAG, "send code error: ${it.message}")
                showToast("验证码发送失败，请检查网络后重试")
            }).addTo(mDisposable)
        }
        findViewById<FontTextView>(R.id.authorizedLoginBtn).setOnClickListenerWithEffect {
            val phone = phoneEditText.text.toString()
            val code = codeEditText.text.toString()
            // Only the code is required here. The phone is sent as typed.
            if (TextUtils.isEmpty(code)) {
                showToast("请输入验证码")
                return@setOnClickListenerWithEffect
            }
            // loginBySmsCode takes the code first and the phone second.
            mViewModel.loginBySmsCode(code, phone).ioToMain().subscribe({
                if (it.code != "0") {
                    showToast(it.msg)
                } else {
                    AuthManager.instance.apply {
                        // Missing data falls back to role 2, isNewUser 0 and show level 0.
                        role(it.data?.role ?: 2)
                        isNewUser(it.data?.isNewUser ?: 0)
                        setUserInfo = it.data?.userInfo
                        // useNewLogin becomes true only when the server sends exactly 1. The safe
                        // call skips the assignment when userInfo2 is null.
                        userInfo2?.useNewLogin = it.data?.useNewLogin == 1
                        setShowLevel = it.data?.isShowLevel ?: 0
                    }
                    // Posted before navigation and finish, so subscribers hear of the login first,
                    // including those that use the BindSuccessEvent alias.
                    EventBus.getDefault().post(LoginSuccessEvent())
                    // an account without the baby's nickname fills in its profile first
                    val next = when {
                        // For example, an empty nickname with useNewLogin 1 leads to
                        // /ui/FillBabyInfoActivity, and an empty nickname with any other value
                        // leads to /ui/SelectLevelActivity.
                        ConfigCache.instance.getNickName().isNotEmpty() -> "/home/main"
                        AuthManager.instance.userInfo2?.useNewLogin == true -> "/ui/FillBabyInfoActivity"
                        else -> "/ui/SelectLevelActivity"
                    }
                    ARouter.getInstance().build(next).navigation(this)
                    // Finishing removes the login screen from the back stack of the route just
                    // opened.
                    finish()
                }
            }, {
                LoganUtils.logDebug(TAG, "sms login error: ${it.message}")
                showToast("登录失败，请检查网络后重试")
            }).addTo(mDisposable)
        }
    }

    companion object {
        private const val TAG = "LoginAuthorizedActivity"
        /**
         * onCreate reads the phone from this key, so callers must put it under this exact name.
         */
        const val EXTRA_PHONE = "phone_get_by_mao_dou_love_poem"
    }
}
