/*
 * Shows a full-screen image dialog about upgraded rights and reports when it is displayed and
 * tapped. The "isRights" argument picks one of two images. onViewCreated hides the unrelated views
 * of the shared image-dialog layout, sets the picture, wires the click handlers, then logs a
 * display analytics event. Tapping the image or the close button sends dialogClickReport(1)
 * through the view model and dismisses the dialog. Each subscription is added to disposables so it
 * is disposed with the dialog.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.fragment_img_dialog.*

class UpgradeEquityDialog : BaseDialogFragment<HomeCourseViewModel>() {
    companion object {
    }

    // Read from the arguments in showRightsImage; a missing bundle or key leaves it false, which
    // selects the no-right image.
    private var hasRights: Boolean = false

    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.createHomeCourseViewModelFactory()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_img_dialog, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        configureWindow()
        showRightsImage()
        setupListeners()

        // The display event uses the same entrance_mode value as the click event in
        // setupListeners, so the two can be matched in analytics.
        val map = HashMap<String, String>()
        map["entrance_mode"] = "升级弹窗"
        AnalyticsTracker.trackEvent("read_pop_up_window", AnalyticsTracker.buildParams(map))
    }

    private fun setupListeners() {
        dialogImg.setOnClickListenerWithEffect {
            // Dismissal happens in both the success and the error callback, so the dialog closes
            // whether or not the report reaches the server.
            mViewModel.dialogClickReport(1).ioToMain().subscribe({ data ->
                LoganUtils.instance.logDebug("UpgradeEquityDialog", "dialogClickReport success:$data")
                dismiss()
            }, { throwable ->
                LoganUtils.instance.logDebug("UpgradeEquityDialog", "dialogClickReport error:${throwable.message}")
                dismiss()
            }).addTo(disposables)

            // The click event is sent at once, without waiting for the report result.
            val map = HashMap<String, String>()
            map["entrance_mode"] = "升级弹窗"
            AnalyticsTracker.trackEvent("read_click_pop_up_window", AnalyticsTracker.buildParams(map))
        }
        // Besides dismissing, the close button sends the same click report with code 1 as a tap on
        // the image.
        closeImgBtn.setOnClickListenerWithEffect {
            dismiss()

            mViewModel.dialogClickReport(1).ioToMain().subscribe({ data ->
                LoganUtils.instance.logDebug("UpgradeEquityDialog", "dialogClickReport success:$data")
                dismiss()
            }, { throwable ->
                LoganUtils.instance.logDebug("UpgradeEquityDialog", "dialogClickReport error:${throwable.message}")
                dismiss()
            }).addTo(disposables)

        }
    }

    private fun configureWindow() {
        // The shared fragment_img_dialog layout also carries animation, player, restart and
        // confirm views; only the static image and the close button stay visible here.
        dialogLottieView.visibility = View.GONE
        dialogPlayer.visibility = View.GONE
        reStartBtn.visibility = View.GONE
        sureConstraintLayout.visibility = View.GONE
        dialogImg.visibility = View.VISIBLE
        closeImgBtn.visibility = View.VISIBLE
    }

    private fun showRightsImage() {
        hasRights = arguments?.getBoolean("isRights") ?: false
        LoganUtils.instance.logDebug("UpgradeEquityDialog", "isRights:$hasRights")

        if (hasRights) {
            dialogImg.setImageResource(R.drawable.love_read_home_upgrade_have_right)
        } else {
            dialogImg.setImageResource(R.drawable.love_read_home_upgrade_no_right)
        }
    }

    override fun isFullScreen() = true
}
