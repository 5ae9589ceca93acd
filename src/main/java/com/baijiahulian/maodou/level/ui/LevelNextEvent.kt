package com.baijiahulian.maodou.level.ui

import java.util.Date

/**
 * Level next event
 */
class LevelNextEvent(val index: Int, val nikeName: String, val brithDay: Date, val levelId:Int = 0)
