/*
 * Wraps a single integer index, 0 by default, as a Serializable value.
 */
package com.baijiahulian.maodou.data.vo

import java.io.Serializable

data class CWJSIndexModel(val index: Int = 0): Serializable
