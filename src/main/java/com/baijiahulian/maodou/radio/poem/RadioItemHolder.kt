/*
 * Wraps one RadioItemInfo in a holder that adds no behaviour of its own.
 */
package com.baijiahulian.maodou.radio.poem

import com.baijiahulian.maodou.radio.model.RadioItemInfo

class RadioItemHolder(private val info: RadioItemInfo) {

}
