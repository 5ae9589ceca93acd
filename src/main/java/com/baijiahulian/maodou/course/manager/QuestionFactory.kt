package com.baijiahulian.maodou.course.manager

import android.content.Context

/**
 * Maps a question type id to the view class and regulation class registered for it; a new
 * regulation is built from its class through the no-argument constructor its defaults give.
 */
class QuestionFactory private constructor() {

    private val viewClasses = HashMap<Int, Class<*>>()
    private val regulationClasses = HashMap<Int, Class<out BaseRegulation>>()

    fun register(questionType: Int, view: Class<*>) {
        viewClasses[questionType] = view
    }

    fun register(questionType: Int, view: Class<*>, regulation: Class<out BaseRegulation>) {
        register(questionType, view)
        regulationClasses[questionType] = regulation
    }

    fun getRegulationClass(questionType: Int): Class<*>? = regulationClasses[questionType]

    /**
     * A type without a regulation class gets an EmptyRegulation.
     */
    fun getBaseQuestionRegulation(questionId: Int?, questionType: Int): BaseRegulation {
        val clazz = regulationClasses[questionType] ?: return BaseRegulation.EmptyRegulation()
        return clazz.getDeclaredConstructor().newInstance()
    }

    /**
     * A new view of the class registered for questionType, built through its (Context)
     * constructor; null for a type with no view. The caller's variable gives the view type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <V> getBaseQuestionView(context: Context, questionType: Int): V? =
        viewClasses[questionType]?.getConstructor(Context::class.java)?.newInstance(context) as V?

    fun <V> getBaseQuestionView(context: Context, questionId: Int?, questionType: Int): V? =
        getBaseQuestionView(context, questionType)

    fun getQuestionTypeCount(): Int = viewClasses.size

    companion object {
        @get:JvmName("sharedInstance")
        val instance: QuestionFactory by lazy { QuestionFactory() }

        fun getInstance(): QuestionFactory = instance
    }
}
