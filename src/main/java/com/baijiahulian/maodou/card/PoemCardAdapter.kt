/*
 * Shows a list of PoemCard images loaded from each card's cardUrl and reports taps to an
 * OnItemClickListener. setCards replaces the backing list and rebinds every row. The context is
 * captured when holders are created and is used by Glide during binding. The click handler reads
 * the listener field when a tap happens, so setListener works whether it is called before or after
 * binding.
 */
package com.baijiahulian.maodou.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.baijiahulian.maodou.data.vo.PoemCard
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R

class PoemCardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var cards: ArrayList<PoemCard> = arrayListOf()
    private var listener: OnItemClickListener? = null
    private var context : Context?= null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Saved so that onBindViewHolder can start Glide loads; while it is null, no image is
        // requested.
        context = parent.context
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.item_card, parent, false)

        return PoemCardViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = cards[position]
        // badge_item_bg is shown while the image loads and also stays in place if the URL fails to
        // load.
        context?.let { ctx ->
            Glide.with(ctx).load(card.cardUrl).apply(
                RequestOptions().placeholder(
                    ctx.getDrawable(
                        R.drawable.badge_item_bg
                    )
                )
                    .error(ctx.getDrawable(R.drawable.badge_item_bg))
            )
                .into(holder.itemView.findViewById<ImageView>(PoetryResources.ViewIds.cardItem))

        }
        val view: ImageView = holder.itemView.findViewById(PoetryResources.ViewIds.cardItem)
        // A new handler is attached on every bind and replaces the one left on a reused view. It
        // captures position and card from this bind, so a tap reports the values current at that
        // time.
        view.setOnClickListenerWithoutEffect {
            listener?.apply {
                this.onItemClick(holder.itemView, position, card)
            }
            }

    }

    override fun getItemCount(): Int {
        return cards.size
    }

    class PoemCardViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setCards(cardList: ArrayList<PoemCard>) {
        /**
         * The list is kept by reference, so the caller's later changes only appear after another
         * notify.
         */
        cards = cardList
        notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
