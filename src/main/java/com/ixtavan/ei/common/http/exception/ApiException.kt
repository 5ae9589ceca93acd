package com.ixtavan.ei.common.http.exception

/**
 * desc   : 异常
 */
class ApiException(var code: String,
                    var msg: String): RuntimeException(Throwable(msg))
