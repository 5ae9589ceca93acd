/*
 * Binds or changes the user's phone number with an SMS code through LoginViewModel. When opened
 * from the unlock-course flow, it then claims rights and opens a buy link. onViewCreated reads the
 * arguments into fromUnlockCourse and canBuy, chooses the title by whether AuthManager already
 * holds a phone, and then wires the buttons. The code button validates the phone and requests an
 * SMS. The finish button validates both fields and binds. Every Rx subscription is added to
 * disposables. A successful bind stores the phone in AuthManager's user info, notifies the
 * callback, tracks analytics, and then either dismisses or runs claimRights.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.vo.CanBuy
import com.baijiahulian.maodou.home.HomeSpareThree
import com.baijiahulian.maodou.utils.TextHelper
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.valdenix.maodou.poetry.R
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlinx.android.synthetic.main.fragment_phone_number_dialog.*
import org.greenrobot.eventbus.EventBus

class PhoneNumberDialogFragment: BaseDialogFragment<LoginViewModel>() {

    interface OnBindCallback {
        fun onBound()
    }

    /**
     * The host sets this through setCallback. It stays null if never set, and it is called only
     * after a successful bind.
     */
    private var callback: OnBindCallback? = null


    fun setCallback(callBack: OnBindCallback){
        this.callback = callBack
    }

    /**
     * mViewModel, which the base class supplies, is built through this factory.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.createLoginViewModelFactory()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_phone_number_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This must run before any listener fires, because bindPhone reads fromUnlockCourse and
        // claimRights reads canBuy.
        createViewModel()
        configureWindow()
        setupListeners()
    }


    /**
     * Stays false unless the argument is true. It decides both the path taken after binding and
     * the analytics label.
     */
    private var fromUnlockCourse =false

    /**
     * The default CanBuy is kept when the "can_buy_bean" argument is absent.
     */
    private var canBuy: CanBuy = CanBuy()

    private fun createViewModel() {
        arguments?.getBoolean("is_From_UnlockCourseTestDialogFragment",false)?.let {
            fromUnlockCourse = it
        }
        LoganUtils.instance.logDebug("PhoneNumber","是否来自UnlockCourseTestDialogFragment："+ fromUnlockCourse)
        arguments?.getSerializable("can_buy_bean")?.let { canBuy = it as CanBuy }
    }

    private fun configureWindow() {
        // A null user info or a null phone counts as empty, which gives the bind title.
        // TextUtils.isEmpty is true for null, so the phone!! below only runs on a non-null value.
        val phone = AuthManager.instance.setUserInfo?.phone
        if (TextUtils.isEmpty(phone)) {
            phoneNumberTitle.text = resources.getString(R.string.bind_phone_number)
        } else {
            phoneNumberTitle.text = resources.getString(R.string.change_phone_number)
            // The label is shown and filled with the masked current number only while it is not
            // yet visible. VdsAgent is told about the visibility change.
            if (changePhoneNumber.visibility != View.VISIBLE) {
                changePhoneNumber.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(changePhoneNumber, View.VISIBLE)
                var tmpString = resources.getString(R.string.current_phone_number)
                changePhoneNumber.text = String.format(tmpString, TextHelper.maskPhone(phone!!))
            }
        }
    }

    private fun setupListeners() {
        phoneNumberCloseBtn.setOnClickListenerWithEffect {
            dismiss()
        }

        verificationCodeCountdown.setOnClickListenerWithEffect {
            // An invalid phone only shows a toast; no request is sent.
            if (validatePhone()) {
                sendCode(readPhoneInput())
            }
        }

        phoneNumberFinish.setOnClickListenerWithEffect {
            if (validatePhone() && validateCode()) {
                bindPhone(readPhoneInput(), readCodeInput())
            }
        }
    }

    private fun validatePhone(): Boolean {
        // Only the trimmed length is checked, so any 11 characters pass, for example
        // "13800000000".
        val ok = readPhoneInput().length == 11
        if (!ok) {
            val tips = getString(R.string.input_right_phone_number)
            showToast(tips)
        }
        return ok
    }

    private fun validateCode(): Boolean {
        // Any non-empty trimmed code passes here; the server decides whether the code is correct.
        val ok = readCodeInput().length > 0
        if (!ok) {
            val tips = getString(R.string.input_verification_code)
            showToast(tips)
        }
        return ok
    }

    private fun readPhoneInput(): String {
        return phoneNumberEditText.text.toString().trim()
    }

    private fun readCodeInput(): String {
        return verificationCodeEditText.text.toString().trim()
    }

    private fun sendCode(phone: String) {
        mViewModel.sendSmsCode(AuthManager.instance.uid, phone)
            .ioToMain()
            .subscribe({
                // A code of "0" means success, and only then does the countdown start. Other codes
                // toast the server message, and stream errors are only logged.
                if (it.code == "0") {
                    verificationCodeCountdown.startCountdown()
                } else {
                    showToast(it.msg)
                }
            }, {
                LoganUtils.instance.logDebug("PhoneNumber","${it.message}")
            }).addTo(disposables)
    }

    private fun bindPhone(phone: String, smsCode: String) {
        LoganUtils.instance.logDebug("PhoneNumber","bindPhone")
        mViewModel.bindPhoneBySms(AuthManager.instance.uid, phone,smsCode,1)
            .ioToMain()
            .subscribe({
                if (it.code == "0") {
                    // Updating the cached phone means configureWindow shows the change title the
                    // next time the dialog opens.
                    AuthManager.instance.setUserInfo?.phone = phone
                    callback?.onBound()
                    showToast(getString(R.string.phone_bind_success))
                    trackBindSuccess()
                    // On the unlock path the dialog stays open until claimRights completes, and
                    // claimRights dismisses it.
                    if (fromUnlockCourse){
                        claimRights()
                    }else{
                        dismiss()
                    }
                } else {
                    showToast(it.msg)
                }
            }, {
                showToast("网路异常，请稍后重试")
                LoganUtils.instance.logDebug("PhoneNumber","${it.message}")
            }).addTo(disposables)
    }

    private fun claimRights(){
        // HomeSpareThree is posted whatever the result code. Success, failure and stream error all
        // set request code 1 and dismiss. Only a "0" code opens the buy link.
        mViewModel.claimRights(canBuy.source,0).ioToMain().subscribe ({
            EventBus.getDefault().post(HomeSpareThree())
            if (it.code == "0"){
                LoganUtils.instance.logDebug("UnlockCourseTestDialogFragment","领取成功")
                openBuyLink()
            }else{
                showToast(it.msg)
                LoganUtils.instance.logDebug("UnlockCourseTestDialogFragment","领取失败")
            }
            setDialogRequestCode(1)
            dismiss()

        },{
            showToast("网路异常，请稍后重试")
            LoganUtils.instance.logDebug("UnlockCourseTestDialogFragment","领取失败")
            setDialogRequestCode(1)
            dismiss()
            it.printStackTrace()
        }).addTo(disposables)
    }

    private fun openBuyLink() {
        var url = canBuy.buyLink

        //拼接source参数
        var tmpUrl:String
        // A "&" is used when the link already has a query. For example, "pay/page?a=1" with source
        // 5 becomes "pay/page?a=1&source=5", while "pay/page" becomes "pay/page?source=5".
        tmpUrl = if (url.contains("?")){
            url+"&source="+canBuy.source
        }else{
            url+"?source="+canBuy.source
        }
        LoganUtils.instance.logDebug("PhoneNumber","跳转url:$tmpUrl");
        // Opens the vertical-screen web view route, passing the built address as "url".
        ARouter.getInstance().build("/ui/verticalscreenwebview").withString("url",tmpUrl).navigation(requireActivity())
    }

    private fun trackBindSuccess(){
        val map = hashMapOf<String, String>()

        // The label depends only on fromUnlockCourse: one value for the course-unlock dialog and
        // one for the settings page.
        map["improve_information_method"] = if (fromUnlockCourse){
            "领课弹窗"
        }else{
            "设置页"
        }
        AnalyticsTracker.trackEvent("bind_mobile_success",AnalyticsTracker.buildParams(map))
    }

    companion object
}
