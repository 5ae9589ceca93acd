/*
 * Drives the React Native host screen and its bridge module through a real activity, calling the
 * module's methods the way page scripts would and checking what lands in the app: user data,
 * dialogs, started screens, events and callback answers. Each test first logs in one account, then
 * `open` builds the host for an entry, finds its React root in the window and takes the bridge
 * module from the running React context. Later tests depend on state earlier ones leave behind, so
 * some tests reset backend answers or let background work finish before they end.
 */
package com.baijiahulian.maodou.rnlib

import android.Manifest
import android.content.Intent
import android.media.SoundPool
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.TestBackend
import com.baijiahulian.maodou.course.SessionPlayer
import com.baijiahulian.maodou.course.SessionPlayer.runUntil
import com.baijiahulian.maodou.course.question.birdge.ReviewClassBridge
import com.baijiahulian.maodou.dialog.AppUpgradeDialogFragment
import com.baijiahulian.maodou.dialog.RouteDialogFragment
import com.baijiahulian.maodou.dialog.VerificationPoemDialogFragment
import com.baijiahulian.maodou.home.HomeActivity
import com.baijiahulian.maodou.home.await
import com.baijiahulian.maodou.memory.MemoryActivity
import com.baijiahulian.maodou.rnlib.module.RNNativeModule
import com.baijiahulian.maodou.ui.LoginPoemTransferActivity
import com.baijiahulian.maodou.ui.PayWebViewActivity
import com.baijiahulian.maodou.ui.adapter.CourseListAdapter
import com.baijiahulian.maodou.ui.ProfileActivity
import com.baijiahulian.maodou.ui.forgetFileProviderRoots
import com.baijiahulian.maodou.ui.idleUntil
import com.baijiahulian.maodou.ui.toastText
import com.baijiahulian.maodou.ui.logIn
import com.baijiahulian.maodou.utils.AppInitializer
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactMethod
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.utils.ClickTracker
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.lib.audiorecorder.ToneSource
import com.ixtavan.lib.speech.http.HttpSettings
import com.ixtavan.lib.speech.server.EvaluationServer
import com.valdenix.maodou.poetry.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowEnvironment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** The React Native host and the `mdRNBridge` module, called as the JS pages call it. */
@RunWith(RobolectricTestRunner::class)
class RNBaseActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every test starts logged in as this phone number, which the user-info and pay-page checks
     * below expect to see.
     */
    @Before
    fun user() {
        logIn("13800000019")
    }

    /**
     * Depth-first search of the view tree: the view itself is checked first, then each child in
     * order, returning the first React root found, or null if there is none.
     */
    private fun rootOf(view: View): ReactRootView? = view as? ReactRootView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { rootOf(group.getChildAt(it)) } }

    /**
     * Returns the activity, its React root and the bridge module; the `!!` calls fail the test at
     * once if the React context or module is not ready when `setup()` returns.
     */
    private fun open(entry: String = "parentCenter"): Triple<RNBaseActivity, ReactRootView, RNNativeModule> {
        val intent = Intent(app, RNBaseActivity::class.java).putExtra(RNBaseActivity.ENTRY_NAME, entry)
        val activity = Robolectric.buildActivity(RNBaseActivity::class.java, intent).setup().get()
        val root = rootOf(activity.window.decorView)!!
        return Triple(activity, root, root.reactInstanceManager.currentReactContext!!.getNativeModule(RNNativeModule::class.java)!!)
    }

    /**
     * Builds the map a page would pass; numbers are given as Double because that is how JS numbers
     * cross the bridge.
     */
    private fun map(vararg values: Pair<String, Any?>) = Arguments.makeNativeMap(mapOf(*values))

    @Test
    fun hostStartsTheBundleWithEntryEnvAndTheUsersCommonData() {
        val (_, root, module) = open()
        assertEquals("mdreadrn" to "mdRNBridge", root.moduleName to module.name)
        val props = root.appProperties
        assertEquals("parentCenter" to "production", props.getString("entryName") to props.getString("env"))
        // The user's common data arrives as one JSON string, so it is parsed before the uid and
        // utoken are compared.
        val common = JSONObject(props.getString("commonData")!!)
        assertEquals(AuthManager.instance.uid to AuthManager.instance.userInfo2!!.utoken, common.getString("uid") to common.getString("utoken"))
        // React Native registers a module's methods by name and refuses a module that has one name twice
        val names = module.javaClass.methods.filter { it.isAnnotationPresent(ReactMethod::class.java) }.map { it.name }
        // `distinct()` keeps the order, so the two lists are equal only when no method name
        // repeats.
        assertEquals(names.distinct(), names)
    }

    @Test
    fun userAndAppInfoGoBackThroughTheirCallbacks() {
        val (_, _, module) = open()
        var user = ""
        // The callback's first argument is a JSON string; it is read right after the call, so the
        // module must answer before the call returns.
        module.getUserInfo { user = it[0] as String }
        assertEquals("13800000019", JSONObject(user).getString("phone"))
        var info = ""
        module.getAppInfo { info = it[0] as String }
        assertEquals("3.1.0", JSONObject(info).getString("curVerStr"))

        // the homes earlier tests left reload their config on this save; a log flag of 0 there would turn the child's switch off
        TestBackend.answer("/api/feihua/v1/pub/config", """{"code":"0","data":{"config":{"logReportFlag":1}}}""")
        // Every numeric field is a Double, as a page would send it; "Gender" 2.0 is the value
        // checked as gender 2 below.
        module.saveUserInfo(map("nickName" to "豆豆", "uid" to AuthManager.instance.uid, "year" to 2018.0, "month" to 5.0, "id" to 1.0,
            "userId" to 1.0, "Gender" to 2.0, "thirdSrc" to 0.0, "userLevel" to 2.0, "identity" to 0.0, "courseUnlockNum" to 0.0))
        assertEquals("豆豆" to 2, AuthManager.instance.userInfo2!!.nickName to AuthManager.instance.userInfo2!!.gender)
        Thread.sleep(1000) // their reloads end here, not in the next tests

        // Turning the log switch on and off is expected to write 1 and 0 into the config cache's
        // user log flag.
        module.changeLogState(map("state" to true))
        assertEquals(1, ConfigCache.instance.userOpenLogFlag)
        module.changeLogState(map("state" to false))
        assertEquals(0, ConfigCache.instance.userOpenLogFlag)
        // Drops the config answer set above, so later tests get the backend's default config
        // again.
        TestBackend.forget("/api/feihua/v1/pub/config")
    }

    @Test
    fun playSoundPlaysTheClickSound() {
        val (_, _, module) = open()
        // Both calls go through before the pool is checked, so the sound has been played at least
        // once whether or not it had finished loading on the first call.
        module.playSound() // the first loads the sound and plays it once loaded
        module.playSound()
        // The pool is a private field of the click tracker singleton, so it is read by reflection
        // to reach its shadow.
        val pool = ClickTracker::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(ClickTracker.instance) as SoundPool
        assertTrue(shadowOf(pool).wasResourcePlayed(com.ixtavan.ei.common.R.raw.ei_click))
    }

    @Test
    fun parentVerifyOpensThePoemGateWithItsSource() {
        val (activity, _, module) = open()
        module.parentVerify(map("buyH5Url" to "https://pay.example/buy", "type" to "1", "giftName" to "礼包"))
        idleUntil { activity.supportFragmentManager.findFragmentByTag("extendVerificationDialogFragment") != null }
        val gate = activity.supportFragmentManager.findFragmentByTag("extendVerificationDialogFragment") as VerificationPoemDialogFragment
        // Source 4 is the value this entry point is expected to pass to the poem gate.
        assertEquals(4, gate.requireArguments().getInt("sourceCome"))

        // a purchase link without type 1 is dropped
        gate.dismiss()
        // Waits until the first gate is gone, so the tag lookup below cannot find the old
        // fragment.
        idleUntil { !gate.isAdded }
        module.parentVerify(map("buyH5Url" to "https://pay.example/buy"))
        // The condition never holds, so the looper runs until `idleUntil` gives up; a dialog
        // posted late would have appeared by the check that follows.
        idleUntil { false }
        assertNull(activity.supportFragmentManager.findFragmentByTag("extendVerificationDialogFragment"))
    }

    @Test
    fun goWebPageOpensThePayPageWithTheUser() {
        val (_, _, module) = open()
        module.goWebPage(map("url" to "https://pay.example/page?a=1"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(PayWebViewActivity::class.java.name, started.component!!.className)
        // The page URL already has a query, so uid and phone are added with `&`: "...page?a=1"
        // becomes "...page?a=1&uid=<uid>&phone=13800000019".
        assertEquals("https://pay.example/page?a=1&uid=${AuthManager.instance.uid}&phone=13800000019", started.getStringExtra("url"))
    }

    /** A child who has had a course list open (it unzips the app's web games) takes the memory-box challenge. */
    @Test
    fun theMemoryChallengePlaysTheDownloadedCoursesAndTellsThePageItsEnd() {
        SessionPlayer.login()
        // the device, and the app as the splash leaves it once the privacy terms are agreed to
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppInitializer.instance.initialize(app)
        // Recording reads from a generated tone, and the permission is granted so the app may
        // record.
        ShadowAudioRecord.setSource(ToneSource(48000))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The speech scoring client is pointed at a local server; the `finally` block stops it and
        // closes the sessions even if an assertion fails.
        val speech = EvaluationServer.startOnLoopback()
        HttpSettings.setServerUrl(speech.url())
        try {
            SessionPlayer.openCourse(101)
            val (_, root, module) = open("memory")
            // Each item carries what the download and challenge read; sessionId is course * 100 +
            // 1, so course 101 gets session 10101 and the zip "/files/memory/101_1.zip".
            val courses = listOf(101 to 1, 102 to 2).map { (course, poem) ->
                mapOf("courseId" to course.toDouble(), "poemId" to poem.toDouble(), "resourceVersion" to 1.0, "sessionVersion" to 1.0,
                    "sessionId" to (course * 100 + 1).toDouble(), "reviewCnt" to 0.0, "resourceUrl" to TestBackend.backend.url("/files/memory/${course}_$poem.zip"))
            }
            var answer = ""
            module.startDownloadMemoryBundle(Arguments.makeNativeArray(courses)) { answer = it[0] as String }
            runUntil("the memory zips") { answer.isNotEmpty() }
            // State 1 is the success answer; the failing cases in the tests below answer 0.
            assertEquals(1, JSONObject(answer).getInt("state"))

            module.startChallenge(map("courseMap" to courses))
            // The challenge only records a start request, so the memory screen is built by hand
            // from the intent it asked for.
            val game = Robolectric.buildActivity(MemoryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            val web = game.findViewById<WebView>(R.id.memoryWebView)
            assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<title>GameCenter</title>"))
            val bridge = shadowOf(web).getJavascriptInterface("maodou") as ReviewClassBridge
            bridge.getCourseDatas("game")
            // The answer is a script call to the page's callback stored under the key "game", so
            // the test waits for a script with that prefix.
            runUntil("the course data") { shadowOf(web).lastEvaluatedJavascript?.startsWith("javascript:window.callbackMap[\"game\"]") == true }
            // Keeps the text between `](` and the final `)`:
            // `javascript:window.callbackMap["game"]({...})` becomes `{...}`, the JSON payload.
            val data = JSONObject(shadowOf(web).lastEvaluatedJavascript.substringAfter("](").removeSuffix(")"))
            val courseDatas = data.getJSONArray("courseDatas")
            val cards = data.getJSONArray("courseMap")
            // Both arrays keep the order of the list given to the download, 101 then 102, and poem
            // 1 then 2.
            assertEquals(listOf(101, 102), (0 until courseDatas.length()).map { courseDatas.getJSONObject(it).getInt("courseId") })
            assertEquals(listOf(1, 2), (0 until cards.length()).map { cards.getJSONObject(it).getInt("poemId") })

            bridge.speech("""{"qAnswerText":"床前明月光","totalDuration":"2","questionId":1010201}""")
            // Scoring may answer several times; only the script marked as the last response
            // carries the final score.
            runUntil("the score") { shadowOf(web).lastEvaluatedJavascript?.contains("\"isLastResponse\":true") == true }
            assertTrue(shadowOf(web).lastEvaluatedJavascript, shadowOf(web).lastEvaluatedJavascript.endsWith("\"overall\":100})"))

            bridge.finishGame()
            runUntil("the end") { game.isFinishing }
            // Ending the game must finish the memory screen and also send the page the memory
            // finish event.
            assertTrue(root.reactInstanceManager.currentReactContext!!.jsCalls().contains("memoryFinishEvent"))
        } finally {
            speech.stop(1000)
            SessionPlayer.closeSessions()
        }
    }

    /** A course item without one of its numbers is still answered and starts the challenge, with that number as 0. */
    @Test
    fun aMemoryCourseWithoutANumberIsStillAnsweredAndChallenged() {
        val (_, _, module) = open("memory")
        var answer = ""
        module.startDownloadMemoryBundle(Arguments.makeNativeArray(listOf(mapOf("courseId" to 103.0, "resourceUrl" to "")))) { answer = it[0] as String }
        // The item lacks poemId and resourceVersion, and its URL is empty, so nothing can be
        // fetched and state 0 comes back right away.
        assertEquals(0, JSONObject(answer).getInt("state"))
        module.startChallenge(map("courseMap" to listOf(mapOf("courseId" to 103.0, "poemId" to 3.0))))
        assertEquals(MemoryActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aMemoryCourseWithoutItsZipOrSpaceFails() {
        val (_, _, module) = open("memory")
        var answer = ""
        module.startDownloadMemoryBundle(Arguments.makeNativeArray(listOf(mapOf("courseId" to 103.0, "poemId" to 3.0, "resourceVersion" to 1.0, "resourceUrl" to "")))) { answer = it[0] as String }
        assertEquals(0, JSONObject(answer).getInt("state"))

        answer = ""
        // With external storage removed, both downloads fail for lack of space, which leads to the
        // storage toast checked at the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        // two courses that both fail: the page's callback, which takes one call, is answered once
        val courses = listOf(103 to 3, 104 to 4).map { (course, poem) ->
            mapOf("courseId" to course.toDouble(), "poemId" to poem.toDouble(), "resourceVersion" to 1.0, "resourceUrl" to TestBackend.backend.url("/files/memory/${course}_$poem.zip"))
        }
        var answers = 0
        // Counting the calls shows whether the one-shot callback was answered more than once.
        module.startDownloadMemoryBundle(Arguments.makeNativeArray(courses)) { answer = it[0] as String; answers++ }
        assertTrue(idleUntil { answer.isNotEmpty() })
        assertEquals(0, JSONObject(answer).getInt("state"))
        // `idleUntil` gives false when the condition never holds, so this passes only if no second
        // answer arrives.
        assertFalse(idleUntil { answers > 1 })
        assertEquals("存储空间不足，请清理磁盘空间后重试", toastText())
    }

    private fun upgrade(url: String): Pair<RNBaseActivity, AppUpgradeDialogFragment> {
        val (activity, _, module) = open()
        module.checkUpgrade(null)
        module.checkUpgrade(map("upgradeType" to 1.0, "version" to "3.2.0", "downloadUrl" to url, "upgradeTitle" to "发现新版本", "upgradeContent" to "a|b"))
        idleUntil { activity.supportFragmentManager.findFragmentByTag("AppUpgradeDialogFragment")?.view != null }
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is AppUpgradeDialogFragment })
        val dialog = activity.supportFragmentManager.findFragmentByTag("AppUpgradeDialogFragment") as AppUpgradeDialogFragment
        // Confirming starts the download of the package at `url`; the caller waits for its result.
        dialog.requireView().findViewById<View>(com.valdenix.maodou.poetry.R.id.confirmBtn).performClick()
        return activity to dialog
    }

    @Test
    fun upgradeDownloadsTheApkAndInstallsItThroughTheFileProvider() {
        // The app is allowed to request package installs, so the download can go on to the install
        // screen.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        forgetFileProviderRoots()
        val (_, dialog) = upgrade(TestBackend.backend.url("/files/upgrade/3.2.0.apk"))
        var install: Intent? = null
        // The condition both stores the started intent and tests it, so `install` holds the
        // install request once it appears.
        assertTrue(idleUntil { install = shadowOf(app).nextStartedActivity; install != null })
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install!!.action to install!!.type)
        assertEquals("content://${app.packageName}.fileprovider", install!!.data.toString().substringBeforeLast('/').substringBeforeLast('/'))
        // Reading through the content resolver proves the provider serves the downloaded,
        // non-empty file.
        app.contentResolver.openInputStream(install!!.data!!)!!.use { assertTrue(it.readBytes().isNotEmpty()) }
        assertFalse(dialog.isAdded)
    }

    @Test
    fun aFailedUpgradeDownloadClosesTheDialog() {
        // The backend does not serve this package, so the download fails, closing the dialog and
        // showing the error toast.
        val (_, dialog) = upgrade(TestBackend.backend.url("/files/upgrade/0.0.1.apk"))
        assertTrue(idleUntil { !dialog.isAdded })
        assertEquals("更新错误", toastText())
    }

    @Test
    fun buyPopupShowsTheRouteDialog() {
        val (activity, _, module) = open()
        module.showBuyPopup(map("id" to 7.0, "to" to 0.0, "imgUrl" to "", "link" to "", "parentVerify" to 2.0, "activityId" to 7.0,
            "closeButtonDisplay" to 1.0, "source" to 1.0, "mediaType" to 0.0))
        // The popup is shown as a fragment under the tag "rnDialog", which this test and the next
        // one look up.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("rnDialog") != null }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("rnDialog") is RouteDialogFragment<*>)
    }

    @Test
    fun jumpFromDialogShowsTheRouteDialogWhoseTapOpensItsRoute() {
        val (activity, _, module) = open()
        module.jumpFromDialog(map("jumpType" to 1.0, "img" to "", "androidRoute" to "/ui/ProfileActivity", "directUrl" to "",
            "activityId" to 8.0, "activityName" to "welfare"))
        idleUntil { activity.supportFragmentManager.findFragmentByTag("rnDialog")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("rnDialog") as RouteDialogFragment<*>
        // Tapping the dialog's image follows `androidRoute`, here the profile screen.
        dialog.requireView().findViewById<View>(R.id.dialogImg).performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun jsBackClosesThePage() {
        val (activity, _, module) = open()
        module.onBack()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bgmStateTurnsTheBackgroundMusicOnAndOff() {
        val (_, _, module) = open()
        val played = mutableListOf<Boolean>()
        val home = object { // as the picture-book home hears it
            @Subscribe fun on(event: BaseActivity.PlayMusicEvent) { played += event.isPlayMusic }
        }
        // Uses EventBus's default posting mode, so each event is delivered during the call that
        // posts it and `played` is complete before the assertion; the `finally` block unregisters
        // the listener even on failure.
        EventBus.getDefault().register(home)
        try {
            module.changeBgmState(map("state" to true))
            module.changeBgmState(map("state" to false))
        } finally {
            EventBus.getDefault().unregister(home)
        }
        assertEquals(listOf(true, false), played)
    }

    @Test
    fun levelSwitchAndLogoutCloseThePage() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val courses = home.findViewById<RecyclerView>(R.id.homeCourseRecyclerView).adapter as CourseListAdapter
        // The home must show level 1's course first, so the later change to course 102 can only
        // come from the reload.
        await("level 1's course") { courses.getCourseAt(0)?.courseId == 101 }
        // the level the page's own request leaves on the stand-in; the home loads it again
        TestBackend.backend.accountFor("13800000019").info.addProperty("userLevel", 2)
        val (activity, _, module) = open()
        module.switchToCourseLevel(map("courseLevel" to 2.0))
        // Switching levels closes the page at once, while the home reloads in the background until
        // course 102 shows second.
        assertTrue(activity.isFinishing)
        await("level 2's course") { courses.getCourseAt(1)?.courseId == 102 }

        val (other, _, module2) = open()
        // A second page is opened because the first one has finished; logging out clears the
        // stored user and sends the app to the login transfer screen.
        module2.logOut()
        assertTrue(other.isFinishing)
        assertNull(AuthManager.instance.userInfo2)
        assertEquals(LoginPoemTransferActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDeniedPermissionIsExplainedAndAnsweredToJs() {
        val (activity, _, _) = open()
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA)
        var results: IntArray? = null
        activity.requestPermissions(arrayOf(android.Manifest.permission.CAMERA), 5) { _, _, grants -> results = grants; true }
        val asked = shadowOf(activity).lastRequestedPermission
        // Robolectric does not answer permission requests, so the denial is fed back to the
        // activity by hand.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        assertTrue(idleUntil { results != null })
        // -1 is `PackageManager.PERMISSION_DENIED`, passed to the callback unchanged.
        assertEquals(-1, results!![0])
        assertTrue(activity.supportFragmentManager.findFragmentByTag("PermissionDialogFragment") is com.baijiahulian.maodou.dialog.PermissionDialogFragment)
    }

    @Test
    fun backWithoutJsAndTheFinishEventsCloseOnlyTheirEntry() {
        val (activity, _, _) = open()
        // The default entry ignores the purchase event and closes only on back, with no page
        // script handling it.
        EventBus.getDefault().post(BuyFinishedEvent())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        // The expand entry closes on the purchase event but not on the download event; the
        // download entry, below, closes on the download event.
        val (expand, _, _) = open(RNBaseActivity.ENTRY_VALUE_EXPAND)
        EventBus.getDefault().post(DownloadFinishedEvent())
        assertFalse(expand.isFinishing)
        EventBus.getDefault().post(BuyFinishedEvent())
        assertTrue(expand.isFinishing)

        val (download, _, _) = open(RNBaseActivity.ENTRY_VALUE_DOWNLOAD)
        EventBus.getDefault().post(DownloadFinishedEvent())
        assertTrue(download.isFinishing)
    }
}
