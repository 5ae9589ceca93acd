package com.baijiahulian.maodou.lianyun

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.utils.showToast
import com.valdenix.maodou.poetry.R

/**
 * Login screen of the Xiaomi joint-operation channel (`xiaomily`), where AuthManager.logout sends
 * the user. Xiaomi's account sign-in SDK is not part of this build, so the screen says so and
 * hands over to the app's own SMS login.
 */
class XiaomiLoginActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_transfer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showToast(R.string.xiaomi_login_unavailable)
        ARouter.getInstance().build("/ui/LoginAuthorizedActivity").navigation(this)
        finish()
    }
}
