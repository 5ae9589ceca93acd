package com.baijiahulian.maodou

import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.baijiahulian.maodou.course.SessionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A new user on a phone of 360 x 740 dp, by touch from the launcher icon: consent, SMS login, baby info and
 * level, the camp, the home and its pop-up, a course and its first session. On each screen every control the
 * app listens to has a size, lies on the screen (or in a list that scrolls to it) and is the view a finger at
 * its centre reaches; each tap is a touch at the centre of its control.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class PhoneWalkTest {
    private val faults = mutableListOf<String>()

    private fun name(view: View) = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.javaClass.simpleName)

    private fun inWindow(view: View): Rect = IntArray(2).let { view.getLocationInWindow(it); Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }

    private fun ancestors(view: View) = generateSequence(view.parent as? View) { it.parent as? View }

    private fun scrolls(view: View) = view is RecyclerView || view is ScrollView || view is HorizontalScrollView || view is AbsListView || view is ViewPager

    /** The view that takes a touch at (x, y) of [view]'s window: the last drawn clickable view under it. */
    private fun hit(view: View, x: Int, y: Int): View? {
        if (!view.isShown || !inWindow(view).contains(x, y)) return null
        if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) hit(view.getChildAt(i), x, y)?.let { return it }
        return view.takeIf { it.isClickable || it.hasOnClickListeners() }
    }

    /** Where a finger lands on [control], or null (with the fault noted) if it can't. */
    private fun target(root: View, control: View, where: String): Pair<Int, Int>? {
        val rect = inWindow(control)
        if (rect.width() <= 0 || rect.height() <= 0) return null.also { faults += "$where: ${name(control)} is ${rect.width()} x ${rect.height()} px" }
        // the part the screen and the views around it (which clip it) leave in sight
        val seen = ancestors(control).fold(Rect(0, 0, root.width, root.height).takeIf { it.intersect(rect) }) { part, around -> part?.takeIf { it.intersect(inWindow(around)) } }
        if (seen == null || minOf(seen.width(), seen.height()) * 2 < minOf(control.width, control.height)) {
            // a list or a scroll view brings its rows on the screen
            if (ancestors(control).none { scrolls(it) && Rect.intersects(inWindow(it), Rect(0, 0, root.width, root.height)) })
                faults += "$where: ${name(control)} is off the screen at $rect"
            return null
        }
        val got = hit(root, seen.centerX(), seen.centerY())
        if (got == null || (got !== control && control !in ancestors(got) && got !in ancestors(control))) {
            faults += "$where: ${name(control)} is covered by ${got?.let(::name)}"
            return null
        }
        return seen.centerX() to seen.centerY()
    }

    private fun windows() = listOfNotNull(Device.top?.window?.decorView, Device.dialog?.window?.decorView)

    /** Each control the app listens to on the screen and its top dialog. */
    private fun check(where: String) = windows().forEach { root ->
        Device.inside(root).filter { it.isShown && it.isEnabled && it.hasOnClickListeners() }.forEach { target(root, it, where) }
    }

    /** A finger on the control [name], scrolled on the screen: down and up at its centre; false if none could land there. */
    private fun touch(name: String): Boolean {
        val control = Device.view(name)
        val root = control.rootView
        // as a person scrolls a list to the row first
        control.requestRectangleOnScreen(Rect(0, 0, control.width, control.height), true)
        Device.settle(300)
        val (x, y) = target(root, control, "tap $name") ?: return false
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
        Device.settle(50)
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
        return true
    }

    @Test
    fun everyControlFromTheLauncherToASessionIsSeenAndTakesATouch() {
        Device.prepare()
        Device.launch()
        Device.settle(1500)
        var phone = ""
        "agreeBtn,authorizedPhoneEditText=13800000360,authorizedSendCodeBtn,authorizedCodeEditText=@sms,authorizedLoginBtn,nikeNameEditView=豆豆,wheelView=2019-6,nextBtnLayout,nextBtnLayout,startButton,closeImgBtn,weekItemView,rootLayout"
            .split(',').forEach { step ->
                val (name, value) = step.split('=', limit = 2).let { it[0] to it.getOrNull(1) }
                Device.settle(20000) { runCatching { Device.view(name).isShown }.getOrDefault(false) }
                Device.settle(300)
                check("before $step")
                val (top, dialog, control) = Triple(Device.top, Device.dialog, Device.view(name))
                if (value == null || control is TextView) assertTrue("$step: no finger reaches it ($faults)", touch(name))
                if (value != null) Device.type(name, if (value == "@sms") TestBackend.backend.lastSmsCode(phone) ?: "" else value)
                if (value?.matches(Regex("1\\d{10}")) == true) phone = value
                // a tap ends when the screen, its dialog or its step changes (the code is sent: the backend has it)
                if (value == null) Device.settle(20000) { Device.top !== top || Device.dialog !== dialog || !control.isShown || TestBackend.backend.lastSmsCode(phone) != null && name == "authorizedSendCodeBtn" }
                Device.settle(500)
            }
        Device.settle(3000)
        check("in the session")
        assertTrue("${Device.top}", Device.top is SessionActivity)
        assertEquals(emptyList<String>(), faults)
    }
}
