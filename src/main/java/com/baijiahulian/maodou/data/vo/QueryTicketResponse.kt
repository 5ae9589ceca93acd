/*
 * Response wrapper whose payload type is fixed to QueryTicket.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse

class QueryTicketResponse : BaseResponse<QueryTicket>()
