package com.baijiahulian.maodou

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNumberPicker
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * Robolectric as the device the app runs on: it has an ANDROID_ID and binds the app's services,
 * brings up the activities the app starts (pausing the one below, closing finished ones), runs the
 * main looper on while the stand-ins answer, and taps and types into views by their id names.
 */
object Device {
    val app get() = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<ActivityController<out Activity>>()

    /** A fresh install whose app hosts reach the stand-ins; each run is a new process of it. */
    fun prepare() {
        stack.clear()
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", app)
        MainApplication.initialized = false
        ConfigCache.instance.privateProtocol = false
        AuthManager.instance.setUserInfo = null
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        TestBackend.forgetAnswers()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        for (service in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services.orEmpty()) {
            val type = Class.forName(service.name).asSubclass(android.app.Service::class.java)
            val binder = runCatching { Robolectric.buildService(type).create().get().onBind(Intent(app, type)) }.getOrNull() ?: continue
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, type), binder)
        }
    }

    /** Starts the app from its launcher icon. */
    fun launch() = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** Brings up the activity [intent] names, as the app's started activities are. */
    fun start(intent: Intent): Activity? {
        val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name ?: return null
        top?.let { if (!it.isFinishing) stack.last().pause().stop() }
        val controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), intent)
        stack.add(controller)
        controller.setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    val top: Activity? get() = stack.lastOrNull()?.get()

    /** The dialog showing on top, if any. */
    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Runs the device until [until] holds (true) or [millis] have passed (false); its clock runs ahead of time. */
    fun settle(millis: Long = 10000, until: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            generateSequence { shadowOf(app).nextStartedActivity }.toList().forEach { start(it) }
            val before = stack.lastOrNull()
            stack.filter { c -> c.get().isFinishing }.forEach { c -> stack.remove(c); c.close() }
            if (stack.isNotEmpty() && stack.last() !== before) stack.last().restart().start().resume()
            if (until()) return true
            Thread.sleep(10)
        }
        return until()
    }

    /** The view named [name] (its id) in the top dialog, else in the top activity. */
    fun view(name: String): View {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return dialog?.findViewById<View>(id) ?: top?.findViewById(id) ?: throw AssertionError("no view $name on $top")
    }

    private fun inside(view: View): Sequence<View> =
        sequenceOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { inside(group.getChildAt(it)) } } ?: emptySequence())

    private var lastTap = "" to 0L

    /** Taps the view; a second tap on the same view waits as a hand would (the app drops taps within 500 ms). */
    fun tap(name: String): Boolean {
        if (lastTap.first == name) Thread.sleep((600 - (System.currentTimeMillis() - lastTap.second)).coerceAtLeast(0))
        lastTap = name to System.currentTimeMillis()
        return view(name).performClick()
    }

    /** The text of the last toast shown. */
    val toast: String?
        get() = ShadowToast.getLatestToast()?.view?.let { inside(it).filterIsInstance<TextView>().firstOrNull()?.text?.toString() }

    /** Types [text] into a text view; on a view holding wheels, turns them to the numbers of [text] ("2019-6"). */
    fun type(name: String, text: String) {
        val view = view(name)
        if (view is TextView) return view.setText(text)
        inside(view).filterIsInstance<NumberPicker>().toList().zip(text.split('-').map(String::toInt)).forEach { (wheel, value) ->
            val old = wheel.value
            wheel.value = value
            Shadow.extract<ShadowNumberPicker>(wheel).onValueChangeListener.onValueChange(wheel, old, value)
        }
    }
}
