/*
 * Fixes the BaseResponse payload type to AuthBean for VodApi's vodAuth call.
 */
package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.common.http.BaseResponse

class VodResponse : BaseResponse<AuthBean>()
