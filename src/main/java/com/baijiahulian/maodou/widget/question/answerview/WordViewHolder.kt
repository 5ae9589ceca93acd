/*
 * Shows an answer word and scales its text size by word length, so short words fill the item.
 */
package com.baijiahulian.maodou.widget.question.answerview

import android.util.TypedValue
import android.view.View
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.widget.util.dpToPx
import com.valdenix.maodou.poetry.R
import java.io.File

class WordViewHolder(itemView: View) : AnswerViewHolder(itemView) {

    companion object {}

    override fun bind(text: String?, file: File?) {
        super.bind(text, file)

        // Null text has a null length and falls to the else branch, as do lengths 0 and 3 or more.
        // Sizes pass through dpToPx and are set in raw pixels; at density 2.0, 75 dp becomes 150
        // px.
        when (text?.length) {
            1 -> itemView.findViewById<FontTextView>(R.id.wordSelectionText)
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    dpToPx(75f).toFloat()
                )

            2 -> itemView.findViewById<FontTextView>(R.id.wordSelectionText)
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    dpToPx(50f).toFloat()
                )

            else -> itemView.findViewById<FontTextView>(R.id.wordSelectionText)
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    dpToPx(32f).toFloat()
                )
        }
        // The text is set after the size; null text leaves the view empty.
        itemView.findViewById<FontTextView>(R.id.wordSelectionText).text = text
    }
}
