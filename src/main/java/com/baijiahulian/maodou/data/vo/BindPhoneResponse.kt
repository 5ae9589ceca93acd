/*
 * Response envelope whose payload is a BindPhoneVo holding the phone.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse

class BindPhoneResponse : BaseResponse<BindPhoneVo>()
