package com.baijiahulian.maodou.course.question.action

/**
 * 结束展示绘本事件
 */
class EndShowPictureBookEvent
