/*
 * Reads and edits the signed-in user's profile. currentProfile copies the cached AuthManager user
 * record into a ProfileSnapshot, or gives null when none is cached. editUserInfo sends all profile
 * fields and the avatar file in one upload, and as each response arrives it stores the new user
 * info and extras back into AuthManager, so later currentProfile calls see them.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserEditResponseData
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.repo.AvatarRepository
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import io.reactivex.Observable
import java.io.File

class ProfileViewModel(private val profileRepo: AvatarRepository) : BaseViewModel() {
    fun currentProfile(): ProfileSnapshot? {
        return AuthManager.instance.userInfo2?.let {
            ProfileSnapshot(it.uid, it.nickName, it.gender, it.year, it.month, it.avatarUrl, it.identity)
        }
    }

    /*
    *   edit all information at 1 time
    * */
    fun editUserInfo(uid: String,
                     nickname: String,
                     gender: Int,
                     year: Int,
                     month: Int,
                     identity: Int,
                     file: File): Observable<UserEditResponseData> {

        return profileRepo.uploadAvatar(uid, nickname, identity, gender, year, month, file)
                .doOnNext {
                    LoganUtils.logDebug("ProfileViewModel", "editUserInfoResponse:" + it)
                    AuthManager.instance.setUserInfo = it.userInfo
                    AuthManager.instance.extras = it.extInfo
                    // The level is overwritten only when the response carries user info with a
                    // level; otherwise CourseInfoManager keeps its previous value.
                    it.userInfo?.userLevel?.let { level -> CourseInfoManager.instance.userLevel = level }
                }
    }

    class ProfileSnapshot(
            val uid: String,
            val nickname: String,
            val gender: Int,
            val year: Int,
            val month: Int,
            val avatarUrl: String,
            val identity: Int
    )
}
