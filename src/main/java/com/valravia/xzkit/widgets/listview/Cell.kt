/*
 * Per-row-type contract: layout id, a hook for the inflated view, and full or Int-payload binding.
 */
package com.valravia.xzkit.widgets.listview

import android.view.View

interface Cell<T> {
    fun getLayoutId(): Int
    fun bindItem(item: T, position: Int)
    fun bindItemWithPayload(item: T, position: Int, payload: Int)
    fun onViewCreated(view: View)
}
