/*
 * Response envelope whose payload is the AuditData settings.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse

class AuditConfigResponse : BaseResponse<AuditData>()
