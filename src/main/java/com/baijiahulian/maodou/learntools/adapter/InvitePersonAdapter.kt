/*
 * Renders invited users as avatar-and-name cells and draws placeholder entries as empty slots. The
 * showAsDialog flag, fixed at construction, picks one of two placeholder images and one of two
 * name colors, so the same list can be styled for a dialog or an inline screen. Data arrives only
 * through setData, which copies the given users into the internal list and redraws all cells.
 * Binding reads that list by position and loads avatars with Glide.
 */
package com.baijiahulian.maodou.learntools.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.LoganUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.baijiahulian.maodou.learntools.holder.InvitePersonViewHolder
import com.baijiahulian.maodou.learntools.model.InviteUserInfo
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.bumptech.glide.Glide
import com.valdenix.maodou.poetry.R

class InvitePersonAdapter(
    private val context: Context,
    private val showAsDialog: Boolean
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inviteUsers: ArrayList<InviteUserInfo> = ArrayList()

    companion object {}

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(context).inflate(R.layout.item_invite_person, parent, false)
        return InvitePersonViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return inviteUsers.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = inviteUsers[position]
        LoganUtils.logDebug("InvitePersonAdapter", "onBindViewHolder:$info")
        if (info.isPlaceholder) {
            // INVISIBLE rather than GONE keeps the name's space, so placeholder cells stay the
            // same size as real ones.
            holder.itemView.findViewById<FontTextView>(R.id.nameTextView).visibility = View.INVISIBLE
            if (showAsDialog) {
                Glide.with(holder.itemView)
                    .load(R.drawable.picture_invite_avatar_placeholder)
                    .into(holder.itemView.findViewById<RoundedImageView>(R.id.coverImageView))
            } else {
                Glide.with(holder.itemView)
                    .load(R.drawable.picture_invite_avatar_placeholder2)
                    .into(holder.itemView.findViewById<RoundedImageView>(R.id.coverImageView))
            }
        } else {
            if (!TextUtils.isEmpty(info.nickname)) {
                holder.itemView.findViewById<FontTextView>(R.id.nameTextView).text = info.nickname
                holder.itemView.findViewById<FontTextView>(R.id.nameTextView).visibility = View.VISIBLE
                if (showAsDialog) {
                    holder.itemView.findViewById<FontTextView>(R.id.nameTextView)
                        .setTextColor(context.getColor(R.color.color_B88044))
                } else {
                    holder.itemView.findViewById<FontTextView>(R.id.nameTextView)
                        .setTextColor(context.getColor(R.color.color_3A3A3A))
                }
            } else {
                // A missing nickname hides the name but still leaves its space.
                holder.itemView.findViewById<FontTextView>(R.id.nameTextView).visibility = View.INVISIBLE
            }
            if (!TextUtils.isEmpty(info.avatar)) {
                Glide.with(holder.itemView)
                    .load(info.avatar)
                    .into(holder.itemView.findViewById<RoundedImageView>(R.id.coverImageView))
            } else {
                // Clearing the Glide request first stops an earlier load for this recycled view
                // from landing after the image is set to null.
                Glide.with(holder.itemView).clear(holder.itemView.findViewById<RoundedImageView>(R.id.coverImageView))
                holder.itemView.findViewById<RoundedImageView>(R.id.coverImageView).setImageDrawable(null)
            }
        }
    }

    fun setData(data: ArrayList<InviteUserInfo>) {
        // Copies the entries, so later edits to data do not reach the adapter until setData is
        // called again.
        inviteUsers.clear()
        inviteUsers.addAll(data)
        notifyDataSetChanged()
    }
}
