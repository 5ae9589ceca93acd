/*
 * Shows an app upgrade prompt for an AppVersion read from the "key_version" argument, downloads
 * the APK into the external cache directory, and launches the system package installer.
 * onViewCreated reads the argument, fills in the title and tips, and wires the buttons. Pressing
 * confirm swaps in the progress layout and starts the download. When the download completes on
 * Android O and above, the code checks the unknown-sources permission; if it is missing, it
 * detours through the settings screen with request code 212 and resumes in onActivityResult.
 * uptype 1 marks a forced upgrade: the dialog cannot be cancelled, cancel also finishes the
 * activity, and the dialog stays up after the installer opens.
 */
package com.baijiahulian.maodou.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.a.DownloadUtil
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.rx.RetryFunction
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.UriUtils
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.AppVersion
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import io.reactivex.disposables.Disposable
import java.io.File
import me.jessyan.autosize.utils.AutoSizeUtils

class AppUpgradeDialogFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * Set in createViewModel; every later method reads it, so createViewModel must run before
     * bindUpgradeInfo and before any click.
     */
    private lateinit var appVersion: AppVersion

    /**
     * Stays null until downloadApk picks the target file; installApk treats null as nothing to
     * install and restores the confirm layout.
     */
    private var apkFile: File? = null

    /**
     * Holds the download subscription so onDestroyView can dispose it and stop progress callbacks
     * from touching views after teardown.
     */
    private var downloadDisposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_app_upgrade_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        createViewModel()
        bindUpgradeInfo()
        initListener()
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    private fun createViewModel() {
        // requireArguments throws without a bundle, and the cast throws if "key_version" is
        // missing or not an AppVersion.
        appVersion = requireArguments().get("key_version") as AppVersion
    }

    private fun initListener() {
        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.cancelBtn).setOnClickListenerWithEffect {
            dismiss()
            // In a forced upgrade, cancelling also closes the host activity.
            if (appVersion.uptype == 1) {
                requireActivity().finish()
            }
        }

        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.confirmBtn).setOnClickListenerWithEffect {
            requireView().findViewById<ConstraintLayout>(PoetryResources.ViewIds.confirmLayout).isVisible = false
            requireView().findViewById<ConstraintLayout>(PoetryResources.ViewIds.downloadProgressLayout).isVisible =
                true

            downloadApk()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 212 is the request code that checkInstallPermission uses. The permission counts as
        // granted on RESULT_OK or if it now reads as granted on O and above. Otherwise the code
        // shows a toast and restores the confirm layout so the user can retry.
        if (requestCode == 212) {
            if (resultCode == Activity.RESULT_OK || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        requireContext().packageManager.canRequestPackageInstalls())
            ) {
                installApk()
            } else {
                showToast("安装失败")
                showConfirmLayout()
            }
        }

        LoganUtils.logDebug("AppUpgradeDialogFragment", "onActivityResult: $requestCode $resultCode")
    }

    @SuppressLint("CheckResult")
    private fun downloadApk() {
        // The file is named by version string, e.g. verstr "2.3.0" gives "2.3.0.apk" in
        // externalCacheDir.
        apkFile = File(
            requireContext().externalCacheDir,
            "${appVersion.verstr}.apk"
        )

        // Any earlier file with the same name is deleted so the download writes a fresh file.
        if (apkFile?.exists() == true) {
            apkFile?.delete()
        }
        // distance the progress animation moves per percent
        val step = AutoSizeUtils.dp2px(requireContext(), 210f) / 100f
        // Each progress event moves the animation by progress times step; if 210dp converts to
        // 630px, step is 6.3, so 40% puts it at 252px. Failures are resubscribed through
        // RetryFunction(20) before reaching the error handler.
        downloadDisposable = DownloadUtil.download(appVersion.upUrl, apkFile?.absolutePath ?: "")
            .retryWhen(RetryFunction(20))
            .ioToMain()
            .subscribe({
                view?.findViewById<LottieAnimationView>(PoetryResources.ViewIds.downloadLottie)?.translationX =
                    it.progress * step
                requireView().findViewById<FontTextView>(PoetryResources.ViewIds.downloadText).text =
                    "下载中${it.progress}%"
            }, {
                // On a final error the animation is reset, a toast is shown, and the dialog
                // closes.
                it.printStackTrace()
                view?.findViewById<LottieAnimationView>(PoetryResources.ViewIds.downloadLottie)?.translationX =
                    0.0f
                showToast("更新错误")
                dismiss()
            }, {
                // Installation starts only if the dialog is still showing; otherwise completion is
                // just logged and the file stays in the cache.
                if (dialog?.isShowing == true) {
                    LoganUtils.logDebug("BaseDialogFragment", "AppUpgradeDialogFragment is show")
                    // On O and above, installing packages requires the unknown-sources permission;
                    // older versions go straight to the installer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        checkInstallPermission()
                    } else {
                        installApk()
                    }
                } else {
                    LoganUtils.logDebug("BaseDialogFragment", "AppUpgradeDialogFragment is not show")
                }
            })
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun checkInstallPermission() {
        val installPermission = requireContext().packageManager.canRequestPackageInstalls()
        LoganUtils.logDebug("AppUpgradeDialogFragment", "startDownload: $installPermission")
        if (installPermission) {
            installApk()
        } else {
            // Opens this app's own entry in the unknown-sources settings; the result returns to
            // onActivityResult with code 212.
            val packageURI: Uri = Uri.parse("package:${requireContext().packageName}")
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
            showToast("请选择允许安装应用")
            startActivityForResult(intent, 212)
        }
    }

    private fun installApk() {
        if (apkFile == null) {
            showConfirmLayout()
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK lets the installer start as its own task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val uri = UriUtils.getUriForFile(requireContext(), apkFile!!)
        // On N and above, the read grant lets the installer open the URI from UriUtils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        requireActivity().startActivity(intent)

        // Non-forced upgrades close the dialog once the installer is launched; forced upgrades
        // keep it showing.
        if (appVersion.uptype != 1) {
            LoganUtils.logDebug("AppUpgradeDialogFragment", "不是强制升级，取消弹窗，跳转安装")
            dismiss()
        }
    }

    private fun bindUpgradeInfo() {
        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.titleTextView).text = appVersion.title
        // Each "|" in tips becomes a line break, e.g. "a|b" shows as two lines.
        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.tipTextView).text =
            appVersion.tips.replace("|", "\n")
        if (appVersion.uptype == 1) {
            // A forced upgrade cannot be dismissed with back or an outside touch.
            isCancelable = false
        }
    }

    private fun showConfirmLayout() {
        // Posting to the UI thread lets this be called from any thread; both onActivityResult and
        // installApk use it.
        requireActivity().runOnUiThread {
            requireView().findViewById<ConstraintLayout>(PoetryResources.ViewIds.confirmLayout).isVisible = true
            requireView().findViewById<ConstraintLayout>(PoetryResources.ViewIds.downloadProgressLayout).isVisible =
                false
        }
    }

    override fun onDestroyView() {
        // The download is disposed before super tears down the view, so no progress update runs
        // against a destroyed view.
        downloadDisposable?.dispose()
        downloadDisposable = null
        super.onDestroyView()
    }

    companion object
}
