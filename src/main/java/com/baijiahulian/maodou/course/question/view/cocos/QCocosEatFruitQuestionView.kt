/*
 * Shows a fruit-eating Cocos question, type 206, in a web view loaded from a local folder under
 * the app's files directory. parseData turns the question's answers and selections into topics
 * with options and correct flags inside dataModel. setParamsBeforeLoadCocosFinished then sends
 * dataModel to the web view. parseData must therefore fill dataModel before that delayed dispatch
 * runs.
 */
package com.baijiahulian.maodou.course.question.view.cocos

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseCocosWebQuestionView
import com.baijiahulian.maodou.course.v3.QCocosBodyContent
import com.baijiahulian.maodou.course.v3.QOptionContent
import com.baijiahulian.maodou.lantelor.CopyLanteLorCocosWebView
import com.valravia.lantelor.study.data.model.CWCocosModel
import com.valravia.lantelor.study.data.model.OptionsBeanModel
import com.valravia.lantelor.study.data.model.TopicsBeanModel
import com.valdenix.maodou.poetry.R
import java.io.File

class QCocosEatFruitQuestionView : BaseCocosWebQuestionView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getLoadBaseUrl(): String =
        "file://${context.filesDir.absolutePath}${File.separator}LanteLorEatFruit${File.separator}"

    override fun getIndexUrl(): String =
        "${context.filesDir.absolutePath}${File.separator}LanteLorEatFruit${File.separator}"

    /**
     * An empty URL; loading relies on the two folder paths above.
     */
    override fun getUrl(): String =
        ""

    override fun getType(): Int =
        206

    override fun showQuestion() {
        super.showQuestion()

    }

    override fun setParamsBeforeLoadCocosFinished() {
        super.setParamsBeforeLoadCocosFinished()
        val questionWebView = findViewById<View>(R.id.questionWebView) as CopyLanteLorCocosWebView
        // Runs 50 ms after being posted and looks the view up again. params!! throws if dataModel
        // was null when assigned.
        questionWebView.postDelayed({
            LoganUtils.instance.logDebug(TAG, "setParameter is called")
            val cWCocosModel = CWCocosModel()
            cWCocosModel.params = dataModel
            LoganUtils.instance.logDebug(TAG, "cWCocosModel:$cWCocosModel")
            (findViewById<View>(R.id.questionWebView) as CopyLanteLorCocosWebView).dispatch(cWCocosModel.params!!, mutableMapOf(), mutableMapOf())
        }, 50)
    }

    override fun parseData() {
        super.parseData()
        // Takes the first word of each non-empty selectWord entry, in answer order, so
        // correctOption[t] is the expected word for selection t.
        val correctOption = mutableListOf<String>()
        for (i in questionV3.qAnswer.indices) {
            for (j in (questionV3.qAnswer[i] as QOptionContent).body.indices) {
                val qBaseContent = (questionV3.qAnswer[i] as QOptionContent).body[j]
                if (qBaseContent.typeEnum == "selectWord" && qBaseContent.body.isNotEmpty()) {
                    correctOption.add((qBaseContent.body[0] as QCocosBodyContent).content)
                }
            }
        }
        // Each selection becomes one topic. A later selectAudio entry overwrites an earlier stem
        // audio, and the audio is set only when ResourceManager returns a file.
        for (t in questionV3.qSelection.indices) {
            val topicsBeanModel = TopicsBeanModel()
            for (j in (questionV3.qSelection[t] as QOptionContent).body.indices) {
                val qBaseContent = (questionV3.qSelection[t] as QOptionContent).body[j]
                if (qBaseContent.typeEnum == "selectAudio") {
                    val file = ResourceManager.instance.getFile(qBaseContent.content)
                    if (file != null) {
                        topicsBeanModel.stemAudioUrl = file.absolutePath
                    }
                }
                if (qBaseContent.typeEnum == "selectWord") {
                    for (k in qBaseContent.body.indices) {
                        val optionsBeanModel = OptionsBeanModel()
                        optionsBeanModel.content = (qBaseContent.body[k] as QCocosBodyContent).content
                        // The option is flagged only when it matches the answer at the same index,
                        // and the t bound keeps that lookup in range. For example, answers
                        // ["apple","pear"] give topic 1 options ["pear","plum"] flags 1 and 0, and
                        // a repeated "pear" is flagged too.
                        if (correctOption.contains(optionsBeanModel.content) && t < correctOption.size && correctOption[t] == optionsBeanModel.content) {
                            optionsBeanModel.correctFlag = 1
                        } else {
                            optionsBeanModel.correctFlag = 0
                        }
                        topicsBeanModel.options.add(optionsBeanModel)
                    }
                }
            }
            // Topics are appended to dataModel in selection order.
            dataModel.topics.add(topicsBeanModel)
        }
        LoganUtils.instance.logDebug(TAG, "dataModel:$dataModel")
    }

    /**
     * This question type shows no tips.
     */
    override fun needTips(): Boolean {
        return false
    }

    companion object {
        const val TAG = "QCocosEatFruitQuestionView"
    }
}
