/*
 * Carries one evaluation result: content, a list of integer error entries, repeat count, score,
 * duration and request id, all mutable and defaulting to empty or zero.
 */
package com.baijiahulian.maodou.course.data

import java.io.Serializable

data class EvaluationResultModel(
    var content: String = "",
    var error: MutableList<Int> = arrayListOf(),
    var repeatCount: Int = 0,
    var score: Int = 0,
    var during: Double = 0.0,
    var requestId: String = ""
):Serializable{

    override fun toString(): String {
        return "EvaluationResultModel(content=$content, error=$error, repeatCount=$repeatCount, score=$score, during=$during, requestId=$requestId)"
    }
}
