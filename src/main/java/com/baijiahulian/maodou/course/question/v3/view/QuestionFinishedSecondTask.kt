/*
 * Starts the preview, then 100 ms later runs doVideoTask(data), without advancing to the next
 * question.
 */
package com.baijiahulian.maodou.course.question.v3.view

class QuestionFinishedSecondTask(
    private val container: QVideoReadPoemContainerView,
    private val data: Any?
) : Runnable {

    override fun run() {
        container.startPreview()
        container.postDelayed({
            container.doVideoTask(data)
        }, 100)
    }
}
