/*
 * Event carrying an action code; RadioActivity.playAction handles codes 2, 3, 4 and 5.
 */
package com.baijiahulian.maodou.radio.ui

class RadioPlayEvent(val action:Int)
