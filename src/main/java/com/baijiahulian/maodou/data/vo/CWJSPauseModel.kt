/*
 * Wraps one pause flag, false by default, as a Serializable value.
 */
package com.baijiahulian.maodou.data.vo

import java.io.Serializable

data class CWJSPauseModel(val pause: Boolean = false): Serializable
