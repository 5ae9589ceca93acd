/*
 * Fixes the BaseResponse payload type to LoginInfo, with no members of its own.
 */
package com.ixtavan.ei.user

import com.ixtavan.ei.common.http.BaseResponse

class LoginResponse : BaseResponse<LoginInfo>()
