/*
 * Response whose payload is typed as ConfigData through BaseResponse's type argument.
 */
package com.ixtavan.ei.config

import com.ixtavan.ei.common.http.BaseResponse

class ConfigResponse : BaseResponse<ConfigData>()
