/*
 * Lets a poem-reading question use the main video and a recording: path, seeking, start and stop
 * recording, and restart with an error flag.
 */
package com.baijiahulian.maodou.course.question.interfaces

import com.baijiahulian.maodou.course.v3.Question

interface IVideoReadPoemListener {

    fun getMainVideoPath(): String

    fun seekMainVideoTime(timeStamp: Long)

    fun startRecordVideo(question: Question)

    fun stopRecordVideo(delay: Long)

    fun reStartQuestion(errorUrl:String,timeStamp: Long,isError:Boolean)
}
