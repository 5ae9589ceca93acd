package com.valravia.xzkit.widgets.listview

/**
 * The name the header, footer and empty-view property references give HeaderFooterAdapter.
 */
typealias XZListViewAdapter = HeaderFooterAdapter<*>
