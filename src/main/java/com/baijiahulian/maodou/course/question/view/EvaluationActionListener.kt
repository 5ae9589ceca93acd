/*
 * Callback whose implementer is asked to stop an evaluation.
 */
package com.baijiahulian.maodou.course.question.view

interface EvaluationActionListener {
    fun stopEvaluate()
}
