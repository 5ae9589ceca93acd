/*
 * Shows an answer image from a local file in the bubbleImage view through Glide.
 */
package com.baijiahulian.maodou.widget.question.answerview

import android.view.View
import com.makeramen.roundedimageview.RoundedImageView
import com.bumptech.glide.Glide
import com.valdenix.maodou.poetry.R
import java.io.File

class BubbleImageViewHolder(itemView: View) : AnswerViewHolder(itemView) {

    override fun bind(text: String?, file: File?) {
        super.bind(text, file)
        // A null or missing file skips loading, so the image view keeps whatever it showed before,
        // including content from a recycled item.
        if (file != null && file.exists()) {
            itemView.context
                .let { context ->
                    Glide.with(context).load(file).into(itemView.findViewById<RoundedImageView>(R.id.bubbleImage))
                }
        }
    }
}
