/*
 * Shows a list of radio items followed by one extra placeholder entry with radio_id -1, which
 * getItemViewType maps to view type 1 and a separate layout. Every other row shows a rounded cover
 * image and a name. The row whose index equals the position RadioPoemService reports gets a
 * highlighted background and an animation that runs or pauses according to isPlaying. setList and
 * setPlaying both refresh every row with notifyDataSetChanged. Taps on normal rows go to the
 * single registered listener with the row index, its item and the tapped view.
 */
package com.baijiahulian.maodou.radio.poem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.valdenix.maodou.poetry.R
import me.jessyan.autosize.utils.AutoSizeUtils

class RadioListAdapter(private val context: Context) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  interface OnItemClickListener {
    fun onItemClick(index: Int, entity: RadioItemInfo, view: View)
  }

  /**
   * Always holds the last list passed to setList plus the trailing placeholder, so its size is one
   * more than that list.
   */
  private val items = mutableListOf<RadioItemInfo>()

  private var listener: OnItemClickListener? = null


  fun setList(playList: List<RadioItemInfo>) {
    LoganUtils.logDebug("RadioListAdapter", "setList : $playList")
    items.clear()
    items.addAll(playList)
    // Trailing placeholder entry shown as the "continue" item
    val info = RadioItemInfo()
    // getItemViewType looks for this -1 to pick the continue layout, so the id and the check must
    // stay in step.
    info.radio_id = -1
    items.add(info)
    notifyDataSetChanged()
  }

  /**
   * Kotlin would otherwise generate a setter named setPlaying(Boolean), which clashes on the JVM
   * with the explicit setPlaying below.
   */
  @set:JvmName("playingValue")
  var isPlaying = false

  fun setPlaying(playing: Boolean) {
    isPlaying = playing
    notifyDataSetChanged()
  }

  fun setOnItemClickListener(listener: OnItemClickListener) {
    this.listener = listener
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    if(viewType == 1){
      val itemView = LayoutInflater.from(context)
        .inflate(R.layout.radio_item_continue_layout, parent, false)
      return RadioPoemViewHolder(itemView)
    } else {
      val itemView =
        LayoutInflater.from(context).inflate(R.layout.radio_list_item_layout, parent, false)
      return RadioItemViewHolder(itemView)
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The placeholder row also reaches this method, but only the RadioItemViewHolder branch reads
    // info.
    val info = items[position]
    if(holder is RadioItemViewHolder) {
      // The 9dp corner radius is converted to pixels for the current screen before Glide rounds
      // the bitmap.
      val options =
        RequestOptions.bitmapTransform(RoundedCorners(AutoSizeUtils.dp2px(context, 9f)))
      options.placeholder(R.drawable.radio_img_default)
      Glide.with(context)
        .asBitmap()
        .apply(options)
        .load(info.cover_img_url)
        .into(holder.itemView.findViewById<AppCompatImageView>(R.id.radioItemImg))
      val tv = holder.itemView.findViewById<FontTextView>(R.id.radioItemTv)
      tv.text = info.radio_name
      holder.itemView.setOnClickListenerWithEffect {
        // The position is captured at bind time. This stays correct because every data change
        // calls notifyDataSetChanged and rebinds all rows.
        listener?.onItemClick(position, info, it)
      }
      // Example: if the service reports position 2, only row 2 shows the animation and the
      // highlighted background. Rows 0, 1, 3 and the rest hide the animation and use the default
      // background. Both branches set the visibility and background, so a recycled view never
      // keeps the previous row's state.
      if (RadioPoemService.getCurrentPosition() == position) {
        holder.itemView.findViewById<LottieAnimationView>(R.id.radioItemPlayLottie)
          .visibility = View.VISIBLE
        if (isPlaying) {
          playAnimWithoutSystemScaleValue(
            holder.itemView.findViewById(R.id.radioItemPlayLottie),
            holder.itemView.findViewById(R.id.radioItemPlayLottie)
          )
        } else {
          holder.itemView.findViewById<LottieAnimationView>(R.id.radioItemPlayLottie).pauseAnimation()
        }
        holder.itemView.setBackgroundResource(R.drawable.radio_list_item_bg)
      } else {
        holder.itemView.findViewById<LottieAnimationView>(R.id.radioItemPlayLottie)
          .visibility = View.GONE
        holder.itemView.findViewById<LottieAnimationView>(R.id.radioItemPlayLottie).playAnimation()
        holder.itemView.setBackgroundResource(R.drawable.radio_list_item_bg_default)
      }
    } else if(holder is RadioPoemViewHolder) {

    }
  }

  override fun getItemViewType(position: Int): Int {
    if (items[position].radio_id == -1) {
      return 1
    } else {
      return 0
    }
  }

  override fun getItemCount(): Int = items.size
}
