/*
 * Holds the helpers the package's Robolectric tests share, plus the home screen tests. signIn and
 * studied prepare an account and its state on TestBackend. routeFromThisApplication, route and
 * next open screens through ARouter and turn each started intent into a built activity. await and
 * row make the asynchronous, laid-out UI readable. The usual order is signIn,
 * routeFromThisApplication in @Before, then route, await, and row to reach a list item, a click,
 * and a check of the intent or account state.
 */
package com.baijiahulian.maodou.home

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.backend.BackendServer
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.dialog.LevelChangeDialogFragment
import com.baijiahulian.maodou.dialog.RouteDialogFragment
import com.baijiahulian.maodou.introduction.CourseInfoActivity
import com.baijiahulian.maodou.ui.PayWebViewActivity
import com.baijiahulian.maodou.ui.adapter.CourseListAdapter
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.valdenix.maodou.poetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Logs [phone]'s account in on the backend stand-in and keeps its user info as the app's login does. */
internal fun signIn(phone: String): BackendServer.Account {
    // Installs the "/" answer itself, so a test can sign in before any @Before has done it.
    TestBackend.answer("/", "")
    val account = TestBackend.backend.accountFor(phone)
    // Gson parses the login response into UserInfo, which is handed to AuthManager.
    AuthManager.instance.setUserInfo = Gson().fromJson(TestBackend.backend.login(account), UserInfo::class.java)
    return account
}

/**
 * ARouter keeps the application of its first init; a device has one, Robolectric makes one per
 * test: routes without a context start from this test's application.
 */
internal fun routeFromThisApplication() {
    // Writes the static mContext of ARouter's internal _ARouter by reflection; set takes a null
    // receiver because the field is static, and Class.forName or getDeclaredField throw if the
    // class or field is absent.
    Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
        .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
}

/** What the session endpoints keep when [account] answers in [sessionId]. */
internal fun studied(account: BackendServer.Account, sessionId: Int) {
    // The course object is created only when absent, with all five arrays empty, so callers can
    // append to any of them; an existing object is reused as it is.
    val state = account.state.getAsJsonObject("course") ?: JsonObject().also {
        for (key in listOf("reports", "opus", "uploads", "attendance", "paid")) it.add(key, JsonArray())
        account.state.add("course", it)
    }
    // Each call appends one report: for session 10101 that is questionId 1010101 and stoneVal 3;
    // the same id twice adds two reports.
    state.getAsJsonArray("reports").add(JsonObject().apply {
        addProperty("sessionId", sessionId); addProperty("questionId", sessionId * 100 + 1); addProperty("stoneVal", 3)
    })
}

/** The text of the app's last toast (its own toast view). */
internal fun lastToast(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<android.widget.TextView>(R.id.tv_prompt)?.text?.toString()

/** Runs the main looper (and the time it waits for) until [done] holds. */
internal fun await(what: String, done: () -> Boolean) {
    // The 30 s limit is wall-clock time, not looper time.
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        // Each pass moves the main looper's clock 20 ms ahead and runs what falls due, so delayed
        // posts progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // Checked after the first idle, so even a condition already true costs one 20 ms step.
        if (done()) return
        // Throws IllegalStateException naming what once 30 s have passed without done holding.
        check(System.currentTimeMillis() < end) { "gave up waiting for $what" }
        // A real sleep lets worker threads, such as calls to TestBackend, progress between passes.
        Thread.sleep(20)
    }
}

/** Starts the activity [from] started last, as Android would. */
@Suppress("UNCHECKED_CAST")
internal fun <T : Activity> next(from: Activity): T {
    // Prefers the start recorded on from, else the one recorded on the application; if neither
    // exists, intent is null and the next line throws.
    val intent = shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    // Loads the component class by name and runs create, start and resume through setup; a wrong T
    // surfaces only as a ClassCastException where the caller uses the result.
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}

