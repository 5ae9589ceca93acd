/*
 * Declares a class with no members or state of its own.
 */
package com.baijiahulian.maodou.dialog

class EmptyEvent {
}
