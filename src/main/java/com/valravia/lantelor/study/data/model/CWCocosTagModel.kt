/*
 * Serializable pair linking a position index to a tag id.
 */
package com.valravia.lantelor.study.data.model

import java.io.Serializable

data class CWCocosTagModel(
    val index: Int = 0,
    val tagId: Long = 0
) : Serializable
