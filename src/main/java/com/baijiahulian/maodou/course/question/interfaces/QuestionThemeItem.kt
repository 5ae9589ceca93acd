package com.baijiahulian.maodou.course.question.interfaces

import android.view.View

/**
 * As a data class, equals, hashCode and copy cover every field, and all of them are mutable vars.
 */
data class QuestionThemeItem<T : View>
(
    /***
     *     apply to which course version  version 3  or 4?
     */
    var resFrom: Int = 0,
    /**
     *       is background picture or some rectangle pitrue
     */
    var imgFilePath: List<String> = emptyList(),
    var imgResourceId: List<Int> = emptyList(),
    var viewId: Int = 0,
    //以背景图片还是资源图片为主   true为背景图片
    var bgOrRes: Boolean = false,
    /**
     *          so i must konw which question should use the theme{sessionList.get(qPosition).type}
     */
    var sessionType: Int = 0

)
