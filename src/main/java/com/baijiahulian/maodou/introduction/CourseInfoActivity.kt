/*
 * Shows a course introduction page for a chosen course level and lets the user confirm a level
 * change. onCreate builds the horizontal level list, reads the starting level from the intent,
 * requests the levels through HomeCourseViewModel and wires the clicks, in that order, because the
 * load result and the click listener both use the adapter. Each load result or item click goes
 * through updateCourseLevel, which refreshes the list, rewrites the change button's text and
 * reloads the WebView for that level. Tapping the change button either closes the screen, when the
 * chosen level equals the starting one, or opens LevelChangeDialogFragment and closes once it
 * reports a change.
 */
package com.baijiahulian.maodou.introduction

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.vo.CourseLevel
import com.baijiahulian.maodou.data.vo.CourseLevelResult
import com.baijiahulian.maodou.dialog.LevelChangeDialogFragment
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo

class CourseInfoActivity : MvvmActivity<HomeCourseViewModel>(), View.OnClickListener {
    private lateinit var courseInfoAdapter: CourseLevelAdapter
    private var selectCourseLevel = 1// 选中的课程等级
    private val baseCourseIntroductionUrl = BackendEnv.getInstance().apiUrl + "/home/courseIntroduce?courseId="// 课程介绍URL

    /**
     * Level passed in through the intent, default 1; showChangeCourseDialog compares it with
     * selectCourseLevel to decide between closing and asking for confirmation. The load result
     * does not change it in this class.
     */
    private var currentCourseLevel = 1
    /**
     * Empty until the first successful load; the adapter gets this list on every level update.
     */
    private var courseLevelList: List<CourseLevel> = emptyList()

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactory.provideHomeCourseViewModelFactory()

    override fun getLayoutId(): Int {
        return R.layout.activity_course_introduction
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleRecyclerView()
        initData()
        bindListeners()
    }

    private fun initData() {
        LoganUtils.logDebug(TAG, "initData baseCourseIntroductionUrl:$baseCourseIntroductionUrl")
        currentCourseLevel = intent.getIntExtra(COURSE_LEVEL_KEY, 1)
        loadCourseLevels()
        val settings = findViewById<WebView>(ViewIds.courseInformationWebView).settings
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.javaScriptEnabled = true  //设置WebView属性，能够执行Javascript脚本
        settings.allowFileAccess = false//不允许访问文件
        settings.allowFileAccessFromFileURLs = false //不允许js访问文件URL
        settings.allowUniversalAccessFromFileURLs = false
        settings.javaScriptEnabled = true
    }

    private fun loadCourseLevels() {
        // Success goes to handleCourseLevelResult and failure to CourseInfoErrorHandler; the
        // subscription is collected in mDisposable.
        mViewModel.getCourseLevel(AuthManager.instance.uid).ioToMain().subscribe(Consumer { this.handleCourseLevelResult(it) }, CourseInfoErrorHandler()).addTo(mDisposable)
    }


    /**
     * Failure only shows a toast and prints the trace: the list stays empty, and neither the
     * change button nor the WebView is updated.
     */
    private fun CourseInfoErrorHandler() = object : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            showToast("获取内容级别失败")
            t.printStackTrace()
        }
    }

    /**
     * The server's current level, not the intent value, picks the first highlighted level and
     * page.
     */
    private fun handleCourseLevelResult(courseLevelResult: CourseLevelResult) {
        courseLevelList = courseLevelResult.courseLevelList
        updateCourseLevel(courseLevelResult.curCourseLevel)
    }

    /**
     * Both the load result and item clicks call this, so both paths refresh the adapter, the
     * button and the page in the same way.
     */
    private fun updateCourseLevel(curCourseLevel: Int) {
        courseInfoAdapter.updateLevels(curCourseLevel, courseLevelList)
        showCourseChangeTips(curCourseLevel)
    }

    private fun initTitleRecyclerView() {
        courseInfoAdapter = CourseLevelAdapter()
        findViewById<RecyclerView>(ViewIds.titleRecyclerView).adapter = courseInfoAdapter
        findViewById<RecyclerView>(ViewIds.titleRecyclerView).layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
    }

    private fun bindListeners() {
        findViewById<ImageView>(ViewIds.commonBack).setOnClickListenerWithEffect(this)
        findViewById<FontTextView>(ViewIds.courseChange).setOnClickListenerWithEffect(this)
        courseInfoAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                selectCourseLevel = (any as CourseLevel).courseLevel
                updateCourseLevel(selectCourseLevel)
            }
        })
    }

    /**
     * Also resets selectCourseLevel to the shown level, so the change button acts on the level
     * whose page is displayed.
     */
    private fun showCourseChangeTips(curCourseLevel: Int) {
        selectCourseLevel = curCourseLevel
        findViewById<FontTextView>(ViewIds.courseChange).text = String.format(resources.getString(R.string.course_change_tips), curCourseLevel)
        if (findViewById<FontTextView>(ViewIds.courseChange).visibility != View.VISIBLE) {
            findViewById<FontTextView>(ViewIds.courseChange).visibility = View.VISIBLE
        }

        // Example: level 3 gives baseCourseIntroductionUrl + "3&userId=" + the user id, so the
        // level number fills the courseId parameter.
        val courseIntroductionUrl = baseCourseIntroductionUrl + selectCourseLevel + "&userId=" + AuthManager.instance.userId

        if (!TextUtils.isEmpty(courseIntroductionUrl)) {
            // The load is posted 100 ms later on the WebView; each level switch posts its own
            // load, so the last one to run decides the page shown.
            findViewById<WebView>(ViewIds.courseInformationWebView).postDelayed({
                LoganUtils.logDebug(TAG, "courseIntroductionUrl:$courseIntroductionUrl")
                findViewById<WebView>(ViewIds.courseInformationWebView).loadUrl(courseIntroductionUrl)
            }, 100)

        }
    }

    override fun onClick(view: View?) {
        when {
            // The clicked view is matched by comparing it with a fresh findViewById lookup.
            view == findViewById<ImageView>(ViewIds.commonBack) -> onBackPressed()
            view == findViewById<FontTextView>(ViewIds.courseChange) -> showChangeCourseDialog()
        }
    }

    /**
     * An unchanged level closes the screen without a dialog. Otherwise both levels go to the
     * dialog as route arguments, and the screen finishes only when the dialog reports
     * onLevelChanged.
     */
    private fun showChangeCourseDialog() {
        if (currentCourseLevel == selectCourseLevel) {
            finish()
            return
        }
        LoganUtils.logDebug(TAG, "showChangeCourseTips currentCourseLevel: $currentCourseLevel")
        LoganUtils.logDebug(TAG, "showChangeCourseTips selectCourseLevel: $selectCourseLevel")
        val levelChangeDialogFragment = ARouter.getInstance().build("/dialog/LevelChangeDialogFragment")
                .withInt("arg_param_select_level", selectCourseLevel)
                .withInt("arg_param_current_level", currentCourseLevel)
                .navigation(this) as LevelChangeDialogFragment
        levelChangeDialogFragment.setDismissListener(object : LevelChangeDialogFragment.LevelChangeCallback {
            override fun onLevelChanged() {
                finish()
            }
        })
        levelChangeDialogFragment.show(supportFragmentManager, "LevelChangeDialogFragment")
    }

    companion object {
        private const val TAG = "CourseInfoActivity"
        private const val COURSE_LEVEL_KEY = "course_level_key"
    }
}
