/*
 * Mutable holder for one picture recitation: error, hint, score and star counts, recorded poem
 * scores kept in insertion order by Int key, and report items prepared for upload.
 */
package com.baijiahulian.maodou.utils

import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.learntools.question.ReciteReportItem

data class PictureReciteResult(
    var errorCount: Int = 0,                    // 错误次数
    var hintCount: Int = 0,                     // 提示次数
    var score: Int = 0,                         // 得分
    var star: Int = 0,                          // 星级
    val readPoemList: LinkedHashMap<Int, PoemScore> = LinkedHashMap(),                // 录音后得分
    var pictureReciteUploadList: ArrayList<ReciteReportItem> = ArrayList() // 后端所需结构的数据
)
