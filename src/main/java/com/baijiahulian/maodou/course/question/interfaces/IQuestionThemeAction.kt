package com.baijiahulian.maodou.course.question.interfaces

import android.view.View

/**
 * useTheme receives a MutableList, so an implementation can change the list it is given.
 */
interface IQuestionThemeAction {
    /**
     *      if this value is true ,then the question view wants a theme to be applied
     */
    fun needToApplyTheme(): Boolean
    /**
     *        T means the question`chicrent view like text ,button or something,they will be used to
     *        config our picture
     */
    fun <T : View> useTheme(theme: MutableList<QuestionThemeItem<T>>)

}
