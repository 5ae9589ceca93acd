/*
 * Declares a factory that maps an integer question type to a BaseQuestionView class, optionally
 * paired with a BaseRegulation class. The register overloads take classes, not instances, keyed by
 * type. The getBaseQuestionView overloads accept a whole Question, an optional id with a type, or
 * a type alone.
 */
package com.baijiahulian.maodou.course.question.interfaces

import android.content.Context
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.view.BaseQuestionView

/***
 *     you can create some views and something more according to the question id and question type
 */
interface IQuestionFactory {

    fun register(questionType: Int, view: Class<out BaseQuestionView>)

    fun register(
        questionType: Int,
        view: Class<out BaseQuestionView>,
        regulation: Class<out BaseRegulation>
    )

    fun getBaseQuestionView(
        context: Context,
        question: Question
    ): BaseQuestionView

    /**
     * The questionId here is nullable, so callers may ask for a regulation by question type only.
     */
    fun getBaseQuestionRegulation(
        questionId: Int?,
        questionType: Int
    ): BaseRegulation

    fun getBaseQuestionView(
        context: Context,
        questionId: Int?,
        questionType: Int
    ): BaseQuestionView

    fun getBaseQuestionView(
        context: Context,
        questionType: Int
    ): BaseQuestionView

    fun getQuestionTypeCount(): Int
}
