package com.baijiahulian.maodou.ui

/**
 * 事件码
 */
class ActionCode(val action: Int) {
}
