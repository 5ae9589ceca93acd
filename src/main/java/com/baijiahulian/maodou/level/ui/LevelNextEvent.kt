package com.baijiahulian.maodou.level.ui

import java.util.Date

/**
 * Level next event
 */
class LevelNextEvent(val index: Int, val nickname: String, val birthday: Date, val levelId:Int = 0)
