package com.ixtavan.ei.config

import com.ixtavan.ei.common.storage.BaseModel

class VersionModel : BaseModel() {
    /**
     * Version of the scene selection the user last saw.
     */
    var sceneSelectVersion: Int = 0
        set(value) {
            field = value
            save()
        }
}
