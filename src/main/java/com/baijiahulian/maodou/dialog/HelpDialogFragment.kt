/*
 * Shows a help dialog whose window has a transparent background and ignores taps outside it, so it
 * closes through its close button. Tapping the save button first requests permission to write
 * external storage. When granted, it writes the bundled customer service QR code as a JPEG under a
 * folder in external storage and then launches another app's main screen. A refusal only shows a
 * toast and saves nothing.
 */
package com.baijiahulian.maodou.dialog

import android.Manifest.permission
import android.content.ComponentName
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.ImageUtils
import com.ixtavan.ei.common.utils.showToast
import com.valdenix.maodou.poetry.R
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.fragment_help_dialog.*
import java.io.File

class HelpDialogFragment : BaseDialogFragment<BaseViewModel>() {

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_help_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the default window background so only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)
        initListener()
    }

    private fun initListener() {
        val mCloseIv = closeBtn
        mCloseIv.setOnClickListenerWithEffect {
            dismiss()
        }
        val mEntryCourseTv = saveQrCodeBtn
        mEntryCourseTv.setOnClickListenerWithEffect {
            // RxPermissions emits true only when the permission is granted; the save and the app
            // launch then run in that order inside the subscriber.
            RxPermissions(requireActivity())
                .request(permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        configureWindow()
                        openWeChat()
                    } else {
                        showToast("没有授予权限，不能保存")
                    }
                }
        }
    }

    // Saves the customer service QR code to external storage
    private fun configureWindow() {
        val bitmap = BitmapFactory.decodeResource(this.resources, R.drawable.customer_service_qrcode)
        // The file goes in a maodou folder at the external storage root and is named by the
        // millisecond clock, so saves made at different milliseconds get separate files; the saved
        // file is then passed to ImageUtils.scanFile with the context.
        val appDir = File(Environment.getExternalStorageDirectory(), "maodou")
        val file = File(appDir, "${System.currentTimeMillis()}.jpg")
        ImageUtils.saveBitmap(bitmap, appDir, file)
        ImageUtils.scanFile(context, file)
    }

    private fun openWeChat() {
        val intent = Intent()
        // Explicitly targets the launcher activity of package com.tencent.mm in a new task;
        // startActivity throws ActivityNotFoundException if that package is not installed.
        val ctn = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.component = ctn
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
