/*
 * An identity function object that returns the given string as a CharSequence.
 */
package com.baijiahulian.maodou.course.question.view

object SentenceToCharSequence : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence =
        it
}
