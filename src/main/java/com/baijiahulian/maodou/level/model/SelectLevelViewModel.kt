/*
 * Exposes the repository's two level-screen calls to the UI. Fetching levels passes straight
 * through. Editing user info attaches a side effect that runs for each emitted response: it stores
 * the returned user and extra info in AuthManager and copies the level into CourseInfoManager.
 */
package com.baijiahulian.maodou.level.model

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserEditResponseData
import com.ixtavan.lib.log.Logger
import com.baijiahulian.maodou.level.model.repo.LevelRepository
import com.baijiahulian.maodou.level.model.vo.FetchUserLevel
import com.baijiahulian.maodou.ui.manager.CourseInfoManager
import io.reactivex.Observable
import java.io.File

class SelectLevelViewModel(private val repo: LevelRepository) : BaseViewModel() {

  fun fetchUserLevel(): Observable<FetchUserLevel> {
    return repo.fetchUserLevel()
  }

  fun editUserInfo(
    uid: String,
    nickname: String,
    firstLogin: Int,
    gender: Int,
    year: Int,
    month: Int,
    avatarFile: File?,
    userLevel: Int
  ): Observable<UserEditResponseData> {
    // doOnNext only attaches these updates, so nothing is stored until a caller subscribes. When a
    // response arrives, the updates run before the caller's own onNext sees it.
    val editUserInfoResponse = repo.editUserInfo(
      uid, nickname, firstLogin, gender, year, month, avatarFile, userLevel
    ).doOnNext {
      Logger.log("editUserInfoResponse:${it}")
      AuthManager.instance.setUserInfo = it.userInfo
      AuthManager.instance.extras = it.extInfo
      CourseInfoManager.instance.userLevel = it.userInfo!!.userLevel
    }
    return editUserInfoResponse
  }

}
