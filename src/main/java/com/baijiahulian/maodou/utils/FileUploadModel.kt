/*
 * Holds the upload list as a single string in a BaseModel record kept per user.
 */
package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.storage.BaseModel
import com.ixtavan.ei.user.AuthManager

class FileUploadModel: BaseModel() {

    var uploadFilesList: String = ""
        set(value) {
            field = value
            // Every assignment calls save with the current AuthManager user id.
            save(AuthManager.instance.userId)
        }

}
