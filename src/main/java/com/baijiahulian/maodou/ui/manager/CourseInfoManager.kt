/*
 * A lazily created singleton that keeps the current course id and user level and writes each
 * change into the persisted CourseInfoModel.
 */
package com.baijiahulian.maodou.ui.manager

import com.ixtavan.ei.common.storage.ModelHolder
import com.ixtavan.ei.user.AuthManager

class CourseInfoManager : ModelHolder<CourseInfoModel>(CourseInfoModel::class.java) {

    /**
     * Starts from the stored model value; the setter writes it back, which saves the model.
     */
    var courseId: Int = model.courseIdNumber
        set(value) {
            field = value
            model.courseIdNumber = value
        }

    /**
     * Starts from the logged-in user's info rather than the model, or 0 without one. The setter
     * updates both places.
     */
    var userLevel: Int = AuthManager.instance.userInfo2?.userLevel ?: 0 //取用户的userlevel


        set(value) {
            field = value
            model.userLevel = value
            AuthManager.instance.userInfo2?.userLevel = value //用户信息保留了
        }


    companion object {
        /**
         * Created on first access of instance; Kotlin's default lazy is synchronized, so one
         * instance is shared.
         */
        private val instanceLazy = lazy { CourseInfoManager() }
        val instance: CourseInfoManager
            get() = instanceLazy.value
    }
}
