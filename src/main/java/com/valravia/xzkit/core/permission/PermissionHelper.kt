/*
 * Keeps a process-wide table of permission-grant callbacks and opens the settings screen for this
 * app's permissions. request stores a callback under a key built from the sorted permission set,
 * then starts XZRequestPermissionActivity with that set and the optional messages as extras.
 * notifyPermissionsGranted later looks up the same key, so a caller must pass the same
 * permissions, in any order, to reach the callback. getPermissionNames turns permissions into
 * deduplicated display names from string resources. openSettings uses a vendor-specific permission
 * screen when the manufacturer matches and the screen resolves, and otherwise the standard
 * app-details page.
 */
package com.valravia.xzkit.core.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.valravia.xzkit.R
import com.lantelor.logging.Logger
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class PermissionHelper private constructor() {

    /**
     * Implemented by callers of request or register and invoked only through
     * notifyPermissionsGranted.
     */
    interface Callback2 {
        fun onPermissionsGranted()
    }

    /**
     * Keyed by buildKey output, so there is one callback per distinct permission set; an entry
     * stays until unregister removes it or a later register for the same set replaces it.
     */
    private val callbacks = HashMap<String, Callback2>()

    companion object {
        // lazy runs in its default synchronized mode, so the single instance is created once, on
        // the first getInstance call; the private constructor prevents any other instance.
        private val instanceLazy = lazy { PermissionHelper() }
        fun getInstance() : PermissionHelper {
            return instanceLazy.value
        }
    }

    /**
     * Does nothing when no callback is stored for this set. The key ignores order, so [CAMERA,
     * RECORD_AUDIO] finds a callback registered for [RECORD_AUDIO, CAMERA]. The callback is kept
     * after it runs.
     */
    fun notifyPermissionsGranted(permissions: Array<String>) {
        callbacks[buildKey(permissions)]?.onPermissionsGranted()
    }

    /**
     * Replaces any callback already held for the same permission set.
     */
    fun register(permissions: Array<String>, callback: Callback2) {
        callbacks[buildKey(permissions)] = callback
    }

    /**
     * Registers [callback] and starts XZRequestPermissionActivity, which asks for what is not yet
     * granted; [callback] hears only a full grant. Null messages fall back to ones listing the
     * permission names.
     */
    fun request(
        context: Context,
        permissions: Array<String>,
        callback: Callback2,
        rationaleMessage: String? = null,
        permanentlyDeniedMessage: String? = null
    ) {
        // Registering before the activity starts puts the entry in place before anything the
        // activity triggers can call notifyPermissionsGranted.
        register(permissions, callback)
        // The extra keys must match the names the activity reads; a null message is stored as a
        // null extra.
        val intent = Intent(context, XZRequestPermissionActivity::class.java)
            .putExtra("intent.permissions", permissions)
            .putExtra("intent.rationale.message", rationaleMessage)
            .putExtra("intent.permanently.denied.message", permanentlyDeniedMessage)
        // Starting an activity from a non-Activity context, such as an Application or Service,
        // needs FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun unregister(permissions: Array<String>) {
        callbacks.remove(buildKey(permissions))
    }

    // 以排序后的权限拼接成 key，与权限的传入顺序无关
    private fun buildKey(permissions: Array<String>): String {
        // For example, ["b","a"] sorts to "[a][b]". An empty array gives an empty key, and
        // duplicates are kept, so ["a","a"] ("[a][a]") and ["a"] ("[a]") map to different
        // callbacks.
        val sb = StringBuilder()
        permissions.sortedArray().forEach {
            sb.append("[$it]")
        }

        return sb.toString()
    }

    /**
     * Walks the permissions in input order and returns one resource string per group, in
     * first-seen order. Unknown permissions add nothing, so an empty or unrecognised input yields
     * an empty list.
     */
    fun getPermissionNames(context: Context, permissions: Array<String>): List<String> {
        val permissionNames = ArrayList<String>()
        permissions.forEach {
            val permissionName = when (it) {
                Manifest.permission.ACCESS_FINE_LOCATION -> context.getString(R.string.xzk_permission_name_location)
                Manifest.permission.ACCESS_COARSE_LOCATION -> context.getString(R.string.xzk_permission_name_location)
                Manifest.permission.ACTIVITY_RECOGNITION -> context.getString(R.string.xzk_permission_name_activity_recognition)
                Manifest.permission.BODY_SENSORS -> context.getString(R.string.xzk_permission_name_sensors)
                Manifest.permission.READ_CALENDAR -> context.getString(R.string.xzk_permission_name_calendar)
                Manifest.permission.WRITE_CALENDAR -> context.getString(R.string.xzk_permission_name_calendar)
                Manifest.permission.CAMERA -> context.getString(R.string.xzk_permission_name_camera)
                Manifest.permission.READ_CONTACTS -> context.getString(R.string.xzk_permission_name_contacts)
                Manifest.permission.WRITE_CONTACTS -> context.getString(R.string.xzk_permission_name_contacts)
                Manifest.permission.GET_ACCOUNTS -> context.getString(R.string.xzk_permission_name_contacts)
                // From Android 10 (Q) on, call-log permissions get their own name; earlier
                // releases label them with the phone name.
                Manifest.permission.READ_CALL_LOG -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        context.getString(R.string.xzk_permission_name_call_log)
                    } else {
                        context.getString(R.string.xzk_permission_name_phone)
                    }
                }
                Manifest.permission.WRITE_CALL_LOG -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        context.getString(R.string.xzk_permission_name_call_log)
                    } else {
                        context.getString(R.string.xzk_permission_name_phone)
                    }
                }
                Manifest.permission.PROCESS_OUTGOING_CALLS -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        context.getString(R.string.xzk_permission_name_call_log)
                    } else {
                        context.getString(R.string.xzk_permission_name_phone)
                    }
                }
                Manifest.permission.READ_PHONE_STATE -> context.getString(R.string.xzk_permission_name_phone)
                Manifest.permission.READ_PHONE_NUMBERS -> context.getString(R.string.xzk_permission_name_phone)
                Manifest.permission.CALL_PHONE -> context.getString(R.string.xzk_permission_name_phone)
                Manifest.permission.ANSWER_PHONE_CALLS -> context.getString(R.string.xzk_permission_name_phone)
                Manifest.permission.USE_SIP -> context.getString(R.string.xzk_permission_name_phone)
                Manifest.permission.ADD_VOICEMAIL -> context.getString(R.string.xzk_permission_name_phone)
                Manifest.permission.RECORD_AUDIO -> context.getString(R.string.xzk_permission_name_microphone)
                Manifest.permission.SEND_SMS -> context.getString(R.string.xzk_permission_name_sms)
                Manifest.permission.RECEIVE_SMS -> context.getString(R.string.xzk_permission_name_sms)
                Manifest.permission.READ_SMS -> context.getString(R.string.xzk_permission_name_sms)
                Manifest.permission.RECEIVE_WAP_PUSH -> context.getString(R.string.xzk_permission_name_sms)
                Manifest.permission.RECEIVE_MMS -> context.getString(R.string.xzk_permission_name_sms)
                Manifest.permission.READ_EXTERNAL_STORAGE -> context.getString(R.string.xzk_permission_name_storage)
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> context.getString(R.string.xzk_permission_name_storage)
                else -> {
                    // The labelled return skips to the next permission rather than leaving the
                    // function, so no name is added for this one.
                    return@forEach
                }
            }

            // Dedupes by display name: fine and coarse location both map to the location string,
            // so [ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CAMERA] returns two names.
            if (!permissionNames.contains(permissionName)) {
                permissionNames.add(permissionName)
            }
        }

        return permissionNames
    }

    fun openSettings(context: Context) {
        // Matched by substring on the lowercased manufacturer; any manufacturer that does not
        // match goes straight to the app-details page.
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
        val intent = when {
            manufacturer.contains("huawei") -> getHuaweiIntent(context)
            manufacturer.contains("xiaomi") -> getXiaomiIntent(context)
            manufacturer.contains("oppo") -> getOppoIntent(context)
            manufacturer.contains("vivo") -> getVivoIntent(context)
            manufacturer.contains("meizu") -> getMeizuIntent(context)
            else -> getAppDetailsIntent(context)
        }

        try {
            // From an activity the settings screen is opened for result, so grants are checked on return.
            if (context is Activity) context.startActivityForResult(intent, 16061) else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            // If the chosen screen fails to start, the standard app-details page is tried once as
            // a plain start with no result requested; a second failure is only logged.
            Logger.errorThrowable("XZPermission", e)
            try {
                context.startActivity(getAppDetailsIntent(context).apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
            } catch (e2: Exception) {
                Logger.errorThrowable("XZPermission", e2)
            }
        }
    }

    private fun getAppDetailsIntent(context: Context): Intent {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI selects this app's own details page.
        intent.data = Uri.fromParts("package", context.packageName, null)

        return intent
    }

    private fun getHuaweiIntent(context: Context): Intent {
        val intent = Intent()
        intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")
        // Each vendor helper returns its candidate only when canResolveIntent finds a matching
        // activity, and otherwise returns the app-details intent, so openSettings never receives
        // null.
        return if (canResolveIntent(context, intent)) {
            intent
        } else {
            getAppDetailsIntent(context)
        }
    }

    private fun getXiaomiIntent(context: Context): Intent {
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.putExtra("extra_pkgname", context.packageName)
        if (canResolveIntent(context, intent)) return intent

        // The same Intent is reused: setClassName keeps the action and the package extra and adds
        // an explicit component, so this retry carries the action, the extra and the component
        // together.
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
        if (canResolveIntent(context, intent)) return intent

        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
        return if (canResolveIntent(context, intent)) {
            intent
        } else {
            getAppDetailsIntent(context)
        }
    }

    private fun getVivoIntent(context: Context): Intent {
        val intent = Intent()
        intent.putExtra("packagename", context.packageName)

        intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
        if (canResolveIntent(context, intent)) return intent

        // The package extra set above carries over to this second component.
        intent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity")
        return if (canResolveIntent(context, intent)) {
            intent
        } else {
            getAppDetailsIntent(context)
        }
    }

    private fun getOppoIntent(context: Context): Intent {
        val intent = Intent()
        intent.putExtra("packageName", context.packageName)

        intent.setClassName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity")
        if (canResolveIntent(context, intent)) return intent

        intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.PermissionAppListActivity")
        return if (canResolveIntent(context, intent)) {
            intent
        } else {
            getAppDetailsIntent(context)
        }
    }

    private fun getMeizuIntent(context: Context): Intent {
        val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
        intent.putExtra("packageName", context.packageName)
        // The explicit component decides which activity the resolution check looks for.
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity")
        return if (canResolveIntent(context, intent)) {
            intent
        } else {
            getAppDetailsIntent(context)
        }
    }

    private fun canResolveIntent(context: Context, intent: Intent): Boolean {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT. An empty
        // result sends the caller to its next fallback.
        return context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size > 0
    }
}
