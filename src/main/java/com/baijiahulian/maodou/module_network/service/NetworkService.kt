package com.baijiahulian.maodou.module_network.service

import com.ixtavan.ei.common.http.CommonParams

object NetworkService {
    /** The common request parameters every backend call carries (os, app version, channel, device). */
    val mbody: Map<String, String>
        get() = CommonParams.commonParams
}
