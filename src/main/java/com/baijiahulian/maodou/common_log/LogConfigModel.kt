/*
 * Persisted holder for the last log configuration; every assignment to logConfigResponse calls
 * save() right away.
 */
package com.baijiahulian.maodou.common_log

import com.ixtavan.ei.common.storage.BaseModel
import com.baijiahulian.maodou.common_log.vo.LogConfigResponse

class LogConfigModel: BaseModel() {

    var logConfigResponse: LogConfigResponse = LogConfigResponse()
        set(value) { field = value; save() }

}
