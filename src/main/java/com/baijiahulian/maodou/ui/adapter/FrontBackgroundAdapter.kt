/*
 * Shows a fixed list of background images. The init block copies the resource ids from the
 * front_bg_array typed array. Each row is a plain ImageView, and binding decodes that row's image
 * straight from the resource into the view. The decoded pixel width, scaled by width/750, becomes
 * the view width, and the view height is set to width, which comes from getScreenHeight().
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.utils.getScreenHeight
import com.valdenix.maodou.poetry.R
import java.io.InputStream
import kotlin.math.roundToInt

/**
 * 固定图片背景
 */
class FrontBackgroundAdapter(private var context: Context, type: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var frontImageResIds = ArrayList<Int>()
    private var width = getScreenHeight()

    init {
        var array: TypedArray? = null
        when (type) {
            1 -> {
                array =
                    context.resources.obtainTypedArray(R.array.front_bg_array)
            }
            2 -> {
                array =
                    context.resources.obtainTypedArray(R.array.front_bg_array)
            }
            else -> array =  context.resources.obtainTypedArray(R.array.front_bg_array)
        }
        // Entries that are not resources fall back to R.color.transparent. The TypedArray is
        // recycled only after every id has been copied, and it cannot be read after that.
        for (i in 0 until array.length()) {
            frontImageResIds.add(array.getResourceId(i, R.color.transparent))
        }
        array.recycle()
    }

    /**
     * Wraps a view that must be an ImageView; the cast throws for any other view.
     */
    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
         var imageView: ImageView
             private set

        init {
            imageView = view as ImageView
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createImageViewHolder(group,viewType)
    }

    /**
     * The ImageView is built in code with no layout params, which is why onBindViewHolder must
     * handle null params.
     */
    fun createImageViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = ImageView(context)
        return ImageViewHolder(view!!)
    }

    override fun getItemCount(): Int {
        return frontImageResIds.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val resId = frontImageResIds[position]
        val imageHolder = holder as ImageViewHolder
        val pw = loadResourceWidth(resId, imageHolder.imageView)
        // For example, a 1500 px wide bitmap with width 1080 gives 1500 * 1080 / 750 = 2160 px.
        val w = (pw * width / 750f).roundToInt()
        LoganUtils.instance.logDebug("showEntrance","onBindViewHolder: ${w}")
        imageHolder.imageView.layoutParams
        // A new view gets fresh params of w by width. Existing params change only when their width
        // differs from w, and that update also resets the height to width.
        if (imageHolder!!.imageView.layoutParams == null) {
            imageHolder.imageView.layoutParams =
                ViewGroup.LayoutParams(w, width)
        }
        else if (imageHolder!!.imageView.layoutParams.width != w) {
            imageHolder.imageView.layoutParams.width = w
            imageHolder.imageView.layoutParams.height = width
        }
    }

    /**
     * Decodes the full image at sample size 1 in RGB_565 and sets it on the view as a side effect.
     * It then closes the stream and returns the bitmap's pixel width; if decodeStream returns
     * null, the final !! throws.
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
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return bitmap!!.width
    }

}
