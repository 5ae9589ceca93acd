/*
 * Adapts a list of items for RecyclerView and adds optional extra rows: one header row, one footer
 * row, an empty-state row and a trailing load-more row. getItemCount and getItemViewType work out
 * the row layout from the current state, and onCreateViewHolder and onBindViewHolder then dispatch
 * on the resulting view type. Plain item rows are built and bound through Cell objects from
 * createCell. Header, footer and empty rows are each a single container view owned by the adapter
 * and reused as that row's item view. The set/add/remove methods for items, extra rows and the
 * load-more controller call notifyDataSetChanged themselves; the public flags do not.
 */
package com.valravia.xzkit.widgets.listview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravia.xzkit.R
import com.valravia.xzkit.widgets.listview.loadmore.LoadMoreController

class HeaderFooterAdapter<T>(
    private val viewTypeProvider: ((T) -> Int)? = null,
    private val createCell: (viewType: Int) -> Cell<T>,
    private val itemClickListener: ((View, T) -> Unit)?=null,
    items: List<T>?=null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{


    /**
     * View types reserved for the extra rows; types returned by viewTypeProvider must not equal
     * any of them, or the row would be treated as an extra row for span size, creation and
     * binding.
     */
    companion object {
        const val HEADER_TYPE = 0x10000100
        const val FOOTER_TYPE = 0x10000200
        const val EMPTY_LAYOUT = 0x10000300
        const val LOAD_MORE_TYPE = 0x10000400
    }

    /**
     * Header row container, created on the first addHeaderView or setHeaderView; until then it is
     * uninitialized and hasHeader is false.
     */
    internal lateinit var mHeaderLayout: LinearLayout
    internal lateinit var mFooterLayout: LinearLayout
    /**
     * Empty-state container, created by setEmptyView; removeEmptyView only clears its children.
     */
    internal lateinit var mEmptyLayout: FrameLayout
    /**
     * Adds the trailing load-more row while its shouldLoadMore is true, and is asked about
     * auto-loading on every bind.
     */
    private var loadMoreAdapter: LoadMoreController<T>? = null

    /**
     * headerEnabled and footerEnabled only matter while the empty row is shown; otherwise a header
     * or footer with children is shown regardless.
     */
    var headerEnabled = false
    var footerEnabled = false
    /**
     * When set, the header or footer row takes one span in a GridLayoutManager instead of the
     * whole row.
     */
    var headerSpanSingle = false
    var footerSpanSingle = false
    var spanSizeProvider: SpanSizeProvider? = null
    /**
     * Holds a copy of the given list, so later changes to the caller's list are not seen until
     * setItems.
     */
    private var items: List<T> = items?.toMutableList() ?: mutableListOf<T>()
    /**
     * Set to false to show header, footer and load-more rows even with no items, as if no empty
     * view were set.
     */
    var emptyViewEnabled = true
    private var initialLoadCount = 15

    interface SpanSizeProvider {
        fun getSpanSize(
            layoutManager: GridLayoutManager,
            viewType: Int,
            position: Int
        ): Int
    }

    /**
     * 判断HeaderView在GridLayoutManager中是否只占一格
     *
     * @return 是否只占一格
     */
    fun isHeaderSpanSingle(): Boolean {
        return headerSpanSingle
    }

    /**
     * 判断FooterView在GridLayoutManager中是否只占一格
     *
     * @return 是否只占一格
     */
    fun isFooterSpanSingle(): Boolean {
        return footerSpanSingle
    }

    override fun getItemCount(): Int {
        var count: Int
        // Empty state counts the empty row plus any enabled header and footer, never a load-more
        // row.
        if (isEmptyShown()) {
            // 空布局本身占一项
            count = 1
            if (headerEnabled) {
                count += getHeaderCount()
            }
            if (footerEnabled) {
                count += getFooterCount()
            }
        } else {
            // Order is header, data, footer, load-more; e.g. a header, 3 items, a footer and
            // shouldLoadMore true give 6.
            count = if (loadMoreAdapter?.shouldLoadMore() == true) 1 else 0
            count += getHeaderCount() + getDataCount() + getFooterCount()
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        // In the empty state rows run header (if enabled and present), empty, footer; e.g. with no
        // header, position 0 is EMPTY_LAYOUT and position 1 FOOTER_TYPE.
        return if (isEmptyShown()) {
            val hasHeader = headerEnabled && hasHeader()
            if (position == 0) {
                if (hasHeader) HEADER_TYPE else EMPTY_LAYOUT
            } else if (position == 1) {
                if (hasHeader) EMPTY_LAYOUT else FOOTER_TYPE
            } else if (position == 2) {
                FOOTER_TYPE
            } else {
                EMPTY_LAYOUT
            }
        } else {
            if (hasHeader() && position == 0) {
                HEADER_TYPE
            } else {
                // p is the data index; e.g. with a header, 3 items and a footer, position 4 gives
                // p 3, which lands on the footer, and position 5 falls to the load-more row.
                val p = if (hasHeader()) position - 1 else position
                val dc = getDataCount()
                when {
                    p < dc -> getCellViewType(p)
                    p - dc < getFooterCount() -> FOOTER_TYPE
                    else -> LOAD_MORE_TYPE
                }
            }
        }
    }

    /**
     * View types that take every span of a GridLayoutManager unless a single-span flag says
     * otherwise; subclasses can widen this set.
     */
    protected open fun isFullSpanViewType(viewType: Int): Boolean {
        return viewType == EMPTY_LAYOUT ||
                viewType == HEADER_TYPE ||
                viewType == FOOTER_TYPE ||
                viewType == LOAD_MORE_TYPE
    }

    open fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<T> {
        return when (viewType) {
            // Extra rows hand over their one shared container, first detached from any former
            // parent because a View can only have one parent.
            HEADER_TYPE -> {
                val hv = mHeaderLayout
                (hv.parent as? ViewGroup)?.removeView(hv)
                ItemViewHolder(hv, null)
            }
            FOOTER_TYPE -> {
                val fv = mFooterLayout
                (fv.parent as? ViewGroup)?.removeView(fv)
                ItemViewHolder(fv, null)
            }
            EMPTY_LAYOUT -> {
                val ev = mEmptyLayout
                (ev.parent as? ViewGroup)?.removeView(ev)
                ItemViewHolder(ev, null)
            }
            LOAD_MORE_TYPE -> {
                // Only reached while the controller is set and its row is counted; the new holder
                // is passed to controller.bindClick.
                val controller = loadMoreAdapter!!
                val view = controller.binder!!.createView(parent)
                ItemViewHolder<T>(view, null).also {
                    controller.bindClick(it)
                }
            }
            else -> createCellViewHolder(parent, viewType)
        }
    }

    /**
     * Binding without payloads is a full bind, including a fresh click listener for item rows.
     */
    open fun bindViewHolder(holder: ItemViewHolder<T>, position: Int) {
        bindViewHolder(holder, position, emptyList())
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from createItemViewHolder, so the cast holds.
        bindViewHolder(holder as ItemViewHolder<T>, position)
    }

    open fun bindViewHolder(holder: ItemViewHolder<T>, position: Int, payloads: List<Any>) {
        // Every bound row, extra rows included, first lets the load-more controller decide on
        // auto-loading from its adapter position.
        loadMoreAdapter?.tryAutoLoad(holder.itemView, position)
        // Item rows are bound by data index: with a header, adapter position 3 is item 2.
        when (holder.itemViewType) {
            // Extra rows need no binding: their content is the views added to the shared
            // containers.
            HEADER_TYPE, FOOTER_TYPE, EMPTY_LAYOUT -> {}
            LOAD_MORE_TYPE -> {
                val controller = loadMoreAdapter
                if (controller != null) {
                    // status must be set whenever the load-more row is bound.
                    controller.binder!!.bindStatus(holder, position, controller.status!!)
                }
            }
            else -> bindCellViewHolder(holder, position - getHeaderCount(), payloads)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        bindViewHolder(holder as ItemViewHolder<T>, position, payloads)
    }

    /**
     * The layout manager must already be set when the adapter is attached; the existing span
     * lookup is wrapped, and still answers item rows when no spanSizeProvider is set.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            val spanSizeLookup = manager.spanSizeLookup
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val viewType = getItemViewType(position)
                    // Single-span flags win over full span: with spanCount 3 a header takes 1 span
                    // if headerSpanSingle, else 3.
                    if (viewType == HEADER_TYPE && isHeaderSpanSingle()) {
                        return 1
                    }
                    if (viewType == FOOTER_TYPE && isFooterSpanSingle()) {
                        return 1
                    }
                    val provider = spanSizeProvider
                    val isFullSpan = isFullSpanViewType(viewType)
                    return if (provider == null) {
                        if (isFullSpan) manager.spanCount else spanSizeLookup.getSpanSize(position)
                    } else if (isFullSpan) {
                        manager.spanCount
                    } else {
                        // The provider gets the data index, not the adapter position.
                        provider.getSpanSize(manager, viewType, position - getHeaderCount())
                    }
                }
            }
        }
    }

    fun getDataCount(): Int = items.size

    private fun getCellViewType(dataPosition: Int): Int {
        // Without viewTypeProvider every item gets RecyclerView's default type 0, so createCell
        // sees one type.
        return viewTypeProvider?.invoke(items[dataPosition]) ?: super.getItemViewType(dataPosition)
    }

    private fun createCellViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder<T> {
        // Each new holder gets its own Cell instance; the view is inflated without attaching so
        // RecyclerView can add it.
        val cell = createCell(viewType)
        val view = LayoutInflater.from(parent.context)
            .inflate(cell.getLayoutId(), parent, false)
        cell.onViewCreated(view)
        return ItemViewHolder(view, cell)
    }

    private fun bindCellViewHolder(
        holder: ItemViewHolder<T>,
        position: Int,
        payloads: List<Any>
    ) {
        val data = items
        val size = data.size
        // Positions outside the data are ignored rather than failing.
        if (position >= 0 && position < size) {
            val item = data[position]
            if (payloads.isEmpty()) {
                // A new listener is made on each full bind so it captures the current item;
                // payload binds keep the one from the last full bind.
                if (itemClickListener != null) {
                    holder.itemView.setOnClickListener(
                        DebouncedClickListener(
                            holder.itemView,
                            500L,
                            this@HeaderFooterAdapter,
                            holder,
                            item
                        )
                    )
                }
                holder.binder?.bindItem(item, position)
            } else {
                for (payload in payloads) {
                    // Each payload must be an Int; any other payload type throws
                    // ClassCastException here.
                    holder.binder?.bindItemWithPayload(item, position, payload as Int)
                }
            }
        }
    }

    private fun hasHeader(): Boolean {
        // A header counts only once it has a child view, so an emptied header row takes no
        // position.
        return ::mHeaderLayout.isInitialized && mHeaderLayout.childCount > 0
    }

    /**
     * All header views share one row, so the count is 0 or 1.
     */
    fun getHeaderCount(): Int = if (hasHeader()) 1 else 0

    private fun hasFooter(): Boolean {
        return ::mFooterLayout.isInitialized && mFooterLayout.childCount > 0
    }

    fun getFooterCount(): Int = if (hasFooter()) 1 else 0

    /**
     * Replaces the data rows; the list is copied.
     */
    fun setItems(items: List<T>?) {
        this.items = items?.toMutableList() ?: mutableListOf()
        notifyDataSetChanged()
    }

    /**
     * Passing null removes the load-more row.
     */
    fun setLoadMoreController(controller: LoadMoreController<T>?) {
        loadMoreAdapter = controller
        notifyDataSetChanged()
    }

    /**
     * addHeaderView appends below existing header views; setHeaderView clears them first. The
     * footer methods work the same way.
     */
    fun addHeaderView(view: View) {
        mHeaderLayout = addToRow(if (::mHeaderLayout.isInitialized) mHeaderLayout else null, view, false)
    }

    fun setHeaderView(view: View) {
        mHeaderLayout = addToRow(if (::mHeaderLayout.isInitialized) mHeaderLayout else null, view, true)
    }

    fun addFooterView(view: View) {
        mFooterLayout = addToRow(if (::mFooterLayout.isInitialized) mFooterLayout else null, view, false)
    }

    fun setFooterView(view: View) {
        mFooterLayout = addToRow(if (::mFooterLayout.isInitialized) mFooterLayout else null, view, true)
    }

    /**
     * Shown in place of the data rows while there are none (see isEmptyShown).
     */
    fun setEmptyView(view: View) {
        // The container is made once at MATCH_PARENT size; later calls only swap its single child.
        if (!::mEmptyLayout.isInitialized) {
            mEmptyLayout = FrameLayout(view.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        mEmptyLayout.removeAllViews()
        mEmptyLayout.addView(view)
        notifyDataSetChanged()
    }

    fun removeEmptyView() {
        // Clearing the children is enough for isEmptyShown to become false.
        if (::mEmptyLayout.isInitialized) mEmptyLayout.removeAllViews()
        notifyDataSetChanged()
    }

    fun hasEmptyView(): Boolean = ::mEmptyLayout.isInitialized && mEmptyLayout.childCount > 0

    // Header and footer rows stack their views vertically across the whole width.
    private fun addToRow(row: LinearLayout?, view: View, replace: Boolean): LinearLayout {
        // Creates the row on first use; every call notifies the adapter.
        val layout = row ?: LinearLayout(view.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        if (replace) layout.removeAllViews()
        layout.addView(view)
        notifyDataSetChanged()
        return layout
    }

    fun isEmptyShown(): Boolean {
        // Needs an empty view with a child, the empty row enabled and no items; header and footer
        // state does not matter.
        return ::mEmptyLayout.isInitialized &&
                mEmptyLayout.childCount != 0 &&
                emptyViewEnabled &&
                getDataCount() == 0
    }


    /**
     * Debounces item clicks; the last accepted click time is stored as a tag on the view, so it
     * survives the new listener each rebind creates.
     */
    class DebouncedClickListener<T>(
        private val itemView: View,
        private val delayMillis: Long,
        private val adapter: HeaderFooterAdapter<T>,
        private val holder: ItemViewHolder<T>,
        private val item: T
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            // No tag yet reads as 0, so the first click always passes.
            val lastClickTime = v.getTag(R.id.xzk_tag_view_click_time) as? Long ?: 0L

            // With the 500 ms used by bindCellViewHolder, clicks at 1000 and 1400 ms fire only the
            // first; one at 1600 fires again, since 1400 did not update the tag.
            if (currentTime - lastClickTime > delayMillis) {
                v.setTag(R.id.xzk_tag_view_click_time, currentTime)
                // Only created when itemClickListener is non-null; itemView is the view this
                // listener was set on.
                adapter.itemClickListener!!.invoke(itemView, item)
            }
        }
    }
}
