package com.baijiahulian.maodou.ui.callback

import android.view.View

/**
 * @describe RecyclerView 的 item view 相关操作回调
 */
interface ItemActionListener {

    /**
     * 当前 item view 操作事件分发
     *
     * @param view     当前操作的item view
     * @param action   当前操作的类型
     * @param position 当前item 位置
     * @param data     当前item中的数据
     */
    fun onItemAction(view: View, action: Int, position: Int, data: Any)

}
