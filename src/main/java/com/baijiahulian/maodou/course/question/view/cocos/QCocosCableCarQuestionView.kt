/*
 * Converts the inherited `questionV3` data into the inherited `dataModel` for the cable-car page
 * and then sends that model to the Cocos web view. `parseData` does this in two passes. The first
 * pass gathers one answer word per `qAnswer` entry. The second pass turns each `qSelection` entry
 * into a topic with a stem audio path and word options, each option flagged correct or not.
 * `setParamsBeforeLoadCocosFinished` does not send anything at once; it schedules the dispatch on
 * the web view, so the page receives whatever `dataModel` holds when that delayed task runs.
 */
package com.baijiahulian.maodou.course.question.view.cocos

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseCocosWebQuestionView
import com.baijiahulian.maodou.course.v3.QBaseContent
import com.baijiahulian.maodou.course.v3.QCocosBodyContent
import com.baijiahulian.maodou.course.v3.QOptionContent
import com.baijiahulian.maodou.lantelor.CopyLanteLorCocosWebView
import com.ixtavan.ei.common.utils.LoganUtils
import com.valravia.lantelor.study.data.model.CWCocosModel
import com.valravia.lantelor.study.data.model.OptionsBeanModel
import com.valravia.lantelor.study.data.model.TopicsBeanModel
import com.valdenix.maodou.poetry.R
import java.io.File

/**
 * Cocos cable-car question (type 210), whose page is loaded from the LanteLorCableCar folder under
 * the app's files directory.
 */
class QCocosCableCarQuestionView : BaseCocosWebQuestionView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getLoadBaseUrl(): String {
        return "file://" + context.filesDir.absolutePath + File.separator + "LanteLorCableCar" + File.separator
    }
    override fun getIndexUrl(): String {
        return context.filesDir.absolutePath + File.separator + "LanteLorCableCar" + File.separator
    }

    override fun getType(): Int {
        return 210
    }

    override fun needTips(): Boolean {
        return false
    }

    override fun getUrl(): String {
        return ""
    }

    override fun showQuestion() {
        super.showQuestion()
    }

    override fun setParamsBeforeLoadCocosFinished() {
        super.setParamsBeforeLoadCocosFinished()
        val questionWebView = findViewById<CopyLanteLorCocosWebView>(R.id.questionWebView)
        // Runs about 50 ms later on the web view's message queue rather than inside this call.
        questionWebView.postDelayed({
            LoganUtils.instance.logDebug(TAG, "setParameter is called")
            val cWCocosModel = CWCocosModel()
            cWCocosModel.params = dataModel
            LoganUtils.instance.logDebug(TAG, "cWCocosModel:" + cWCocosModel)
            // The view is looked up again by id inside the task, and two fresh empty maps are
            // passed alongside the params.
            findViewById<CopyLanteLorCocosWebView>(R.id.questionWebView).dispatch(cWCocosModel.params!!, mutableMapOf(), mutableMapOf())
        }, 50)
    }

    override fun parseData() {
        super.parseData()
        val listAnswer = mutableListOf<String>()
        for (i in questionV3.qAnswer.indices) {
            for (j in (questionV3.qAnswer[i] as QOptionContent).body.indices) {
                val qBaseContent = ((questionV3.qAnswer[i] as QOptionContent).body[j] as QBaseContent)
                // Only selectWord entries that have children count, and only their first child's
                // text becomes an answer, so the answers stay in qAnswer order.
                if (qBaseContent.typeEnum == "selectWord" && qBaseContent.body.isNotEmpty()) {
                    listAnswer.add((qBaseContent.body[0] as QCocosBodyContent).content)
                }
            }
        }
        for (i in questionV3.qSelection.indices) {
            val topicsBeanModel = TopicsBeanModel()
            for (j in (questionV3.qSelection[i] as QOptionContent).body.indices) {
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectAudio") {
                    // If the file cannot be resolved, the stem audio stays unset; if a selection
                    // has several selectAudio entries, the last one that resolves wins.
                    ResourceManager.instance.getFile((questionV3.qSelection[i] as QOptionContent).body[j].content)?.let {
                        topicsBeanModel.stemAudioUrl = it.absolutePath
                    }
                }
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectWord") {
                    for (k in (questionV3.qSelection[i] as QOptionContent).body[j].body.indices) {
                        val optionsBeanModel = OptionsBeanModel()
                        optionsBeanModel.content = ((questionV3.qSelection[i] as QOptionContent).body[j].body[k] as QCocosBodyContent).content
                        // an option is correct when it matches the answer at this topic's index
                        if (listAnswer.contains(optionsBeanModel.content) && i < listAnswer.size && listAnswer[i] == optionsBeanModel.content) {
                            optionsBeanModel.correctFlag = 1
                        } else {
                            optionsBeanModel.correctFlag = 0
                        }
                        topicsBeanModel.options.add(optionsBeanModel)
                    }
                }
            }
            // A topic is added for every selection, even one that ended up with no audio and no
            // options.
            dataModel.topics.add(topicsBeanModel)
        }
        LoganUtils.instance.logDebug(TAG, "dataModel:$dataModel")
    }

    companion object {
        const val TAG = "QCocosCableCarQuestionView"
    }
}
