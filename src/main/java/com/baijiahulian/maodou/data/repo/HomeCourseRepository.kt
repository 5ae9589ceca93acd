/*
 * Contract behind the home screen. It fetches pay configuration, the home course, config, course
 * levels and introduction, home info and pop-up dialogs. It also reports course-level changes,
 * teacher additions, dialog clicks and interest choices. Every method except reportInterest takes
 * the user's uid, and all return RxJava Observables, so callers choose threading and when the
 * request starts. Most return a payload type directly, while checkStatus returns a BaseResponse
 * envelope.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.BaseResponse
import com.ixtavan.ei.config.ConfigData
import com.baijiahulian.maodou.data.vo.AddTeacherResponse
import com.baijiahulian.maodou.data.vo.ChangeCourseLevelResponse
import com.baijiahulian.maodou.data.vo.CourseLevelResult
import com.baijiahulian.maodou.data.vo.DialogInfo
import com.baijiahulian.maodou.data.vo.HomeCourse
import com.baijiahulian.maodou.data.vo.HomeInfo
import com.baijiahulian.maodou.module_network.vo.PayConfigBean
import io.reactivex.Observable
import java.util.HashMap

interface HomeCourseRepository {

    /**
     * 获取付费配置
     */
    fun getPayConfig(uid: String): Observable<HashMap<String, PayConfigBean>>

    /**
     * 获取首页课程
     */
    fun getHomeCourse(uid: String): Observable<HomeCourse>

    /**
     * 获取配置
     */
    fun getConfig(uid: String): Observable<ConfigData>

    /**
     * 获取课程等级
     */
    fun getCourseLevel(uid: String): Observable<CourseLevelResult>

    /**
     * 获取课程介绍
     */
    fun getCourseInfo(uid: String):Observable<CourseLevelResult>

    /**
     * 切换课程等级
     */
    fun changeCourseLevel(uid: String, pattern: Int):Observable<ChangeCourseLevelResponse>

    /**
     * 获取首页信息
     */
    fun getHomeInfo(uid: String): Observable<HomeInfo>

    /**
     * 获取首页弹窗
     */
    fun getDialogInfo(uid: String): Observable<DialogInfo>

    /**
     * Unlike its neighbours, this exposes the full BaseResponse envelope rather than a payload
     * type, so subscribers handle the envelope themselves.
     */
    fun checkStatus(uid: String): Observable<BaseResponse<Any>>

    /**
     * 添加老师
     */
    fun addTeacher(uid: String, teacherId: Int): Observable<AddTeacherResponse>

    /**
     * 上报弹窗点击
     */
    fun dialogClickAt(uid: String, campId: Int, campFrom: Int): Observable<Any>

    /**
     * 上报弹窗点击
     */
    fun dialogClick(uid: String, campId: Int): Observable<Any>

    /**
     * 上报兴趣
     */
    fun reportInterest(stage: Int, subject: Int?): Observable<Any>

}
