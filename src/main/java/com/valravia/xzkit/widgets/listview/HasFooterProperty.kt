/*
 * A bound mutable property reference to the adapter's mFooterLayout. get and set forward to the
 * receiver's field, and HeaderFooterAdapter is reported as the owner.
 */
package com.valravia.xzkit.widgets.listview

import android.widget.LinearLayout
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class HasFooterProperty(receiver: XZListViewAdapter) : MutablePropertyReference0(receiver) {
    override fun getOwner(): KDeclarationContainer = HeaderFooterAdapter::class
    override val name: String = "mFooterLayout"
    override fun getSignature(): String = "getMFooterLayout()Landroid/widget/LinearLayout;"
    override fun get(): Any? {
        return (receiver as XZListViewAdapter).mFooterLayout
    }

    /**
     * The cast fails at runtime for null or for any value that is not a LinearLayout.
     */
    override fun set(value: Any?) {
        (receiver as XZListViewAdapter).mFooterLayout = value as LinearLayout
    }


}
