/*
 * Turns each option of a Cocos question into a topic and sends the result to the embedded web
 * view. parseData gives every topic fixed type and correctFlag values, then fills its text, local
 * image and audio paths and an exercise count from the option's body entries.
 * setParamsBeforeLoadCocosFinished posts a delayed dispatch of dataModel to the view with id
 * questionWebView. Both URL methods point at the LanteLorParkourLearn folder under the app's files
 * directory.
 */
package com.baijiahulian.maodou.course.question.view.cocos

import android.content.Context
import android.util.AttributeSet
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseCocosWebQuestionView
import com.baijiahulian.maodou.course.v3.QOptionContent
import com.baijiahulian.maodou.lantelor.CopyLanteLorCocosWebView
import com.valravia.lantelor.study.data.model.CWCocosModel
import com.valravia.lantelor.study.data.model.TopicsBeanModel
import com.valdenix.maodou.poetry.R
import java.io.File

class QCocosParkourLearnQuestionView : BaseCocosWebQuestionView {

    companion object {
        const val TAG = "QCocosParkourLearnQuestionView"
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun showQuestion() {
        super.showQuestion()
    }

    override fun setParamsBeforeLoadCocosFinished() {
        super.setParamsBeforeLoadCocosFinished()
        // The delay is 50 ms, and dataModel is read only when the runnable runs. Topics added by
        // parseData before then are included in the dispatch.
        findViewById<CopyLanteLorCocosWebView>(R.id.questionWebView).postDelayed({
            LoganUtils.logDebug(TAG, "setParameter is called")
            val cWCocosModel = CWCocosModel()
            cWCocosModel.params = dataModel
            LoganUtils.logDebug(TAG, "cWCocosModel:$cWCocosModel")

            // params was assigned from dataModel just above, which the !! relies on. Both extra
            // maps are passed empty.
            findViewById<CopyLanteLorCocosWebView>(R.id.questionWebView).dispatch(
                cWCocosModel.params!!, mutableMapOf(), mutableMapOf()
            )
        }, 50)
    }

    override fun parseData() {
        super.parseData()
        // One topic is added per option, in option order, including options with no matching
        // entries. Every option must be a QOptionContent, or the cast throws.
        for (i in 0 until questionV3.qSelection.size) {
            val topicsBeanModel = TopicsBeanModel()
            // These two values are set before the body entries are read, and none of the branches
            // below changes them.
            topicsBeanModel.type = 1
            topicsBeanModel.correctFlag = 1
            for (j in 0 until (questionV3.qSelection[i] as QOptionContent).body.size) {
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectText") {
                    topicsBeanModel.content =
                        (questionV3.qSelection[i] as QOptionContent).body[j].content
                }
                // If a file does not resolve, the path field stays unset. If an option has several
                // entries of one type, the last one overwrites the earlier ones.
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectImage") {
                    val file = ResourceManager.getFile(
                        (questionV3.qSelection[i] as QOptionContent).body[j].content
                    )
                    file?.let {
                        topicsBeanModel.imageUrl = file.absolutePath
                    }
                }
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectAudio") {
                    val file = ResourceManager.getFile(
                        (questionV3.qSelection[i] as QOptionContent).body[j].content
                    )
                    file?.let {
                        topicsBeanModel.audioUrl = file.absolutePath
                    }
                }
                // The content must be an integer string such as "5", or toInt throws
                // NumberFormatException. If no selectTimes entry exists, exerciseTimes keeps its
                // prior value.
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectTimes") {
                    topicsBeanModel.exerciseTimes =
                        (questionV3.qSelection[i] as QOptionContent).body[j].content.toInt()
                }
            }
            dataModel.topics.add(topicsBeanModel)
        }
        LoganUtils.logDebug(TAG, "dataModel:$dataModel")
    }

    override fun needTips(): Boolean {
        return false
    }

    override fun getUrl(): String {
        return ""
    }

    override fun getType(): Int {
        return 205
    }

    override fun getIndexUrl(): String {
        return "${context.filesDir.absolutePath}${File.separator}LanteLorParkourLearn${File.separator}"
    }

    override fun getLoadBaseUrl(): String {
        return "file://${context.filesDir.absolutePath}${File.separator}LanteLorParkourLearn${File.separator}"
    }
}
