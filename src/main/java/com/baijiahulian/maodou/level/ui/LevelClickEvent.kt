package com.baijiahulian.maodou.level.ui

import java.util.Date

/**
 * 级别被点击事件
 *
 * @property nikeName 昵称
 * @property brithDay 生日
 * @property levelId 级别ID
 */
class LevelClickEvent(val nickname: String, val birthday: Date, val levelId: Int)
