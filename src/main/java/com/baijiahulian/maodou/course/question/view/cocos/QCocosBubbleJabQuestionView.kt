/*
 * Builds data for a Cocos web game in which each selection offers a correct image among wrong
 * ones, then hands it to the web view. parseData takes the first question audio from qBody as the
 * stem. For each selection it collects an answer audio, correct image options carrying that audio,
 * and wrong image options listed comma-separated. setParamsBeforeLoadCocosFinished dispatches
 * dataModel to questionWebView through a posted callback, so the data sent is whatever dataModel
 * holds when that callback runs. Game files load from a LanteLorBubbleJab folder in the app's
 * files directory.
 */
package com.baijiahulian.maodou.course.question.view.cocos

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseCocosWebQuestionView
import com.baijiahulian.maodou.course.v3.QBaseContent
import com.baijiahulian.maodou.course.v3.QOptionContent
import com.baijiahulian.maodou.lantelor.CopyLanteLorCocosWebView
import com.valravia.lantelor.study.data.model.CWCocosModel
import com.valravia.lantelor.study.data.model.OptionsBeanModel
import com.valravia.lantelor.study.data.model.TopicsBeanModel
import com.valdenix.maodou.poetry.R
import java.io.File

/******
 * 小早 打气球
 */
class QCocosBubbleJabQuestionView : BaseCocosWebQuestionView {

    companion object {
        const val TAG = "QCocosBubbleJabQuestionView"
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
        return "file://" + context.filesDir.absolutePath + File.separator + "LanteLorBubbleJab" + File.separator
    }

    override fun getIndexUrl(): String {
        return context.filesDir.absolutePath + File.separator + "LanteLorBubbleJab" +  File.separator
    }

    /**
     * This method returns before the game receives any data. The questionWebView lookup is
     * repeated inside the posted callback.
     */
    override fun setParamsBeforeLoadCocosFinished() {
        super.setParamsBeforeLoadCocosFinished()
        //延迟 50ms 再下发参数
        (findViewById<View>(R.id.questionWebView) as CopyLanteLorCocosWebView).postDelayed({
            LoganUtils.instance.logDebug(TAG, "setParameter is called")
            val cWCocosModel = CWCocosModel()
            // params is assigned here, so the !! in the dispatch below cannot fail.
            cWCocosModel.params = dataModel
            LoganUtils.instance.logDebug(TAG, "cWCocosModel:$cWCocosModel")
            (findViewById<View>(R.id.questionWebView) as CopyLanteLorCocosWebView).dispatch(cWCocosModel.params!!, mutableMapOf(), mutableMapOf())
        }, 50)
    }

    override fun parseData() {
        super.parseData()

        // Only the first qAudio entry counts. The loop breaks after it even when its file is not
        // found, which leaves stemAudioUrl unset.
        for (i in 0 until questionV3.qBody.size) {
            if ((questionV3.qBody[i] as QBaseContent).typeEnum == "qAudio") {
                ResourceManager.instance.getFile((questionV3.qBody[i] as QBaseContent).content)?.let {
                    dataModel.stemAudioUrl = it.absolutePath
                }
                break
            }
        }
        for (i in 0 until questionV3.qSelection.size) {
            val topicsBeanModel = TopicsBeanModel()
            for (j in 0 until (questionV3.qSelection[i] as QOptionContent).body.size) {
                // correctAudioUrl takes the last selectAudio file resolved in this selection.
                if (((questionV3.qSelection[i] as QOptionContent).body[j] as QBaseContent).typeEnum == "selectAudio") {
                    ResourceManager.instance.getFile(((questionV3.qSelection[i] as QOptionContent).body[j] as QBaseContent).content)?.let {
                        topicsBeanModel.correctAudioUrl = it.absolutePath
                    }
                }
                // Adds one correct option per selectRightImage entry, so options keep their body
                // order relative to the wrong images.
                if (((questionV3.qSelection[i] as QOptionContent).body[j] as QBaseContent).typeEnum == "selectRightImage") {
                    val optionsBeanModel = OptionsBeanModel()
                    // When the image file is missing, the option is still added, but with no
                    // image, no audio and correctFlag at its default.
                    ResourceManager.instance.getFile(((questionV3.qSelection[i] as QOptionContent).body[j] as QBaseContent).content)?.let {
                        optionsBeanModel.imageUrl = it.absolutePath
                        optionsBeanModel.correctFlag = 1
                        // The option's audio comes from the first selectAudio entry of the same
                        // selection. The search starts at the body's beginning, so it finds that
                        // entry even when it comes after the image.
                        for (k in (questionV3.qSelection[i] as QOptionContent).body) {
                            if (k.typeEnum == "selectAudio") {
                                ResourceManager.instance.getFile(k.content)?.let { f ->
                                    optionsBeanModel.audioUrl = f.absolutePath
                                }
                                // Stops at the first selectAudio entry even if its file could not
                                // be resolved.
                                break
                            }
                        }
                    }
                    topicsBeanModel.options.add(optionsBeanModel)
                }
                // Wrong images share one content string. For example, a,b,c yields three options
                // with correctFlag 0, in that order.
                if (((questionV3.qSelection[i] as QOptionContent).body[j] as QBaseContent).typeEnum == "selectWrongImage") {
                    val content = ((questionV3.qSelection[i] as QOptionContent).body[j] as QBaseContent).content
                    if (content.contains(",")) {
                        val split = content.split(",")
                        for (l in split) {
                            val optionsBeanModel = OptionsBeanModel()
                            // A missing file still adds the option, with no image and a default
                            // flag.
                            ResourceManager.instance.getFile(l)?.let {
                                optionsBeanModel.imageUrl = it.absolutePath
                                optionsBeanModel.correctFlag = 0
                            }
                            topicsBeanModel.options.add(optionsBeanModel)
                        }
                    } else {
                        // A single id without a comma gives exactly one wrong option, the same as
                        // splitting would.
                        val optionsBeanModel = OptionsBeanModel()
                        ResourceManager.instance.getFile(content)?.let {
                            optionsBeanModel.imageUrl = it.absolutePath
                            optionsBeanModel.correctFlag = 0
                        }
                        topicsBeanModel.options.add(optionsBeanModel)
                    }
                }
            }
            // Every selection adds one topic, even one with no options.
            dataModel.topics.add(topicsBeanModel)
        }
        LoganUtils.instance.logDebug(TAG, "dataModel:${dataModel}")
    }

    override fun getType(): Int {
        return 209
    }

    override fun getUrl(): String {
        return ""
    }

    override fun needTips(): Boolean {
        return false
    }
}
