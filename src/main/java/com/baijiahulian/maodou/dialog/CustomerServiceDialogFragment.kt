/*
 * Shows one dialog in two modes, chosen by the boolean argument is_login_out: an account-deletion
 * notice using the delete_account_new text, or a contact-customer-service notice. onViewCreated
 * reads the flag, sets the title, chooses which of the two content views is visible, wires both
 * buttons and records an analytics event. The event is recorded every time the view is created.
 * Both buttons only dismiss the dialog.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.CustomServiceResponseInfo
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.fragment_customer_service_dialog.*

/**
 * 联系客服
 */
class CustomerServiceDialogFragment : BaseDialogFragment<HomeCourseViewModel>(),
    View.OnClickListener {

    // Stays false when there are no arguments or the key is absent, which selects the customer
    // service mode.
    private var isLoginOut :Boolean = false
    private var serviceInfo : CustomServiceResponseInfo= CustomServiceResponseInfo()



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_customer_service_dialog, container, false)
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createHomeCourseViewModelFactory()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes the window background transparent, so only the inflated layout is drawn over the
        // content behind it.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //接收参数
        isLoginOut = arguments?.getBoolean("is_login_out") ?: false
     
        LoganUtils.instance.logDebug("CustomerServiceDialogFragment", "flag_is_login_out:$isLoginOut")
        //setView
        if (isLoginOut){
            titleTextView.text = "注销账号"
            contentTextViewTwo.visibility = View.VISIBLE
            contentTextViewTwo.text =getString(R.string.delete_account_new)
            contentTextViewOne.visibility = View.GONE
        }else{
            titleTextView.text = "联系客服"
            contentTextViewTwo.visibility = View.GONE
            contentTextViewOne.visibility = View.VISIBLE
        }
        initListeners()
        // Sent with an empty JSON object as its properties, and again whenever the view is
        // recreated.
        AnalyticsTracker.trackEvent("pop_up_customer_service_window", "{}")
    }

    private fun initListeners() {
        confirmBtnBg.setOnClickListenerWithEffect(this)
        closeImgBtn.setOnClickListenerWithEffect(this)
    }

    // Compares by reference against the synthetic views. A click from any other view is ignored.
    override fun onClick(v: View?) {
        if (v == confirmBtnBg) {
            this.dismiss()  //确定
        } else if (v == closeImgBtn) {
            this.dismiss()
        }
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

    }

}
