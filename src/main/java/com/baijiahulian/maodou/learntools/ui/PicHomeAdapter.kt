/*
 * Feeds a RecyclerView with a list of picture books, optionally preceded by one animated banner
 * row or followed by one tail-text row. setAll or setPictures load the data. getItemCount and
 * getItemViewType map adapter positions onto the three row kinds, onCreateViewHolder inflates the
 * matching layout, and the two onBindViewHolder overloads fill each row. Book rows show a title,
 * cover, charge badge and download state, and partial "progress" payload binds refresh that state
 * in place, with a scale pulse when a download finishes. When showAd is set, every book index
 * shifts by one, so pictures[position - 1] is read for book rows.
 */
package com.baijiahulian.maodou.learntools.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.baijiahulian.maodou.learntools.model.PictureModel
import com.baijiahulian.maodou.learntools.model.PictureModelResponse
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.LottiePlayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R

class PicHomeAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives the bind-time adapter position, the model bound to that row and the row's root
     * view.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, model: PictureModel, view: View)
    }

    /**
     * The values double as view types: TYPE_AD gets the poem layout through the else branch of
     * onCreateViewHolder, TYPE_NORMAL a book row and TYPE_TAIL the tail-text row.
     */
    companion object {
        const val TYPE_AD = 0//广告位
        const val TYPE_NORMAL = 1
        const val TYPE_TAIL = 2
    }

    /**
     * Optional; while it is null, row clicks do nothing.
     */
    private var listener: OnItemClickListener? = null
    /**
     * Set only by setAll. While true, position 0 is the banner and no tail row is counted, even if
     * tailText is non-empty.
     */
    private var showAd = false
    private val pictures = mutableListOf<PictureModel>()

    /**
     * Empty means no tail row; setAll fills it from the response's nextStartTip.
     */
    private var tailText = ""

    /**
     * Replaces the books and redraws everything. showAd, adUrl and tailText keep whatever setAll
     * last set.
     */
    fun setPictures(models: List<PictureModel>) {
        pictures.clear()
        pictures.addAll(models)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own mutable list, so a caller that edits it changes what is bound and
     * must notify the adapter itself.
     */
    fun getPictures() = pictures

    /**
     * Takes the books and, from the response, the banner (an extra first item when is_show is 1)
     * and the tail tip. It makes no notify call; the caller notifies.
     */
    fun setAll(models: List<PictureModel>, response: PictureModelResponse) {
        pictures.clear()
        pictures.addAll(models)
        showAd = response.bannerInfo.is_show == 1
        adUrl = response.bannerInfo.resource_url
        tailText = response.nextStartTip
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Holds no view references; every bind looks its views up through ViewIds on itemView.
     */
    internal class PicHomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    internal class PoemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Row that shows only tailText.
     */
    internal class NoTailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        /**
         * Any unknown view type falls into the else branch and gets the poem layout, the same as
         * TYPE_AD.
         */
        return when (viewType) {
            TYPE_NORMAL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_pic_home, parent, false)
                PicHomeViewHolder(view)
            }
            TYPE_TAIL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_pic_home_notail, parent, false)
                NoTailViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_pic_home_poem, parent, false)
                PoemViewHolder(view)
            }
        }
    }

    /**
     * Lottie URL of the banner animation, loaded when position 0 is bound while showAd is set.
     */
    private var adUrl = ""
    override fun getItemCount(): Int {
        // the ad slot takes the extra item; otherwise the tail text does, if any
        return pictures.size + (if (showAd) 1 else if (tailText.isNotEmpty()) 1 else 0)
    }

    /**
     * Position 0 is the ad only when showAd is set. The last position is the tail only when
     * tailText is non-empty and showAd is not set. Every other position is a normal picture row.
     */
    override fun getItemViewType(position: Int): Int {
        // Checked before the tail test, so with an empty list, no banner and a tail text, the
        // single row at position 0 is reported as TYPE_NORMAL.
        if (position == 0) {//第一个一般是广告
            return if (showAd) TYPE_AD else TYPE_NORMAL
        }
        // Example: 5 books, tail text set, no banner gives 6 items, and position 5 is TYPE_TAIL.
        // With the banner, the count is also 6, but position 5 is a normal row bound to
        // pictures[4].
        if (position == itemCount - 1) {//尾部文本
            if (tailText.isNotEmpty() && !showAd) {
                return TYPE_TAIL
            }
        }
        return TYPE_NORMAL
    }

    /**
     * Fully resets a book row from the model. Every branch sets the visibility of all four
     * download views, so a recycled row keeps nothing from its previous book.
     */
    private fun bindPictureItem(
        holder: RecyclerView.ViewHolder,
        model: PictureModel?
    ) {
        if (null == model) {
            return
        }
        LoganUtils.logDebug(
            "PicHomeAdapter",
            "model:$model"
        )
        // Falls back to the English name when bookName is null or empty.
        holder.itemView.findViewById<FontTextView>(ViewIds.poemTitleTextView).text =
            if (TextUtils.isEmpty(model.bookName)) model.bookEnName else model.bookName
        val options = RequestOptions()

        // Only charge == 1 shows the badge; every other value hides it.
        if (model.charge == 1) {
            holder.itemView.findViewById<ImageView>(ViewIds.chargeImageView).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(ViewIds.chargeImageView).visibility =
                View.GONE
        }
        //下载状态 1 下载中 2 下载完成 3 排队中
        if (model.downloadState == 2) {
            holder.itemView.findViewById<ImageView>(ViewIds.hasDownLoadView).visibility =
                View.VISIBLE
            holder.itemView.findViewById<FontTextView>(ViewIds.downLoadStateView).visibility =
                View.GONE
            holder.itemView.findViewById<ProgressBar>(ViewIds.downLoadProgressBar).visibility =
                View.GONE
            holder.itemView.findViewById<FontTextView>(ViewIds.downLoadProgressText).visibility =
                View.GONE
        } else if (model.downloadState == 1) {
            holder.itemView.findViewById<ImageView>(ViewIds.hasDownLoadView).visibility =
                View.GONE
            holder.itemView.findViewById<FontTextView>(ViewIds.downLoadStateView).visibility =
                View.GONE
            holder.itemView.findViewById<ProgressBar>(ViewIds.downLoadProgressBar).visibility =
                View.VISIBLE
            holder.itemView.findViewById<FontTextView>(ViewIds.downLoadProgressText).visibility =
                View.VISIBLE
            // The progress value is used as it stands, and the same number is shown as text, e.g.
            // 40 gives "40%".
            holder.itemView.findViewById<ProgressBar>(ViewIds.downLoadProgressBar).progress =
                model.downloadProgress
            holder.itemView.findViewById<FontTextView>(ViewIds.downLoadProgressText).text =
                "${model.downloadProgress}%"
        } else if (model.downloadState == 3) {
            //等待下载
            holder.itemView.findViewById<ImageView>(ViewIds.hasDownLoadView).visibility =
                View.GONE
            holder.itemView.findViewById<FontTextView>(ViewIds.downLoadStateView).visibility =
                View.VISIBLE
            holder.itemView.findViewById<ProgressBar>(ViewIds.downLoadProgressBar).visibility =
                View.GONE
            holder.itemView.findViewById<FontTextView>(ViewIds.downLoadProgressText).visibility =
                View.GONE
            holder.itemView.findViewById<FontTextView>(ViewIds.downLoadStateView).text =
                "排队中"
        } else {
            holder.itemView.findViewById<ImageView>(ViewIds.hasDownLoadView).visibility =
                View.GONE
            holder.itemView.findViewById<FontTextView>(ViewIds.downLoadStateView).visibility =
                View.GONE
            holder.itemView.findViewById<ProgressBar>(ViewIds.downLoadProgressBar).visibility =
                View.GONE
            holder.itemView.findViewById<FontTextView>(ViewIds.downLoadProgressText).visibility =
                View.GONE
        }
        // The same default drawable covers both the wait and a failed load, so a cover that fails
        // to load shows the default image.
        options.placeholder(R.drawable.pic_img_default).error(R.drawable.pic_img_default)
        Glide.with(holder.itemView.findViewById<RoundedImageView>(ViewIds.poemCoverImageView).context)
            .asBitmap()
            .apply(options)
            .load(model.coverImg)
            .into(holder.itemView.findViewById<RoundedImageView>(ViewIds.poemCoverImageView))
    }

    /**
     * Toggles the loading overlay on the banner row. The background cover is hidden on both calls.
     */
    private fun showLoading(show: Boolean, holder: RecyclerView.ViewHolder) {
        holder.apply {
            itemView.findViewById<View>(ViewIds.backgroundColorCover).visibility = View.GONE
            if (show) {
                itemView.findViewById<ConstraintLayout>(ViewIds.loadingCl).visibility =
                    View.VISIBLE
                // The loading animation comes from assets, with its images looked up in the
                // "images" folder.
                itemView.findViewById<LottieAnimationView>(ViewIds.loadingAv)
                    .setImageAssetsFolder("images")
                itemView.findViewById<LottieAnimationView>(ViewIds.loadingAv)
                    .setAnimation("lottie_loading.json")
                itemView.findViewById<LottieAnimationView>(ViewIds.loadingAv)
                    .playAnimWithoutSystemScaleValue(itemView.findViewById(ViewIds.loadingAv))
            } else {
                itemView.findViewById<ConstraintLayout>(ViewIds.loadingCl).visibility =
                    View.GONE
                // Stops the spinner as the overlay is hidden, so it does not keep running on a
                // hidden view.
                itemView.findViewById<LottieAnimationView>(ViewIds.loadingAv).cancelAnimation()
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // RecyclerView's base implementation forwards to the two-argument onBindViewHolder, so a
        // full rebind runs before any payload is handled here.
        super.onBindViewHolder(holder, position, payloads)
        // Only book rows react to payloads; banner and tail rows get just the full bind above.
        if (holder is PicHomeViewHolder) {
            // Same index shift as the full bind: with the banner, position 3 reads pictures[2].
            val model = pictures[if (showAd) position - 1 else position]

            if (payloads.isNotEmpty()) {
                // Only the first payload is read. Payloads merged from several notifications are
                // handled once.
                val pl = payloads[0]
                if (pl == "progress") {
                    // A finished download is not shown at once. The pulse runs first, and
                    // DownloadAnimationListener shows the done icon when it ends.
                    if (model.downloadState == 2) {
                        //已经下载完成
                        val pulseAnimation = this.pulseAnimation
                        // fillAfter keeps the final scale of 1 after the 200 ms run, until the
                        // listener clears the animation.
                        pulseAnimation.fillAfter = true
                        pulseAnimation.duration = 200
                        pulseAnimation.setAnimationListener(
                            DownloadAnimationListener(
                                holder
                            )
                        )
                        holder.itemView.startAnimation(pulseAnimation)
                    } else if (model.downloadState == 1) {
                        holder.itemView.findViewById<ImageView>(ViewIds.hasDownLoadView).visibility =
                            View.GONE
                        holder.itemView.findViewById<FontTextView>(ViewIds.downLoadStateView)
                            .visibility =
                            View.GONE
                        holder.itemView.findViewById<ProgressBar>(ViewIds.downLoadProgressBar).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<FontTextView>(ViewIds.downLoadProgressText).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<ProgressBar>(ViewIds.downLoadProgressBar).progress =
                            model.downloadProgress
                        holder.itemView.findViewById<FontTextView>(ViewIds.downLoadProgressText).text =
                            "${model.downloadProgress}%"
                    } else if (model.downloadState == 3) {//等待下载
                        holder.itemView.findViewById<ImageView>(ViewIds.hasDownLoadView).visibility =
                            View.GONE
                        holder.itemView.findViewById<FontTextView>(ViewIds.downLoadStateView)
                            .visibility = View.VISIBLE
                        holder.itemView.findViewById<ProgressBar>(ViewIds.downLoadProgressBar).visibility =
                            View.GONE
                        holder.itemView.findViewById<FontTextView>(ViewIds.downLoadProgressText).visibility =
                            View.GONE
                        holder.itemView.findViewById<FontTextView>(ViewIds.downLoadStateView).text =
                            "排队中"
                    } else {
                        holder.itemView.findViewById<ImageView>(ViewIds.hasDownLoadView).visibility =
                            View.GONE
                        holder.itemView.findViewById<FontTextView>(ViewIds.downLoadStateView)
                            .visibility =
                            View.GONE
                        holder.itemView.findViewById<ProgressBar>(ViewIds.downLoadProgressBar).visibility =
                            View.GONE
                        holder.itemView.findViewById<FontTextView>(ViewIds.downLoadProgressText).visibility =
                            View.GONE
                    }
                }
            }
        }
    }

    /**
     * Each read builds a new ScaleAnimation, so every finished download gets its own instance and
     * listener. Pivot 0.5/0.5 relative to self scales around the row's centre.
     */
    private val pulseAnimation: ScaleAnimation get() = ScaleAnimation(
        1.2f,
        1f,
        1.2f,
        1f,
        Animation.RELATIVE_TO_SELF,
        0.5f,
        Animation.RELATIVE_TO_SELF,
        0.5f
    )

    /**
     * Full bind. The tail row gets tailText. The banner row starts the remote Lottie with a local
     * fallback. Book rows delegate to bindPictureItem. Each non-tail row gets a click handler.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.d(
            "PicHomeAdapter",
            "onBindViewHolder : $position"
        )
        // Stays a fresh default model for the banner row, so a banner click passes an empty
        // PictureModel.
        var element = PictureModel()
        when (holder) {
            is NoTailViewHolder -> {
                holder.itemView.findViewById<FontTextView>(ViewIds.picItemNotailTv).text =
                    tailText
            }
            else -> {
                // With no books, nothing is bound and no click handler is set, even for the banner
                // row.
                if (pictures.isEmpty()) {
                    LoganUtils.logDebug(
                        "PicHomeAdapter",
                        "picList.isEmpty"
                    )
                    return
                }

                if (position == 0) {
                    if (showAd) {
                        LoganUtils.logDebug(
                            "PicHomeAdapter",
                            "广告位url:$adUrl"
                        )
                        // The overlay stays up until the remote animation actually starts or
                        // fails.
                        showLoading(true, holder)
                        holder.itemView.findViewById<LottieAnimationView>(ViewIds.itemLottiePoem)
                            .setAnimationFromUrl(adUrl)
                        // Holders are recycled and this bind adds a new listener, so earlier
                        // listeners are removed first to keep them from stacking on one view.
                        holder.itemView.findViewById<LottieAnimationView>(ViewIds.itemLottiePoem)
                            .removeAllAnimatorListeners()
                        holder.itemView.findViewById<LottieAnimationView>(ViewIds.itemLottiePoem)
                            .addAnimatorListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator) {
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                }

                                // Hides the overlay as soon as the remote animation starts
                                // playing.
                                override fun onAnimationStart(animation: Animator) {
                                    showLoading(false, holder)
                                }
                            })
                        // The banner loops forever with RESTART. The bundled fallback plays
                        // through LottiePlayUtils, which sets its own options.
                        holder.itemView.findViewById<LottieAnimationView>(ViewIds.itemLottiePoem).repeatMode =
                            ValueAnimator.RESTART
                        holder.itemView.findViewById<LottieAnimationView>(ViewIds.itemLottiePoem).repeatCount =
                            ValueAnimator.INFINITE
                        // If the URL fails to load, the failure is logged, the overlay is hidden
                        // and a bundled welcome animation from assets plays instead.
                        holder.itemView.findViewById<LottieAnimationView>(ViewIds.itemLottiePoem)
                            .setFailureListener {
                                LoganUtils.logDebug(
                                    "PicHomeAdapter",
                                    "绘本主页error:${it?.message}"
                                )
                                showLoading(false, holder)
                                LottiePlayUtils.playAnimation(
                                    holder.itemView.findViewById(ViewIds.itemLottiePoem),
                                    "picture/home/main_welcome/data.json",
                                    "picture/home/main_welcome/images"
                                )
                            }
                        holder.itemView.findViewById<LottieAnimationView>(ViewIds.itemLottiePoem)
                            .playAnimWithoutSystemScaleValue(
                                holder.itemView.findViewById<LottieAnimationView>(
                                    ViewIds.itemLottiePoem
                                )
                            )

                    } else {
                        element = pictures[position]
                        bindPictureItem(holder, element)
                    }
                } else {
                    // Example with the banner: position 1 binds pictures[0]. Without it, position
                    // 1 binds pictures[1].
                    element = if (showAd) {
                        pictures[position - 1]
                    } else
                        pictures[position]
                    bindPictureItem(holder, element)
                }
                // position and element are captured at bind time, so the listener reports the
                // values from the last bind of this row.
                holder.itemView.setOnClickListener {
                    listener?.onItemClick(
                        position,
                        element,
                        holder.itemView
                    )
                }
            }
        }

    }

    fun release() {

    }

    /**
     * Finishes the pulse started by a "progress" payload on a completed download, putting the row
     * into its done look.
     */
    internal class DownloadAnimationListener(private val holder: RecyclerView.ViewHolder) :
        Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
            LoganUtils.logDebug(
                "PicHomeAdapter",
                "onAnimationRepeat"
            )
        }

        override fun onAnimationEnd(animation: Animation?) {
            LoganUtils.logDebug(
                "PicHomeAdapter",
                "onAnimationEnd"
            )
            // Clears the animation kept by fillAfter so the row returns to its normal drawing
            // state.
            holder.itemView.setAnimation(null)
            // Matches bindPictureItem's state-2 layout: done icon shown, and the queue text,
            // progress bar and percent text hidden.
            holder.itemView.findViewById<ImageView>(ViewIds.hasDownLoadView).visibility =
                View.VISIBLE
            holder.itemView.findViewById<FontTextView>(ViewIds.downLoadStateView).visibility =
                View.GONE
            holder.itemView.findViewById<ProgressBar>(ViewIds.downLoadProgressBar).visibility =
                View.GONE
            holder.itemView.findViewById<FontTextView>(ViewIds.downLoadProgressText).visibility =
                View.GONE
        }

        override fun onAnimationStart(animation: Animation?) {
            LoganUtils.logDebug(
                "PicHomeAdapter",
                "onAnimationStart"
            )
        }

    }
}
