package com.baijiahulian.maodou.ui

/**
 * 时间参数
 */
class TimeValue(val time: Long) {
}
