/*
 * Shows a dialog with a transparent background that says a permission was denied and points the
 * user to settings. The image and texts come from the "permission" string argument. onViewCreated
 * picks the texts first, then createViewModel wires the confirm button so it only dismisses the
 * dialog.
 */
package com.baijiahulian.maodou.dialog

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.fragment_permission_dialog.*

class PermissionDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_permission_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The window background is made transparent so the default dialog frame does not show;
        // only the inflated layout's own shapes are drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        // A missing arguments bundle or a missing key gives null, and null falls through to the
        // else branch.
        val permission = arguments?.getString("permission")
        when(permission) {
            Manifest.permission.CAMERA -> {
                topImageView.setImageResource(R.drawable.permission_camera_top_bg)
                titleTextView.text = getString(R.string.permission_camera_denied)
                contentTextView.text = getString(R.string.permission_camera_setting)
            }
            // The read and write storage permissions share one set of texts.
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                topImageView.setImageResource(R.drawable.permission_camera_top_bg)
                titleTextView.text = getString(R.string.permission_storage_denied)
                contentTextView.text = getString(R.string.permission_storage_setting)
            }
            else -> {
                // Any other value, including RECORD_AUDIO or null, gets the record texts and the
                // audio image.
                topImageView.setImageResource(R.drawable.permission_audio_top_bg)
                titleTextView.text = getString(R.string.permission_record_denied)
                contentTextView.text = getString(R.string.permission_record_setting)
            }
        }

        createViewModel()
    }

    private fun createViewModel() {
        // The safe call skips wiring if the button is absent. Tapping the button only dismisses
        // the dialog; it does not open settings itself.
        confirmBtn?.setOnClickListenerWithEffect {
            dismiss()
        }
    }
}
