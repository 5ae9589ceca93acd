/*
 * Fixes the BaseResponse payload type to UserEditResponseData, and the class body adds nothing.
 */
package com.ixtavan.ei.user

import com.ixtavan.ei.common.http.BaseResponse

class UserEditResponse : BaseResponse<UserEditResponseData>() {
}
