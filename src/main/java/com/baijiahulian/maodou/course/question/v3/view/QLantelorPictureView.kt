/*
 * Runs a picture-book stage in which a cover image plays its cover audio, and then a ViewPager2 of
 * pages takes over. Each page plays its audio clips in turn while its caption advances clip by
 * clip, then pages forward on its own. Questions from the session are collected into questionList,
 * which both the adapter and the page callbacks index by position. currentIndex tracks the settled
 * page, and playState gates all playback. Audio chains itself through MediaPlayer completion
 * listeners, and finishPicture locks paging and reports the elapsed seconds through qListener.
 * Pausing the activity releases the player, and resuming with hasRestart set replays the current
 * page from its first clip.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.LoganUtils

import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.QuestionFactory
import com.baijiahulian.maodou.course.manager.QuestionRegulationManager
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.MediaUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R
import com.growingio.android.sdk.autoburry.VdsAgent

import me.jessyan.autosize.utils.AutoSizeUtils

class QLantelorPictureView : BaseQuestionView {
    /**
     * Created in every constructor and attached to the pager only in showQuestion; it reads
     * questionList, playState and currentIndex from the enclosing view.
     */
    private lateinit var pictureAdatper: LantelorPictureAdapter
    /**
     * Stays false until the first scroll callback arrives while on the last page; after that, a
     * drag on the last page finishes the stage.
     */
    private  var scrollToFinish = false
    private lateinit var mockImageUrl: ArrayList<String>
    /**
     * parseQuestion appends to this list without clearing it, and list order is page order for the
     * adapter, the page number text and the last-page checks.
     */
    lateinit var questionList:MutableList<BaseRegulation.RLanteLorPictureStage>

    constructor(context: Context) : super(context) {
        initView()
        pictureAdatper = LantelorPictureAdapter()
        mockImageUrl = arrayListOf("https://images.example/1705354735_96767gcj.jpg","https://images.example/1705354738_6x77gbq1.jpg","https://images.example/1705354739_vboy6njv.jpeg","https://images.example/1705354742_z05sb4af.jpg","https://images.example/1705354746_ebi5ly6j.jpeg","https://images.example/1705354749_coeu00t8.webp")
        questionList = arrayListOf()
        // Playback starts enabled, so the first settled page plays without the user pressing the
        // play icon.
        playState = true
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        pictureAdatper = LantelorPictureAdapter()
        mockImageUrl = arrayListOf("https://images.example/1705354735_96767gcj.jpg","https://images.example/1705354738_6x77gbq1.jpg","https://images.example/1705354739_vboy6njv.jpeg","https://images.example/1705354742_z05sb4af.jpg","https://images.example/1705354746_ebi5ly6j.jpeg","https://images.example/1705354749_coeu00t8.webp")
        questionList = arrayListOf()
        playState = true
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initView()
        pictureAdatper = LantelorPictureAdapter()
        mockImageUrl = arrayListOf("https://images.example/1705354735_96767gcj.jpg","https://images.example/1705354738_6x77gbq1.jpg","https://images.example/1705354739_vboy6njv.jpeg","https://images.example/1705354742_z05sb4af.jpg","https://images.example/1705354746_ebi5ly6j.jpeg","https://images.example/1705354749_coeu00t8.webp")
        questionList = arrayListOf()
        playState = true
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        initView()
        pictureAdatper = LantelorPictureAdapter()
        mockImageUrl = arrayListOf("https://images.example/1705354735_96767gcj.jpg","https://images.example/1705354738_6x77gbq1.jpg","https://images.example/1705354739_vboy6njv.jpeg","https://images.example/1705354742_z05sb4af.jpg","https://images.example/1705354746_ebi5ly6j.jpeg","https://images.example/1705354749_coeu00t8.webp")
        questionList = arrayListOf()
        playState = true
    }


    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.logDebug(TAG, "onAdd")
        // Parsing and showing happen here only when both positions are non-zero; for example,
        // qPosition 0 skips this, and cloudExitAnimEnd starts the stage instead.
        if (qPosition != 0 && sPosition != 0) {
            parseQuestion()
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
        }
    }

    override fun cloudExitAnimEnd() {
        LoganUtils.logDebug(TAG, "cloudExitAnimEnd")
        parseQuestion()
        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
    }

    /**
     * For each session question, the regulation is looked up by question and type id; only
     * RLanteLorPictureStage results are parsed and appended, keeping the session's order.
     */
    private fun parseQuestion() {
        for (question in sessionV3.questionList) {
            val baseQuestionRegulation =
                QuestionFactory.getInstance().getBaseQuestionRegulation(question.questionId, question.qTypeId)
            if (baseQuestionRegulation is BaseRegulation.RLanteLorPictureStage) {
                questionList.add(
                    QuestionRegulationManager
                        .parseRegulation(question, baseQuestionRegulation) as BaseRegulation.RLanteLorPictureStage
                )
            }
        }
    }

    /**
     * Builds one stage per listed image, with two captions numbered from a shared counter: the
     * first image gets 0 and 1, the second 2 and 3, and so on.
     */
    private fun mock(){
        var index = 0
        for (url in mockImageUrl) {
            questionList.add(BaseRegulation.RLanteLorPictureStage(url,
                title = mutableListOf("这是个测试图片" + (index++),
                    "这是个测试图片" + (index++)
                )))
        }
    }

    override fun transferAnim(enter: Boolean, animation: AnimationListener?) {
        LoganUtils.logDebug(TAG, "transferAnim enter:" + enter + " ")
        // When no enter animation is wanted, the listener is told it ended at once, so callers
        // waiting on it still continue.
        if (enter && !needToPlayEnterAnim()) {
            animation?.onAnimEnd()
            return
        }
        if (enter) {
            AnimationUtils.playEnterAnim(this, animation)
        } else {
            AnimationUtils.playExitAnim(this, animation)
        }
    }

    override fun showQuestion() {
        super.showQuestion()
        LoganUtils.logDebug(TAG, "shouQuestion")
        qListener?.initViewGone(true)
        val audioPath = ResourceManager.resolvePath(sessionV3.sessionBody.coverAudioUrl)
        MediaUtil.playMp3(audioPath,0)
        // Read by finishPicture to compute how many seconds the stage took.
        startQuestionTime = System.currentTimeMillis()

        val imagePath = ResourceManager.resolvePath(sessionV3.sessionBody.coverImageUrl)
        LoganUtils.logDebug(TAG,"cover audio : cover audio ${audioPath } img : $imagePath" )
        // The 26dp radius is converted to pixels, and the cover is centre-cropped before its
        // corners are rounded.
        val radius = AutoSizeUtils.dp2px(context, 26f)
        val options = RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(radius)))
        Glide.with(context).asBitmap().apply(options).load(imagePath).into(findViewById<AppCompatImageView>(ViewIds.lantelorPictureCover))

        // Set after playMp3, so the listener is attached to the player that is playing the cover
        // audio. When that audio ends, the cover is hidden, the pager shown and page 0 selected,
        // which is what lets the page callbacks below begin to act.
        MediaUtil.getMediaPlayer()?.setOnCompletionListener {
            LoganUtils.logDebug(TAG,"cover audio finished")
            findViewById<AppCompatImageView>(ViewIds.lantelorPictureCover).visibility = View.GONE
            val pager = findViewById<ViewPager2>(ViewIds.lantelorPictureViewPager)
            pager.visibility = View.VISIBLE
            // Reports the visibility change to the VdsAgent tracking SDK.
            VdsAgent.onSetViewVisibility(pager, View.VISIBLE)

            findViewById<ViewPager2>(ViewIds.lantelorPictureViewPager).setCurrentItem(0,true)

        }

        findViewById<ViewPager2>(ViewIds.lantelorPictureViewPager).apply {
            adapter = pictureAdatper

            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    LoganUtils.logDebug(TAG, "onPageSelected $position")

                    // While the cover is still visible, page selections are ignored, so
                    // currentIndex stays at its initial 0.
                    if (this@QLantelorPictureView.findViewById<AppCompatImageView>(ViewIds.lantelorPictureCover).visibility ==
                        View.VISIBLE){
                        return
                    }
                    currentIndex = position
                    LoganUtils.logDebug(TAG, "onPageSelected $position")
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    if (this@QLantelorPictureView.findViewById<AppCompatImageView>(ViewIds.lantelorPictureCover).visibility ==
                        View.VISIBLE){
                        return
                    }

                    //开始移动停止播放
                    if (positionOffset > 0 && positionOffsetPixels > 0){
                        // A non-zero offset means a page is moving, so the audio of the page being
                        // left is stopped as soon as a swipe starts.
                        MediaUtil.releasePlayer()
                    }

                    // Playback starts only once the pager has settled, with no offset, on the page
                    // that onPageSelected recorded. For example, after a swipe to page 2 settles,
                    // currentIndex is 2 and the callback at position 2 with offset 0 plays clip 0
                    // of that page.
                    if (position == currentIndex && positionOffset == 0f && positionOffsetPixels == 0){
                        val audioList  = questionList[position].audioUrl
                        val contentList  = questionList[position].title
                        // The first child of ViewPager2 is its RecyclerView; if the page's view is
                        // not laid out yet, findViewByPosition gives null and nothing plays.
                        val childAt = this@apply.getChildAt(0)
                        if (childAt is RecyclerView) {
                            val findViewByPosition = (childAt.layoutManager)?.findViewByPosition(position)
                            val tv = findViewByPosition?.findViewById<TextView>(R.id.itemLantelorPictureTv)
                            tv?.apply {
                                playAudioAndContent(audioList, contentList, this, 0, position)
                            }
                        }
                    }
                    LoganUtils.logDebug(TAG, "onPageScrolled $position $positionOffset $positionOffsetPixels")
                    // The first scroll callback on the last page only sets the flag. Any later one
                    // made while the user drags finishes the picture stage, so dragging on the last
                    // page ends it without waiting for its audio.
                    if (position == questionList.size - 1){
                        LoganUtils.logDebug(TAG, "last page move, so next question")
                        if (!scrollToFinish){
                            scrollToFinish = true
                        }else if (this@apply.scrollState == ViewPager2.SCROLL_STATE_DRAGGING){
                            finishPicture()
                        }
                    }
                }
            })
        }
    }

    /**
     * Written only by onPageSelected after the cover is hidden; read by the settle check, the play
     * button and onActivityResume.
     */
    private var currentIndex = 0

    /**
     * Plays clip index and shows caption index, then registers a completion listener that calls
     * itself with index + 1. With two clips on page 1 of 3, it plays indices 0 and 1, then at
     * index 2 moves to page 2. With an empty audioList it pages on at once. If a clip's path
     * resolves empty, no listener is set and the chain halts on that clip, although the caption is
     * still shown.
     */
    fun playAudioAndContent(
        audioList: List<String?>,
        contents: List<String?>,
        contentView: TextView,
        index: Int,
        position: Int
    ) {
        LoganUtils.logDebug(
            TAG,
            "audioList $audioList  contents : $contents  index  $index"
        )
        // Checked on every step, so turning playback off also stops a pending chain at its next
        // completion.
        if (!playState)
            return
        if (index == audioList.size) {
            // The last page's audio ending finishes the stage; any other page moves the pager
            // forward, and the settle check then starts the next page.
            if (position == questionList.size -1) {
                finishPicture()
            } else {
                findViewById<ViewPager2>(ViewIds.lantelorPictureViewPager).setCurrentItem(position + 1, true)
            }
            return
        }
        if (audioList.size > index) {
            val audioUrl = ResourceManager.resolvePath(audioList[index])
            if (!audioUrl.isNullOrEmpty()) {
                MediaUtil.playMp3(audioUrl, 0)
                MediaUtil.getMediaPlayer()?.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                    playAudioAndContent(audioList, contents, contentView, index + 1, position)
                })
            }
        }

        // Captions are shown one per clip; extra captions are never reached, and a missing caption
        // leaves the previous text in place.
        if (contents.size > index) {
            contentView.text = contents[index]
        }
    }

    private fun finishPicture() {
        LoganUtils.logDebug(TAG, "finishPicture")
        // Disabling user input stops any further drags, so the drag path in onPageScrolled cannot
        // trigger finishing again.
        findViewById<ViewPager2>(ViewIds.lantelorPictureViewPager).isUserInputEnabled = false
        // Elapsed time is passed in whole seconds; for example, 95,400 ms since showQuestion gives
        // 95.
        qListener?.showMagicStoneLottie(0, "", "", "",
            3, (System.currentTimeMillis() - startQuestionTime) / 1000)

    }

    override fun getType(): Int =
        -6

    /**
     * Shared by all pages: the play icon toggles it, changePlayState releases the player when it
     * is false, and playAudioAndContent does nothing while it is false.
     */
    var playState = true

    override fun needTips(): Boolean {
        return false
    }

    override fun onActivityResume() {
        super.onActivityResume()
        LoganUtils.logDebug(TAG, "onActivityResume $hasRestart  currentIndex : $currentIndex")
        // When currentIndex is not below the list size (for example, an empty list with index 0),
        // the stage is finished directly instead of replaying.
        if (hasRestart) {
            if (currentIndex < questionList.size) {
                val audioUrl = questionList[currentIndex].audioUrl
                val contentList = questionList[currentIndex].title
                val childAt = findViewById<ViewPager2>(ViewIds.lantelorPictureViewPager)?.getChildAt(0)
                if (childAt is RecyclerView) {
                    val findViewByPosition = (childAt.layoutManager)?.findViewByPosition(currentIndex)
                    findViewByPosition?.findViewById<TextView>(R.id.itemLantelorPictureTv)?.apply {
                        playAudioAndContent(audioUrl, contentList, this, 0, currentIndex)
                    }
                }
            } else {
                LoganUtils.logDebug(TAG,"直接调用finishPicture")
                finishPicture()
            }
        }
    }

    override fun onActivityPause() {
        super.onActivityPause()
        LoganUtils.logDebug(TAG, "onActivityPause $hasRestart  currentIndex : $currentIndex")
        // Releasing the player here stops audio mid-clip; onActivityResume restarts the page from
        // its first clip rather than resuming that clip.
        MediaUtil.releasePlayer()
    }

    override fun getLayoutId(): Int {
        return R.layout.q_lantelor_picture_layout
    }

    private fun initView() {
    }

    /**
     * Binds each stage to a page holding its image, its first caption, a page number and a play
     * icon that reflects the shared playState.
     */
    inner class LantelorPictureAdapter : RecyclerView.Adapter<LantelorPictureViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LantelorPictureViewHolder {
            val inflate = LayoutInflater.from(context).inflate(R.layout.item_lantelor_picture_layout, parent, false)
            return LantelorPictureViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: LantelorPictureViewHolder, position: Int) {
            val sceneStage = questionList[position]
            val imageUrl = ResourceManager.resolvePath(sceneStage.imageUrl)
            LoganUtils.logDebug(TAG, "imageUrl : $imageUrl")

            imageUrl?.apply {
                // The image is set from the loaded bitmap in onResourceReady; a failed or cleared
                // load leaves the image view unchanged.
                Glide.with(context).asBitmap().load(this).into(object : CustomViewTarget<ImageView, Bitmap>(holder.itemView.findViewById(ViewIds.itemLantelorPictureIv)) {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        holder.itemView.findViewById<AppCompatImageView>(ViewIds.itemLantelorPictureIv).setImageBitmap(resource)
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                    }

                })
            }
            // A stage with no titles leaves whatever caption the recycled view already shows.
            if (sceneStage.title.isNotEmpty()) {
                //图片TV
                val itemLantelorPictureTv = holder.itemView.findViewById<FontTextView>(ViewIds.itemLantelorPictureTv)
                //第一个字幕
                itemLantelorPictureTv.text = sceneStage.title[0]
            }

            //页码
            val itemLantelorPicturePageNum = holder.itemView.findViewById<FontTextView>(ViewIds.lantelorPicturePageNum)
            // Page numbers are 1-based against the list size; the third of six pages is formatted
            // with 3 and 6.
            itemLantelorPicturePageNum.text = String.format(context.getString(R.string.page_num),position +1,questionList.size)

            //播放按钮
            val playIcon = holder.itemView.findViewById<AppCompatImageView>(ViewIds.lantelorPicturePlayIcon)
            // Every bound page shows the same icon, because it is driven by the one playState
            // flag.
            changePlayState(playIcon)
            //播放按钮
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.lantelorPicturePlayIcon).setOnClickListenerWithEffect {
                // Turning playback off releases the player through changePlayState, and the call
                // below then returns at once. Turning it on restarts page currentIndex from clip
                // 0, using this holder's caption view. The full rebind afterwards refreshes the
                // icons on all pages.
                playState = !playState
                val playIcon = holder.itemView.findViewById<AppCompatImageView>(ViewIds.lantelorPicturePlayIcon)
                changePlayState(playIcon)
                playAudioAndContent(questionList[currentIndex].audioUrl,questionList[currentIndex].title,holder.itemView.findViewById<FontTextView>(ViewIds.itemLantelorPictureTv),0, currentIndex)
                notifyDataSetChanged()
            }

        }

        /**
         * Has a side effect besides swapping the icon: when playState is false, it releases the
         * player, so binding a page while paused also stops any audio.
         */
        fun changePlayState(playIcon: ImageView) {
            if (playState){
                playIcon.setImageResource(R.drawable.lantelor_bottom_pause)
            }else{
                MediaUtil.releasePlayer()
                playIcon.setImageResource(R.drawable.lantelor_bottom_play)
            }
        }

        /**
         * The page count follows questionList, so pages appear only after parseQuestion has filled
         * it.
         */
        override fun getItemCount(): Int {
            return questionList.size
        }

    }

    inner class LantelorPictureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }


    companion object {
        const val TAG = "QLantelorPictureView"
    }
}
