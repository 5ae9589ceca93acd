/*
 * Presents the course levels as a full-screen panel that slides up from the bottom, where the user
 * picks a level and confirms it. onCreate sets window flags and orientation before super.onCreate,
 * creates HomeCourseViewModel, builds the horizontal list, then loads the levels and binds the
 * clicks. The adapter has to be built before the load result or the listener code touches it. The
 * load result sets both level fields to the server's level, marks that item and scrolls to it;
 * item clicks then change only selectCourseLevel. Confirming an unchanged level closes at once. A
 * changed level opens LevelChangeDialogFragment, and after it reports a change the panel slides
 * out and finishes.
 */
package com.baijiahulian.maodou.introduction

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.vo.CourseLevel
import com.baijiahulian.maodou.data.vo.CourseLevelResult
import com.baijiahulian.maodou.dialog.LevelChangeDialogFragment
import com.baijiahulian.maodou.level.adapter.CourseLevelAdapter
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModelFactory
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import me.jessyan.autosize.utils.ScreenUtils

open class CourseLevelActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var courseLevelAdapter: CourseLevelAdapter
    private var currentCourseLevel = 1
    private var selectCourseLevel = 1
    private var courseLevels: List<CourseLevel> = emptyList()
    /**
     * Holds the level request subscription; onDestroy disposes it, so a late result is not
     * delivered to a destroyed activity.
     */
    private val compositeDisposable = CompositeDisposable()
    protected lateinit var mViewModel: HomeCourseViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        // These flags are set before super.onCreate and setContentView: they keep the screen on
        // and hide the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        LoganUtils.logDebug(TAG, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT)
        // Landscape is requested on every SDK except 26; on 26 the orientation is not set here.
        if (Build.VERSION.SDK_INT != 26) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poem_course_level)
        // Applies the style's bottom window animation; the panel's own slide comes from animateIn.
        window.setWindowAnimations(R.style.Theme_AppCompat_NoActionBar_Transparent_BottomAnim)
        // The factory is built here from ViewModelFactory's data repository, because this activity
        // does not extend MvvmActivity.
        mViewModel = ViewModelProvider(this, HomeCourseViewModelFactory(ViewModelFactory.getDataRepo())).get(HomeCourseViewModel::class.java)
        initRecyclerView()
        loadCurrentLevel()
        bindListeners()
        animateIn(findViewById<ConstraintLayout>(ViewIds.courseLevelRootView))
    }
    /**
     * Slides the root up from one screen height below (the second entry of getScreenSize) to 0
     * over 500 ms, accelerating.
     */
    private fun animateIn(view: View) {
        val animators = ObjectAnimator.ofFloat(view, "translationY", ScreenUtils.getScreenSize(view.context)[1].toFloat(), 0f)
        val animatorSet = AnimatorSet()
        animatorSet.play(animators)
        animatorSet.duration = 500
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.start()
    }
    /**
     * Reverse slide, from 0 to one screen height in 500 ms. onBackPressed runs only when the
     * animation ends, so the screen closes after the panel has left the view.
     */
    private fun animateOut(view: View) {
        val animators = ObjectAnimator.ofFloat(view, "translationY", 0f, ScreenUtils.getScreenSize(view.context)[1].toFloat())
        val animatorSet = AnimatorSet()
        animatorSet.play(animators)
        animatorSet.duration = 500
        animatorSet.interpolator = AccelerateInterpolator()
        animatorSet.start()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                onBackPressed()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}

        })
    }

    private fun loadCurrentLevel() {
        // The intent value, default 1, only holds until handleCourseLevelResult replaces both
        // levels with the server's.
        currentCourseLevel = intent.getIntExtra(COURSE_LEVEL_KEY, 1)
        selectCourseLevel = currentCourseLevel
        LoganUtils.logDebug(TAG, "currentCourseLevel:$currentCourseLevel")
        loadCourseLevels()
    }

    private fun loadCourseLevels() {
        mViewModel.getCourseLevelOptions(AuthManager.instance.uid).ioToMain().subscribe(Consumer { this.handleCourseLevelResult(it) }, CourseLevelErrorHandler()).addTo(compositeDisposable)
    }

    /**
     * On failure the list stays empty and both levels keep the intent value, so tapping start
     * closes the panel.
     */
    private fun CourseLevelErrorHandler() = object : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            showToast("获取课程级别失败")
            t.printStackTrace()
        }
    }

    private fun handleCourseLevelResult(it: CourseLevelResult) {
        LoganUtils.logDebug(TAG, "courseLevelResult:$it")
        courseLevels = it.courseLevelList
        selectCourseLevel = it.curCourseLevel
        currentCourseLevel=it.curCourseLevel
        // Marks the item whose level equals the server level by changing the list's own objects;
        // other items keep the selected value they arrived with.
        courseLevels.forEachIndexed { index, courseLevel ->
            if (courseLevel.courseLevel == it.curCourseLevel) {
                courseLevels[index].selected = true
            }
        }
        // After the adapter update, the list scrolls so that position n - 1 is at the start with
        // zero offset; for example, level 3 scrolls to index 2. This lands on the right item only
        // when level n is stored at index n - 1.
        courseLevelAdapter.updateLevels(courseLevels)
        (findViewById<RecyclerView>(ViewIds.levelRv).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it.curCourseLevel - 1, 0)
    }

    private fun initRecyclerView() {
        courseLevelAdapter = CourseLevelAdapter(this)
        findViewById<RecyclerView>(ViewIds.levelRv).adapter = courseLevelAdapter
        findViewById<RecyclerView>(ViewIds.levelRv).layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposed after super.onDestroy, which drops any pending level request.
        compositeDisposable.dispose()
    }

    private fun bindListeners() {
        findViewById<ImageView>(ViewIds.commonBack).setOnClickListenerWithEffect(this)
        courseLevelAdapter.setOnItemClickListener(object : CourseLevelAdapter.OnItemClickListener {
            // Clicks only record the pick; nothing is confirmed until the start button is tapped.
            override fun onItemClick(courseLevel: CourseLevel, position: Int, view: View) {
                selectCourseLevel = courseLevel.courseLevel
            }
        })
        findViewById<FontTextView>(ViewIds.startLearnImageView).setOnClickListenerWithEffect(this)
    }

    /**
     * Finishes with no exit transition. The back arrow, the unchanged-level path and the end of
     * animateOut all close the screen this way.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onClick(view: View?) {
        when (view) {
            findViewById<ImageView>(ViewIds.commonBack) -> onBackPressed()
            findViewById<FontTextView>(ViewIds.startLearnImageView) -> showChangeCourseDialog()
        }
    }

    /**
     * After a successful load, currentCourseLevel holds the server's level, so only a click on a
     * different level leads to the dialog.
     */
    private fun showChangeCourseDialog() {
        if (currentCourseLevel == selectCourseLevel) {
            onBackPressed()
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
                // Finishing waits for the slide-out, because animateOut calls onBackPressed when
                // its animation ends.
                animateOut(findViewById<ConstraintLayout>(ViewIds.courseLevelRootView))
            }
        })
        levelChangeDialogFragment.show(supportFragmentManager, "LevelChangeDialogFragment")
    }

    companion object {
        private const val TAG = "CourseLevelActivity"
        private const val COURSE_LEVEL_KEY = "course_level_key"
    }
}
