/*
 * Builds an Aliyun player VidAuth source for a video id and play auth credential, with the region
 * fixed to cn-beijing.
 */
package com.baijiahulian.maodou.utils

import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig
import com.aliyun.player.source.Definition
import com.aliyun.player.source.VidAuth

object VidAuthFactory {
    fun createVidAuth(vid:String,playAuth:String):VidAuth{
        val vidAuth = VidAuth()
        vidAuth.vid = vid
        vidAuth.region = "cn-beijing"
        vidAuth.playAuth = playAuth
        // When the global auto-switch flag is on, DEFINITION_AUTO is the only definition
        // requested; otherwise definition is left unset.
        if (GlobalPlayerConfig.PlayConfig.mAutoSwitchOpen) {
            val mCurrentDefinition: MutableList<Definition> = ArrayList()
            mCurrentDefinition.add(Definition.DEFINITION_AUTO)
            vidAuth.definition = mCurrentDefinition
        }
        return vidAuth
    }
}
