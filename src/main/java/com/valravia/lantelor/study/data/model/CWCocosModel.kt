/*
 * Serializable bundle of a resource URL, script name, tag list, untyped params and knowledge
 * entries, each defaulting to empty.
 */
package com.valravia.lantelor.study.data.model

import java.io.Serializable

/**
 * params is typed Any?, so readers must cast it.
 */
data class CWCocosModel(
    val resourceUrl: String = "",
    val mainScript: String = "",
    var fileName: String = "",
    val tags: List<CWCocosTagModel> = emptyList(),
    var params: Any? = null,
    val questionCount: Int = 0,
    var subType: Int = 0,
    val knowledges: List<CWExamReportKnowledge> = emptyList()
) : Serializable
