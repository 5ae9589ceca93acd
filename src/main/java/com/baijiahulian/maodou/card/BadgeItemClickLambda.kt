/*
 * A click handler object: when it is invoked, it passes the holder's item view, the position and
 * the Achieve to the BadgeAdapter's listener, and does nothing if no listener is set.
 */
package com.baijiahulian.maodou.card

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.data.vo.Achieve

internal class BadgeItemClickLambda(

  private val adapter: BadgeAdapter,
  private val achieveItem: Achieve,
  private val holder: RecyclerView.ViewHolder,
  private val position: Int

) : (View) -> Unit {
  /**
   * The clicked view v is ignored; holder.itemView is reported instead.
   */
  override fun invoke(v: View) {
    adapter.listener?.apply {
      this.onItemClick(holder.itemView, position, achieveItem)
    }
  }
}
