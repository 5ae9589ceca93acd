/*
 * Sets up the find-the-difference Cocos web question. The base URL points at the backend
 * findDifferent game path. parseData maps the question's audio and image bodies to local file
 * URIs. setParamsBeforeLoadCocosFinished passes questionV3 unchanged to the question web view.
 * Tips are off.
 */
package com.baijiahulian.maodou.course.question.view.cocos

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseCocosWebQuestionView
import com.baijiahulian.maodou.lantelor.CopyLanteLorCocosWebView
import com.valravia.lantelor.study.data.model.CWCocosModel
import com.valdenix.maodou.poetry.PoetryResources
import java.util.LinkedHashMap

/**
 * Describe: 找不同
 */
class QCocosFindDifferenceQuestionView : BaseCocosWebQuestionView {

    companion object {
        const val TAG = "QCocosFindDifferenceQuestionView"
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getLoadBaseUrl(): String {
        return BackendEnv.instance.apiUrl + "/games/findDifferent"
    }

    override fun getType(): Int {
            return 215
    }

    override fun getUrl(): String {
        return ""
    }

    override fun getIndexUrl(): String {
        return ""
    }

    override fun showQuestion() {
        super.showQuestion()
    }

    /**
     * The base step runs first. Even with a 0 ms delay, the dispatch is posted to the view's
     * message queue, so it runs on a later main-loop pass rather than within this call.
     */
    override fun setParamsBeforeLoadCocosFinished() {
        super.setParamsBeforeLoadCocosFinished()
        (findViewById<View>(PoetryResources.ViewIds.questionWebView) as CopyLanteLorCocosWebView).postDelayed({
            LoganUtils.instance.logDebug(TAG, "setParameter is called")

            val cWCocosModel = CWCocosModel()
            cWCocosModel.params = questionV3
            LoganUtils.instance.logDebug(TAG, "cWCocosModel:$cWCocosModel")
            (findViewById<View>(PoetryResources.ViewIds.questionWebView) as CopyLanteLorCocosWebView).dispatch(cWCocosModel.params!!, LinkedHashMap(), LinkedHashMap())
        }, 0)
    }

    /**
     * Only qBody is scanned here. Selections and answers are left exactly as the base class parsed
     * them.
     */
    override fun parseData() {
        super.parseData()
        for (qBody in questionV3.qBody) {
            // Four body types are rewritten: qAudio, qLeftImage, qRightImage and qBgImage. Any
            // other typeEnum falls through untouched.
            when (qBody.typeEnum) {
                "qAudio", "qLeftImage", "qRightImage", "qBgImage" -> {
                    // The checksum is computed from content before content changes. If original is
                    // already filled in, it is kept.
                    if (qBody.original.isEmpty()) {
                        qBody.original = ResourceManager.instance.getChecksum(qBody.content)
                    }
                    val file = ResourceManager.instance.getFile(qBody.content)
                    if (file != null) qBody.content = "file://${file.absolutePath}"
                }
            }
        }
    }

    override fun needTips(): Boolean {
        return false
    }

}
