package com.baijiahulian.maodou.course.question.view

/**
 * des：录制作品回调
 */
class RecordWorksCallback(
    val recordView: QRecordView
) {

}
