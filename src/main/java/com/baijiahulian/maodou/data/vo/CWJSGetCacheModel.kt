/*
 * Carries a cache read request: the key to look up and whether it is user data.
 */
package com.baijiahulian.maodou.data.vo

import java.io.Serializable

data class CWJSGetCacheModel(val key: String = "",
                             /**
                              * 是否是用户数据
                              */
                             val isUserCache: Boolean = false): Serializable
