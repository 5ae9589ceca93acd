/*
 * Builds one topic for a Cocos web question from the question body and sends it to the embedded
 * web view. parseData reads stem audio, a stem image and image options from qBody into a single
 * TopicsBeanModel and appends it to dataModel.topics. setParamsBeforeLoadCocosFinished then posts
 * a delayed dispatch of dataModel to the view with id questionWebView. Both URL methods point at
 * the LanteLorJigsaw folder under the app's files directory.
 */
package com.baijiahulian.maodou.course.question.view.cocos

import android.content.Context
import android.util.AttributeSet
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseCocosWebQuestionView
import com.baijiahulian.maodou.course.v3.QBaseContent
import com.baijiahulian.maodou.lantelor.CopyLanteLorCocosWebView
import com.valravia.lantelor.study.data.model.CWCocosModel
import com.valravia.lantelor.study.data.model.OptionsBeanModel
import com.valravia.lantelor.study.data.model.TopicsBeanModel
import com.valdenix.maodou.poetry.R
import java.io.File

class QCocosJigsawQuestionView : BaseCocosWebQuestionView {

    companion object {
        const val TAG = "QCocosJigsawQuestionView"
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
        // dataModel is read when the runnable runs, 50 ms later, so the dispatch carries whatever
        // parseData has added by then. params is set just before the !!, and both extra maps are
        // passed empty.
        findViewById<CopyLanteLorCocosWebView>(R.id.questionWebView).postDelayed({
            LoganUtils.logDebug(TAG, "setParameter is called")
            val cWCocosModel = CWCocosModel()
            cWCocosModel.params = dataModel
            LoganUtils.logDebug(TAG, "cWCocosModel:$cWCocosModel")

            findViewById<CopyLanteLorCocosWebView>(R.id.questionWebView).dispatch(
                cWCocosModel.params!!, mutableMapOf(), mutableMapOf()
            )
        }, 50)
    }

    override fun parseData() {
        super.parseData()
        // All body entries feed this one topic, and the options come from qBody rather than
        // qSelection. The topic is added even if no entry matches.
        val topicsBeanModel = TopicsBeanModel()
        // Holds the last index given out. It counts only options whose file resolved.
        var optionsBeanIndex = 0
        for (i in 0 until questionV3.qBody.size) {
            if ((questionV3.qBody[i] as QBaseContent).typeEnum == "qAudio") {
                // If the file cannot be resolved, stemAudioUrl is left unset. If several qAudio
                // entries are present, the last resolved one wins.
                val file =
                    ResourceManager.getFile((questionV3.qBody[i] as QBaseContent).content)
                file?.let {
                    topicsBeanModel.stemAudioUrl = file.absolutePath
                }
            }
            if ((questionV3.qBody[i] as QBaseContent).typeEnum == "qContentAudio") {
            }
            // As with audio, a later qGreyBGImage entry that resolves overwrites stemImageUrl.
            if ((questionV3.qBody[i] as QBaseContent).typeEnum == "qGreyBGImage") {
                val file =
                    ResourceManager.getFile((questionV3.qBody[i] as QBaseContent).content)
                file?.let {
                    topicsBeanModel.stemImageUrl = file.absolutePath
                }
            }
            // This uses contains, not equality, so any typeEnum that includes selectImage, such as
            // selectImage2, creates an option.
            if ((questionV3.qBody[i] as QBaseContent).typeEnum.contains("selectImage")) {
                val file =
                    ResourceManager.getFile((questionV3.qBody[i] as QBaseContent).content)
                file?.let {
                    val optionsBeanModel = OptionsBeanModel()
                    optionsBeanModel.imageUrl = file.absolutePath
                    // Pre-increment makes indices start at 1 with no gaps. For example, with three
                    // image entries whose second file is missing, the two options get indices 1
                    // and 2.
                    optionsBeanModel.index = ++optionsBeanIndex
                    topicsBeanModel.options.add(optionsBeanModel)
                }
            }
        }
        dataModel.topics.add(topicsBeanModel)
        LoganUtils.logDebug(TAG, "dataModel:$dataModel")
    }

    override fun needTips(): Boolean {
        return false
    }

    override fun getUrl(): String {
        return ""
    }

    override fun getType(): Int {
        return 208
    }

    override fun getIndexUrl(): String {
        return "${context.filesDir.absolutePath}${File.separator}LanteLorJigsaw${File.separator}"
    }

    override fun getLoadBaseUrl(): String {
        return "file://${context.filesDir.absolutePath}${File.separator}LanteLorJigsaw${File.separator}"
    }
}
