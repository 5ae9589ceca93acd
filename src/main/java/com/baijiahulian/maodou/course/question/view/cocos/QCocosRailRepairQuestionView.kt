/*
 * Turns a rail-repair question into the topic-and-option model that a Cocos web page, loaded from
 * local files, plays from. parseData first gathers the correct words from the question's answers.
 * It then builds one topic per selection entry, holding its audio, title and word options, and
 * marks each option correct by comparing it with the answer at the same index. The topics are
 * appended to the inherited dataModel. setParamsBeforeLoadCocosFinished later hands that dataModel
 * to the questionWebView, so the page gets the topics only if parseData has filled dataModel
 * before the delayed task runs.
 */
package com.baijiahulian.maodou.course.question.view.cocos

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseCocosWebQuestionView
import com.baijiahulian.maodou.course.v3.QBaseContent
import com.baijiahulian.maodou.course.v3.QCocosBodyContent
import com.baijiahulian.maodou.course.v3.QOptionContent
import com.baijiahulian.maodou.lantelor.CopyLanteLorCocosWebView
import com.valravia.lantelor.study.data.model.CWCocosModel
import com.valravia.lantelor.study.data.model.OptionsBeanModel
import com.valravia.lantelor.study.data.model.TopicsBeanModel
import com.valdenix.maodou.poetry.R
import java.io.File

/**
 * 铁轨修复
 */
class QCocosRailRepairQuestionView : BaseCocosWebQuestionView {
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

    override fun getType(): Int = 211

    override fun getLoadBaseUrl(): String = "file://${context.filesDir.absolutePath}${File.separator}LanteLorRailRepair${File.separator}"

    override fun getIndexUrl(): String = "${context.filesDir.absolutePath}${File.separator}LanteLorRailRepair${File.separator}"

    override fun getUrl(): String = ""

    override fun needTips(): Boolean = false

    override fun showQuestion() {
        super.showQuestion()
    }

    override fun setParamsBeforeLoadCocosFinished() {
        // The base setup runs first; the dispatch is then posted with a 50 ms delay on the web
        // view, so it runs later on the UI thread rather than inside this call.
        super.setParamsBeforeLoadCocosFinished()
        (findViewById<View>(R.id.questionWebView) as CopyLanteLorCocosWebView).postDelayed({
            LoganUtils.logDebug(TAG, "setParameter is called")
            val cWCocosModel = CWCocosModel()
            // dataModel is read when the task runs, not when it is posted, so topics added by
            // parseData before then are included.
            cWCocosModel.params = dataModel
            LoganUtils.logDebug(TAG, "cWCocosModel:$cWCocosModel")
            (findViewById<View>(R.id.questionWebView) as CopyLanteLorCocosWebView).dispatch(cWCocosModel.params!!, mutableMapOf(), mutableMapOf<String, Any>())
        }, 50)
    }

    override fun parseData() {
        super.parseData()
        // Collects correct words in answer order. Each selectWord element with a non-empty body
        // contributes only its first child's content, and other elements are skipped, so the
        // list's length need not match qAnswer's.
        val answerList = mutableListOf<String>()
        val aArraySize = questionV3.qAnswer.size
        for (j in 0 until aArraySize) {
            // Every qAnswer entry, and every element of its body, is cast directly, so an entry of
            // another type throws ClassCastException.
            val aBodyArraySize = (questionV3.qAnswer[j] as QOptionContent).body.size
            for (k in 0 until aBodyArraySize) {
                if ((((questionV3.qAnswer[j] as QOptionContent).body[k] as QBaseContent)).typeEnum == "selectWord" && ((questionV3.qAnswer[j] as QOptionContent).body[k] as QBaseContent).body.isNotEmpty()) {
                    answerList.add((((questionV3.qAnswer[j] as QOptionContent).body[k] as QBaseContent).body[0] as QCocosBodyContent).content)
                }
            }
        }
        LoganUtils.logDebug(TAG, "answer:$answerList")
        val selectArraySize = questionV3.qSelection.size
        for (i in 0 until selectArraySize) {
            // One topic is added per selection entry, even if it has no recognised elements, which
            // keeps the topics index-aligned with qSelection and with answerList.
            val topicsBeanModel = TopicsBeanModel()
            val bodyArraySize = (questionV3.qSelection[i] as QOptionContent).body.size
            for (j in 0 until bodyArraySize) {
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectAudio") {
                    // If ResourceManager finds no file for the content, stemAudioUrl keeps its
                    // previous value; when several selectAudio or selectText elements occur, the
                    // last one wins.
                    ResourceManager.getFile((questionV3.qSelection[i] as QOptionContent).body[j].content)?.let {
                        topicsBeanModel.stemAudioUrl = it.absolutePath
                    }
                }
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectText") {
                    topicsBeanModel.title = (questionV3.qSelection[i] as QOptionContent).body[j].content
                }
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectWord") {
                    val qCocosBodyContentSize = (questionV3.qSelection[i] as QOptionContent).body[j].body.size
                    for (k in 0 until qCocosBodyContentSize) {
                        val optionsBean = OptionsBeanModel()
                        optionsBean.type = 1
                        optionsBean.content = ((questionV3.qSelection[i] as QOptionContent).body[j].body[k] as QCocosBodyContent).content
                        // An option is correct only when it equals the answer at its topic's
                        // index. For example, with answers [A, B], topic 1's options A and B get
                        // flags 0 and 1. A topic whose index is past the end of answerList gets 0
                        // for every option.
                        if (answerList.contains(optionsBean.content)) {
                            if (i < answerList.size && answerList[i] == optionsBean.content) {
                                optionsBean.correctFlag = 1
                            } else {
                                optionsBean.correctFlag = 0
                            }
                        } else {
                            optionsBean.correctFlag = 0
                        }
                        topicsBeanModel.options.add(optionsBean)
                    }
                }
            }
            // Topics are appended rather than replaced, so dataModel.topics grows again if
            // parseData runs more than once.
            dataModel.topics.add(topicsBeanModel)
        }
        LoganUtils.logDebug(TAG, "dataModel:$dataModel")
    }

    companion object {
        const val TAG = "QCocosRailRepairQuestionView"
    }

}
