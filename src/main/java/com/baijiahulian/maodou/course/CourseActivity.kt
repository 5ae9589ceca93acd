/*
 * Shows one course's sessions in a horizontal list and handles downloading, unpacking, verifying
 * and opening them. onCreate first turns the intent extras into a CourseBaseInfo in initData2.
 * initView2 depends on that object: it either loads the cached course at once or shows the
 * download panel. When a download completes it runs the same loadCourse2 path. Loaded sessions go
 * to refreshSessionStatus. It checks them against the view model's verifySession map, trims both
 * the adapter list and the cached resource in CourseResourceManager, and recounts open sessions.
 * EventBus events trigger that refresh again or change the study-report flag. Item clicks open a
 * session screen or the report screen through ARouter.
 */
package com.baijiahulian.maodou.course

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.a.DownloadUtil.DownloadState
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.course.question.manager.initQuestionConfigV3
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.home.CourseRouteParams
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.DownloadUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.valdenix.maodou.poetry.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.HttpException
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class CourseActivity : MvvmActivity<CourseViewModel>() {

    /**
     * Set only when a download already known to the view model is resumed; it tells the completion
     * callback to unzip the package before loading.
     */
    private var isDownloading = false
    private var courseId: Int = 0
    private var courseWeekId: Int = 0
    /**
     * Starts as weekType == 1. onBackPressed uses it to post the report request, and a
     * CourseRouteParams event with from == 2 clears it.
     */
    private var needStudyReport = false
    private var weekType: Int = 0
    private var isResumed = false
    private var isPagePaused = false
    /**
     * Defaults to 100 when the extra is absent; the report screen is asked to create a report only
     * when this is exactly 100.
     */
    private var courseProgress: Int = 0
    private var courseBaseInfo: CourseBaseInfo? = null
    private var mAdapter: CourseAdapter? = null
    private var courseSessionName: String? = ""
    private var courseTitle = ""
    private var courseTitleTransfer = ""
    /**
     * Count of open sessions, excluding the report entry, minus one; refreshSessionStatus also
     * forces it back to -1 when every such session is open.
     */
    private var openSessionCount = -1

    /**
     * The handler reaches the activity only through a WeakReference, so messages still queued do
     * not keep a finished activity reachable.
     */
    private var mHandler = ActivityHandler(WeakReference(this))

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createCourseViewModel()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_course
    }

    /**
     * initData2 must run before initView2, because initView2 dereferences courseBaseInfo with !!
     * and would throw if it were still null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initQuestionConfigV3()

        initData2()
        initView2()

        EventBus.getDefault().register(this)

        val hashMap = HashMap<String, Any>()
        hashMap["course"] = DownloadUtils.getCourseKey()
        val propertyJson = AnalyticsTracker.buildParams(hashMap)
        AnalyticsTracker.trackEvent("read_course_browse_course", propertyJson)

    }

    /**
     * Restarts the 3-second delayed message 1 only if the adapter already has items, and empties
     * the shared score map on every return to the page.
     */
    override fun onResume() {
        super.onResume()
        isResumed = true
        if (mAdapter!!.itemCount > 0) {
            mHandler.removeCallbacksAndMessages(null)
            mHandler.sendEmptyMessageDelayed(1, 3000)
        }
        DownloadUtils.getScoreMap().clear()
        setPageActive(true)
    }

    /**
     * Clears every pending message before posting message 0, so a delayed message 1 from onResume
     * or scrolling cannot fire after the pause.
     */
    override fun onPause() {
        // isPagePaused is set to false here, but setPageActive(false) below leaves it true when
        // onPause returns.
        super.onPause()
        isResumed = false
        isPagePaused = false
        mHandler.removeCallbacksAndMessages(null)
        mHandler.sendEmptyMessage(0)

        setPageActive(false)
    }

    /**
     * Resets the shared downloading flag so a later screen does not see it still set, and
     * unregisters the EventBus subscriptions made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        DownloadUtils.setDownloading(false)
        EventBus.getDefault().unregister(this)
    }

    /** The page is in front (true) or left (false); kept for the page's own pause state. */
    private fun setPageActive(active: Boolean) {
        isPagePaused = !active
        LoganUtils.instance.logDebug("CourseActivity", "page active: $active")
    }

    /**
     * Carries no data; posting it only makes this screen re-verify sessions without rebuilding the
     * list.
     */
    class CourseRefreshEvent {

    }

    @Subscribe
    fun onEvent(event: CourseRefreshEvent) {
        LoganUtils.instance.logDebug("CourseActivity", "onEvent() called with: event = [" + event + "]")
        // Passing false with no sessions makes refreshSessionStatus patch item statuses through
        // updateCourseStatus instead of replacing the list.
        refreshSessionStatus(false, null)
    }

    /**
     * Keys of the verify map are session ids as strings. Every key passes its session id list to
     * filterSessions and is recorded in ids. When the map is not empty, entries whose id is not a
     * key are removed from the copied list and from the cached course list. Cached ids are Ints
     * and are compared through toString().
     */
    private fun refreshSessionStatus(isFromZero: Boolean, originSessions: List<CourseSession>?) {
        mViewModel.verifySession(courseBaseInfo!!.id)
                .ioToMain()
                .subscribe({
                    LoganUtils.instance.logDebug("CourseActivity", "onEvent: $it")
                    val ids = HashMap<String, Int>()

                    for (key in it.keys) {
                        LoganUtils.instance.logDebug("CourseActivity", "onEvent key: $key")
                        LoganUtils.instance.logDebug("CourseActivity", "onEvent value: " + it[key])

                        // filterSessions replaces the cached lists in place, so each key narrows
                        // the lists left by the keys handled before it.
                        filterSessions(it[key]!!.sessionList)
                        ids[key] = 1
                    }

                    //cache移除多余项
                    val mNewChapterList: MutableList<CourseSession> = ArrayList()
                    // Without originSessions the copy stays empty, so only the cached course list
                    // is pruned below.
                    if (originSessions != null)
                        mNewChapterList.addAll(originSessions)
                    if (ids.isNotEmpty()) {
                        val iterator = mNewChapterList.iterator()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            if (ids[next.id] == null) {
                                LoganUtils.instance.logDebug("CourseActivity", "list移除不需要的course " + next.id)
                                iterator.remove()
                            }
                        }

                        val s = CourseResourceManager.instance.getResource(DownloadUtils.getResourceKey())
                        val courseInfos = s?.courseModel?.courseInfoList
                        if (courseInfos != null) {
                            val iterator1 = courseInfos.iterator()
                            while (iterator1.hasNext()) {
                                val nextCourse = iterator1.next()
                                if (ids[nextCourse.id.toString()] == null) {
                                    LoganUtils.instance.logDebug("CourseActivity", "cache移除不需要的course " + nextCourse.id)
                                    iterator1.remove()
                                }
                            }
                        }
                    }

                    // The count restarts at -1 and each open non-report session adds one, so k
                    // open sessions give k - 1.
                    openSessionCount = -1

                    var last = false
                    // Only the first load after loadCourse2 replaces the adapter data;
                    // event-driven refreshes just update statuses from the map.
                    if (isFromZero && originSessions != null) {
                        mAdapter!!.setCourseList(mNewChapterList)

                        for (bean in mNewChapterList) {
                            // The id "8" marks the report entry. It sets last but never counts as
                            // an open session.
                            if (bean.courseStatus != null && bean.courseStatus!!.isOpen == 1 && "8" != bean.id)
                                openSessionCount++
                            if ("8" == bean.id)
                                last = true
                        }

                        centerRecyclerIfFits()

                    } else {
                        mAdapter!!.updateCourseStatus(it)

                        for (value in it.values) {
                            if (value != null && value.isOpen == 1 && !value.isStudy)
                                openSessionCount++
                            if (value.isStudy)
                                last = true
                        }
                    }

                    // The report entry takes one slot of the map, so the all-open target is size -
                    // 2 with it and size - 1 without it. For example, five values with a report
                    // entry and all four others open give a count of 3, which equals 5 - 2, so the
                    // count becomes -1.
                    if (last) {
                        if (openSessionCount == it.values.size - 2) openSessionCount = -1
                    } else {
                        if (openSessionCount == it.values.size - 1) openSessionCount = -1
                    }
                    // The delayed message is restarted only while the page is resumed, matching
                    // what onResume and the scroll listener do.
                    if (isResumed) {
                        mHandler.removeCallbacksAndMessages(null)
                        mHandler.sendEmptyMessageDelayed(1, 3000)
                    }
                }, {
                    LoganUtils.instance.logDebug("CourseActivity", "verifySession error:" + it.message)
                }).addTo(mDisposable)
    }

    /**
     * Keeps, in every cached course, only the sessions whose id appears in hasSessionIds. An empty
     * id list leaves all sessions in place. If none match, the old list is kept as well.
     */
    private fun filterSessions(hasSessionIds: List<Int>) {
        val s = CourseResourceManager.instance.getResource(DownloadUtils.getResourceKey())
        if (s != null) {
            val mCourseInfos = s.courseModel.courseInfoList
            for (courseInfo in mCourseInfos) {
                var needShowSessionIDs: MutableList<Session> = ArrayList()

                if (hasSessionIds.isEmpty()) {
                    LoganUtils.instance.logDebug("CourseActivity", "need to show session is null, so all session need")
                } else {
                    // The outer loop walks the course's sessions in order and the inner loop walks
                    // the ids. The kept list therefore follows session order, and an id listed
                    // twice adds its session twice.
                    for (sessionId in courseInfo.sessionList) {
                        for (hasSessionId in hasSessionIds) {
                            var mHasSessionId : Int = hasSessionId
                            LoganUtils.instance.logDebug("CourseActivity", "compare id : $mHasSessionId  session id : ${sessionId.sessionId}")

                            if (sessionId.sessionId == mHasSessionId) {
                                needShowSessionIDs.add(sessionId)
                                LoganUtils.instance.logDebug("CourseActivity", "need to show session id : $mHasSessionId")
                            }
                        }
                    }

                    LoganUtils.instance.logDebug("CourseActivity", "need to test session is $needShowSessionIDs")
                    if (needShowSessionIDs.isNotEmpty())
                        courseInfo.sessionList = needShowSessionIDs
                }
            }
        }
    }

    /**
     * Reads the routing extras. The course key is title plus session name, and because this is
     * string concatenation a null session name is appended as "null".
     */
    private fun initData2() {
        courseId = intent.getIntExtra("course_id", 0)
        courseWeekId = intent.getIntExtra("course_week_id", 0)
        courseSessionName = intent.getStringExtra("course_session_name")
        weekType = intent.getIntExtra("week_type", 0)
        needStudyReport = weekType == 1
        courseProgress = intent.getIntExtra("course_progress", 100)
        courseTitle = intent.getStringExtra("course_title") ?: ""
        // Falls back to the plain title when no transfer title is passed, and this value becomes
        // courseBaseInfo.name, the key used for caching and the adapter.
        courseTitleTransfer = intent.getStringExtra("course_title_transfer") ?: courseTitle
        val courseUrl = intent.getStringExtra("course_url") ?: ""
        val courseVersion = intent.getLongExtra("course_version", 0L)
        LoganUtils.instance.logDebug("CourseActivity", "initData() called with courseWeekId = [$courseWeekId] courseId = [$courseId], courseName = [$courseTitle], courseUrl = [$courseUrl], courseVersion = [$courseVersion]")

        // finish() is called when the title or the url is missing.
        if (courseTitle.isEmpty() || courseUrl.isEmpty()) {
            showToast("资源异常")
            finish()
        }

        DownloadUtils.setCourseName(courseTitle)
        DownloadUtils.setCourseKey(courseTitle + courseSessionName)
        DownloadUtils.setVersion(courseVersion)

        LoganUtils.instance.logDebug("CourseActivity", "courseName.length:" + courseTitle.length)
        // Titles longer than 11 characters get 18dp text and shorter ones 20dp; for example, a
        // 12-character title is drawn at 18dp.
        if (courseTitle.length > 11) {
            findViewById<FontTextView>(R.id.courseNameTitle).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        } else {
            findViewById<FontTextView>(R.id.courseNameTitle).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        }

        findViewById<FontTextView>(R.id.courseNameTitle).text = courseTitle

        // Drops everything up to and including the first "/". For example, "x/y/z.zip" becomes
        // root + "y/z.zip", and a url without "/" is appended whole because indexOf returns -1.
        val courseDir = FileUtils2.getExternalFilesRoot() + courseUrl.substring(courseUrl.indexOf("/") + 1)

        LoganUtils.instance.logDebug("CourseActivity", "initData courseDefaultUrl: $courseUrl")
        LoganUtils.instance.logDebug("CourseActivity", "initData courseId: $courseId")

        courseBaseInfo = CourseBaseInfo(courseId, courseUrl, courseDir, courseTitleTransfer, courseVersion)

        // Runs in parallel with the course load and only stores the teacher video url and buy link
        // in DownloadUtils.
        fetchTeacherVideo()

    }

    override fun onBackPressed() {
        super.onBackPressed()
        DownloadUtils.setDownloading(false)
        // The route event with from == 1 carries courseId; a matching event with from == 2 clears
        // the flag so it is not posted.
        if (needStudyReport) {
            EventBus.getDefault().post(CourseRouteParams(1, courseId))
        }
    }

    @Subscribe
    fun onShowDialogEvent(event: CourseRouteParams) {
        if (event.from == 2) {
            needStudyReport = false
        }
    }

    /**
     * Each call builds a new adapter and adds another scroll listener. onRetryClick calls it again
     * after initData2 has rebuilt courseBaseInfo.
     */
    private fun initView2() {

        mAdapter = CourseAdapter(courseBaseInfo!!.name)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }

        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // An idle list queues message 1 after 3000 ms. Any drag or fling cancels it and
                // posts message 0 at once, so only one delayed message is ever pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mHandler.removeCallbacksAndMessages(null)
                    mHandler.sendEmptyMessageDelayed(1, 3000)
                } else {
                    mHandler.removeCallbacksAndMessages(null)
                    mHandler.sendEmptyMessage(0)
                }
            }
        })

        findViewById<ImageView>(R.id.backBtn).setOnClickListenerWithEffect { onBackPressed() }
        // A course that is not cached goes to the download panel; a cached one shows the loading
        // animation and loads at once.
        if (!mViewModel.ensureCourseCached(courseBaseInfo!!.name, courseBaseInfo!!.version)) {
            refreshDownloadState()
        } else {
            showLoading(true)
            loadCourse2()
        }

        mAdapter!!.setListener(object : OnItemClickListener {
            override fun onItemClick(view: View, pos: Int, data: Any) {
                // Clickability is restored in the same call, after startCourse2 has started
                // navigation synchronously.
                view.isClickable = false
                mHandler.removeCallbacksAndMessages(null)
                mHandler.sendEmptyMessage(0)
                LoganUtils.instance.logDebug("CourseActivity", "XIAOMI click into course")
                startCourse2(pos, data as CourseSession)
                view.isClickable = true
            }
        })
    }

    /**
     * Showing reloads the Lottie asset each time from lottie_loading.json with images from the
     * images folder. Hiding cancels the animation as well as hiding the layout.
     */
    private fun showLoading(isShow: Boolean) {
        if (isShow) {
            findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.loadingAv).imageAssetsFolder = "images"
            findViewById<LottieAnimationView>(R.id.loadingAv).setAnimation("lottie_loading.json")
            findViewById<LottieAnimationView>(R.id.loadingAv).playAnimWithoutSystemScaleValue(findViewById<LottieAnimationView>(R.id.loadingAv))
        } else {
            findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.loadingAv).cancelAnimation()
        }
    }

    /**
     * If the view model already knows this course, it resumes through prepareDownload and marks
     * isDownloading so the zip is processed afterwards. Otherwise it clicks the download button
     * itself, which starts downloadCourse without that flag.
     */
    private fun refreshDownloadState() {
        if (stateLayout?.isLoading()!!) {
            stateLayout?.hideLoading()
        }
        findViewById<FrameLayout>(R.id.downloadLayout).visibility = View.VISIBLE
        findViewById<FontTextView>(R.id.downloadBtn).setOnClickListener {
            downloadResourcePackage(mViewModel.downloadCourse(courseBaseInfo!!))
        }

        LoganUtils.instance.logDebug("CourseActivity", "mCourseBaseInfo:${courseBaseInfo}")

        if (mViewModel.isDownloaded(courseBaseInfo!!)) {
            LoganUtils.instance.logDebug("CourseActivity", "正在下载,展示下载进度 ")
            isDownloading = true
            downloadResourcePackage(mViewModel.prepareDownload(courseBaseInfo!!))
        } else {
            findViewById<FontTextView>(R.id.downloadBtn).performClick()
        }

    }

    @SuppressLint("SetTextI18n")
    private fun downloadResourcePackage(task: Observable<DownloadState>?) {
        val memorySize = FileUtils2.getExternalFreeSpaceMb()

        LoganUtils.instance.logDebug("CourseActivity", "initView memorySize: $memorySize")

        if (memorySize < 200) {
            showToast("存储空间不足，请清理磁盘空间后重试")
            return
        }

        // One percent of progress moves the Lottie by 2.1dp, so progress 50 shifts it by the pixel
        // value of 105dp across the 210dp track.
        val offsetX = AutoSizeUtils.dp2px(this@CourseActivity, 210F) / 100F
        if (task != null) {
            findViewById<FontTextView>(R.id.downloadBtn)?.visibility = View.INVISIBLE
            findViewById<ConstraintLayout>(R.id.downloadConstraintLayout)?.visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.downloadLottie)?.playAnimWithoutSystemScaleValue(findViewById<LottieAnimationView>(R.id.downloadLottie))
            task
                    .ioToMain()
                    .subscribe({ c ->
                        findViewById<LottieAnimationView>(R.id.downloadLottie)?.translationX = c.progress * offsetX
                        findViewById<FontTextView>(R.id.downloadText)?.text = "资源包下载中${c.progress}%"
                    }, { e ->
                        LoganUtils.instance.logError("CourseActivity", "initView() called ${e.message}")
                        showToast("下载失败,请稍后重试")
                        findViewById<FontTextView>(R.id.downloadBtn)?.visibility = View.VISIBLE
                        findViewById<LottieAnimationView>(R.id.downloadLottie)?.translationX = 0F
                        findViewById<ConstraintLayout>(R.id.downloadConstraintLayout)?.visibility = View.GONE
                        findViewById<LottieAnimationView>(R.id.downloadLottie)?.pauseAnimation()
                        e.printStackTrace()

                    }, {
                        // The unzip goes from zipPath to the same path without ".zip" and is keyed
                        // by the course name and version. It runs at most once, because the flag
                        // is cleared right after.
                        if (isDownloading) {
                            LoganUtils.instance.logDebug("CourseActivity", "handleResource 111")
                            mViewModel.processCourseZip(courseBaseInfo!!.zipPath, courseBaseInfo!!.zipPath.replace(".zip", ""), courseBaseInfo!!.name, courseBaseInfo!!.version)
                            isDownloading = false
                        }

                        LoganUtils.instance.logDebug("CourseActivity", "download: complete mCoursePath= " + courseBaseInfo)

                        showLoading(true)
                        loadCourse2()

                        val hashMap = HashMap<String, Any>()
                        hashMap["course"] = DownloadUtils.getCourseKey()
                        val propertyJson = AnalyticsTracker.buildParams(hashMap)
                        AnalyticsTracker.trackEvent("read_course_download_resource_package_success", propertyJson)

                    }).addTo(mDisposable)
        }
    }

    /**
     * Records the click with the segment name and a lock value of "否" when isOpen is 1 and "是"
     * otherwise, then routes by session id.
     */
    private fun startCourse2(pos: Int, data: CourseSession) {

        LoganUtils.instance.logDebug("CourseActivity", "startCourse() called with: position = [$pos]")

        val hashMap = HashMap<String, Any>()
        hashMap["course"] = DownloadUtils.getCourseKey()
        hashMap["segment"] = data.name
        val str = if (data.courseStatus != null && data.courseStatus!!.isOpen == 1) "否" else "是"
        hashMap["lock_status"] = str
        val propertyJson = AnalyticsTracker.buildParams(hashMap)
        AnalyticsTracker.trackEvent("read_course_click_segment", propertyJson)

        // The report screen opens only when the course resource is cached under the current
        // resource key; otherwise the click does nothing.
        if ("8" == data.id) {
            if (CourseResourceManager.instance.getResource(DownloadUtils.getResourceKey()) == null)
                return

            ARouter
                    .getInstance()
                    .build("/ui/StudyReportActivity")
                    .withString("key_video_url", "")
                    .withBoolean("need_create_studyreport", courseProgress == 100)
                    .withString("course_session_name", courseSessionName)
                    .withString("from", javaClass.simpleName)
                    .navigation(this)
        } else {
            // A non-numeric session id throws before navigation and is only printed. The check for
            // pos == 0 still runs afterwards.
            try {
                ARouter
                        .getInstance()
                        .build("/course/SessionActivity")
                        .withInt("session_id_key", data.id.toInt())
                        .withString("course_session_name", courseSessionName)
                        .withInt("session_position_key", pos)
                        .withInt("course_progress", courseProgress)
                        .withInt("course_id", courseId)
                        .withInt("week_type", weekType)
                        .navigation(this)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }

            if (pos == 0) {
                reportAttendClass()
            }
        }

    }

    /**
     * Only the first position counts as attending class. The fetchPageData result and any error
     * are both discarded.
     */
    private fun reportAttendClass() {
        val hashMap = HashMap<String, Any>()
        hashMap["course"] = courseTitle + courseSessionName
        val propertyJson = AnalyticsTracker.buildParams(hashMap)
        AnalyticsTracker.trackEvent("read_course_attend_class", propertyJson)
        mViewModel.fetchPageData(courseId)
                .ioToMain()
                .subscribe({}, {}, {})
                .addTo(mDisposable)
    }

    /**
     * Hides the download panel first. Sessions are loaded on the io scheduler and shown on the
     * main thread. A CompositeException sends the user back to the download state. HTTP,
     * unknown-host and timeout errors show the network error layout, and any other error is only
     * logged.
     */
    private fun loadCourse2() {
        LoganUtils.instance.logDebug("CourseActivity", "loadCourse() called" + " mCourseBaseInfo:" + courseBaseInfo)

        findViewById<FrameLayout>(R.id.downloadLayout).visibility = View.GONE

        mViewModel.loadCourse(courseBaseInfo!!.name)
                .subscribeOn(Schedulers.io())
                .map { sessions ->
                    LoganUtils.instance.logDebug("CourseActivity", "load course finish then unzip file " + Thread.currentThread().name)

                    // The checks run while the observables are built; the zipped result is not subscribed.
                    runPreChecks()

                    sessions
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ contentSessions ->
                    LoganUtils.instance.logDebug("CourseActivity", "loadCourse finish = [$contentSessions]")
                    showLoading(false)
                    showContent(contentSessions)
                }, { e: Throwable ->
                    LoganUtils.instance.logDebug("CourseActivity", "loadCourse error = [$e]")
                    showLoading(false)
                    if (e is CompositeException) {
                        refreshDownloadState()
                    } else {
                        e.printStackTrace()
                        if (e is HttpException || e is UnknownHostException
                                || e is SocketTimeoutException) {
                            stateLayout?.showNetworkError()
                        }
                    }
                })
                .addTo(mDisposable)
    }

    /**
     * Observable.just takes an already computed value, so the four view model calls run in this
     * order each time this method is called.
     */
    private fun runPreChecks(): Observable<Boolean> {
        val s1 = Observable.just(mViewModel.clearSessions())
        val s2 = Observable.just(mViewModel.refreshCourses())
        val s3 = Observable.just(mViewModel.cancelRequests())
        val s4 = Observable.just(mViewModel.resumeRequests())
        return Observable.zip(s1, s2, s3, s4, Function4<Unit, Unit, Unit, Unit, Boolean> { _, _, _, _ ->
            true
        })
    }

    /**
     * Passes true so refreshSessionStatus replaces the adapter list with these sessions and
     * centers it when it fits.
     */
    private fun showContent(contentSessions: List<CourseSession>) {
        LoganUtils.instance.logDebug("CourseActivity", "showContent: $contentSessions")
        refreshSessionStatus(true, contentSessions)
    }

    /**
     * Estimated width is n × dp_150 plus (n − 1) × dp_9. For example, three items take 3×150 + 2×9
     * = 468dp, and gravity becomes CENTER only when the screen is wider than that.
     */
    fun centerRecyclerIfFits() {
        val screenWidth = ScreenUtils.getScreenSize(this@CourseActivity)[0].toFloat()
        val recyclerViewWidth = mAdapter!!.getItemCount() * resources.getDimension(R.dimen.dp_150) + (mAdapter!!.getItemCount() - 1) * resources.getDimension(R.dimen.dp_9)

        if (screenWidth > recyclerViewWidth) {
            val layoutParams = findViewById<RecyclerView>(R.id.recyclerView).layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER
        }
    }

    /**
     * Shows the state layout's loading view and reruns the whole setup, including reading extras
     * and choosing between download and load.
     */
    override fun onRetryClick() {
        LoganUtils.instance.logDebug("CourseActivity", "onNetworkRetry() called")
        stateLayout?.showLoading()
        initData2()
        initView2()
    }

    /**
     * Only a non-empty teacher video url is stored. The buy link is taken from the first entry of
     * canBuyList. Any exception while reading it, such as an empty list, is printed and leaves the
     * stored buy link as it was.
     */
    private fun fetchTeacherVideo() {
        mViewModel.fetchTeacherVideo(AuthManager.instance.uid, courseId)
                .ioToMain()
                .subscribe({ teacherVideo ->
                    LoganUtils.instance.logDebug("CourseActivity", "fetchTeacherVideo: $teacherVideo")

                    if (!TextUtils.isEmpty(teacherVideo.teacherVideoUrl)) {
                        DownloadUtils.setTeacherVideoUrl(teacherVideo.teacherVideoUrl ?: "")

                        try {
                            val canBuyList = teacherVideo.canBuyMap.canBuyList
                            val teacherCanBuy = canBuyList[0]
                            DownloadUtils.setBuyLink(teacherCanBuy.buyLink)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }, { e ->
                    LoganUtils.instance.logDebug("CourseActivity", "fetchTeacherVideo error:" + e.message)
                })
                .addTo(mDisposable)
    }

    companion object {

        /**
         * Handler() with no looper binds to the creating thread's looper, here the main thread, so
         * the 0 and 1 messages are handled there.
         */
        class ActivityHandler(act: WeakReference<CourseActivity>) : Handler() {

            private val activityRef = act

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Returns early once the activity has been collected.
                if (activityRef.get() == null) return

                val activity = activityRef.get()
            }

        }
    }

}
