/*
 * Carries a cache write request: a key, its value, and whether the entry is user data.
 */
package com.baijiahulian.maodou.data.vo

import java.io.Serializable

data class CWJSSetCacheMadel(val key: String = "",
                             val value: String = "",
                             /**
                              * 是否是用户数据
                              */
                             val isUserCache: Boolean = false): Serializable
