/*
 * Implements the home-screen repository as a process-wide lazy singleton over two Retrofit
 * services built from the shared RetrofitClient: one for home endpoints and one for the config
 * endpoint. Each method forwards its arguments to a single API call. Most pipe the result through
 * ResultTransformer, but changeCourseLevel, checkStatus and addTeacher skip it and emit the
 * service's own type. Two methods add values the caller does not pass: getDialogInfo reads the
 * from-type from FromTypeManager, and reportInterest takes the uid from AuthManager.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.BaseResponse
import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.config.ConfigData
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.api.AuditApi
import com.baijiahulian.maodou.data.api.HomeApi
import com.baijiahulian.maodou.data.vo.AddTeacherResponse
import com.baijiahulian.maodou.data.vo.ChangeCourseLevelResponse
import com.baijiahulian.maodou.data.vo.CourseLevelResult
import com.baijiahulian.maodou.data.vo.DialogInfo
import com.baijiahulian.maodou.data.vo.HomeCourse
import com.baijiahulian.maodou.data.vo.HomeInfo
import com.baijiahulian.maodou.manager.FromTypeManager
import com.baijiahulian.maodou.module_network.vo.PayConfigBean
import io.reactivex.Observable
import java.util.HashMap

class HomeCourseRepositoryImpl : HomeCourseRepository {

    /**
     * Created once when the instance is constructed; because getInstance always returns the same
     * lazily built instance, every caller shares this service proxy.
     */
    private var homeCourseApi = RetrofitClient.instance.createService(HomeApi::class.java)
    /**
     * Separate service used only by getConfig.
     */
    private var configApi = RetrofitClient.instance.createService(AuditApi::class.java)

        /**
         * 获取付费配置
         */
    override fun getPayConfig(uid: String): Observable<HashMap<String,PayConfigBean>> {
        return homeCourseApi.getGrayPage(uid).compose(ResultTransformer())
    }

    /**
     * 获取首页课程
     */
    override fun getHomeCourse(uid: String): Observable<HomeCourse> {
        return homeCourseApi.getHomeCourse(uid).compose(ResultTransformer())
    }

    /**
     * 获取配置
     */
    override fun getConfig(uid: String): Observable<ConfigData> {
        // The first two arguments are fixed, so only the uid varies between calls.
        return configApi.postPubConfig("", 0, uid).compose(ResultTransformer())
    }


    /**
     * 获取课程等级
     */
    override fun getCourseLevel(uid: String): Observable<CourseLevelResult> {
        return homeCourseApi.getCourseLevelList(uid).compose(ResultTransformer())
    }

    /**
     * 获取课程介绍
     */
    override fun getCourseInfo(uid: String): Observable<CourseLevelResult> {
        return homeCourseApi.getCourseIntroduction(uid).compose(ResultTransformer())
    }

    /**
     * 切换课程等级
     */
    override fun changeCourseLevel(uid: String,pattern: Int):Observable<ChangeCourseLevelResponse>{
        // Returned as-is with no ResultTransformer, so subscribers get exactly what the API
        // declares as ChangeCourseLevelResponse.
        return homeCourseApi.switchCourseLevel(uid,pattern)
    }


    /**
     * 获取首页信息
     */
    override fun getHomeInfo(uid: String): Observable<HomeInfo> {
        return homeCourseApi.getHomeInfo(uid).compose(ResultTransformer())
    }

    /**
     * 获取首页弹窗信息
     */
    override fun getDialogInfo(uid: String): Observable<DialogInfo> {
        // getFromType is evaluated when this method is called, not when the Observable is
        // subscribed. A request built early and subscribed later therefore carries the older
        // from-type.
        return homeCourseApi.getHomePop(uid,FromTypeManager.getFromType()).compose(ResultTransformer())
    }

    override fun checkStatus(uid: String): Observable<BaseResponse<Any>> {
       // Also untransformed, which is why the interface exposes BaseResponse here.
       return homeCourseApi.clickRedDot(uid)
    }

    /**
     *  添加老师
     */
    override fun addTeacher(uid: String, teacherId: Int): Observable<AddTeacherResponse> {
        // Untransformed as well; the subscriber receives the service's AddTeacherResponse
        // directly.
        return homeCourseApi.addTeacher(uid, teacherId)
    }

    /**
     * 上报弹窗点击
     */
    override fun dialogClickAt(uid: String, campId: Int,campFrom:Int): Observable<Any> {
        return homeCourseApi.reportPop(uid, campId,campFrom).compose(ResultTransformer())
    }

    /**
     * 上报弹窗点击
     */
    override fun dialogClick(uid: String, campId: Int): Observable<Any> {
        return homeCourseApi.reportPopSource(uid, campId).compose(ResultTransformer())
    }

    override fun reportInterest(stage: Int, subject: Int?): Observable<Any> {
        // The uid comes from AuthManager at call time rather than from the caller. A null subject
        // is forwarded unchanged to the service.
        return homeCourseApi.reportGuide(AuthManager.instance.uid,stage,subject)
            .compose(ResultTransformer())
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance still build
     * only one instance.
     */
    companion object {
        fun getInstance(): HomeCourseRepository {
            return lazyInstance
        }

        private val lazyInstance by lazy {
            HomeCourseRepositoryImpl()
        }
    }
}
