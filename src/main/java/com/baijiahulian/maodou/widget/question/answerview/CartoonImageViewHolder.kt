/*
 * Loads an answer image file into the cartoonsImage view through Glide.
 */
package com.baijiahulian.maodou.widget.question.answerview

import android.view.View
import com.makeramen.roundedimageview.RoundedImageView
import com.bumptech.glide.Glide
import com.valdenix.maodou.poetry.R
import java.io.File

class CartoonImageViewHolder(itemView: View) : AnswerViewHolder(itemView) {

    override fun bind(text: String?, file: File?) {
        super.bind(text, file)
        // Unlike the bubble holder, there is no null or existence check here; the file goes
        // straight to Glide.
        itemView.context.let { context ->
            Glide.with(context).load(file).into(itemView.findViewById<RoundedImageView>(R.id.cartoonsImage))
        }
    }
}
