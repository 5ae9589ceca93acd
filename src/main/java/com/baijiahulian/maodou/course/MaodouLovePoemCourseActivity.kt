/*
 * Lists the sessions of one love-poem course in a horizontal list and opens the one tapped.
 * onCreate reads the course title and session name from the intent, builds the adapter, and loads
 * the course through CourseViewModel on an IO thread, delivering results on the main thread. A tap
 * goes to openSession: the entry with id "8" opens the study report; any numeric id opens
 * SessionActivity with the extras that activity reads. Loading failures are only logged, and the
 * list stays as it was.
 */
package com.baijiahulian.maodou.course

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.valdenix.maodou.poetry.R

/**
 * The love-poem course's session list: the sessions of the course named in the intent, shown
 * through LovePoemCourseAdapter; a tap opens the session, the report entry ("8") the study report.
 */
class MaodouLovePoemCourseActivity : MvvmActivity<CourseViewModel>() {

    /**
     * Set in onCreate before the list, listener and load use it.
     */
    private lateinit var adapter: LovePoemCourseAdapter

    override fun getLayoutId(): Int = R.layout.activity_course

    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.createCourseViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title becomes "", which is still passed to the adapter and to loadCourse.
        val courseName = intent.getStringExtra("course_title") ?: ""
        adapter = LovePoemCourseAdapter(courseName, intent.getStringExtra("course_session_name"))
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@MaodouLovePoemCourseActivity, RecyclerView.HORIZONTAL, false)
            adapter = this@MaodouLovePoemCourseActivity.adapter
        }
        findViewById<ImageView>(R.id.backBtn).setOnClickListenerWithEffect { onBackPressed() }
        // The clicked item arrives as Any and is cast to CourseSession, so the adapter must
        // deliver CourseSession items.
        adapter.setListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                openSession(position, any as CourseSession)
            }
        })
        // The subscription is added to mDisposable, so the activity's disposables control its
        // lifetime.
        mViewModel.loadCourse(courseName)
            .ioToMain()
            .subscribe({ adapter.updateCourses(it) }, { LoganUtils.logError(TAG, "load course: ${it.message}") })
            .addTo(mDisposable)
    }

    private fun openSession(position: Int, session: CourseSession) {
        // A missing course id is passed on as 0.
        val courseId = intent.getIntExtra("course_id", 0)
        // The report entry is checked before the numeric parse, so id "8" never opens a session.
        if ("8" == session.id) {
            ARouter.getInstance().build("/ui/StudyReportActivity")
                .withString("course_session_name", session.name)
                .withString("from", javaClass.simpleName)
                .navigation(this)
            return
        }
        // A non-numeric id such as "abc" does nothing; "12" sends session_id_key 12.
        val sessionId = session.id.toIntOrNull() ?: return
        // SessionActivity reads session_id_key, session_position_key, course_id, week_type and
        // course_session_name from these extras.
        ARouter.getInstance().build("/course/SessionActivity")
            .withInt("session_id_key", sessionId)
            .withString("course_session_name", session.name)
            .withInt("session_position_key", position)
            .withInt("course_id", courseId)
            .withInt("week_type", intent.getIntExtra("week_type", 0))
            .navigation(this)
    }

    companion object {
        private const val TAG = "MaodouLovePoemCourse"
    }
}
