/*
 * Shows a dialog with a transparent window background whose single button closes the one-key login
 * authorization screen, opens the "/login/PoemBindPhoneActivity" route through ARouter and then
 * dismisses itself. The button listener is attached in onViewCreated, so the button only responds
 * once the layout has been inflated.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.fragment_phone_number_has_bind_dialog.*

/**
 * 描述：手机号已经绑定
 */
class PhoneNumberHasBindDialogFragment: BaseDialogFragment<LoginViewModel>() {

    // Returns the login factory, matching the LoginViewModel type argument of this dialog.
    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactory.createLoginViewModelFactory()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_phone_number_has_bind_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clearing the window background leaves only the inflated layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initKnowListener()
        createViewModel()
    }

    private fun initKnowListener() {
        phoneNumberKnow.setOnClickListenerWithEffect {
            // The authorization screen is finished and the navigation is started before dismiss(),
            // so both run while the fragment is still attached.
            configureWindow()
            dismiss()
        }
    }

    private fun configureWindow() {
        OneKeyLoginManager.getInstance().finishAuthActivity()
        ARouter.getInstance().build("/login/PoemBindPhoneActivity").navigation()
    }

    private fun createViewModel() {

    }
}
