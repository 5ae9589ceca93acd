/*
 * Persisted course fields: each setter stores the value and then calls BaseModel's save(), so
 * every assignment saves, even of an unchanged value.
 */
package com.baijiahulian.maodou.ui.manager

import com.ixtavan.ei.common.storage.BaseModel

class CourseInfoModel : BaseModel() {
    var courseIdNumber: Int = 0
        set(value) {
            field = value
            save()
        }

    var magicStoneNumber: Int = 0
        set(value) {
            field = value
            save()
        }

    var userLevel: Int = 1 //用户level
        set(value) {
            field = value
            save()
        }

}
