/*
 * Checks that ARouter paths resolve in the test application: activity paths start their
 * activities, dialog paths hand back fragment instances, and unknown paths start nothing. Activity
 * routes are checked through started(), which navigates from a bare host activity and reads the
 * intent Robolectric's shadow recorded, so no target activity is actually created.
 */
package com.baijiahulian.maodou

import android.app.Activity
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.card.CardActivity
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.dialog.HelpDialogFragment
import com.baijiahulian.maodou.home.HomeActivity
import com.baijiahulian.maodou.introduction.CourseInfoActivity
import com.baijiahulian.maodou.learntools.ui.LearningActivity
import com.baijiahulian.maodou.lianyun.XiaomiLoginActivity
import com.baijiahulian.maodou.ui.LoginAuthorizedActivity
import com.baijiahulian.maodou.memory.MemoryActivity
import com.baijiahulian.maodou.radio.ui.RadioActivity
import com.baijiahulian.maodou.rnlib.RNBaseActivity
import com.baijiahulian.maodou.store.MagicStoreActivity
import com.baijiahulian.maodou.ui.TermsActivity
import com.baijiahulian.maodou.works.WorksActivity
import com.valdenix.maodou.poetry.debug.AppDebugActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MainApplication registers the route tables itself: every group's paths reach their classes. */
@RunWith(RobolectricTestRunner::class)
class RoutesTest {

    /**
     * Gives the class name of the activity a navigation to path started, or null when no intent
     * was recorded; the unknown-path test depends on that null.
     */
    private fun started(path: String): String? {
        // A fresh host for each call, so nextStartedActivity can only see the intent from this one
        // navigation.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Passing the host as context makes ARouter start the activity from it, where the shadow
        // records the intent.
        ARouter.getInstance().build(path).navigation(from)
        return shadowOf(from).nextStartedActivity?.component?.className
    }

    @Test
    fun onePathOfEachGroupStartsItsActivity() {
        // Confirms Robolectric built the manifest's application class and not a plain Application,
        // since the route tables depend on its start-up.
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        // Paths name routes, not classes: "/login/PoemBindPhoneActivity" must reach
        // LoginAuthorizedActivity and "/ui/ReciteActivity" LearningActivity. The path is the
        // assertion message, so a failure names its route.
        mapOf(
            "/card/CardActivity" to CardActivity::class,
            "/course/SessionActivity" to SessionActivity::class,
            "/debug/AppDebugActivity" to AppDebugActivity::class,
            "/home/main" to HomeActivity::class,
            "/introduction/CourseInfoActivity" to CourseInfoActivity::class,
            "/lianyun/XiaomiLoginActivity" to XiaomiLoginActivity::class,
            "/login/PoemBindPhoneActivity" to LoginAuthorizedActivity::class,
            "/memory/MemoryActivity" to MemoryActivity::class,
            "/radio/ui/RadioActivity" to RadioActivity::class,
            "/rn/base/RNBaseActivity" to RNBaseActivity::class,
            "/store/MagicStoreActivity" to MagicStoreActivity::class,
            "/terms/TermsActivity" to TermsActivity::class,
            "/ui/ReciteActivity" to LearningActivity::class,
            "/works/WorksActivity" to WorksActivity::class,
        ).forEach { (path, target) -> assertEquals(path, target.java.name, started(path)) }
    }

    @Test
    fun dialogRoutesGiveTheirFragments() {
        // navigation() without a context returns the fragment for a fragment route; withString
        // puts "style" into its arguments, which the next line reads back.
        val help = ARouter.getInstance().build("/dialog/HelpDialogFragment").withString("style", "help").navigation()
        assertEquals("help", (help as HelpDialogFragment).arguments?.getString("style"))
        assertTrue(ARouter.getInstance().build("/common_dialog/CommonStyleDialogFragment").navigation() is CommonStyleDialogFragment)
        // Only the base type is checked for this route.
        assertTrue(ARouter.getInstance().build("/card/CardDialogFragment").navigation() is Fragment)
    }

    @Test
    fun anUnknownPathStartsNothing() {
        // An unknown group and, on the next line, an unknown path inside the known "/ui" group
        // must both start nothing.
        assertNull(started("/nowhere/NoActivity"))
        assertNull(started("/ui/NoActivity"))
    }
}
