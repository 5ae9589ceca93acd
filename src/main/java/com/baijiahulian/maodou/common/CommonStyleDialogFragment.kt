/*
 * Shows a styled dialog whose background, title, body text and buttons are picked by the "style"
 * string in the fragment arguments. onViewCreated clears the window background, then calls
 * createViewModel. createViewModel switches on the style and calls setButtonMode to show either
 * the lone confirm button or the left and right pair. Button clicks go to dismissListener as
 * middle, left or right clicks. A missing or unknown style leaves the inflated layout as it is.
 */
package com.baijiahulian.maodou.common

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.LoganUtils
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.fragment_common_style_dialog.*

class CommonStyleDialogFragment : BaseDialogFragment<BaseViewModel>() {

    // Style read from the arguments. It stays empty when none is given, and an empty style matches
    // no branch.
    private var uiStyle = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_common_style_dialog, container, false)

    // Single-button mode shows only the confirm button, otherwise the left and right buttons
    private fun setButtonMode(isSingleBtnMode: Boolean) {
        // The hidden buttons use GONE rather than INVISIBLE, so they take up no layout space.
        if (isSingleBtnMode) {
            confirmBtn.run {
                visibility = View.VISIBLE
                // The listener is looked up at click time, so one assigned after this runs still
                // gets the click. A null listener makes the click do nothing.
                setOnClickListenerWithEffect { dismissListener?.onMiddleClick(it) }
            }
            leftBtn.visibility = View.GONE
            rightBtn.visibility = View.GONE
        } else {
            // In two-button mode the left button reports onLeftClick and the right one
            // onRightClick.
            confirmBtn.visibility = View.GONE
            leftBtn.run {
                visibility = View.VISIBLE
                setOnClickListenerWithEffect { dismissListener?.onLeftClick(it) }
            }
            rightBtn.run {
                visibility = View.VISIBLE
                setOnClickListenerWithEffect { dismissListener?.onRightClick(it) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, the window's default background would show around the layout's own
        // drawables.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Must run after inflation, because createViewModel touches the synthetic view references
        // from the inflated layout.
        createViewModel()
    }

    // Applies background, texts and buttons for the style passed in the arguments
    fun createViewModel() {
        // A missing bundle and a missing key both give "", so for example no "style" argument
        // keeps the layout's default texts.
        uiStyle = arguments?.getString("style") ?: ""
        LoganUtils.instance.logDebug("CommonStyleDialogFragment", "uiStyle:$uiStyle")
        when (uiStyle) {
            "camera_permission" -> {
                setButtonMode(true)
                // The camera and storage permission styles share this top background.
                contentRelativeLayout.setBackgroundResource(R.drawable.permission_camera_top_bg)
                titleTextView.text = getString(R.string.permission_camera_denied)
                contentTextView.text = getString(R.string.permission_camera_setting)
            }

            "audio_permission" -> {
                setButtonMode(true)
                contentRelativeLayout.setBackgroundResource(R.drawable.permission_audio_top_bg)
                titleTextView.text = getString(R.string.permission_record_denied)
                contentTextView.text = getString(R.string.permission_record_setting)
            }

            "home_exit_dialog" -> {
                setButtonMode(false)
                contentRelativeLayout.setBackgroundResource(R.drawable.common_dialog_top_bg)
                titleTextView.text = getString(R.string.common_tip)
                contentTextView.text = getString(R.string.exit_app)
                // The left button exits and the right one cancels, and their texts are set here.
                leftBtn.text = getString(R.string.exit)
                rightBtn.text = getString(R.string.common_think_again)
            }

            "storage_permission" -> {
                setButtonMode(true)
                contentRelativeLayout.setBackgroundResource(R.drawable.permission_camera_top_bg)
                titleTextView.text = getString(R.string.permission_storage_denied)
                contentTextView.text = getString(R.string.permission_storage_setting)
            }

            "tip_off_dialog" -> {
                setButtonMode(true)
                contentRelativeLayout.setBackgroundResource(R.drawable.common_dialog_top_bg)
                titleTextView.text = getString(R.string.common_tip_off)
                contentTextView.text = getString(R.string.tip_off_content)
                // Only this single-button style relabels the confirm button; the permission styles
                // keep the layout's label.
                confirmBtn.text = getString(R.string.permission_confirm)
            }

            "upload_fail" -> {
                // Two buttons are shown, but no button texts are set, so leftBtn and rightBtn keep
                // their layout labels.
                setButtonMode(false)
                contentRelativeLayout.setBackgroundResource(R.drawable.works_upload_failed_top_bg)
                titleTextView.text = getString(R.string.works_upload_failed)
                contentTextView.text = getString(R.string.works_upload_tips)
            }
        }
    }

    companion object

}
