/*
 * Answers the H5 checkIndicatePrivilege call by turning a comma-separated type string into Android
 * permissions, requesting them together through RxPermissions, and replying true only when every
 * one is granted. resolvePermissions picks media or storage permissions according to
 * Android13Permissions, and PermissionResultConsumer maps the single combined result to the
 * callback.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import android.Manifest
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * 检查权限，用原生的api检查权限
 */
@JsBridgeEventName("checkIndicatePrivilege")
class CheckIndicatePrivilegeEvent : JsBridgeEvent {

    override fun handleEvent(athenaWebViewActivity: AthenaWebViewActivity, jsBridge: JsBridgeRegistry, jsBridgeWebView: JSBridgeWebView, data: Any?, callback: JSBridgeWebView.ResponseCallback<Any>?) {
        val permissions = resolvePermissions(athenaWebViewActivity, data)

        // An empty or missing type answers false right away, and no request is made.
        if (permissions.isEmpty()) {
            callback?.onResult(false)
            return
        }

        // requestEachCombined emits one Permission merged from all requested ones, so the callback
        // is answered once per call, and granted is true only if all were granted.
        RxPermissions(athenaWebViewActivity)
                .requestEachCombined(*permissions)
                .subscribe(PermissionResultConsumer(callback))
    }

    /**
     * 用于获取需要申请的权限
     * @param activity 申请权限的activity，用于权限适配
     * @param data 传入的权限类型数据集
     */
    private fun resolvePermissions(activity: AthenaWebViewActivity, data: Any?): Array<String> {
        val type = if (data != null && data is JSONObject) {
            data.optString("type")
        } else {
            null
        }
        if (type.isNullOrEmpty()) {
            return arrayOf()
        }

        // A set, so a permission named by two tokens is requested once: on API 33+, "album,camera"
        // gives READ_MEDIA_IMAGES and CAMERA, two entries rather than three.
        val permissions = HashSet<String>()
        // Tokens are matched exactly, so "album, camera" leaves " camera" unmatched; unknown
        // tokens add nothing, and if none match, the array is empty and the caller answers false.
        for (s in type.split(",")) {
            when {
                "album" == s -> {
                    if (Android13Permissions.isAndroid13OrLater(activity)) {
                        permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
                    } else {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
                "camera" == s -> {
                    if (Android13Permissions.isAndroid13OrLater(activity)) {
                        permissions.add(Manifest.permission.CAMERA)
                        permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
                    } else {
                        permissions.add(Manifest.permission.CAMERA)
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
                "microphone" == s -> {
                    permissions.add(Manifest.permission.RECORD_AUDIO)
                }
                else -> {
                }
            }
        }
        // Copies the set into an array for the vararg request; the order follows HashSet iteration
        // and is not fixed.
        val result = Array(permissions.size) { "" }
        var index = 0
        for (permission in permissions) {
            result[index] = permission
            index++
        }
        return result
    }

    private class PermissionResultConsumer(private val callback: JSBridgeWebView.ResponseCallback<Any>?) : Consumer<Any> {
        override fun accept(t: Any) {
            onPermissionResult(t as Permission)
        }

        fun onPermissionResult(permission: Permission) {
            if (permission.granted) {
                callback?.onResult(true)
            } else {
                callback?.onResult(false)
            }
        }
    }

}