/** Opens [path] through ARouter from a plain activity, as the app's screens do. */
internal fun <T : Activity> route(path: String, extras: Postcard.() -> Postcard = { this }): T {
    // A bare activity to navigate from, so the started intent is recorded on it for next.
    val from = Robolectric.buildActivity(Activity::class.java).setup().get()
    // extras runs with the Postcard as receiver and must return it; the default returns it
    // unchanged.
    ARouter.getInstance().build(path).extras().navigation(from)
    return next(from)
}

/** The row at [position] of [list], laid out. */
internal fun row(list: RecyclerView, position: Int): View {
    // Scrolls first so position falls inside the area laid out below.
    list.scrollToPosition(position)
    // Measured and laid out by hand at 2000 × 800, so view holders exist; a position outside that
    // area has no holder and the !! below throws.
    list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 2000, 800)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    @Before
    fun backend() {
        TestBackend.answer("/", "")
        routeFromThisApplication()
    }

    private fun courses(home: Activity): CourseListAdapter {
        val adapter = home.findViewById<RecyclerView>(R.id.homeCourseRecyclerView).adapter as CourseListAdapter
        // Returns only after the home has at least one course.
        await("the home courses") { adapter.itemCount > 0 }
        return adapter
    }

    @Test
    fun homeListsTheCoursesOfTheUsersLevelAndATapOpensTheCourse() {
        signIn("13800001001")
        // Both paths must open HomeActivity, and every check in the loop runs once per path.
        for (path in listOf("/home/HomePoemActivity", "/home/main")) {
            val home = route<HomeActivity>(path)
            val adapter = courses(home)
            // level 1's course, then the way on to the next level
            assertEquals(listOf(101, -3), (0 until adapter.itemCount).map { adapter.getCourseAt(it)!!.courseId })
            val course = row(home.findViewById(R.id.homeCourseRecyclerView), 0)
            assertEquals("静夜思", course.findViewById<FontTextView>(R.id.course_name).text.toString())
            course.findViewById<View>(R.id.weekItemView).performClick()
            // Read from the home's record, which nextStartedActivity hands out once.
            val started = shadowOf(home).nextStartedActivity
            assertEquals(CourseActivity::class.java.name, started.component!!.className)
            assertEquals(101, started.getIntExtra("course_id", 0))
            // The course zip URL comes from TestBackend, under /files/course/ and the course id.
            assertEquals(TestBackend.backend.url("/files/course/101.zip"), started.getStringExtra("course_url"))
        }
    }

    @Test
    fun theHomePopUpShowsOnceAndATapOpensTheProductPage() {
        val account = signIn("13800001002")
        val home = route<HomeActivity>("/home/main")
        await("the pop-up") { home.supportFragmentManager.findFragmentByTag("RouteDialogFragment") != null }
        val pop = home.supportFragmentManager.findFragmentByTag("RouteDialogFragment") as RouteDialogFragment<*>
        pop.requireView().findViewById<View>(R.id.dialogImg).performClick()
        // The product page starts through the application context, so its intent is read from the
        // application's shadow.
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PayWebViewActivity::class.java.name, page.component!!.className)
        // The URL ends with the account's uid and an empty phone parameter.
        assertTrue(page.getStringExtra("url")!!.endsWith("/pay/productDetails?uid=${account.uid}&phone="))
        val link = android.net.Uri.parse(page.getStringExtra("url"))
        // Requests the same path and query from TestBackend and expects the product page's title
        // in the HTML.
        assertTrue(java.net.URL(TestBackend.backend.url(link.path + "?" + link.query)).readText().contains("<title>古诗年卡</title>"))

        // the stand-in sends each pop-up once
        val again = route<HomeActivity>("/home/main")
        // Waiting for the courses lets the second home finish loading before the pop-up's absence
        // is checked.
        courses(again)
        assertEquals(null, again.supportFragmentManager.findFragmentByTag("RouteDialogFragment"))
    }

    @Test
    fun theIntroductionShowsTheLevelsAndLoadsTheChosenLevelsPage() {
        signIn("13800001003")
        val info = route<CourseInfoActivity>("/introduction/CourseInfoActivity") { withInt("course_level_key", 1) }
        val tabs = info.findViewById<RecyclerView>(R.id.titleRecyclerView)
        await("the levels") { tabs.adapter!!.itemCount == 3 }
        // Tab position 2 is level 3, so the loaded URL must carry courseId=3.
        row(tabs, 2).performClick()
        await("the level 3 page") { shadowOf(info.findViewById<android.webkit.WebView>(R.id.courseInformationWebView)).lastLoadedUrl?.contains("courseId=3&") == true }
    }

    @Test
    fun switchingLevelReloadsTheHomeWithThatLevelsCourses() {
        val account = signIn("13800001004")
        // This home's adapter is kept, to see it reload after the switch.
        val adapter = courses(route<HomeActivity>("/home/main"))
        val info = route<CourseInfoActivity>("/introduction/CourseInfoActivity") { withInt("course_level_key", 1) }
        val tabs = info.findViewById<RecyclerView>(R.id.titleRecyclerView)
        await("the levels") { tabs.adapter!!.itemCount == 3 }
        // Picks tab position 1, level 2, before asking to change.
        row(tabs, 1).performClick()
        info.findViewById<View>(R.id.courseChange).performClick()
        await("the confirmation") { info.supportFragmentManager.findFragmentByTag("LevelChangeDialogFragment") != null }
        val dialog = info.supportFragmentManager.findFragmentByTag("LevelChangeDialogFragment") as LevelChangeDialogFragment
        dialog.requireView().findViewById<View>(R.id.levelChangeOk).performClick()
        await("the switch") { info.isFinishing }
        // The chosen level is now stored on the account's home state.
        assertEquals(2, account.state.getAsJsonObject("home").get("courseLevel").asInt)
        // level 2's course between the ways back and on
        await("the level 2 home") { adapter.getCourseAt(1)?.courseId == 102 }
        assertEquals(listOf(-2, 102, -3), (0 until adapter.itemCount).map { adapter.getCourseAt(it)!!.courseId })
    }

    @Test
    fun aCourseThatIsNoTrialStaysLockedUntilItIsPaid() {
        val account = signIn("13800001006")
        // Raises the account's level to 3 before the home loads, so it lists course 103.
        account.info.addProperty("userLevel", 3)
        val home = route<HomeActivity>("/home/main")
        val adapter = courses(home)
        val list = home.findViewById<RecyclerView>(R.id.homeCourseRecyclerView)
        assertEquals(103, adapter.getCourseAt(1)!!.courseId)
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(R.id.course_lock).visibility)

        // what a purchase leaves on the stand-in, then the home's refresh
        studied(account, 10101)
        account.state.getAsJsonObject("course").getAsJsonArray("paid").add(103)
        // The same event the refresh broadcast produces in BackgroundJobsTest.
        org.greenrobot.eventbus.EventBus.getDefault().post(HomeSpareOne())
        await("the open course") { adapter.getCourseAt(1)?.isOpen == 1 }
        assertEquals(View.GONE, row(list, 1).findViewById<View>(R.id.course_lock).visibility)
    }

    @Test
    fun aLoggedOutTokenSendsTheHomeToLogin() {
        val account = signIn("13800001005")
        // Invalidates the token on TestBackend while AuthManager still holds it.
        TestBackend.backend.logout(account)
        route<HomeActivity>("/home/main")
        var login: android.content.Intent? = null
        // Captured inside the condition because nextStartedActivity hands each start out once.
        await("the login screen") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { login = it } != null }
        // The stored uid must be cleared to an empty string.
        assertEquals("", AuthManager.instance.uid)
        assertTrue(login!!.component!!.className, login!!.component!!.className.contains("Login"))
        Thread.sleep(1000) // the home's pop-up request logs out too, on a worker thread: not in the next test
    }
}
