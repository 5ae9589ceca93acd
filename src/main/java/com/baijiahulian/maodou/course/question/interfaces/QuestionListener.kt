package com.baijiahulian.maodou.course.question.interfaces

import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.baijiahulian.maodou.course.data.Question
import java.io.File

interface QuestionListener {

    fun setRootViewBg(resId: Int)

    /**
     * The color variant has its own name because an Int overload would clash with
     * setRootViewBg(resId: Int).
     */
    fun setRootViewBg(bg: Drawable)
    /**
     *      add or minus a magic steam
     */
    fun onQuestionFinished(
        questionId: Int,
        questionType: Int,
        star: Int, data: Any?
    )

    fun onQuestionStart()

    fun back()

    fun getMagicNumPosition(): List<Int>

    fun setRootViewBgWithColor(color: Int)

    fun uploadFile(file: File)

    fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener)

    fun getRecoveryMode(): Int

    /**
     * externData defaults to empty but required arguments follow it, so later arguments must be
     * named to use the default.
     */
    fun uploadOpus(
        opusFile: File,
        videoDuration: String,
        starVal: Int,
        evaluateRequestId: String,
        uploadInterface: UploadOpusInterface,
        externData: String = "",
        errorCount:Int, hintCount:Int, score:Int,
        isNewRecord:Boolean
    )


    /**
     *      sometimes user will upload some offline info at quest place,
     *      so course will offer a public info to send them
     *      please notice : you should add an unique id to each post event.
     */
    fun questionReport(sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int,xmlTojsonResult: String,audioFileName:String,requestId:String,score: Int, learnDuration: Long =-1)
    /***
     *     when one question init,it need a clean desktop
     */
    fun initViewGone(isGone: Boolean)

    fun requestPermissionForQuestion(
        qType: Int,
        questionId: Int,
        permission: String
    ): Boolean

    fun hasRecordOpus(recordOpusInterface: RecordOpusInterface)

    /**
     * score defaults to 0 before the required learnDuration, so learnDuration must be named when
     * score is omitted.
     */
    fun showMagicStoneLottie(selectErrorNumber:Int,voiceResult:String,voiceUrl:String,requestId:String, score: Int = 0,learnDuration: Long,needChangeMagicStoneLottie:Boolean = false)

    fun getFileOpusId():Int

    fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface)

    /**
     * Returns null when there is no such question, and callers must handle that.
     */
    fun getNextQuestion(nextQuestion: Int): Question?

    fun getNextQuestionV3(nextQuestion: Int): com.baijiahulian.maodou.course.v3.Question?

    fun setLastTempBackground(question: Question?, needAnim: Boolean)
    
    /**
     * The v3 counterpart of setLastTempBackground, taking the v3 Question type.
     */
    fun setLastTempBackgroundV3(question: com.baijiahulian.maodou.course.v3.Question?, needAnim: Boolean)

    fun getCourseId():Int
}
