/*
 * Shows the result of a picture-book recitation in one of three modes chosen from the launching
 * Intent: a history record passed in directly, the latest record fetched through the view model,
 * or a local recitation model scored on the device. Each path ends in showReportDetails or
 * showLocalResult, which fill the adapter with per-sentence scores, color the error and hint
 * counts, and call setNewRecordState to switch between two sets of views. reciteResult and
 * videoLocalPath are shared state that the share buttons and the play button read later, so they
 * reflect data only after a path has set them. Score updates go out through EventBus as
 * PicBookScoreHolder events, and buttons lead back to the recite screen or on to video playback.
 */
package com.baijiahulian.maodou.learntools.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.learntools.adapter.PoemResultAdapter
import com.baijiahulian.maodou.learntools.model.PictureModel
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import com.baijiahulian.maodou.learntools.picbook.PicBookScoreHolder
import com.baijiahulian.maodou.learntools.question.ReciteReportItem
import com.baijiahulian.maodou.learntools.viewmodel.PictureReadAndReciteViewModel
import com.baijiahulian.maodou.utils.PictureScoreUtils
import com.baijiahulian.maodou.utils.ShareUtil
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.bumptech.glide.Glide
import com.valdenix.maodou.poetry.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_picture_recite_result.*
import org.greenrobot.eventbus.EventBus
import java.util.Random

/**
 * 绘本背诵结果页面
 */
