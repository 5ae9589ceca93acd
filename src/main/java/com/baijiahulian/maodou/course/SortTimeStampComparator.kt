/*
 * Orders questions by ascending sortTimeStamp, so equal stamps compare as 0 and keep their order
 * under a stable sort.
 */
package com.baijiahulian.maodou.course

import com.baijiahulian.maodou.course.v3.Question
import java.util.Comparator

class SortTimeStampComparator : Comparator<Question> {
    override fun compare(o1: Question, o2: Question): Int {
        return when {
            o1.sortTimeStamp < o2.sortTimeStamp -> -1
            o1.sortTimeStamp > o2.sortTimeStamp -> 1
            else -> 0
        }
    }
}
