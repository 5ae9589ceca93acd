package com.baijiahulian.maodou.course.question.view.cocos

import android.content.Context
import android.util.AttributeSet
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseCocosWebQuestionView
import com.baijiahulian.maodou.course.v3.QBaseContent
import com.baijiahulian.maodou.course.v3.QCocosBodyContent
import com.baijiahulian.maodou.course.v3.QOptionContent
import com.baijiahulian.maodou.lantelor.CopyLanteLorCocosWebView
import com.valravia.lantelor.study.data.model.CWCocosModel
import com.valravia.lantelor.study.data.model.TopicsBeanModel
import com.valdenix.maodou.poetry.R
import java.io.File

class QCocosHanZiQuestionView : BaseCocosWebQuestionView {

    companion object {
        const val TAG = "QCocosHanZiQuestionView"
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun showQuestion() {
        super.showQuestion()
    }

    override fun setParamsBeforeLoadCocosFinished() {
        super.setParamsBeforeLoadCocosFinished()
        // The runnable reads dataModel when it runs, 50 ms after posting, not when it is posted.
        // It therefore sends whatever parseData has stored by that time.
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
        // Only the first qDrawingTimes entry is used, since break ends the scan. If there is none,
        // drawingTimes keeps its prior value. Every body entry must be a QBaseContent, and the
        // content must be an integer string such as "3", or toInt throws NumberFormatException.
        for (i in 0 until questionV3.qBody.size) {
            if ((questionV3.qBody[i] as QBaseContent).typeEnum == "qDrawingTimes") {
                val times = (questionV3.qBody[i] as QBaseContent).content.toInt()
                dataModel.drawingTimes = times
                break
            }
        }
        // A topic is added for every option, in option order, even if none of its entries match.
        // Within one option, a later entry of the same type overwrites content, audioUrl or
        // analyzeUrl.
        for (i in 0 until questionV3.qSelection.size) {
            val topicsBeanModel = TopicsBeanModel()
            for (j in 0 until (questionV3.qSelection[i] as QOptionContent).body.size) {
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectWord") {
                    topicsBeanModel.content =
                        (questionV3.qSelection[i] as QOptionContent).body[j].content
                }
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectAudio") {
                    val file = ResourceManager.getFile(
                        (questionV3.qSelection[i] as QOptionContent).body[j].content
                    )
                    // If ResourceManager.getFile returns null, the field is left unset and no
                    // error is raised.
                    file?.let {
                        topicsBeanModel.audioUrl = file.absolutePath
                    }
                }
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "qJson") {
                    val file = ResourceManager.getFile(
                        (questionV3.qSelection[i] as QOptionContent).body[j].content
                    )
                    file?.let {
                        topicsBeanModel.analyzeUrl = file.absolutePath
                    }
                }
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectStroke") {
                    // Each stroke sub-entry must be a QCocosBodyContent. Its audioUrl is appended
                    // as given, without ResourceManager, so remindAudios keeps sub-entry order.
                    for (k in 0 until (questionV3.qSelection[i] as QOptionContent).body[j].body.size) {
                        topicsBeanModel.remindAudios.add(
                            ((questionV3.qSelection[i] as QOptionContent).body[j].body[k] as QCocosBodyContent).audioUrl
                        )
                    }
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
        return 203
    }

    override fun getIndexUrl(): String {
        return "${context.filesDir.absolutePath}${File.separator}LanteLorHanZi${File.separator}"
    }

    override fun getLoadBaseUrl(): String {
        return "file://${context.filesDir.absolutePath}${File.separator}LanteLorHanZi${File.separator}";
    }
}
