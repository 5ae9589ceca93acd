/*
 * Upload callback that ignores the result code and response body. It is passed by
 * LoganUtils.uploadLogs.
 */
package com.ixtavan.ei.common.utils

import com.dianping.logan.SendLogCallback

internal object NoopLoganCallback : SendLogCallback {
    override fun onLogUpload(code: Int, data: ByteArray?) {}
}
