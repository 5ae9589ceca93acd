/*
 * Starts the preview, then 100 ms later runs doVideoTask(data) and advances with next().
 */
package com.baijiahulian.maodou.course.question.v3.view

class QuestionFinishedFirstTask(
    private val container: QVideoReadPoemContainerView,
    private val data: Any?
) : Runnable {

    override fun run() {
        container.startPreview()
        container.postDelayed({
            container.doVideoTask(data)
            container.next()
        }, 100)
    }
}
