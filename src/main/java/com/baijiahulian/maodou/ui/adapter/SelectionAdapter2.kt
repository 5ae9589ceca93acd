/*
 * Shows answer options in a RecyclerView where every row uses one layout, chosen by a single
 * adapter-wide itemType. setData replaces the strings and the type, then forces a full rebind.
 * onBindViewHolder turns each string into content: type 1 binds it as text, and the other types
 * look it up as a file name through ResourceManager. Row clicks go to the listener with the row
 * view, position and option string. The listener is read at click time, so setOnItemClickListener
 * may be called before or after setData.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.widget.question.answerview.AnswerViewHolder
import com.baijiahulian.maodou.widget.question.answerview.BubbleImageViewHolder
import com.baijiahulian.maodou.widget.question.answerview.CartoonImageViewHolder
import com.baijiahulian.maodou.widget.question.answerview.PictureImageViewHolder
import com.baijiahulian.maodou.widget.question.answerview.WordViewHolder
import com.valdenix.maodou.poetry.R
import java.io.File

class SelectionAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled by copying from the list given to setData, so later edits to the caller's list show
     * up only after another setData call.
     */
    private var contents = mutableListOf<String>()
    /**
     * Applies to all rows at once; the default 0 falls into the bubble branch.
     */
    private var itemType = 0
    private var listener: OnItemClickListener? = null //点击某个选项
    private var context: Context? = null

    override fun getItemViewType(position: Int): Int {
        return itemType
    }

    /**
     * getItemViewType returns the current itemType, so holders are pooled per itemType and the
     * holder class comes from the current itemType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context

        // 1: word, 2: picture, 3: cartoons, anything else: bubble
        when (itemType) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.answer_item_word_layout, parent, false)
                return WordViewHolder(view)
            }

            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.answer_item_picture_layout, parent, false)
                return PictureImageViewHolder(view)
            }

            3 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.answer_item_cartoons_layout, parent, false)
                return CartoonImageViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.answer_item_bubble_layout, parent, false)
                return BubbleImageViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return contents.size
    }

    /**
     * Contents and itemType are both replaced before notifyDataSetChanged, so the rebind never
     * pairs new strings with an old type; e.g. setData(listOf("a.png", "b.png"), 2) gives two
     * picture rows.
     */
    fun setData(content: List<String>, itemType: Int) {
        LoganUtils.logDebug("V3SelectionAdapter", "setData:itemType--》${itemType}" +
            "  size:${content.size}")
        contents.clear()
        contents.addAll(content)

        this.itemType = itemType //就是一个类型而已
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position comes from the RecyclerView and stays below getItemCount, which is
        // contents.size.
        val qSelection = contents[position]

        LoganUtils.logDebug("V3SelectionAdapter", "onBindViewHolder holder:${holder}")
        LoganUtils.logDebug("V3SelectionAdapter", "qSelection:${qSelection}")

        // A holder of the wrong class or a failing bind is caught and printed rather than thrown,
        // and the click listener below is still attached.
        try {
            when (itemType) {
                // Word rows take the string itself as content and pass no file.
                1 -> {
                    (holder as WordViewHolder).bind(qSelection, null)
                }

                2 -> {
                    val pictureHolder = holder as PictureImageViewHolder
                    val file = ResourceManager.getFile(qSelection)
                    LoganUtils.logDebug("V3SelectionAdapter", "file path :${file?.absolutePath}")
                    // When ResourceManager returns null, bind is skipped and the holder keeps
                    // whatever it showed before.
                    file?.let {
                        pictureHolder.bind("", it)
                    }
                }

                3 -> {
                    val cartoonHolder = holder as CartoonImageViewHolder
                    val file = ResourceManager.getFile(qSelection)
                    LoganUtils.logDebug("V3SelectionAdapter", "file path :${file?.absolutePath}")
                    file?.let {
                        cartoonHolder.bind("", it)
                    }
                }

                else -> {
                    val bubbleHolder = holder as BubbleImageViewHolder
                    // The option string is a file name, resolved here to an absolute path.
                    val resPath = ResourceManager.getFile(qSelection)?.absolutePath //传来的是文件名 file path
                    LoganUtils.logDebug("V3SelectionAdapter", "resPath:${resPath}")
                    // Unlike the picture and cartoon rows, bubbles always bind, with a null file
                    // when the name does not resolve.
                    bubbleHolder.bind("", if (resPath.isNullOrEmpty()) null else File(resPath))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A new listener is set on each bind, replacing the previous one, and it captures this
        // bind's position and string.
        holder.itemView.setOnClickListenerWithoutEffect {
            LoganUtils.logDebug("V3SelectionAdapter", it.toString())
            val answerItemView = holder as AnswerViewHolder
            LoganUtils.logDebug("V3SelectionAdapter", "setOnClickListener holder:${holder}  qSelection:${qSelection}")
            // With no listener registered, the click is only logged.
            listener?.onItemClick(holder.itemView, position, qSelection)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    companion object
}
