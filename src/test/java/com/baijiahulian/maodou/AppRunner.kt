package com.baijiahulian.maodou

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.baijiahulian.maodou.backend.CourseRoutes
import com.baijiahulian.maodou.backend.WebRoutes
import com.baijiahulian.maodou.common.AppConfigStore
import com.baijiahulian.maodou.tos.TosUploader
import com.baijiahulian.pay.server.PayServer
import com.ixtavan.lib.audiorecorder.ToneSource
import com.ixtavan.lib.speech.http.HttpSettings
import com.ixtavan.lib.speech.server.EvaluationServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File

/**
 * The start command (README): runs the app as a device would, with the backend, WeChat, TOS,
 * speech and pay stand-ins, from its launcher icon, then performs the steps of -Dtaps (a comma
 * list: `id` taps the view of that id name, `id=text` types text into it, `id=@sms` types the SMS
 * code the backend last sent to the phone typed before, `back` presses back, `buy` the product page's
 * buy button, `wait` only waits; -Dwait: the longest a step waits for the screen to change, in ms). After each step it
 * prints the foreground activity or dialog and saves a screenshot under target/screens/. Surefire
 * leaves it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {

    @Test
    fun run() {
        Device.prepare()
        val speech = EvaluationServer.startOnLoopback()
        // the microphone, allowed: the child reads a tone of 1.5 s, then is silent
        shadowOf(Device.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(ToneSource(48000))
        // uploads go to the storage the backend issues credentials for
        TosUploader.endpoint = CourseRoutes.storage().url()
        // the backend makes orders in the pay server; the app's test environment sends the pay SDK to it
        val pay = PayServer(64, "YOUR_PAY_APP_KEY").apply { proxyTo() }.also { WebRoutes.payWith(it) }
        AppConfigStore.environment = 1
        var phone = ""
        val wait = System.getProperty("wait", "8000").toLong()
        Device.launch()
        val steps = listOf("launch") + System.getProperty("taps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        steps.forEachIndexed { index, step ->
            val (name, value) = step.split('=', limit = 2).let { it[0] to it.getOrNull(1) }
            when {
                index == 0 || step == "wait" -> Unit
                step == "back" -> Device.top?.onBackPressed()
                step == "buy" -> Device.buy(Device.view("webView") as WebView)
                value == "@sms" -> Device.type(name, TestBackend.backend.lastSmsCode(phone) ?: "")
                value != null -> Device.type(name, value).also { if (value.matches(Regex("1\\d{10}"))) phone = value }
                else -> Device.tap(name)
            }
            // a step ends when the screen changes, or after -Dwait ms (typing: at once)
            val (top, dialog) = Device.top to Device.dialog
            Device.settle(if (value != null) 300 else wait) { Device.top !== top || Device.dialog !== dialog }
            Device.settle(500)
            // the app sets the speech service to its own host once it is initialised
            HttpSettings.setServerUrl(speech.url())
            report(index, step)
        }
        pay.stop()
        speech.stop(1000)
    }

    private fun report(index: Int, step: String) {
        val activity = Device.top ?: return println("step $index $step: no activity")
        val dialog = Device.dialog
        val fragment = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.firstOrNull { it is DialogFragment && it.dialog === dialog }
        println("step $index $step: ${activity.javaClass.simpleName}" + (dialog?.let { " + dialog ${(fragment ?: it).javaClass.simpleName}" } ?: ""))
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.let {
            canvas.drawColor(Color.argb(96, 0, 0, 0))
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
        }
        val file = File("target/screens/%02d-%s.png".format(index, step.substringBefore('=')))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot ${file.path}")
    }
}
