/*
 * Wraps a LoginValid payload in the shared BaseResponse envelope.
 */
package com.baijiahulian.maodou.data.vo.lianyun

import com.ixtavan.ei.common.http.BaseResponse

class XiaomiLoginResponse : BaseResponse<LoginValid>() {
}
