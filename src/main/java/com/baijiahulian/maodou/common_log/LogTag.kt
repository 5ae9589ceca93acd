/*
 * Keeps a single process-wide tag string in a companion object, replaced through setTag.
 */
package com.baijiahulian.maodou.common_log

class LogTag {

    companion object {

        private var tag = ""

        fun setTag(value: String) {
            tag = value
        }
    }
}
