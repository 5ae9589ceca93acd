/*
 * Declares an empty open class that other classes may extend.
 */
package com.baijiahulian.maodou.ui

open class UiBaseHolder
