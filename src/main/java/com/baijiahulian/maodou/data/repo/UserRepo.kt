/*
 * Sends a profile edit to the server through UserApi, adding the avatar file as a multipart part
 * only when that file exists. One lazily built instance is shared through getInstance, which
 * exposes it only as AvatarRepository, and the Retrofit service is created on first use. Each
 * response stream passes through ResultTransformer before it reaches the caller.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.HttpUtils
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.UserEditResponseData
import com.baijiahulian.maodou.data.api.UserApi
import io.reactivex.Observable
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserRepo : AvatarRepository {

    companion object {
        private val instance = lazy { UserRepo() }
        fun getInstance(): AvatarRepository = instance.value
    }

    private val loginApiLazy = lazy { RetrofitClient.instance.createService(UserApi::class.java) }


    override fun uploadAvatar(uid: String,
                              nickname: String,
                              firstLogin: Int,
                              gender: Int,
                              year: Int,
                              month: Int,
                              file: File): Observable<UserEditResponseData> {
        // Every field is stored as a string, so month 7 becomes "7", before the map is turned into
        // request parts.
        val dataMap = mutableMapOf<String, String>()
        dataMap["uid"] = uid
        dataMap["nickname"] = nickname
        dataMap["firstLogin"] = firstLogin.toString()
        dataMap["gender"] = gender.toString()
        dataMap["year"] = year.toString()
        dataMap["month"] = month.toString()

        val requestBodyMap = HttpUtils.createPartMap(dataMap)

        //通过RequestBody.create来封装file参数
        //MediaType.parse用来标记Content-Type
        if (file.exists()) {
            val fileBody = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), file)
            //MultipartBody.Part的话就跟普通参数不同需要用这个类来封装
            val part = MultipartBody.Part.createFormData("avatar_url", file.name, fileBody)
            // The file is sent under the avatar_url form name, keeping its own file name.
            return getLoginApi().editUserInfoWithFile(requestBodyMap, part).compose(ResultTransformer())
        } else {
            // Without a file, the same text fields go to the endpoint that takes no file part.
            return getLoginApi().editUserInfo(requestBodyMap).compose(ResultTransformer())
        }
    }

    private fun getLoginApi(): UserApi {
        return loginApiLazy.value
    }
}
