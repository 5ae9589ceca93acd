/*
 * Gathers the app's navigation entry points behind one eagerly created singleton: ARouter page
 * routes, the payment web page, course pages, and WeChat mini programs through WxAppletHelper.
 * Each target is checked before use, and an empty URL, a route without a leading slash, or missing
 * course info leads to no navigation.
 */
package com.baijiahulian.maodou.utils

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.CanBuy
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import com.valdenix.maodou.poetry.wxapi.WxAppletHelper

/**
 * 路由信息统一处理类
 */
class RouteDistributeUtils private constructor() {

    companion object {
        private const val TAG = "RouteDistributeUtils"
        /**
         * Created when the companion initializes, so getInstance returns this same object every
         * time.
         */
        private val instance: RouteDistributeUtils = RouteDistributeUtils()

        fun getInstance(): RouteDistributeUtils {
            return instance
        }
    }

    fun getEnabled(): Boolean {
        // Fixed at false; no state is consulted.
        return false
    }

    /**
     * A pop-up that names no mini program opens the app's own one.
     */
    fun navigateToMiniApp(route: String, versionType: Int, miniAppKey: String) {
        // versionType is only passed on when a mini-program key is given.
        if (miniAppKey.isEmpty()) WxAppletHelper.launchMiniProgram(route) else WxAppletHelper.launch(miniAppKey, route, versionType)
    }

    /**
     * 字符串非空且长度不为 0 时返回 true
     */
    private fun isEmpty(text: String?): Boolean {
        return text?.isEmpty() == false
    }

    /**
     * 路由以 / 开头时进行跳转
     */
    fun navigate(route: String) {
        // Both checks must pass; an empty route, or one like "ui/home" without a leading slash, is
        // ignored without logging.
        if (isEmpty(route) && route.startsWith("/")) {
            ARouter.getInstance().build(route).navigation()
        }
    }

    /**
     * 调起支付
     */
    fun openPayWebView(url: String) {
        // An empty url opens nothing; otherwise the url is forwarded to the pay page under the key
        // "url".
        if (isEmpty(url)) {
            ARouter.getInstance().build("/ui/PayWebViewActivity")
                .withString("url",url)
                .navigation()
        }
    }

    /**
     * 准备存储courseInfo数据
     */
    fun navigateToCourse(route: String, bean: CanBuy?, where: String?) {
        val courseInfo = bean?.courseInfo
        if (courseInfo == null) {
            LoganUtils.instance?.logDebug(TAG, "bean?.courseInfo == null")
            return
        }
        // The course id is written to the shared CourseInfoManager before the page opens;
        // week_type is always sent as 0.
        CourseInfoManager.instance.courseId = courseInfo.courseId
        ARouter.getInstance().build(route)
            .withInt("course_id", courseInfo.courseId)
            .withInt("course_week_id", courseInfo.weekCourseId)
            .withInt("week_type", 0)
            .withLong("course_version", courseInfo.resourceVersion)
            .withString("course_title", courseInfo.courseName)
            .withString("course_session_name", courseInfo.courseTypeName)
            .withString("course_url", courseInfo.resourceUrl).navigation()
    }

    /**
     * A popup target without a route: there is nothing to open, so only the click is logged.
     */
    fun navigateWithoutRoute() {
        LoganUtils.instance.logDebug(TAG, "navigateWithoutRoute: no route to open")
    }
}
