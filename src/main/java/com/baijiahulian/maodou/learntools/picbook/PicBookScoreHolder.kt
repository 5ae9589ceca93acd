/*
 * Pairs a nullable picture-book id with an integer score, both immutable.
 */
package com.baijiahulian.maodou.learntools.picbook

class PicBookScoreHolder(val picBookId : Int?, val score : Int)
