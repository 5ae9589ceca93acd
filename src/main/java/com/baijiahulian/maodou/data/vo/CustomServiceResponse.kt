/*
 * Response type that binds BaseResponse to a CustomServiceResponseInfo payload and declares no
 * fields of its own.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse

class CustomServiceResponse : BaseResponse<CustomServiceResponseInfo>()
