/*
 * Handles the recorder callbacks for a QRecordView. Errors are only logged. When recording
 * finishes, it posts RecordWorksOnFinish to the UI thread. It then splits qCont2 on the full-width
 * bar and rebuilds poemScoreList with one PoemScore per part. Finally it passes a title, dynasty,
 * author and sentences text block to startEvaluateAudio.
 */
package com.baijiahulian.maodou.course.question.view

import android.text.SpannableStringBuilder
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.view.AudioRecorderView
import com.growingio.android.sdk.utils.ThreadUtils

class QRecordViewStartRecordWorksCallback(val recordView: QRecordView) : AudioRecorderView.RecordCallback {

    override fun onError(code: Int, errorMsg: String) {
        LoganUtils.instance.logDebug("QRecordView","onError() called with: code = [$code], errorMsg = [$errorMsg]")
    }

    override fun onFinish() {
        LoganUtils.instance.logDebug("QRecordView","onFinish() called")

        ThreadUtils.runOnUiThread(RecordWorksOnFinish(this))

        // Parts: title, then "dynasty author", then the sentences
        val splitCont = recordView.question.qCont2.split("｜")

        // With only one part, nothing below runs: the list keeps its old entries and no evaluation
        // starts.
        if(splitCont.size > 1){
            // Clearing first keeps a repeated recording from appending a second set of scores.
            recordView.poemScoreList.clear()
            splitCont.forEach {
                LoganUtils.instance.logDebug("QRecordView","onFinish add poemScore $it")
                // The title and author parts get entries too, so the list length equals the number
                // of split parts.
                recordView.poemScoreList.add(PoemScore(SpannableStringBuilder(it)))
            }

            val title = splitCont.first()
            // The guard above ensures a second part; for "x y z", dynasty is "x" and author is "z".
            val dynasty = splitCont[1].split(" ").first()
            val author = splitCont[1].split(" ").last()

            // Parts from index 2 on are trimmed and joined with an ASCII bar, so "T｜D A｜ s1 ｜s2"
            // gives "s1|s2". With exactly two parts this is empty.
            val sentences =
                    splitCont.subList(2,splitCont.size).joinToString(separator = "|") { it.trim() }
            LoganUtils.instance.logDebug("QRecordView","onFinish sentences $sentences")

            val content="""
                    {"content":"$sentences",
                    "dynasty":"$dynasty",
                    "title":"$title",
                    "author":"$author"}
                """

            recordView.startEvaluateAudio(content, 2)

        }
    }
}
