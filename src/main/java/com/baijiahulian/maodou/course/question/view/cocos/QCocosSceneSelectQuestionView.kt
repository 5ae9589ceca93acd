/*
 * Prepares a scene-selection question for a Cocos web page loaded from the sceneselect folder in
 * the app's files directory. parseData only swaps questionV3 for the version returned by
 * ResourceManager.resolveQuestion. setParamsBeforeLoadCocosFinished later dispatches that
 * questionV3, unchanged, to the questionWebView. Because the posted task reads questionV3 when it
 * runs, the page receives the resolved question only if parseData has already replaced it by then.
 */
package com.baijiahulian.maodou.course.question.view.cocos

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseCocosWebQuestionView
import com.baijiahulian.maodou.lantelor.CopyLanteLorCocosWebView
import com.valravia.lantelor.study.data.model.CWCocosModel
import com.valdenix.maodou.poetry.R
import java.io.File

/**
 * 场景选择题
 */
class QCocosSceneSelectQuestionView : BaseCocosWebQuestionView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun getType(): Int = 216

    override fun getLoadBaseUrl(): String = "file://${context.filesDir.absolutePath}${File.separator}sceneselect${File.separator}"

    override fun getIndexUrl(): String = "${context.filesDir.absolutePath}${File.separator}sceneselect${File.separator}"

    override fun getUrl(): String = ""

    override fun needTips(): Boolean = false

    override fun showQuestion() {
        super.showQuestion()
    }

    override fun setParamsBeforeLoadCocosFinished() {
        // Even with a 0 ms delay, postDelayed queues the dispatch on the view's message queue, so
        // it runs only after this call and the base setup have returned.
        super.setParamsBeforeLoadCocosFinished()
        (findViewById<View>(R.id.questionWebView) as CopyLanteLorCocosWebView).postDelayed({
            LoganUtils.logDebug(TAG, "setParameter is called")
            // This CWCocosModel is only logged; the dispatch below passes questionV3 itself.
            val cWCocosModel = CWCocosModel()
            cWCocosModel.params = questionV3
            LoganUtils.logDebug(TAG, "cWCocosModel:$cWCocosModel")
            (findViewById<View>(R.id.questionWebView) as CopyLanteLorCocosWebView).dispatch(questionV3, mutableMapOf(), mutableMapOf<String, Any>())
        }, 0)
    }

    override fun parseData() {
        super.parseData()
        // The resolved result replaces questionV3 for the rest of this view's life, and that
        // object is what the dispatch sends.
        questionV3 = ResourceManager.resolveQuestion(questionV3)
    }

    companion object {
        const val TAG = "QCocosSceneSelectQuestionView"
    }

}
