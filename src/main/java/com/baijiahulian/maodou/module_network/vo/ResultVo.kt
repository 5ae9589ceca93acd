package com.baijiahulian.maodou.module_network.vo

/** Answer handed to a web page's JS callback: result 0 = success, data = the payload. */
class ResultVo {
    var result: Int = 0
    var data: Any? = null
}