class PictureReciteResultActivity : MvvmActivity<PictureReadAndReciteViewModel>(), View.OnClickListener {

    
    /**
     * Book from the pictureModel extra; it supplies picBookId for the fetch and score events and
     * the cover image, and it is forwarded when reciting again.
     */
    private var pictureModel: PictureModel? = null
    private lateinit var poemAdapter: PoemResultAdapter
    /**
     * Address handed to the video screen by the play button; the record and fetch paths fill it
     * from info.uploadCdn, and the local path leaves it empty.
     */
    private var videoLocalPath: String = ""
    /**
     * Local recitation data from the recite_result_model extra; only showLocalResult reads it,
     * through PictureScoreUtils.buildReport.
     */
    private var reciteModel = PictureReciteModel()
    /**
     * Cleared and refilled with the built report's upload list each time showLocalResult runs.
     */
    private val reciteReportItems = arrayListOf<ReciteReportItem>()
    /**
     * Latest known result, replaced by the record_result extra or by the fetched response; the
     * share methods, the play button, the rank text and the new-record comparison all read it.
     */
    private var reciteResult = PictureReciteResult()
    private var isFromRecord: Boolean = false // 是否来源于历史记录页面
    private var isNewRecord: Boolean = false // 是否是最新的历史记录
    /**
     * Forwarded when reciting again; it stays a fresh Session when the extra is missing or is not
     * a Session.
     */
    private var session = Session()
    
    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.createPictureReadAndReciteViewModelFactory()

    
    override fun getLayoutId(): Int {
        return R.layout.activity_picture_recite_result
    }

    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter must exist before parseIntent, because every display path it can start calls
        // poemAdapter.setScores on this lateinit field.
        initRecyclerView()
        parseIntent()
        initListeners()
    }

    
    private fun initRecyclerView() {
        poemAdapter = PoemResultAdapter()
        resultRecyclerView.layoutManager = LinearLayoutManager(this)
        resultRecyclerView.adapter = poemAdapter
    }

    companion object {
        /**
         * Tag used for every log line written by this activity.
         */
        private const val TAG = "PictureReciteResultActivity"
    }

    /**
     * 请求背诵最新记录数据
     */
    private fun requestReciteResult() {
        // Needs pictureModel from parseIntent; if the extra was absent, the !! throws before any
        // subscription is made.
        viewModel.fetchReciteResult(pictureModel!!.picBookId)
            .ioToMain()
            .subscribe({
                LoganUtils.logDebug(TAG, "背诵记录查询：$it")
                showReportDetails(
                    it.info.wrongCnt,
                    it.info.hintCnt,
                    it.info.score,
                    it.info.opusDesc
                )

                // Stored after display so that the share buttons and the play button use this
                // response from now on.
                reciteResult = it
                videoLocalPath = it.info.uploadCdn
                LoganUtils.logDebug(TAG, "音频地址：${videoLocalPath}")
                // maxScore becomes the book's score, and the event below carries the same
                // maxScore, keyed by picBookId.
                pictureModel?.score = it.maxScore
                EventBus.getDefault().post(PicBookScoreHolder(pictureModel?.picBookId, it.maxScore))
            }, ErrorLogConsumer)
            .addTo(disposable)
    }
    
    
    private fun initListeners() {
        commonBack.setOnClickListenerWithEffect {
            onBackPressed()
        }
        againReciteImageView.setOnClickListenerWithEffect {
            navigateToRecite()
        }
        // Toggles shareGroup between GONE and VISIBLE; a group that starts INVISIBLE becomes GONE
        // on the first tap.
        showOffImageView.setOnClickListenerWithEffect {
            // 展示/隐藏 分享布局
            if (shareGroup.visibility == View.GONE) {
                shareGroup.visibility = View.VISIBLE
            } else {
                shareGroup.visibility = View.GONE
            }
        }
        // Both retry buttons go to navigateToRecite, which also closes this page.
        againChallengeImageView.setOnClickListenerWithEffect {
            navigateToRecite()
        }
        // These four views route to onClick, which splits them into friends sharing and moments
        // sharing by identity.
        reportWeChatMoments.setOnClickListenerWithEffect(this)
        reportWeChatMomentsText.setOnClickListenerWithEffect(this)
        reportWeChatLogo.setOnClickListenerWithEffect(this)
        reportWeChatFriendsText.setOnClickListenerWithEffect(this)
        playImageView.setOnClickListenerWithEffect {
            // Passes the stored address, the current result info and the record flag; until a path
            // fills them, these are the empty string and the default result's info.
            ARouter.getInstance().build("/ui/WatchVideoActivity")
                .withString("videoLocalPath", videoLocalPath)
                .withSerializable("recite_result", reciteResult.info)
                .withBoolean("is_from_record",isFromRecord)
                .navigation(this)
        }
    }
    
    
    /**
     * 分享到微信朋友圈H5
     */
    private fun shareToWeChatMoments() {
        
        // Does nothing while reciteResult.tips.link is null or empty, for example before the fetch
        // returns.
        if (TextUtils.isEmpty(reciteResult.tips.link)) return
        val imgUrl = reciteResult.tips.imgUrl
        val desc = reciteResult.tips.desc
        val title = reciteResult.tips.title
        // Appends the book id with a plain &, so the link is expected to carry a query already: a
        // link ending in ?a=1 with id 7 gives ?a=1&opusId=7.
        val link = reciteResult.tips.link + "&opusId=" + reciteResult.info.picBookId
        
        LoganUtils.logDebug(TAG, "link:${link}")
        // The only difference from shareToWeChatFriends is the first argument, 1 here and 0 there.
        ShareUtil.shareWebPage(1, link, title, desc, imgUrl)
    }

    
    /**
     * 分享到微信好友H5
     */
    private fun shareToWeChatFriends() {
        
        // Uses the same empty-link guard and the same link building as the moments share.
        if (TextUtils.isEmpty(reciteResult.tips.link)) return
        val imgUrl = reciteResult.tips.imgUrl
        val desc = reciteResult.tips.desc
        val title = reciteResult.tips.title
        val link = reciteResult.tips.link + "&opusId=" + reciteResult.info.picBookId
        
        LoganUtils.logDebug(TAG, "link:${link}")
        ShareUtil.shareWebPage(0, link, title, desc, imgUrl)
    }
    
    
    /**
     * 解析数据
     */
    private fun parseIntent() {
        // 获取诗歌数据
        pictureModel = intent?.getSerializableExtra("pictureModel") as PictureModel?
        // 是否来自历史记录界面
        isFromRecord = intent.getBooleanExtra("is_from_record", false)
        // 是否最新记录
        isNewRecord = intent.getBooleanExtra("is_new_record", false)
        // 获取session
        if (intent?.getSerializableExtra("session") != null && intent?.getSerializableExtra("session") is Session) session = intent?.getSerializableExtra("session") as Session
        LoganUtils.logDebug(TAG, "is_from_record:${isFromRecord}  isNewRecord:${isNewRecord}")
        // A record passed from the history list; a value of another type makes the cast throw, the
        // exception is caught, and reciteResult keeps its default.
        val recordResult = intent?.getSerializableExtra("record_result")
        if (recordResult != null) {
            try {
                reciteResult = recordResult as PictureReciteResult
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        when {
            // Branch order sets priority: the history flag wins over is_new_record, and the local
            // model is used only when both flags are false.
            isFromRecord -> {
                showReportDetails(
                    reciteResult.info.wrongCnt,
                    reciteResult.info.hintCnt,
                    reciteResult.info.score,
                    reciteResult.info.opusDesc
                )
                // Only this path and the fetch set this address.
                videoLocalPath = reciteResult.info.uploadCdn
                LoganUtils.logDebug(TAG, "音频地址：${videoLocalPath}")
            }
            isNewRecord -> {
                // Display waits for the network response, and until then the views keep their
                // layout defaults.
                requestReciteResult()
            }
            else -> {
                // 获取背诵数据
                intent?.getSerializableExtra("recite_result_model")?.let {
                    // If the extra is missing, nothing is displayed at all.
                    reciteModel = it as PictureReciteModel
                    showLocalResult()
                }
            }
        }
    }

    /**
     * 生成一个随机数并记录日志
     * @param score 分数
     *
     */
    private fun pickRandomVoice(score: Int){
        LoganUtils.logDebug(TAG, "voiceByScore")
        val random = Random()
        // nextInt(5) yields 0 to 4, so adding 1 gives a number from 1 to 5, which is only logged.
        val num = random.nextInt(5) + 1
        LoganUtils.logDebug(TAG, "随机数：${num}")
    }
    
    /**
     * 展示详细结果
     * @param wrongCount 错误个数
     * @param hintCount 提示个数
     * @param score 得分
     */
    private fun showReportDetails(wrongCount: Int, hintCount: Int, score: Int,opusDesc: String) {
        try {
            // Keyed by sentence index in list order, so the adapter receives the sentences in the
            // order they were parsed from opusDesc.
            val poemArray = linkedMapOf<Int, PoemScore>()
            // opusDesc is the JSON for a list of report items; malformed JSON throws into the
            // catch below, which leaves the adapter unchanged while the counts and the score still
            // show.
            val pictureReportList: ArrayList<ReciteReportItem> = Gson().fromJson(opusDesc, ReciteReportTypeToken().type)
            LoganUtils.logDebug(TAG, "opusDesc : $opusDesc")
            LoganUtils.logDebug(TAG, "pictureReciteUploadBeanList : $pictureReportList")
            val poetryLength = pictureReportList.size
            for (i in 0 until poetryLength){
                val poemScore = PoemScore()
                //把字段幅值给我需要的数据
                //评分
                poemScore.poemScore = pictureReportList[i].sentenceScore
                //获取句子 接着遍历错误标识数组 ，给错别字文字描上红色
                val builder = SpannableStringBuilder(pictureReportList[i].sentence)
                // indexArray holds the character positions in this sentence that are marked as
                // errors.
                val errorLength = pictureReportList[i].indexArray
                LoganUtils.logDebug(TAG, "error:$errorLength")
                // If indexArray is not a MutableList the cast throws, and an index past the
                // sentence end throws in builder[position]; either one aborts the whole sentence
                // list.
                for (j in errorLength as MutableList<Int>) {
                    // Each span runs from position to position plus one, because the string of a
                    // single Char has length 1; position 2, for example, colors only the third
                    // character.
                    val position = j
                    val color: Int = ContextCompat.getColor(this,R.color.color_F46A42)
                    //设置字体颜色
                    builder.setSpan(
                        ForegroundColorSpan(color), position,
                        position + builder[position].toString().length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
                poemScore.poemText = builder
                poemArray[i] = poemScore
            }
            // Reached only when every sentence parsed, and the map then replaces the adapter's
            // scores.
            poemAdapter.setScores(poemArray)
            
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    

        // 错误字数
        val errorResult = String.format(
            resources.getString(R.string.picture_recite_error_result_error),
            wrongCount
        )
        // Colors the characters from index 3 for as many characters as the count has digits, so a
        // count of 12 colors indices 3 and 4; if the formatted text is too short, setSpan throws,
        // the error is logged and the text shows uncolored.
        val errorSpan = SpannableString(errorResult)
        try {
            errorSpan.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_F4573A, null)),
                3,
                3 + wrongCount.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            LoganUtils.logDebug(TAG, "错误：${e.message}")
            e.printStackTrace()
        }
        errorTextView.text = errorSpan

        // 提示次数
        val tips = String.format(
            resources.getString(R.string.picture_recite_error_result_tips),
            hintCount
        )
        // Same index-3 span for the hint count, in the hint color; 0 hints colors only index 3.
        val tipsSpan = SpannableString(tips)
        try {
            tipsSpan.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_7DE194, null)),
                3,
                3 + hintCount.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            LoganUtils.logDebug(TAG, "错误：${e.message}")
            e.printStackTrace()
        }
        tipsTextView.text = tipsSpan

        // Record and fetched results always use the new-record layout here, so the stars, best
        // score and rank stay hidden.
        setNewRecordState(true)
        Glide.with(coverImageView).load(pictureModel?.coverImg).into(coverImageView)
        // Shown in the new-record text view, so a score of 90 becomes 90分.
        newRecordScoreTextView.text = "" + score + "分"
    }
    /**
     * 展示分数的星星
     *
     * @param maxScore 分数
     */
    @SuppressLint("SetTextI18n")
    private fun showStars(maxScore: Int) {
        // A score of 0 hides the stars but keeps their space; any other score goes through
        // PictureScoreUtils.toStars, where 1 and 2 pick their own animations and every other value
        // falls to the three-star file.
        when {
            maxScore == 0 -> {
                // 0分不显示星星
                starLottie.visibility=View.INVISIBLE
            }
            else -> {
                starLottie.visibility=View.VISIBLE
                val stars = PictureScoreUtils.toStars(maxScore)
                when {
                    stars == 1 -> {
                        starLottie.setImageAssetsFolder("images")
                        starLottie.setAnimation("lottie_one_star.json")
                    }
                    stars == 2 -> {
                        starLottie.setImageAssetsFolder("images")
                        starLottie.setAnimation("lottie_two_star.json")
                    }
                    else -> {
                        starLottie.setImageAssetsFolder("images")
                        starLottie.setAnimation("lottie_three_star.json")
                    }
                }
                // Playback starts only after the image folder and the animation file are set
                // above.
                starLottie.playAnimWithoutSystemScaleValue(starLottie)
            }
        }
    }

    /**
     * 展示本地的结果
     */
    @SuppressLint("SetTextI18n")
    private fun showLocalResult() {
        // 根据背诵数据构造模型
        val reportResultPlus = PictureScoreUtils.buildReport(reciteModel)
        // The counts, the score and the ready-made sentence list all come from the built report,
        // not from opusDesc.
        val wrongCount = reportResultPlus.errorCount
        val hintCount = reportResultPlus.hintCount
        val score = reportResultPlus.score

        val poemArray = reportResultPlus.readPoemList

        // In this path reciteResult is the record_result extra if one was passed, otherwise the
        // default result.
        val rankVal = reciteResult.rankVal

        // relist
        reciteReportItems.clear()
        reciteReportItems.addAll(reportResultPlus.pictureReciteUploadList)

        // The list is already built, so unlike showReportDetails no JSON parsing happens here.
        poemAdapter.setScores(poemArray)


        LoganUtils.logDebug(TAG, "错字个数:${wrongCount}")
        LoganUtils.logDebug(TAG, "提示个数:${hintCount}")

        // 错误字数
        val errorResult = String.format(
            resources.getString(R.string.picture_recite_error_result_error),
            wrongCount.toString()
        )
        val errorSpan = SpannableString(errorResult)
        try {
            // Same index-3 span as in showReportDetails, but a text that is too short stays
            // uncolored without a log line.
            errorSpan.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_F4573A, null)),
                3,
                3 + wrongCount.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        errorTextView.text = errorSpan

        // 提示次数
        val tips = String.format(
            resources.getString(R.string.picture_recite_error_result_tips),
            hintCount.toString()
        )
        val tipsSpan = SpannableString(tips)
        try {
            tipsSpan.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.color_7DE194, null)),
                3,
                3 + hintCount.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        tipsTextView.text = tipsSpan

        LoganUtils.logDebug(TAG, "分数:${score}")
        // The comparison is strict, so a score equal to the stored best (80 against 80) is not a
        // new record, while 85 against 80 takes this branch.
        if (score > reciteResult.maxScore) {
            LoganUtils.logDebug(TAG, "新纪录")
            // 新纪录状态
            setNewRecordState(true)
            // 展示封面
            Glide.with(coverImageView).load(pictureModel?.coverImg).into(coverImageView)
            // Only this branch posts the local score, so a result that is not a new record never
            // sends a score event.
            newRecordScoreTextView.text = "" + score + "分"
            // pickRandomVoice runs one second later on the main thread, through the view's message
            // queue.
            newRecordScoreTextView.postDelayed({
                pickRandomVoice(score)
            }, 1_000)
            
            // 发布分数通知，用于更新列表
            EventBus.getDefault().post(PicBookScoreHolder(pictureModel?.picBookId, score))
        } else {
            LoganUtils.logDebug(TAG, "不是新纪录")
            // 非新纪录状态
            setNewRecordState(false)
            // 显示分数的星星
            showStars(score)
            // 分数
            notNewRecordScoreTextView.text = "" + score + "分"
            highestTextView.text = "最高分  " + reciteResult.maxScore
            // rankVal is turned into a string and placed into the resource's placeholder.
            exceedTextView.text =
                String.format(getString(R.string.picture_recite_result_more_childern), rankVal.toString())
            exceedTextView.postDelayed({
                pickRandomVoice(score)
            }, 1_000)
        }

    }
    
    /**
     * 设置新纪录状态
     *
     * @param isNewRecord 是否是新纪录
     */
    private fun setNewRecordState(isNewRecord: Boolean) {
        // The two branches show two disjoint view sets: the label, cover, play button, score and
        // bottom layout for a new record, or the stars, score, rank and retry button otherwise.
        if (isNewRecord) {
            // 如果是新纪录
            starLottie.visibility = View.GONE
            notNewRecordScoreTextView.visibility = View.GONE
            highestTextView.visibility = View.GONE
            exceedTextView.visibility = View.GONE
            againReciteImageView.visibility = View.GONE
            newRecordLabel.visibility = View.VISIBLE
            coverBgImageView.visibility = View.VISIBLE
            coverImageView.visibility = View.VISIBLE
            playImageView.visibility = View.VISIBLE
            newRecordScoreTextView.visibility = View.VISIBLE
            bottomLinearLayout.visibility = View.VISIBLE
        } else {
            // 如果非新纪录
            starLottie.visibility = View.VISIBLE
            notNewRecordScoreTextView.visibility = View.VISIBLE
            highestTextView.visibility = View.INVISIBLE
            exceedTextView.visibility = View.VISIBLE
            againReciteImageView.visibility = View.VISIBLE
            newRecordLabel.visibility = View.GONE
            coverBgImageView.visibility = View.GONE
            coverImageView.visibility = View.GONE
            playImageView.visibility = View.GONE
            newRecordScoreTextView.visibility = View.GONE
            bottomLinearLayout.visibility = View.GONE
        }
    }
    
    /**
     * 跳转到朗读和背诵界面
     */
    private fun navigateToRecite() {
        // Hands over the same book and session so that the recite screen can start another
        // attempt.
        ARouter.getInstance().build("/ui/PictureReciteActivity")
            .withSerializable("pictureModel", pictureModel)
            .withSerializable("session", session)
            .navigation(this)
        // Finishing removes this result page, so pressing back on the recite screen does not
        // return to an outdated result.
        finish()
    }
    
    
    override fun onClick(v: View?) {
        when {
            // Identity checks against the synthetic view references; any other view matches
            // neither case and does nothing.
            v === reportWeChatLogo || v === reportWeChatFriendsText -> shareToWeChatFriends()
            v === reportWeChatMoments || v === reportWeChatMomentsText -> shareToWeChatMoments()
        }
    }
}
