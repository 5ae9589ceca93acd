/*
 * Pairs a string value with an integer flag in one read-only holder.
 */
package com.baijiahulian.maodou.view

class DataHolder(val data: String, val webViewFlag: Int)
