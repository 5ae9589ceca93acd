/*
 * Wraps a ModelHolder of VersionModel, copies its sceneSelectVersion at construction and shares
 * one lazily created instance.
 */
package com.ixtavan.ei.config

import com.ixtavan.ei.common.storage.ModelHolder

class SceneVersionStore :
    ModelHolder<VersionModel>(VersionModel::class.java) {
    private var sceneSelectVersion = model.sceneSelectVersion

    companion object {
        val instance
                by lazy {
            SceneVersionStore()
        }
    }

}
