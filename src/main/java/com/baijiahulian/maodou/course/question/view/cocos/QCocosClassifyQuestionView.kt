/*
 * Builds the classify page's `dataModel` from the inherited `questionV3` and later sends it to the
 * Cocos web view. `parseData` first picks the stem audio from the first `qAudio` entry in the
 * question body. It then turns each selection into a topic holding one image and a list of
 * draggable image options, resolved to local file paths through `ResourceManager`.
 * `setParamsBeforeLoadCocosFinished` schedules the dispatch after a short delay, passing null
 * where the cable-car view passes an empty map.
 */
package com.baijiahulian.maodou.course.question.view.cocos

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseCocosWebQuestionView
import com.baijiahulian.maodou.course.v3.QBaseContent
import com.baijiahulian.maodou.course.v3.QOptionContent
import com.baijiahulian.maodou.lantelor.CopyLanteLorCocosWebView
import com.ixtavan.ei.common.utils.LoganUtils
import com.valravia.lantelor.study.data.model.CWCocosModel
import com.valravia.lantelor.study.data.model.OptionsBeanModel
import com.valravia.lantelor.study.data.model.TopicsBeanModel
import com.valdenix.maodou.poetry.R
import java.io.File

/**
 * Cocos classify question (type 204), whose page is loaded from the LanteLorClassify folder under
 * the app's files directory.
 */
class QCocosClassifyQuestionView : BaseCocosWebQuestionView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getLoadBaseUrl(): String {
        return "file://" + context.filesDir.absolutePath + File.separator + "LanteLorClassify" + File.separator
    }

    override fun getIndexUrl(): String {
        return context.filesDir.absolutePath + File.separator + "LanteLorClassify" + File.separator
    }

    override fun getType(): Int {
        return 204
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
        // Scheduled about 50 ms ahead on the web view's queue, so the model is read when the task
        // runs, not when it is posted.
        questionWebView.postDelayed({
            LoganUtils.instance.logDebug(TAG, "setParameter is called")
            val cWCocosModel = CWCocosModel()
            cWCocosModel.params = dataModel
            LoganUtils.instance.logDebug(TAG, "cWCocosModel:" + cWCocosModel)
            // The middle argument is null here, and the model sent is the `dataModel` filled by
            // `parseData`.
            findViewById<CopyLanteLorCocosWebView>(R.id.questionWebView).dispatch(cWCocosModel.params!!, null, mutableMapOf())
        }, 50)
    }

    override fun parseData() {
        super.parseData()
        for (i in questionV3.qBody.indices) {
            // Only the first qAudio entry is used. The loop breaks after it even when the file
            // does not resolve, so a later qAudio entry never becomes the stem audio.
            if ((questionV3.qBody[i] as QBaseContent).typeEnum == "qAudio") {
                ResourceManager.instance.getFile((questionV3.qBody[i] as QBaseContent).content)?.let {
                    dataModel.stemAudioUrl = it.absolutePath
                }
                break
            }
        }
        for (i in questionV3.qSelection.indices) {
            val topicsBeanModel = TopicsBeanModel()
            for (j in (questionV3.qSelection[i] as QOptionContent).body.indices) {
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "selectImage") {
                    // When a selection has more than one selectImage entry, each resolved path
                    // overwrites the previous one, so the last one wins.
                    ResourceManager.instance.getFile((questionV3.qSelection[i] as QOptionContent).body[j].content)?.let {
                        topicsBeanModel.topicImageUrl = it.absolutePath
                    }
                }
                if ((questionV3.qSelection[i] as QOptionContent).body[j].typeEnum == "dragImages") {
                    val list = (questionV3.qSelection[i] as QOptionContent).body[j].content
                    // The content holds one or more file names separated by commas. For
                    // "a.png,b.png" two options are added in that order, each with the absolute
                    // path of its resolved file.
                    if (list.contains(",")) {
                        for (filename in list.split(",")) {
                            // Names that do not resolve to a file are skipped silently, so a topic
                            // can end up with fewer options than names.
                            ResourceManager.instance.getFile(filename)?.let {
                                OptionsBeanModel().apply {
                                    imageUrl = it.absolutePath
                                }.also {
                                    topicsBeanModel.options.add(it)
                                }
                            }
                        }
                    } else {
                        // A single name without commas yields at most one option.
                        ResourceManager.instance.getFile(list)?.let {
                            OptionsBeanModel().apply {
                                imageUrl = it.absolutePath
                            }.also {
                                topicsBeanModel.options.add(it)
                            }
                        }
                    }
                }
            }
            // Each selection produces exactly one topic, in selection order, whether or not any of
            // its images resolved.
            dataModel.topics.add(topicsBeanModel)
        }
        LoganUtils.instance.logDebug(TAG, "dataModel:$dataModel")
    }

    companion object {
        const val TAG = "QCocosClassifyQuestionView"
    }
}
