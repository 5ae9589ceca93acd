/*
 * Declares FrameRange, a class with no properties or methods.
 */
package com.baijiahulian.maodou.data.vo

class FrameRange {

}
