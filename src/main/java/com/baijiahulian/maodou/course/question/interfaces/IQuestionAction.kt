package com.baijiahulian.maodou.course.question.interfaces

import android.content.Context
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.utils.AnimationListener

/***
 *      a course question should implement this if it want to respond to the action from the course
 */
interface IQuestionAction {
    /**
     *      you should update your ui mode in this
     */
    fun update()

    /***
     *    in course version 3 ,an question need the session and question message
     */
    fun setSessionAndQuestionV3(
        session: com.baijiahulian.maodou.course.v3.Session,
        question: com.baijiahulian.maodou.course.v3.Question
    )

    /***
     *    an question need the session and question message
     */
    fun setSessionAndQuestion(session: Session, question: Question)
    /***
     *      add or minus a star
     */
    fun star()

    /**
     *      course will invoke this method to report some information we should track
     */
    fun setQuestionListener(listener: QuestionListener)

    /**
     * Gives the question the video controls it can drive: play, stop, seek, position and
     * controller visibility.
     */
    fun setVideoActionListener(video: IQuestionVideoAction)

    /***
     *        when you are called back ,back is called
     */
    fun back()

    /***
     *        the qustion will have anim in start
     */
    fun needToPlayEnterAnim(): Boolean


    /**
     *      course will call back when the cloud enter anim finish
     */
    fun cloudEnterAnimEnd()

    /**
     *      course will call back when the cloud leave anim finish
     */
    fun cloudExitAnimEnd()

    /***
     *        if need a transfer anim ,this method will help u achieve it
     */
    fun transferAnim(needAnim: Boolean, listener: AnimationListener?)

    /**
     *      deal with the listener
     */
    fun removeQuestionListener()

    /**
     * Both overloads take an Int first and differ only by the Context, so a one-argument call
     * always means a color.
     */
    fun setBackground(resId: Int, context: Context)

    fun setBackground(color: Int)

    /**
     * score defaults to 0 but comes before during, which has no default, so a caller skipping
     * score must pass during by name.
     */
    fun report(
        sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, score: Int = 0, during:Long
    )
    /**
     * Same as the short form plus three String values; during must likewise be named when score is
     * left out.
     */
    fun report(
        sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int,xmlTojsonResult: String,audioFileName:String,requestId:String,score: Int = 0, during:Long
    )
}
