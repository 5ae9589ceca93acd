/*
 * Progress event; RadioActivity shows duringTime as the duration and currentTime as the position.
 */
package com.baijiahulian.maodou.radio.ui

class RadioProgressEvent(val currentTime: Long, val duringTime: Long)
