/*
 * A single AuthManager holds the signed-in user's session state. Most properties read and write
 * through the persisted `model` from ModelHolder, and their setters also copy the value into
 * private fields. logout clears the user info, the WeChat token and the model, then opens a login
 * screen chosen by channel and by a phone number read from a content provider. It then posts
 * AuthEvent on EventBus.
 */
package com.ixtavan.ei.user

import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.storage.ModelHolder
import com.ixtavan.ei.common.utils.LoganUtils
import com.meituan.android.walle.WalleChannelReader
import org.greenrobot.eventbus.EventBus
import java.util.UUID

/**
 * 用户全局信息管理类
 *
 */
class AuthManager : ModelHolder<AuthModel>(AuthModel::class.java) {
    companion object {
        /**
         * Created once, on first access.
         */
        val instance: AuthManager by lazy { AuthManager() }
    }

    private var userInfo: UserInfo? = null
    private var wxTokenModel: WXTokenModel? = null

    private var appType: Int = 0
    private var showLevel: Int = 0
    private var placeholder: String = ""
    private var extraId: String = ""
    private var extraName: String = ""

    /**
     * The getter never returns null and gives an empty map when nothing is set.
     */
    var extras: Map<String, Any>? = null
        get() = field ?: emptyMap()
    var hasShown: Boolean = false

    /**
     * A present "isShow" value must be a Double, which is how Gson maps JSON numbers into
     * Map<String, Any>, or the cast throws. 1.0 gives true, while 0.0 or a missing key gives
     * false.
     */
    val isShowEnabled: Boolean
        get() = extras?.get("isShow")?.let { (it as Double) > 0 } ?: false

    /**
     * The getter always reads the model, so the backing field only mirrors what was last written.
     */
    var hasUnZipBubble: Int = 0
        get() = model.hasUnZipBubble
        set(value) {
            field = value
            model.hasUnZipBubble = value
        }

    /**
     * Copies the persisted values into the private fields when the object is constructed.
     */
    init {
        appType = model.appType
        showLevel = model.isShowLevel
    }

    /** The account's role and whether it is new (1), as the last login answered them. */
    var userRole: Int = 0
        private set
    var newUser: Int = 0
        private set

    fun role(role: Int) {
        userRole = role
    }

    fun isNewUser(isNewUser: Int) {
        newUser = isNewUser
    }

    /**
     * The null user info goes through the setUserInfo setter, which skips its extern-field merge
     * for null, before model.clean() wipes the rest.
     */
    fun logout() {
        this.setUserInfo = null
        this.setWxTokenModel = null
        model.clean()

        // This channel goes straight to its own login screen without any phone lookup.
        if (isChannel("xiaomily")) {
            ARouter.getInstance().build("/lianyun/XiaomiLoginActivity")
                .navigation()
        } else {
            // 尝试从内容提供者读取手机号，取到11位号码则走授权登录
            var phoneNumber: String? = null
            // If the query throws, the stack trace is logged and uploaded and phoneNumber stays
            // null.
            try {
                val result = AppConfig.application
                    .contentResolver.query(
                        Uri.parse("content://maodou_love_poem"),
                        arrayOf("maodou"),
                        "usercp",
                        arrayOf("phone"),
                        "1"
                    )
                if (result != null && result.moveToFirst()) {
                    // Reads every row, so a later row's phone overwrites an earlier one and the
                    // last readable value wins.
                    do {
                        val columnIndex = result.getColumnIndex("phone")
                        if (columnIndex != -1) {
                            phoneNumber = result.getString(columnIndex)
                        }
                        result.moveToNext()
                    } while (!result.isAfterLast)
                }
            } catch (e: Exception) {
                LoganUtils.logDebug("AuthManager", e.stackTraceToString())
                LoganUtils.uploadLogs()
            }
            LoganUtils.logDebug("AuthManager", "phoneNumberPoem:" + phoneNumber)
            // Only a value of exactly 11 characters counts as a number. A 10-character value or
            // null goes to the transfer screen.
            if (phoneNumber.isNullOrEmpty() || phoneNumber?.length != 11) {
                ARouter.getInstance().build("/ui/LoginPoemTransferActivity")
                    .navigation()
            } else {
                ARouter.getInstance().build("/ui/LoginAuthorizedActivity")
                    .withString("phone_get_by_mao_dou_love_poem",phoneNumber)
                    .navigation()
            }
        }
        // Posted after navigation in every branch.
        EventBus.getDefault().post(AuthEvent())
    }

    var setMAppType: Int
        get() = model.appType
        set(value) {
            appType = value
            model.appType = value
        }

    /**
     * True only when stored user info exists and its uid is non-empty.
     */
    val isLoggedIn get() = setUserInfo?.let { it.uid.isNotEmpty() } ?: false

    var setShowLevel: Int
        get() = model.isShowLevel
        set(value) {
            showLevel = value
            model.isShowLevel = value
        }

    val userInfo2: UserInfo?
        get() = setUserInfo

    /**
     * The setter fills in extern fields that are missing from the new info using the stored info.
     * For example, a stored externId "a" is copied into new info whose externId is empty. An
     * externLoginType of 0 counts as missing.
     */
    var setUserInfo: UserInfo?
        get() = model.userInfo
        set(value) {
            userInfo = value
            // 新信息缺少的外部登录字段沿用已保存的值
            if(value != null && value!!.externId.isNullOrEmpty()) {
                value!!.externId = model.userInfo?.externId?:""
            }

            if(value != null && value!!.externSessionId.isNullOrEmpty()) {
                value!!.externSessionId = model.userInfo?.externSessionId?:""
            }

            if(value != null && value!!.externLoginType == 0) {
                value!!.externLoginType = model.userInfo?.externLoginType?:0
            }
            model.userInfo = value
            // Reads back through the getter, so the just-stored userId reaches LoganUtils. Nothing
            // is sent when the value is null.
            setUserInfo?.userId?.let {
                LoganUtils.setUserId(it)
            }
        }


    var setWxTokenModel: WXTokenModel?
        get() = model.wxTokenModel
        set(value) {
            wxTokenModel = value
            model.wxTokenModel = value
        }

    val getPhoneNumber: String?
        get() = model.userInfo?.phone
    /**
     * Gives an empty string when no token is stored.
     */
    val getToken: String
        get() = model.token ?: ""
    val token2: String
        get() = getToken

    val uid get() = model.userInfo?.uid ?: ""

    val userId get() = model.userInfo?.userId ?: ""

    val firstLogin get() = model.userInfo?.firstLogin ?: 0

    val deviceId: String
        get() {
            // Generates a random UUID the first time and persists it in the model, so later reads
            // return the same id.
            if (model.deviceId.isNullOrEmpty()) {
                model.deviceId = UUID.randomUUID().toString()
            }
            return model.deviceId!!
        }

    fun isChannel(channel: String): Boolean {
        // True only when the channel Walle reads from the installed package equals the argument
        // exactly.
        return WalleChannelReader.getChannel(AppConfig.application) == channel
    }

    class AuthEvent
}
