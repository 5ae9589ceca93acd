/*
 * Contract for uploading an image file along with an id, a token and four integer parameters. The
 * server's UserEditResponseData is emitted through an Observable.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.user.UserEditResponseData
import io.reactivex.Observable
import java.io.File

interface AvatarRepository {

    /**
     * 上传头像
     *
     * @param file 要上传的图片文件
     *
     * @return 保存有上传结果信息的 [Observable]
     */
    fun uploadAvatar(
            param_id: String,
            param_token: String,
            param_avator_w: Int,
            param_avator_h: Int,
            param_x: Int,
            param_y: Int,
            file: File
    ): Observable<UserEditResponseData>
}
