/*
 * Holds no state or behavior: an empty class with an empty companion object.
 */
package com.baijiahulian.maodou.rnlib.module

class ExpansionDelegate {

    companion object
}
