/*
 * Carries a nullable picture-book id as a single immutable value.
 */
package com.baijiahulian.maodou.learntools.picbook

class PicBookIdHolder(val picBookId : Int?)
