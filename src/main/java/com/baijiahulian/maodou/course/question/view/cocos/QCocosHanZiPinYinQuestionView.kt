/*
 * Sets up the character-pinyin Cocos question, whose page sits in a LanteLorHanZiPinYin folder
 * under the app's files directory. parseData copies questionV3 into dataModel: it takes a
 * drawing-times count and builds one TopicsBeanModel per selection, holding its word, local audio
 * path and local analysis file paths. setParamsBeforeLoadCocosFinished then sends dataModel, not
 * questionV3, to the web view 50 ms later. For this reason dataModel must already be filled before
 * the posted runnable runs.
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
import com.valravia.lantelor.study.data.model.TopicsBeanModel
import com.valdenix.maodou.poetry.PoetryResources
import java.io.File
import java.util.LinkedHashMap

/**
 * Describe: 汉字拼音
 */
class QCocosHanZiPinYinQuestionView : BaseCocosWebQuestionView {

    companion object {
        const val TAG = "QCocosHanZiPinYinQuestionView"
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
        : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getType(): Int {
            return 213
    }

    override fun getUrl(): String {
        return ""
    }

    override fun getLoadBaseUrl(): String {
        return "file://" + context.filesDir.absolutePath + File.separator + "LanteLorHanZiPinYin" + File.separator
    }

    /**
     * This is the plain filesystem path with no scheme. It ends with a separator, just like the
     * load URL.
     */
    override fun getIndexUrl(): String {
        return context.filesDir.absolutePath + File.separator + "LanteLorHanZiPinYin" + File.separator
    }

    override fun showQuestion() {
        super.showQuestion()
    }

    override fun setParamsBeforeLoadCocosFinished() {
        super.setParamsBeforeLoadCocosFinished()
        (findViewById<View>(PoetryResources.ViewIds.questionWebView) as CopyLanteLorCocosWebView).postDelayed({
            LoganUtils.instance.logDebug(TAG, "setParameter is called")

            val cWCocosModel = CWCocosModel()
            // The params are dataModel, which parseData builds, so topics and drawingTimes reach
            // the page here rather than the raw question.
            cWCocosModel.params = dataModel
            LoganUtils.instance.logDebug(TAG, "cWCocosModel:$cWCocosModel")
            (findViewById<View>(PoetryResources.ViewIds.questionWebView) as CopyLanteLorCocosWebView).dispatch(cWCocosModel.params!!, LinkedHashMap(), LinkedHashMap())
        }, 50)
    }

    override fun parseData() {
        super.parseData()

        // Only the first qDrawingTimes body is used, because the loop breaks after it. With none
        // present, drawingTimes is left as it was.
        val qBodySize = questionV3.qBody.size
        for (i in 0 until qBodySize) {
            if (questionV3.qBody[i].typeEnum == "qDrawingTimes") {
                // toInt throws NumberFormatException for non-numeric content. For example, "3"
                // gives 3, but "3 " or "" would throw.
                val drawCount = questionV3.qBody[i].content.toInt()
                dataModel.drawingTimes = drawCount
                break
            }
        }

        val sBeanSize = questionV3.qSelection.size
        for (i in 0 until sBeanSize) {
            // A model is added for every selection, even one with no matching bodies. As a result,
            // topics gets exactly one entry per qSelection item.
            val model = TopicsBeanModel()
            for (j in 0 until questionV3.qSelection[i].body.size) {
                if (questionV3.qSelection[i].body[j].typeEnum == "selectWord") {
                    // If a selection holds several selectWord bodies, the last one wins.
                    model.content = questionV3.qSelection[i].body[j].content
                }
                if (questionV3.qSelection[i].body[j].typeEnum == "selectAudio") {
                    val file = ResourceManager.instance.getFile(questionV3.qSelection[i].body[j].content)
                    if (file != null) model.audioUrl = file.absolutePath
                }
                if (questionV3.qSelection[i].body[j].typeEnum == "qJson") {
                    // 判断是否有逗号分割
                    if (questionV3.qSelection[i].body[j].content.contains(",")) {
                        for (url in questionV3.qSelection[i].body[j].content.split(",")) {
                            val file = ResourceManager.instance.getFile(url)
                            if (file != null) model.analyzeUrls.add(file.absolutePath)
                        }
                    } else {
                        val file = ResourceManager.instance.getFile(questionV3.qSelection[i].body[j].content)
                        if (file != null) model.analyzeUrls.add(file.absolutePath)
                    }
                }
            }
            // Topics are appended and never cleared here, so a second parseData on the same
            // dataModel would list every selection twice.
            dataModel.topics.add(model)
        }

        LoganUtils.instance.logDebug(TAG, "dataModel:$dataModel")
    }

    override fun needTips(): Boolean {
        return false
    }
}
