/*
 * Holds login and device state in a BaseModel, and every property except token calls save() right
 * after its field is assigned. token has a private setter and changes only through the userInfo
 * setter, which copies a non-blank utoken.
 */
package com.ixtavan.ei.user

import com.ixtavan.ei.common.storage.BaseModel

class AuthModel : BaseModel() {
    var token: String? = null
        private set

    var userInfo: UserInfo? = null
        set(value) {
            field = value
            // A null userInfo or a blank utoken leaves the previous token in place, so assigning
            // null to userInfo does not clear token.
            value?.utoken?.takeIf { it.isNotBlank() }?.let {
                token = value.utoken
            }
            // Runs after the token copy, so save() sees both updates.
            save()
        }

    var wxTokenModel: WXTokenModel? = null
        set(value) {
            field = value
            save()
        }

    var deviceId: String? = null
        set(value) {
            field = value
            save()
        }

    var appType: Int = 2
        set(value) {
            field = value
            save()
        }

    var isShowLevel = 0
        set(value) {
            field = value
            save()
        }

    var phoneNumber = ""
        set(value) {
            field = value
            save()
        }

    var hasUnZipBubble = 0
        set(value) {
            field = value
            save()
        }

    //控制是否展示OPPO免密，OPPO SDK 页面的选项
    var oppoUseCommonUserPhone = ""
        set(value) {
            field = value
            save()
        }

    //控制是否展示huawei免密，huawei SDK 页面的选项
    var huaweiUseCommonUserPhone = ""
        set(value) {
            field = value
            save()
        }

}
