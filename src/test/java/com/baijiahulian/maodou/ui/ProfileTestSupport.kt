package com.baijiahulian.maodou.ui

import android.os.Looper
import android.widget.TextView
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.backend.BackendServer
import com.google.gson.Gson
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Logs [phone] in at the backend stand-in and keeps its user the way the app's login does. */
internal fun logIn(phone: String): BackendServer.Account {
    TestBackend.answer("/", "")
    routeFromThisApp()
    val account = TestBackend.backend.accountFor(phone)
    account.info.addProperty("phone", phone)
    AuthManager.instance.setUserInfo = Gson().fromJson(TestBackend.backend.login(account), UserInfo::class.java)
    return account
}

/** Runs the main looper until [done] holds: background work (requests, downloads) posts its results there. */
internal fun idleUntil(done: () -> Boolean): Boolean {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(10)
    }
    return false
}

/** The text of the app's latest toast (its own toast view). */
internal fun toastText(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.ixtavan.ei.common.R.id.tv_prompt)?.text?.toString()

/**
 * ARouter initialises once per JVM and keeps the first test's application as the context of a
 * navigation without one; this test's application (the device's app now) is the one to start from.
 */
internal fun routeFromThisApp() {
    Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext").apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
}

/** FileProvider keeps each authority's roots statically: they were the directories of an earlier test's app. */
internal fun forgetFileProviderRoots() {
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
