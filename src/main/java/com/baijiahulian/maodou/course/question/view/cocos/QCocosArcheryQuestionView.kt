/*
 * Feeds a word-choice game that runs in a Cocos web view. parseData runs after the base parsing.
 * It first gathers the expected word of each answer, then turns each selection into a topic
 * holding an audio path, an image path and word options, and appends it to dataModel.
 * setParamsBeforeLoadCocosFinished wraps dataModel in a CWCocosModel and dispatches it to
 * questionWebView, so topics reach the game only if parseData has already run. The game files load
 * from a LanteLorArchery folder under the app's files directory.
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

/*****
 * 小早 射箭
 */
class QCocosArcheryQuestionView : BaseCocosWebQuestionView {

    companion object {
        const val TAG = "QCocosArcheryQuestionView"
    }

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
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun showQuestion() {
        super.showQuestion()
    }

    override fun getLoadBaseUrl(): String {
        return "file://" + context.filesDir.absolutePath + File.separator + "LanteLorArchery" + File.separator
    }

    override fun getIndexUrl(): String {
        return context.filesDir.absolutePath + File.separator + "LanteLorArchery" +  File.separator
    }

    /**
     * The dispatch happens at once, with no delay, and sends dataModel exactly as it stands at
     * call time.
     */
    override fun setParamsBeforeLoadCocosFinished() {
        super.setParamsBeforeLoadCocosFinished()
        LoganUtils.instance.logDebug(TAG, "setParameter is called")
        val cWCocosModel = CWCocosModel()
        // params is assigned here, so the !! in the dispatch below cannot fail.
        cWCocosModel.params = dataModel
        LoganUtils.instance.logDebug(TAG, "cWCocosModel:$cWCocosModel")
        (findViewById<View>(R.id.questionWebView) as CopyLanteLorCocosWebView).dispatch(cWCocosModel.params!!, mutableMapOf(), mutableMapOf())
    }

    override fun parseData() {
        super.parseData()
        // Expected words in answer order. Every selectWord entry with a non-empty body adds its
        // first child's text, so one answer option can add several words and shift the indices of
        // later ones.
        val answer = mutableListOf<String>()
        for (i in 0 until questionV3.qAnswer.size) {
            for (j in 0 until (questionV3.qAnswer[i] as QOptionContent).body.size) {
                if (((questionV3.qAnswer[i] as QOptionContent).body[j] as QBaseContent).typeEnum == "selectWord"
                    && ((questionV3.qAnswer[i] as QOptionContent).body[j] as QBaseContent).body.isNotEmpty()) {
                    answer.add((((questionV3.qAnswer[i] as QOptionContent).body[j] as QBaseContent).body[0] as QCocosBodyContent).content)
                }
            }
        }
        LoganUtils.instance.logDebug(TAG, "answer:$answer")
        // Each selection becomes one topic, even when none of its entries has a known type. The
        // casts throw ClassCastException if an entry is not a QOptionContent or QBaseContent.
        for (m in 0 until questionV3.qSelection.size) {
            val topicsBeanModel = TopicsBeanModel()
            for (n in 0 until (questionV3.qSelection[m] as QOptionContent).body.size) {
                // If a selection has several selectAudio entries, the last resolved file wins. A
                // file that ResourceManager cannot resolve leaves stemAudioUrl unchanged.
                if (((questionV3.qSelection[m] as QOptionContent).body[n] as QBaseContent).typeEnum == "selectAudio") {
                    ResourceManager.instance.getFile(((questionV3.qSelection[m] as QOptionContent).body[n] as QBaseContent).content)?.let {
                        topicsBeanModel.stemAudioUrl = it.absolutePath
                    }
                }
                // The image's local path is stored in title, not in an image field.
                if (((questionV3.qSelection[m] as QOptionContent).body[n] as QBaseContent).typeEnum == "selectImage") {
                    ResourceManager.instance.getFile(((questionV3.qSelection[m] as QOptionContent).body[n] as QBaseContent).content)?.let {
                        topicsBeanModel.title = it.absolutePath
                    }
                }
                if (((questionV3.qSelection[m] as QOptionContent).body[n] as QBaseContent).typeEnum == "selectWord") {
                    for (l in 0 until ((questionV3.qSelection[m] as QOptionContent).body[n] as QBaseContent).body.size) {
                        val optionsBean = OptionsBeanModel()
                        optionsBean.content = (((questionV3.qSelection[m] as QOptionContent).body[n] as QBaseContent).body[l] as QCocosBodyContent).content
                        // An option is correct only when it equals the answer word at its
                        // selection's index. For example, answer [cat, dog] and selection 1 with
                        // words [dog, pig] give dog 1 and pig 0. Selections past the end of answer
                        // get all zeros. The contains test adds nothing beyond the equality test.
                        if (answer.contains(optionsBean.content) && m < answer.size && answer[m] == optionsBean.content) {
                            optionsBean.correctFlag = 1
                        } else {
                            optionsBean.correctFlag = 0
                        }
                        topicsBeanModel.options.add(optionsBean)
                    }
                }
            }
            // Topics are appended in selection order, and that order is the index used for the
            // answer match above.
            dataModel.topics.add(topicsBeanModel)
        }
        LoganUtils.instance.logDebug(TAG, "dataModel:${dataModel}")
    }

    override fun getType(): Int {
        return 207
    }

    override fun getUrl(): String {
        return ""
    }

    override fun needTips(): Boolean {
        return false
    }
}
