/*
 * A bound mutable property reference to the adapter's mEmptyLayout. Reads and writes reach the
 * receiver's field directly, and HeaderFooterAdapter is named as the owner.
 */
package com.valravia.xzkit.widgets.listview

import android.widget.FrameLayout
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class SetEmptyViewProperty(receiver: XZListViewAdapter) : MutablePropertyReference0(receiver) {
    override fun getOwner(): KDeclarationContainer = HeaderFooterAdapter::class
    override val name: String = "mEmptyLayout"
    override fun getSignature(): String = "getMEmptyLayout()Landroid/widget/FrameLayout;"
    override fun get(): Any? {
        return (receiver as XZListViewAdapter).mEmptyLayout
    }

    /**
     * The cast fails at runtime for null or for any non-FrameLayout value.
     */
    override fun set(value: Any?) {
        (receiver as XZListViewAdapter).mEmptyLayout = value as FrameLayout
    }

}
