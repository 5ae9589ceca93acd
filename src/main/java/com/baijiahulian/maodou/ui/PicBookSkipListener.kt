/*
 * Writes the picture book auto-skip setting into ConfigCache each time the bound switch is
 * toggled.
 */
package com.baijiahulian.maodou.ui

import android.widget.CompoundButton
import com.ixtavan.ei.config.ConfigCache

internal object PicBookSkipListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        ConfigCache.instance.picBookAutoSkip = isChecked
    }
}
