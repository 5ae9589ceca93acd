package com.baijiahulian.maodou

import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.NumberPicker
import android.widget.TextView
import com.baijiahulian.maodou.course.SessionPlayer
import com.baijiahulian.maodou.ui.PayWebViewActivity
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNumberPicker
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/**
 * Robolectric as the device the app runs on: it has an ANDROID_ID, runs the services the app binds or starts,
 * brings up the activities the app starts (pausing the one below, closing finished ones), runs the
 * main looper on while the stand-ins answer, and taps and types into views by their id names.
 */
object Device {
    val app get() = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<ActivityController<out Activity>>()
    /** The activities started for a result: the activity waiting for it and the intent it sent. */
    private val callers = mutableMapOf<Activity, Pair<Activity, Intent>>()

    /** A fresh install whose app hosts reach the stand-ins; each run is a new process of it. */
    fun prepare() {
        stack.clear()
        callers.clear()
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", app)
        MainApplication.initialized = false
        ConfigCache.instance.privateProtocol = false
        AuthManager.instance.setUserInfo = null
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        TestBackend.forgetAnswers()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(mediaLength(it), 0) }
        mountStorage()
        // frames come only as the clock moves, as on a screen (the radio's turning cover asks for one after another)
        ShadowChoreographer.setPaused(true)
        // a service is created when the app binds it (and destroyed when it is unbound) or starts it (see settle)
        System.setProperty("robolectric.bindRealServices", "true")
        services.values.forEach { runCatching { it.destroy() } }
        services.clear()
    }

    /** The services the app started, by class name, until they are stopped. */
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private var startId = 0

    /** Starts the services the app asked for (binds, which Robolectric lists with them, aside) and destroys the ones it stopped. */
    private fun runServices() {
        val bound: Map<ComponentName, *> = ReflectionHelpers.getField(ReflectionHelpers.getField<Any>(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices"), "records")
        generateSequence { shadowOf(app).nextStartedService }.filter { it.component !in bound }.forEach { intent ->
            val name = intent.component?.className ?: return@forEach
            services.getOrPut(name) { Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create() }.withIntent(intent).startCommand(0, ++startId)
        }
        generateSequence { shadowOf(app).nextStoppedService }.mapNotNull { services.remove(it.component?.className) }.forEach { it.destroy() }
        services.filterValues { shadowOf(it.get()).isStoppedBySelf }.keys.forEach { services.remove(it)!!.destroy() }
    }

    /**
     * How long [source] plays on the device: a WAV file (a recording) its own length; the placeholders the
     * backend serves carry none, so the session video (v_main) a minute and every other sound or video 0.3 s,
     * but the app's looping background music ten minutes (a looping player of Robolectric posts its next loop
     * twice at each end, so a short loop floods the looper).
     */
    fun mediaLength(source: DataSource): Int {
        val path = SessionPlayer.path(source)
        return runCatching {
            val header = File(path).inputStream().use { it.readNBytes(44) }
            check(String(header, 0, 4) == "RIFF")
            ((File(path).length() - 44) * 1000 / ByteBuffer.wrap(header, 28, 4).order(ByteOrder.LITTLE_ENDIAN).int).toInt()
        }.getOrElse { when {
            "v_main" in path -> 60_000
            // an asset opened as a file descriptor is known by its offset
            path.endsWith(app.assets.openFd("bg_music.mp3").use { it.startOffset }.toString()) -> 600_000
            else -> 300
        } }
    }

    /** External storage as a device has it: mounted, with room for a course. */
    fun mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000)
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
            val forResult = top?.let { a -> generateSequence { shadowOf(a).nextStartedActivityForResult }.filter { it.requestCode >= 0 }.map { it.intent }.toList() }.orEmpty()
            generateSequence { shadowOf(app).nextStartedActivity }.toList().forEach { intent ->
                val caller = top
                start(intent)?.let { if (caller != null && forResult.any { it === intent }) callers[it] = caller to intent }
            }
            runServices()
            val before = stack.lastOrNull()
            stack.filter { c -> c.get().isFinishing }.forEach { c -> stack.remove(c); c.close(); answer(c.get()) }
            if (stack.isNotEmpty() && stack.last() !== before) stack.last().restart().start().resume()
            if (until()) return true
            Thread.sleep(10)
        }
        return until()
    }

    /** Hands a finished activity's result to the activity that started it for one. */
    private fun answer(activity: Activity) = callers.remove(activity)?.let { (caller, intent) ->
        shadowOf(caller).receiveResult(intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    /** The view named [name] (its id) in the top dialog, else in the top activity. */
    fun view(name: String): View {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return dialog?.findViewById<View>(id) ?: top?.findViewById(id) ?: throw AssertionError("no view $name on $top")
    }

    /** [view] and every view under it. */
    fun inside(view: View): Sequence<View> =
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

    /**
     * The product page's buy button as its script does it (no script runs in this WebView): the page is
     * ready, the backend makes an order of the page's product (web.json's first by default) for its user,
     * and the page hands the order to the app's bridge.
     */
    fun buy(webView: WebView) {
        val page = Uri.parse(shadowOf(webView).lastLoadedUrl)
        val bridge = shadowOf(webView).getJavascriptInterface("maodou") as PayWebViewActivity<*>.WebJsBridge
        bridge.methodsIsOk()
        val request = URL(TestBackend.backend.url("/pay/h5/createOrder")).openConnection() as HttpURLConnection
        request.doOutput = true
        request.outputStream.write("productId=${page.getQueryParameter("productId") ?: "1"}&uid=${page.getQueryParameter("uid")}".toByteArray())
        bridge.buyCourse(JSONObject(request.inputStream.reader().readText()).put("payCallBack", "payDone").toString())
    }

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
