/*
 * Sets up the find-characters Cocos web question. The base URL is the backend apiUrl plus the
 * findWords game path. parseData rewrites the audio and image items in the selections and answers
 * to local file URIs wherever a cached file exists. setParamsBeforeLoadCocosFinished then sends
 * the whole questionV3 to the question web view. Tips are switched off, and showQuestion adds
 * nothing to the base behaviour.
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
 * Describe: 找字
 */
class QCocosFindChineseCharactersQuestionView : BaseCocosWebQuestionView {

    companion object {
        const val TAG = "QCocosFindChineseCharactersQuestionView"
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The page comes from the backend host chosen by BackendEnv, so the same view follows whatever
     * environment that object is set to.
     */
    override fun getLoadBaseUrl(): String {
        return BackendEnv.instance.apiUrl + "/games/findWords"
    }

    override fun getType(): Int {
            return 212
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
     * The base step runs first. The dispatch is then posted to the web view and runs on the main
     * thread about 50 ms later, not inside this call.
     */
    override fun setParamsBeforeLoadCocosFinished() {
        super.setParamsBeforeLoadCocosFinished()
        (findViewById<View>(PoetryResources.ViewIds.questionWebView) as CopyLanteLorCocosWebView).postDelayed({
            LoganUtils.instance.logDebug(TAG, "setParameter is called")

            // The model only carries questionV3 as params. Dispatch gets those params plus two
            // new, empty LinkedHashMaps.
            val cWCocosModel = CWCocosModel()
            cWCocosModel.params = questionV3
            LoganUtils.instance.logDebug(TAG, "cWCocosModel:$cWCocosModel")
            (findViewById<View>(PoetryResources.ViewIds.questionWebView) as CopyLanteLorCocosWebView).dispatch(cWCocosModel.params!!, LinkedHashMap(), LinkedHashMap())
        }, 50)
    }

    /**
     * Each pass only touches body items typed selectAudio or selectImage. Every other item keeps
     * its content as delivered.
     */
    override fun parseData() {
        super.parseData()
        // 循环替换音频和图片
        for (sBean in questionV3.qSelection) {
            for (body in sBean.body) {
                if (body.typeEnum != "selectAudio" && body.typeEnum != "selectImage") {
                    continue
                }

                // The checksum is taken from content before content is rewritten below, so it is
                // keyed on the resource reference rather than the local path. A non-empty original
                // is kept as it is.
                if (body.original.isEmpty()) {
                    body.original = ResourceManager.instance.getChecksum(body.content)
                }

                val file = ResourceManager.instance.getFile(body.content)
                if (file != null) body.content = "file://${file.absolutePath}"
            }
        }

        // Answers get exactly the same rewrite as selections, so the page sees the same local URIs
        // in both lists.
        for (answer in questionV3.qAnswer) {
            for (body in answer.body) {
                if (body.typeEnum != "selectAudio" && body.typeEnum != "selectImage") {
                    continue
                }

                if (body.original.isEmpty()) {
                    body.original = ResourceManager.instance.getChecksum(body.content)
                }

                val file = ResourceManager.instance.getFile(body.content)
                if (file != null) body.content = "file://${file.absolutePath}"
            }
        }
    }

    override fun needTips(): Boolean {
        return false
    }

}
