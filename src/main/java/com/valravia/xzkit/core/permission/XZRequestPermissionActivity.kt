/*
 * Runs a permission request described by its launching Intent through EasyPermissions and reports
 * the outcome to PermissionHelper. onCreate reads the permission list and optional messages, then
 * finishes at once, reports an immediate grant, or shows the system prompt with a rationale. After
 * the prompt, a permanent denial opens a dialog that leads to system settings; otherwise the
 * activity finishes. Each exit path calls finishWithResult, which unregisters the permissions from
 * PermissionHelper, and grants are first reported through notifyPermissionsGranted.
 */
package com.valravia.xzkit.core.permission

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.valravia.xzkit.R
import com.lantelor.logging.Logger
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

/**
 * 自动申请权限的 Activity
 */
class XZRequestPermissionActivity : AppCompatActivity(),
    EasyPermissions.RationaleCallbacks {

    companion object

    /**
     * Set only when the Intent carries a non-empty list; otherwise it stays empty, and
     * finishWithResult unregisters an empty array.
     */
    private var permissions: Array<String> = emptyArray()
    private var permanentlyDeniedMessage: String? = null
    /**
     * Set once the settings dialog appears, and it stops onRequestPermissionsResult from
     * finishing, leaving the dialog's buttons to decide.
     */
    private var settingsDialogShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayExtra("intent.permissions")
        val rationaleMessage = intent.getStringExtra("intent.rationale.message")
        permanentlyDeniedMessage =
            intent.getStringExtra("intent.permanently.denied.message")
        // A missing or empty list leaves nothing to ask for, so the activity finishes without
        // calling notifyPermissionsGranted.
        if (permissions != null && permissions.isNotEmpty()) {
            this.permissions = permissions
            requestPermissions(this.permissions, rationaleMessage)
        } else {
            finishWithResult()
        }
    }

    private fun requestPermissions(
        permissionNames: Array<String>,
        rationaleMessage: String?
    ) {
        // When every permission is already held, no prompt is shown and the grant is reported
        // right away.
        if (hasPermissions(permissionNames)) {
            permissionGranted()
        } else {
            // Request code 101 matches the @AfterPermissionGranted annotation below, so
            // EasyPermissions calls permissionGranted itself once all are granted. A blank
            // rationaleMessage falls back to a template filled with PermissionHelper's display
            // names, one per line.
            EasyPermissions.requestPermissions(
                PermissionRequest.Builder(this, 101, *permissionNames)
                    .setRationale(
                        if (TextUtils.isEmpty(
                                rationaleMessage
                            )
                        ) getString(
                            R.string.xzk_permission_rationale_message,
                            TextUtils.join(
                                "\n",
                                PermissionHelper.getInstance().getPermissionNames(
                                    this,
                                    permissionNames
                                )
                            )
                        ) else rationaleMessage
                    )
                    .setNegativeButtonText(R.string.xzk_cancel)
                    .setPositiveButtonText(R.string.xzk_confirm)
                    .build()
            )
        }
    }

    private fun hasPermissions(permissionNames: Array<String>): Boolean {
        return EasyPermissions.hasPermissions(this, *permissionNames)
    }

    /**
     * Reached directly when everything is already held, after a return from settings with all
     * permissions held, or through the 101 annotation.
     */
    @AfterPermissionGranted(101)
    private fun permissionGranted() {
        PermissionHelper.getInstance().notifyPermissionsGranted(
            permissions
        )
        finishWithResult()
    }

    private fun finishWithResult() {
        PermissionHelper.getInstance().unregister(permissions)
        finish()
    }

    /**
     * The dialog is non-cancelable, so the user must pick a button. Going to settings leaves the
     * activity open, while cancel finishes it without a grant notice.
     */
    fun showSettingsDialog() {
        settingsDialogShown = true
        val context = this
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(R.string.xzk_permission_setting_dialog_title)
            .setMessage(
                if (TextUtils.isEmpty(
                        permanentlyDeniedMessage
                    )
                ) getString(
                    R.string.xzk_permission_permanently_denied_message,
                    TextUtils.join(
                        "\n",
                        PermissionHelper.getInstance().getPermissionNames(
                            context, permissions
                        )
                    )
                ) else permanentlyDeniedMessage
            )
            .setPositiveButton(
                R.string.xzk_go_setting
            ) { dialog, which ->
                PermissionHelper.getInstance().openSettings(this)
            }
            .setNegativeButton(R.string.xzk_cancel) { dialog, which -> finishWithResult() }
            .show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
            requestCode, permissions, grantResults, this,
            object : EasyPermissions.PermissionCallbacks {
                override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
                    this@XZRequestPermissionActivity.onRequestPermissionsResult(
                        requestCode,
                        permissions,
                        grantResults
                    )
                }

                override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
                    Logger.debug(
                        "XZRequestPermissionActivity",
                        message = {
                            "onPermissionsDenied requestCode: $requestCode permissions: $perms"
                        }
                    )
                    // A denial alone shows nothing here. The settings dialog appears only when
                    // some permission was denied permanently, since the system prompt can no
                    // longer be shown for it.
                    if (EasyPermissions.somePermissionPermanentlyDenied(this@XZRequestPermissionActivity, perms)) {
                        showSettingsDialog()
                    }
                }

                override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
                    Logger.debug(
                        "XZRequestPermissionActivity",
                        message = {
                            "onPermissionsGranted requestCode: $requestCode permissions: $perms"
                        }
                    )
                }
            }
        )
        // When no settings dialog was shown, the request ends here whether it was granted or
        // denied.
        if (!settingsDialogShown) {
            finishWithResult()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // 从系统设置页返回
        if (requestCode == 16061) {
            // On the return from settings, the full list is checked again: if all are held the
            // grant is reported, and if any is missing the activity finishes without it.
            if (hasPermissions(
                    permissions
                )
            ) {
                permissionGranted()
            } else {
                finishWithResult()
            }
        }
    }

    /**
     * Back is ignored, so the activity ends only through the permission flow or the dialog
     * buttons.
     */
    override fun onBackPressed() {}

    override fun onRationaleAccepted(requestCode: Int) {
        Logger.debug("XZRequestPermissionActivity", message = {
            "onRationaleAccepted:$requestCode"
        })
    }

    override fun onRationaleDenied(requestCode: Int) {
        Logger.debug("XZRequestPermissionActivity", message = {
            "onRationaleDenied:$requestCode"
        })
        // Declining the rationale ends the request without a grant notice.
        finishWithResult()
    }
}
