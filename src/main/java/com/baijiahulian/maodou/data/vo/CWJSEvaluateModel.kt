package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * 0：录音评测，通过wt的理解的text文本信息evaluate
 * 1：一般朗读评测
 * 2：情感变调评测
 */
data class CWJSEvaluateModel(
        val evaluatorType: Int = 0,
        val duration: Int = 5000,
        val text: String = "",
        /**
         * 分类to区分多个评测
         */
        val category: Int = 0,
        /**
         * 朗读评测时候用的索引
         */
        val index: Int = 0
): Serializable
