package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * script输出的event
 */
data class CWJSEventModel(val eventKey: String = "",
                          val eventId: String = "",
                          /**
                           * 事件级别
                           *
                           * 2-内置事件
                           * 3-自定义事件
                           */
                          val eventType: String = "2",
                          /**
                           * 上传到统计系统的额外自定义属性
                           */
                          val attributes: String? = ""): Serializable
