/*
 * Names four voice model types, pairing BOARD or NOBOARD with BG or NOBG.
 */
package com.baijiahulian.maodou.course.manager

enum class VoiceModelType {
    TYPE_NOBOARD_BG, TYPE_NOBOARD_NOBG, TYPE_BOARD_BG, TYPE_BOARD_NOBG
}
