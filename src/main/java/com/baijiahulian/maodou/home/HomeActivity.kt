package com.baijiahulian.maodou.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.b.SessionType
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.data.vo.CourseInfo
import com.baijiahulian.maodou.data.vo.HomeCourse
import com.baijiahulian.maodou.ui.adapter.CourseListAdapter
import com.baijiahulian.maodou.ui.callback.ItemActionListener
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.valdenix.maodou.poetry.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home screen: the signed-in user's course weeks as one list. A tap on a course opens its
 * session list; the pop-ups the server names for this entry are shown through HomeDialogManager.
 */
open class HomeActivity : MvvmActivity<HomeCourseViewModel>(), ItemActionListener {

    /** Posted when an activation went through: the home list is loaded again. */
    class ActiveJumpEvent

    protected val courseAdapter = CourseListAdapter()
    private val dialogManager = HomeDialogManager()

    override fun getLayoutId(): Int = R.layout.activity_home

    override fun getViewModelFactory() = ViewModelFactory.createHomeCourseViewModelFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        HomePoemActivity.screenHeight = resources.displayMetrics.heightPixels
        super.onCreate(savedInstanceState)
        val list = findViewById<RecyclerView>(R.id.homeCourseRecyclerView)
        list.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        list.adapter = courseAdapter
        courseAdapter.setListener(this)
        EventBus.getDefault().register(this)
        loadHome()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun loadHome() {
        val uid = AuthManager.instance.uid
        mViewModel.getHomeCourse(uid)
            .ioToMain()
            .subscribe({ showCourses(it) }, { LoganUtils.logError(TAG, "home course: ${it.message}") })
            .addTo(mDisposable)
        mViewModel.getCourseConfig(uid)
            .ioToMain()
            .subscribe({}, { LoganUtils.logError(TAG, "home config: ${it.message}") })
            .addTo(mDisposable)
        mViewModel.getDialogInfo(uid)
            .ioToMain()
            .subscribe({ info ->
                // One pop-up at a time: the first the server lists.
                info.unifiedPopList.firstOrNull()?.let { dialogManager.showRouteDialog(it, this) }
            }, { LoganUtils.logError(TAG, "home pop: ${it.message}") })
            .addTo(mDisposable)
    }

    private fun showCourses(home: HomeCourse) {
        courseAdapter.updateWeeks(
            home.weekListInfo.toMutableList(), home.curCourseId,
            home.courseLevelList.toMutableList(), home.curCourseLevel
        )
    }

    override fun onItemAction(view: View, action: Int, position: Int, data: Any) {
        val course = data as? CourseInfo ?: return
        // Level entries and week dividers carry negative marker ids, not courses.
        if (course.courseId <= 0) return
        // The course's study report and sessions read the course id from here.
        CourseInfoManager.instance.courseId = course.courseId
        startActivity(Intent(this, CourseActivity::class.java)
            .putExtra("course_id", course.courseId)
            .putExtra("course_week_id", course.weekCourseId)
            .putExtra("course_version", course.resourceVersion)
            .putExtra("course_title", course.courseName)
            .putExtra("course_session_name", course.courseTypeName)
            .putExtra("course_url", course.resourceUrl))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActiveJump(event: ActiveJumpEvent) {
        loadHome()
    }

    /** A customised course changes the home list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCourseCustomized(event: CourseCustomizedEvent) {
        loadHome()
    }

    /** Posted after a level switch, a profile edit or a purchase: the home list is loaded again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeChanged(event: HomeSpareOne) {
        loadHome()
    }

    /** The React Native pages post SessionType(1) after a level switch, a saved profile or a refresh request. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSessionType(event: SessionType) {
        if (event.type == 1) loadHome()
    }

    companion object {
        private const val TAG = "HomeActivity"
    }
}
