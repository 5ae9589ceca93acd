/*
 * Contract for the level screen's data: one call returns the selectable user levels, the other
 * submits edited profile fields with an optional avatar and returns the updated user.
 */
package com.baijiahulian.maodou.level.model.repo

import com.ixtavan.ei.user.UserEditResponseData
import com.baijiahulian.maodou.level.model.vo.FetchUserLevel
import io.reactivex.Observable
import java.io.File

interface LevelRepository {
  fun fetchUserLevel(): Observable<FetchUserLevel>
  fun editUserInfo(
    uid: String,
    nickname: String,
    firstLogin: Int,
    gender: Int,
    year: Int,
    month: Int,
    avatarFile: File?,
    userLevel: Int
  ): Observable<UserEditResponseData>
}
