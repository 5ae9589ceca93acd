/*
 * Implements LevelRepository on top of the UserApi Retrofit service and passes every response
 * through ResultTransformer. Profile edits are flattened into a string map, which HttpUtils turns
 * into multipart parts. The request then goes to one of two endpoints, depending on whether an
 * avatar file exists. getInstance hands out one lazily created shared repository.
 */
package com.baijiahulian.maodou.level.model.repo

import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.HttpUtils
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.UserEditResponseData
import com.baijiahulian.maodou.data.api.UserApi
import com.baijiahulian.maodou.level.model.vo.FetchUserLevel
import io.reactivex.Observable
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class LevelRepositoryImpl : LevelRepository {

  /**
   * The Retrofit service is created on first use rather than at construction, so building the
   * repository does not touch RetrofitClient.
   */
  private val loginApiLazy = lazy {
    RetrofitClient.instance.createService(UserApi::class.java)
  }

  private val loginApi
    get() = loginApiLazy.value

  override fun fetchUserLevel(): Observable<FetchUserLevel> {
    return loginApi.fetchUserLevelList()
      .compose(ResultTransformer())
  }

  override fun editUserInfo(
    uid: String,
    nickname: String,
    firstLogin: Int,
    gender: Int,
    year: Int,
    month: Int,
    avatarFile: File?,
    userLevel: Int
  ): Observable<UserEditResponseData> {
    // Every field, numbers included, is sent as a string under these exact keys; for example,
    // month 3 is sent as "3".
    val map = mutableMapOf<String, String>()
    map["uid"] = uid
    map["nickname"] = nickname
    map["firstLogin"] = firstLogin.toString()
    map["gender"] = gender.toString()
    map["year"] = year.toString()
    map["month"] = month.toString()
    map["userLevel"] = userLevel.toString()
    val of = HttpUtils.createPartMap(map)
    val response: Observable<UserEditResponseData>
    //有头像
    if (avatarFile != null && avatarFile.exists()) {
      // The avatar goes as raw bytes in a separate part named avatar_url, keeping the file's own
      // name.
      val requestFile = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), avatarFile)
      val partAvaterFile: MultipartBody.Part =
        MultipartBody.Part.createFormData("avatar_url", avatarFile.name, requestFile)
      response = loginApi.editUserInfoWithFile(of, partAvaterFile)
        .compose(ResultTransformer())
    } else {
      response = loginApi.editUserInfo(of)
        .compose(ResultTransformer())
    }
    return response
  }

  companion object {
    private val instanceLazy = lazy { LevelRepositoryImpl() }

    fun getInstance(): LevelRepository = instanceLazy.value
  }
}
