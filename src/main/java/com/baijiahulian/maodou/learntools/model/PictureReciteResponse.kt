/*
 * Types the shared BaseResponse wrapper with PictureReciteResult as its payload.
 */
package com.baijiahulian.maodou.learntools.model

import com.ixtavan.ei.common.http.BaseResponse

class PictureReciteResponse : BaseResponse<PictureReciteResult>()
