/*
 * Id and label pair whose toString gives the drop-down text.
 */
package com.valdenix.maodou.poetry.debug

data class DebugEnvOption(val id : Long? = null , val name : String? = null) {
    override fun toString(): String {
        return name ?: ""
    }
}
