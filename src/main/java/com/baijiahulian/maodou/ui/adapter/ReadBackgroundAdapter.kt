/*
 * Lists the background images for a reading level. The init block chooses one of six back_bg_array
 * typed arrays from currentLevel and copies its resource ids. Each row inflates item_home_bg_read.
 * Binding decodes the row's image into the iv view, then sizes that view and the row's Lottie view
 * from the decoded width.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.utils.getScreenHeight
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import me.jessyan.autosize.utils.AutoSizeUtils
import java.io.InputStream
import kotlin.math.roundToInt

class ReadBackgroundAdapter(private var context: Context, private val currentLevel: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var bgResIds: ArrayList<Int> = ArrayList<Int>()
    private var width = getScreenHeight()

    init {
        // The level modulo 7 picks the array. Level 9 gives 2, which selects back_bg_array_2.
        // Multiples of 7 give 0, and negative levels give a remainder of zero or below, so both
        // fall through to back_bg_array_1.
        val array = when (currentLevel%7) {
            1 ->context.resources.obtainTypedArray(R.array.back_bg_array_1)
            2 ->context.resources.obtainTypedArray(R.array.back_bg_array_2)
            3 ->context.resources.obtainTypedArray(R.array.back_bg_array_3)
            4 ->context.resources.obtainTypedArray(R.array.back_bg_array_4)
            5 ->context.resources.obtainTypedArray(R.array.back_bg_array_5)
            6 ->context.resources.obtainTypedArray(R.array.back_bg_array_6)
            else -> context.resources.obtainTypedArray(R.array.back_bg_array_1)
        }
        for (i in 0 until array.length()) {
            // Entries that are not resources default to R.color.transparent. The array is recycled
            // after the loop because no read may follow recycle.
            bgResIds.add(array.getResourceId(i, R.color.transparent))
        }
        array.recycle()

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_bg_read, parent, false)
        return ViewHolder(view!!)
    }

    override fun getItemCount(): Int {
        return bgResIds.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val resId = bgResIds[position]
        val imageView = holder.itemView.findViewById<ImageView>(PoetryResources.ViewIds.iv)
        val pw = loadResourceWidth(resId, imageView)
        // This scales the decoded width by width/750: a 1500 px bitmap with width 1080 becomes
        // 2160 px wide, and its height is set to width.
        val w = (pw * width / 750f).roundToInt()
        // Params change only when the width differs, so a recycled row already at w keeps its
        // sizes. When they do change, the Lottie view takes the same width and a height of 240 dp
        // converted to pixels.
        if (imageView!!.getLayoutParams().width != w) {
            imageView.getLayoutParams().width = w
            imageView.getLayoutParams().height = width
            val lottieView = holder.itemView.findViewById<LottieAnimationView>(PoetryResources.ViewIds.lottieView)
            lottieView!!.layoutParams.width = w
            lottieView!!.layoutParams.height = AutoSizeUtils.dp2px(holder.itemView.context, 240f)
        }
        // FIT_XY stretches the bitmap to whatever size the layout params give the view.
        imageView.scaleType = ImageView.ScaleType.FIT_XY
    }

    /**
     * Decodes the whole image unscaled in RGB_565 and sets it on the view before the stream is
     * closed. It returns the bitmap width in pixels; a null result from decodeStream makes the !!
     * throw.
     */
    private fun loadResourceWidth(resId: Int, view: ImageView?): Int {
        val inStream: InputStream = MainApplication.instance!!.getResources().openRawResource(resId)
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = false
        opts.inPreferredConfig = Bitmap.Config.RGB_565
        opts.inSampleSize = 1
        val bitmap = BitmapFactory.decodeStream(inStream, null, opts)
        view!!.setImageBitmap(bitmap)
        try {
            inStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap!!.width
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
