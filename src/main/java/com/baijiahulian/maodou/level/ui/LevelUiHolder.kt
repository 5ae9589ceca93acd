/*
 * Declares an empty holder class with no members or behaviour.
 */
package com.baijiahulian.maodou.level.ui

class LevelUiHolder{

}
