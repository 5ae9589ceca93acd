/*
 * Runs a choice question laid over a playing video with no question board. A 30 ms timer polls the
 * video position, reveals the options at the rule's ready timestamp and starts a countdown at its
 * show timestamp. The countdown runs on a weakly referenced Handler that calls time() with the
 * remaining milliseconds until zero. Taps are checked against the rule's answer: wrong taps shake
 * the item and raise an error count, and a right tap reports a score and plays a star animation
 * whose level depends on that count. Apart from an invalid rule, this class sends its skip message
 * only after resultRunnable has run twice. Lifecycle and scrub callbacks stop or restart the
 * polling and the video and clear queued work.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.IVideoScurbListener
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.ui.adapter.SelectionAdapter2
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.q_choice_view_layout.view.*
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * description ： 无题板选择题
 */
class QChoiceNoBoardView : BaseQuestionView, IVideoScurbListener {

    /**
     * Every constructor hides the choice root; the polling timer posts it visible once the ready
     * timestamp is reached.
     */
    constructor(context: Context) : super(context) {
        choiceRootView.visibility = View.INVISIBLE
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        choiceRootView.visibility = View.INVISIBLE
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        choiceRootView.visibility = View.INVISIBLE
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        choiceRootView.visibility = View.INVISIBLE
    }


    companion object {
        const val TAG = "QChoiceNoBoardView"

        /**
         * Counts down by re-posting itself. msg.what carries the remaining milliseconds, and each
         * message calls time() with it, then queues the next one with delay subtracted, delay
         * milliseconds later. Holding the view through a WeakReference lets ticks stop quietly
         * once the view is gone. With delay 100 and a start of 10000, time() sees 10000, 9900 … 0
         * over about ten seconds, and the -100 message that follows zero is dropped by the
         * negative check.
         */
        class CountDownHandler(
            private val weakReference: WeakReference<QChoiceNoBoardView>,
            private var delay: Long
        ) : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                weakReference ?: return
                weakReference.get()?.let {
                    val temp = msg.what
                    LoganUtils.instance.logDebug(TAG, "temp:${temp}")
                    if (temp < 0) {
                        return
                    }
                    it.time(temp)
                    val m = Message.obtain()
                    m.what = temp - delay.toInt()
                    sendMessageDelayed(m, delay)
                }
            }
        }

        /**
         * Item layout types passed to SelectionAdapter2; this view itself only chooses ITEM_GIFT
         * or ITEM_CARTOONS, depending on ruleModel.isGift.
         */
        const val ITEM_WORD = 1
        const val ITEM_PICTURE = 2
        const val ITEM_CARTOONS = 3
        const val ITEM_GIFT = 4

    }

    /**
     * Created in initRecycleView, so initViewAndData must run before startCountDown uses it.
     */
    private lateinit var mSelectionAdapter: SelectionAdapter2

    // 题板规则
    var ruleModel = BaseRegulation.RChoiceNoBoard()

    /**
     * A new handler is created on each startCountDown; its queued messages are cleared on destroy,
     * on removal and when time() reaches zero.
     */
    private var countHandler: CountDownHandler? = null

    // 总共的倒计时
    private var countTime = 0

    /**
     * Milliseconds between countdown ticks, set to totalDuration × 10 while countTime is
     * totalDuration × 1000, so a positive duration always gives 100 ticks.
     */
    private var postInterval = 0

    // 音频路径
    var qChoiceVoiceFilePath: String? = null

    // 正在显示题目
    private var isShowingQuestion = false

    /**
     * False only when the view is added as the first question of the first session; polling then
     * waits for cloudExitAnimEnd, and onActivityResume will not restart the video until this turns
     * true.
     */
    var cloudExitEnd = false

    /**
     * The polling timer built by startTimer; startTimer cancels the old one first, so at most one
     * exists.
     */
    private var timer: Timer? = null

    /**
     * resultRunnable 执行的次数，达到 2 时结束题目
     */
    @Volatile
    var flag: Int = 0

    @Volatile
    var isReady = false

    // 动画控件
    private var topView: View? = null
    /**
     * Animated by transferAnim; both stay null until initViewAndData assigns the option list and
     * the progress bar, and transferAnim skips them while null.
     */
    private var bottomView: View? = null

    /**
     * Video position read by the timer thread on each tick, or 0 when there is no videoListener.
     */
    @Volatile
    var currentPosition = 0L

    /**
     * Set to ITEM_GIFT or ITEM_CARTOONS by initViewAndData; decides both the tap handling and the
     * timeout outcome in time().
     */
    private var itemType = 0
    /**
     * Set by an accepted tap; at countdown end it decides between running resultRunnable and
     * asking qListener for a fallback result.
     */
    private var optionRightClick = false
    private var optionErrorClick = 0;


    // 房间生命周期销毁
    override fun onActivityDestroy() {
        // Stops the polling timer, the tips timer and any queued countdown ticks, so none of them
        // reach the view after the activity is gone.
        super.onActivityDestroy()
        cancelTimer()
        cancelTipsTimer()
        countHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * 加载音频
     */
    private fun playSelectionAudio() {

        // The path keeps its previous value when qAudio is empty, and becomes null when no file is
        // found; playLottieAndAudio treats both null and empty as having no question audio.
        if (this@QChoiceNoBoardView.ruleModel.qAudio.isNotEmpty()) {
            this@QChoiceNoBoardView.qChoiceVoiceFilePath =
                ResourceManager.getFile(this@QChoiceNoBoardView.ruleModel.qAudio)?.absolutePath
        }

    }

    // 初始化规则
    private fun initRuleModel(baseRegulation: BaseRegulation?) {
        // On a missing or wrongly typed rule the question asks to be skipped, and ruleModel keeps
        // its previous value, which initViewAndData in onAdd still uses right after.
        if (baseRegulation == null || (baseRegulation !is BaseRegulation.RChoiceNoBoard)) {
            LoganUtils.instance.logDebug(TAG, "规则解析为空,或者类型不匹配直接返回")
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
            return
        }
        this.ruleModel = baseRegulation
        LoganUtils.instance.logDebug(TAG, "ruleModel--->$ruleModel")
    }

    // 初始化视图
    private fun initViewAndData() {
        // With totalDuration 10, ticks come every 100 ms over 10000 ms, so the bar drops one
        // percent per tick.
        postInterval = 10 * ruleModel.totalDuration
        countTime = 1000 * ruleModel.totalDuration

        LoganUtils.instance.logDebug(
            TAG,
            "现在是没有题板 countTime:$countTime  postInterval:$postInterval"
        )

        choiceRootView.setBackgroundResource(R.color.transparent)

        (optionView.layoutParams as ConstraintLayout.LayoutParams).apply {
            validate()
            topToTop = -1
            bottomToBottom = 0
            bottomMargin = AutoSizeUtils.dp2px(context, 75f)
        }

        countDownProgressBar.visibility = View.VISIBLE

        countDownProgressBar.setProgress(100)
        // The overlay stays visible and clickable over the options until startCountDown hides it.
        overLayView.visibility = View.VISIBLE
        overLayView.isClickable = true
        // Gift rules have no right answer, so any tap is accepted; other rules compare the tapped
        // value with ruleModel.answer.
        itemType = if (ruleModel.isGift) {
            LoganUtils.instance.logDebug(TAG, "送礼物 没有正确答案")
            ITEM_GIFT
        } else {
            LoganUtils.instance.logDebug(TAG, "非送礼物 有正确答案")
            ITEM_CARTOONS
        }

        // 设置动画的移动View
        topView = optionView
        bottomView = countDownProgressBar


        initRecycleView(itemType)

    }

    /*
     开始倒计时
     */
    internal fun startCountDown() {
        // Runs on the UI thread, posted by the timer when the show timestamp is hit; it replaces
        // the selectImage list from initRecycleView with selectEnableImage before counting starts.
        LoganUtils.instance.logDebug(
            TAG,
            "startCountDown countTime:$countTime  postInterval:$postInterval"
        )
        choiceRootView.isClickable = true
        // 隐藏底部覆盖区域
        overLayView.visibility = View.INVISIBLE
        // 设置选择题的数据
        mSelectionAdapter.setData(this@QChoiceNoBoardView.ruleModel.selectEnableImage, itemType)
        // The first message carries the full countTime and is sent without delay, so time() first
        // sets the bar to 100.
        countHandler = CountDownHandler(WeakReference(this), postInterval.toLong())
        countHandler?.sendEmptyMessage(countTime)

    }

    /**
     * 初始化列表
     */
    private fun initRecycleView(itemType: Int) {

        // A fresh adapter each call, since initViewAndData runs this on every onAdd.
        mSelectionAdapter = SelectionAdapter2()

        val manager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        optionView.setLayoutAndAdapter(manager, mSelectionAdapter)

        // The decoration handling depends on the option count. With fewer than three items,
        // itemOne is added while itemTwo is added and then removed at once; with three or more the
        // roles swap. Each branch runs only when its outer decoration is non-null.
        if (ruleModel.selectImage.isNotEmpty()) {
            if (ruleModel.selectImage.size < 3) {
                itemTwo?.let { two ->
                    itemOne?.let { one -> this@QChoiceNoBoardView.optionView.addDecoration(one) }
                    this@QChoiceNoBoardView.optionView.addDecoration(two)
                    this@QChoiceNoBoardView.optionView.removeDecoration(two)
                }
            } else {
                itemOne?.let { one ->
                    itemTwo?.let { two -> this@QChoiceNoBoardView.optionView.addDecoration(two) }
                    this@QChoiceNoBoardView.optionView.addDecoration(one)
                    this@QChoiceNoBoardView.optionView.removeDecoration(one)
                }
            }
        }

        mSelectionAdapter.setData(
            this@QChoiceNoBoardView.ruleModel.selectImage,
            itemType
        )
        // Every tap releases the current player and stops the video polling timer before the
        // answer is judged.
        mSelectionAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                MediaUtil.releasePlayer()
                // 取消时间戳定时器
                this@QChoiceNoBoardView.cancelTimer()
                // Gift questions accept any tap as right and always score as if no mistake was
                // made, because 0 is passed as the error count.
                if (itemType == ITEM_GIFT) {
                    // 用户选择了正确答案
                    optionRightClick = true

                    playSelectRightAudio()
                    LoganUtils.instance.logDebug(TAG, "送礼物 用户点击了")
                    clickedView.findViewById<ImageView>(R.id.bubbleSelectionBg).isSelected = true
                    this@QChoiceNoBoardView.overLayView.visibility = View.VISIBLE
                    this@QChoiceNoBoardView.overLayView.isClickable = true
                    this@QChoiceNoBoardView.showMagicStoneLottie(0)
                }
                if (itemType == ITEM_CARTOONS) {

                    // A tap is right when the rule has no answer or the item value equals it; a
                    // non-String item value always counts as wrong. With answer "B", tapping "B"
                    // is right and tapping "A" is wrong.
                    if (any is String && (TextUtils.isEmpty(this@QChoiceNoBoardView.ruleModel.answer)
                            || (!TextUtils.isEmpty(this@QChoiceNoBoardView.ruleModel.answer)
                            && any == this@QChoiceNoBoardView.ruleModel.answer))
                    ) {

                        LoganUtils.instance.logDebug(
                            TAG,
                            "回答正确 selectErrorNumber :${this@QChoiceNoBoardView.selectErrorNumber}"
                        )
                        // 播放正确音效
                        this@QChoiceNoBoardView.playSelectRightAudio()

                        optionRightClick = true
                        clickedView.findViewById<ImageView>(R.id.cartoonsSelectionBg).isSelected =
                            true
                        // The overlay goes back over the options, as it was before the countdown.
                        this@QChoiceNoBoardView.overLayView.visibility = View.VISIBLE
                        this@QChoiceNoBoardView.overLayView.isClickable = true
                        // The star level comes from the wrong taps made before this right one.
                        this@QChoiceNoBoardView.showMagicStoneLottie(this@QChoiceNoBoardView.selectErrorNumber)
                    } else { // 回答错误抖动
                        optionErrorClick++
                        LoganUtils.instance.logDebug(
                            TAG,
                            "回答错误 selectErrorNumber :${this@QChoiceNoBoardView.selectErrorNumber}"
                        )

                        // The sound alternates with the updated count: the first, third … wrong
                        // tap plays Y02_1, and the second, fourth … plays Y02_2.
                        this@QChoiceNoBoardView.selectErrorNumber++
                        if (this@QChoiceNoBoardView.selectErrorNumber % 2 == 0) {
                            MediaUtil.playMp3(
                                "Y02_2.mp3",
                                1
                            )
                        } else {
                            MediaUtil.playMp3(
                                "Y02_1.mp3",
                                1
                            )
                        }
                        AnimationUtils.shake(clickedView, 10f, 50)
                    }
                }
            }
        })
    }

    /** 播放答对的音效 */
    private fun playSelectRightAudio() {
        MediaUtil.playMp3(
            "tone_click_right_character.mp3",
            1
        )
    }

    /**
     * 根据答错次数展示魔法石动画并上报得分
     */
    private fun showMagicStoneLottie(selectErrorNumber: Int) {
        LoganUtils.instance.logDebug(TAG, "showMagicStoneLottie() called")
        val magicStoneLottie: String
        val audioName: String
        val scoreType: Int
        val magicStoneImage: Int
        // Error count maps to score and assets: 0 gives scoreType 3 with the three-star set, 1
        // gives 2 with two stars, and any larger count gives 1 with one star.
        when (selectErrorNumber) {
            0 -> {
                scoreType = 3
                audioName = "tone_excellent.mp3"
                magicStoneLottie = "star/three"
                magicStoneAddQues.setImageResource(R.drawable.magic_add_three)
                magicStoneImage = R.drawable.start_three_static
            }
            1 -> {
                scoreType = 2
                audioName = "tone_brilliant.mp3"
                magicStoneLottie = "star/two"
                magicStoneAddQues.setImageResource(R.drawable.magic_add_two)
                magicStoneImage = R.drawable.start_two_static

            }
            else -> {
                scoreType = 1
                audioName = "tone_keep_trying.mp3"
                magicStoneLottie = "star/one"
                magicStoneAddQues.setImageResource(R.drawable.magic_add_one)
                magicStoneImage = R.drawable.start_one_static

            }
        }
        // The score is reported before any animation plays, with the elapsed question time divided
        // by 1000.
        val uid = AuthManager.instance.uid
        report(
            sessionV3.sessionId, uid, questionV3.questionId, questionV3.qTypeId,
            scoreType, "", "",
            "", 0,
            (endQuestionTime - startQuestionTime) / 1000
        )

        MediaUtil.playMp3(audioName, 1)

        if (magicStoneBgQues.visibility != View.VISIBLE) {
            magicStoneBgQues.visibility = View.VISIBLE
        }
        if (magicStoneViewQues.visibility != View.VISIBLE) {
            magicStoneViewQues.visibility = View.VISIBLE
        }
        // 小于8.0的版本播放静态图
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LoganUtils.instance.logDebug(TAG, "android 8 以下版本,播放静态图")
            // Below Android 8.0 the static star image is shown instead of Lottie and the badges
            // are switched once; after 3.5 s everything is hidden and resultRunnable counts this
            // step.
            magicStoneViewQues.setImageResource(magicStoneImage)

            // While PoemScoreStore.isPaused holds, the limit badge is shown in place of the add
            // badge; the Lottie branch makes the same switch when its animation starts.
            if (PoemScoreStore.isPaused) {
                magicStoneLimitQues.visibility = View.VISIBLE
                magicStoneAddQues.visibility = View.GONE
            } else {
                magicStoneLimitQues.visibility = View.GONE
                magicStoneAddQues.visibility = View.VISIBLE
            }
            questionHandler?.postDelayed({
                magicStoneViewQues.removeAllAnimatorListeners()
                magicStoneBgQues.visibility = View.GONE
                magicStoneViewQues.visibility = View.GONE
                magicStoneAddQues.visibility = View.GONE
                magicStoneLimitQues.visibility = View.GONE
                resultRunnable.run()
            }, 3500)
        } else {
            // From Android 8.0 the Lottie for the chosen level plays once, loading from that
            // level's asset folder, e.g. star/two/images and star/two/data.json.
            LoganUtils.instance.logDebug(SessionActivity.tag, "android 8 以上版本,播放Lottie")
            magicStoneViewQues.repeatCount = 0
            magicStoneViewQues.setImageAssetsFolder("$magicStoneLottie/images")
            magicStoneViewQues.setAnimation("$magicStoneLottie/data.json")
            magicStoneViewQues.addAnimatorListener(object : Animator.AnimatorListener {

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    LoganUtils.instance.logDebug(TAG, "magicStoneView onAnimationEnd() called")
                    // The listener removes itself, so a later play on the same view does not run
                    // resultRunnable again; the star view is then moved 50 dp down, and
                    // resultRunnable runs one second later.
                    magicStoneViewQues.removeAnimatorListener(this)
                    magicStoneViewQues.translationY =
                        AutoSizeUtils.dp2px(this@QChoiceNoBoardView.context, 50f).toFloat()
                    questionHandler?.postDelayed({
                        resultRunnable.run()
                    }, 1000)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    LoganUtils.instance.logDebug(TAG, "onAnimationStart")
                    if (PoemScoreStore.isPaused) {
                        magicStoneLimitQues.visibility = View.VISIBLE
                        magicStoneAddQues.visibility = View.GONE

                    } else {
                        magicStoneLimitQues.visibility = View.GONE
                        // The add badge appears 4 s after the animation starts, enlarged to 1.3,
                        // and is reset and hidden 500 ms later.
                        questionHandler?.postDelayed({
                            magicStoneAddQues.visibility = View.VISIBLE
                            magicStoneAddQues.scaleX = 1.3f
                            magicStoneAddQues.scaleY = 1.3f
                            questionHandler?.postDelayed({
                                magicStoneAddQues.scaleX = 1.0f
                                magicStoneAddQues.scaleY = 1.0f
                                magicStoneAddQues.visibility = View.GONE
                            }, 500)
                        }, 4_000)
                    }
                }

            });
            // Errors while starting playback are printed and not rethrown.
            try {
                magicStoneViewQues?.playAnimWithoutSystemScaleValue(magicStoneViewQues)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    /**
     * Counts completion steps; on the second run it sends SKIP_TO_NEXT and shows the magic root
     * view. In this class one step comes from the star animation and one from time() when the
     * countdown ends after a right tap, so the question moves on only once both have happened.
     * flag is never reset here, so a third run does nothing.
     */
    var resultRunnable: Runnable = Runnable {
        flag++
        LoganUtils.instance.logDebug(TAG, "resultRunnable run flag:$flag")
        if (flag == 2) {
            questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
            magicRootViewQues.visibility = View.VISIBLE
        }
    }

    /**
     * Only makes the given view visible; no translation is applied.
     */
    private fun addTranslationForView(view: View) {
        view.apply {
            visibility = View.VISIBLE

        }
    }


    // 回到当前页时，如果正在显示题目则继续播放
    override fun onActivityResume() {
        super.onActivityResume()
        LoganUtils.instance.logDebug(
            TAG,
            "onActivityResume isShowingQuestion:${isShowingQuestion} " + " cloudExitEnd:$cloudExitEnd"
        )
        // The video restarts on resume only while a question is shown and after the cloud exit
        // animation has ended.
        if (isShowingQuestion && cloudExitEnd) {
            videoListener?.startPlay()
        }
    }

    /**
     * Any move to the background stops the video, whatever the question state.
     */
    override fun onActivityStop() {
        super.onActivityStop()
        LoganUtils.instance.logDebug(TAG, "onActivityStop")
        // 只要走到后台，就停止播放
        videoListener?.stopPlay()
    }

    override fun needToPlayEnterAnim(): Boolean {
        // Session type 1 always plays the enter animation; other types defer to the base rule.
        if (sessionV3.sessionType == 1) {
            return true
        }
        return super.needToPlayEnterAnim()
    }

    override fun transferAnim(enter: Boolean, listener: AnimationListener?) {
        LoganUtils.instance.logDebug(TAG, "transferAnim enter:$enter ")
        // Leaving marks the question as no longer shown, so a later onActivityResume will not
        // restart the video.
        if (!enter) {
            isShowingQuestion = false
        }
        // When no enter animation is needed, the listener is told at once.
        if (enter && !needToPlayEnterAnim()) {
            listener?.onAnimEnd()
            return
        }
        // The listener is attached only to the topView animation, so that animation's end signals
        // completion. Type 1 slides the options in from the top and the bar from the bottom,
        // reverses this on exit and removes the overlay; other types bring the options up from the
        // bottom and the bar in from the left, and slide this whole view out to the right on exit.
        when (sessionV3.sessionType) {
            1 -> {
                if (enter) {
                    topView?.let { AnimationUtils.showFromTop(it, listener) }
                    bottomView?.let { AnimationUtils.showFromBottom(it) }
                } else {
                    topView?.let { AnimationUtils.hideToTop(it, listener) }
                    bottomView?.let { AnimationUtils.hideToBottom(it) }
                    overLayView.visibility = View.GONE
                }
            }
            else -> if (enter) {
                topView?.let { AnimationUtils.showFromBottom(it, listener) }
                bottomView?.let { AnimationUtils.showFromLeft(it) }
            } else AnimationUtils.hideToRight(this, listener)
        }
    }

    override fun releaseQuestion() {
        LoganUtils.instance.logDebug(TAG, "releaseQuestion")
        // Resets the error count and stops polling before the base class releases the question.
        selectErrorNumber = 0
        cancelTimer()
        selectErrorNumber = 0
        super.releaseQuestion()
    }

    override fun showQuestion() {
        super.showQuestion()
        LoganUtils.instance.logDebug(TAG, "showQuestion")
        // 校验 activity 状态
        if (!verifyActivity()) {
            return
        }
        // startQuestionTime is kept from the first show, so a repeated showQuestion does not
        // shorten the reported duration.
        if (startQuestionTime == 0L) {
            startQuestionTime = System.currentTimeMillis()
        }
        isShowingQuestion = true
        // Drops every pending questionHandler message and posted runnable when the question is
        // shown.
        questionHandler?.removeCallbacksAndMessages(null)

        // 不显示controller
        videoListener?.useController(false)
        videoListener?.hideLock()
        // Only resolves the question audio path; nothing is played here.
        playSelectionAudio()
    }

    override fun getType(): Int =
        102

    /**
     * The theme applies only to session type 3.
     */
    override fun needToApplyTheme(): Boolean {
        return sessionV3.sessionType == 3
    }

    override fun getLayoutId(): Int =
        R.layout.q_choice_view_layout

    override fun needTips(): Boolean {
        return false
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        LoganUtils.instance.logDebug(
            TAG,
            "onAdd qP:$qPosition sP:$sPosition delay:$delayTime"
        )

        // Only the first question of the first session (both positions 0) waits for
        // cloudExitAnimEnd; anywhere else polling starts here, e.g. qPosition 0 with sPosition 2.
        cloudExitEnd = qPosition != 0 || sPosition > 0
        // The rule must be set before initViewAndData, which reads its duration, gift flag and
        // options.
        initRuleModel(regulation) // 初始化规则
        initViewAndData() // 初始化View

        if (qPosition != 0 || sPosition > 0) {
            // start timer
            LoganUtils.instance.logDebug(TAG, "qPosition != 0 || sPosition > 0")
            startTimer()
        }

    }

    /**
     * Stops polling and queued countdown ticks when the view is taken out.
     */
    override fun onRemoved() {
        // cancel timer
        cancelTimer()
        countHandler?.removeCallbacksAndMessages(null)
    }

    override fun cloudExitAnimEnd() {
        // Marks the cloud exit as done, which lets onActivityResume restart the video, and starts
        // polling.
        LoganUtils.instance.logDebug(TAG, "cloudExitAnimEnd() called")
        // 表示可以轮询挂载点了
        cloudExitEnd = true
        startTimer()
    }

    // 取消时间戳的定时器
    private fun cancelTimer() {
        // Cancels the whole Timer, not only its task, and drops the reference so startTimer builds
        // a new one.
        LoganUtils.instance.logDebug(TAG, "cancelTimer() called")
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }


    // start timer
    private fun startTimer() {
        // Any running timer is cancelled first, so two pollers never run together. The task runs
        // on the Timer's own thread every 30 ms, starting now, which is why view changes are
        // posted to the UI thread.
        LoganUtils.instance.logDebug(TAG, "startTimer() called")
        cancelTimer()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {

                currentPosition = videoListener?.getCurrentPosition() ?: 0L

                if (!isReady) {
                    // readyTimeStamp 不为空
                    if (ruleModel.readyTimeStamp != 0L) {
                        LoganUtils.instance.logDebug(
                            TAG,
                            "choice start timer readyTimeStamp ${ruleModel.readyTimeStamp} current : $currentPosition"
                        )
                        // Ready fires when the position lies strictly between readyTimeStamp - 100
                        // and readyTimeStamp + 200; for 5000 that is 4901 to 5199. The window
                        // spans ten poll periods, so a video playing normally lands in it.
                        if (currentPosition > ruleModel.readyTimeStamp.toInt() - 100
                            && currentPosition < ruleModel.readyTimeStamp.toInt() + 200
                        ) {
                            LoganUtils.instance.logDebug(
                                TAG,
                                "will to ready question"
                            )
                            // ready
                            isReady = true
                            // Visibility changes on the UI thread, while SHOW_QUESTION goes
                            // through questionHandler.
                            post {
                                // display question layout
                                choiceRootView.visibility = View.VISIBLE
                            }
                            questionHandler?.sendEmptyMessage(SHOW_QUESTION)

                        }
                    }
                }
                // show 展示title以及倒计时
                if (isReady && ruleModel.showTimeStamp != 0L) {
                    // The show check runs only after ready and uses the same window; on a hit this
                    // task stops, so the countdown starts once per timer.
                    LoganUtils.instance.logDebug(
                        TAG,
                        "choice start timer showTimeStamp ${ruleModel.showTimeStamp} current : $currentPosition"
                    )
                    if (currentPosition > ruleModel.showTimeStamp.toInt() - 100
                        && currentPosition < ruleModel.showTimeStamp.toInt() + 200
                    ) {
                        LoganUtils.instance.logDebug(
                            TAG,
                            "will to start question"
                        )
                        // This cancel() stops only this TimerTask; the Timer object stays until
                        // cancelTimer.
                        cancel()
                        post {
                            startCountDown()
                        }
                    }
                }
                //特殊情况这两个时间戳都为0
                if (ruleModel.readyTimeStamp == 0L && ruleModel.showTimeStamp == 0L) {
                    // When both timestamps are 0, the task stops on its first tick and only
                    // SHOW_QUESTION is sent; no countdown starts from this path.
                    LoganUtils.instance.logDebug(
                        TAG,
                        "两个时间戳同时为0"
                    )
                    cancel()
                    questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                }
            }
        }, 0, 30)
    }

    //回答时间
    private fun time(time: Int) {
        // Zero or below ends the question: queued ticks are dropped, and the outcome depends on
        // whether a right tap was made.
        if (time <= 0) {//时间结束
            LoganUtils.instance.logDebug(TAG, "倒计时结束")

            countHandler?.removeCallbacksAndMessages(null)
            if (itemType == ITEM_GIFT) {

                // 正确答案 送礼物
                if (optionRightClick) {
                    // A right tap already played the star animation, so this supplies the second
                    // resultRunnable step.
                    resultRunnable.run()
                } else {
                    LoganUtils.instance.logDebug(TAG, "送礼物没选择 给2分")
                    // With no tap, a gift question asks qListener for a result with value 1.
                    qListener?.showMagicStoneLottie(
                        1, "", "", "",
                        0,
                        (endQuestionTime - startQuestionTime) / 1000
                    )
                }
            } else {
                if (optionRightClick) {
                    //用户点过正确答案
                    resultRunnable.run()
                } else {
                    // 整个过程都没有选到正确答案
                    LoganUtils.instance.logDebug(TAG, "一直没有选择正确 1分")


                    // With no right tap, a non-gift question passes 2 to qListener instead.
                    qListener?.showMagicStoneLottie(
                        2, "", "", "",
                        0,
                        (endQuestionTime - startQuestionTime) / 1000
                    )
                }
            }

            // The bar and the option list are hidden once time is up.
            countDownProgressBar.setProgress(0)
            countDownProgressBar.visibility = View.GONE

            optionView.visibility = View.GONE
            return
        }
        // Remaining time as a percentage of countTime; 2500 of 10000 ms gives 25.
        countDownProgressBar.setProgress(time * 100 / countTime)
        LoganUtils.instance.logDebug(TAG, "倒计时剩余:$time")
    }

    /**
     * 语音朗读
     */
    private fun voiceLottieClick(lottieView: LottieAnimationView?) {
        LoganUtils.instance.logDebug(TAG, "题干语音路径 $qChoiceVoiceFilePath")
        // A tap on the speaker marks hasClicked, stops its animation and the tips timer, then
        // replays the question audio followed by the option audio.
        lottieView?.setOnClickListener {
            hasClicked = true
            lottieView?.cancelAnimation()
            cancelTipsTimer()
            //题干音频
            playLottieAndAudio(lottieView)
        }
    }

    /**
     * 播放题干音频，之后逐个播放选项音频
     */
    private fun playLottieAndAudio(lottieView: LottieAnimationView?) {
        // With no question audio, the option audios play straight away, posted to optionView's
        // queue.
        if (qChoiceVoiceFilePath.isNullOrEmpty()) {
            optionView.post {
                playSelectionAudioOneByOneV3(optionView.getRecyclerView(), ruleModel.selectAudio)
            }
        } else {
            MediaUtil.playMp3(qChoiceVoiceFilePath!!, 0)
            // The speaker animation starts when the player is prepared; the option audios follow
            // once the question audio completes and the player is released.
            MediaUtil.getMediaPlayer()?.setOnPreparedListener {
                lottieView?.let {
                    lottieView.setImageAssetsFolder("images")
                    lottieView.setAnimation("lottie_speaker.json")
                    lottieView.playAnimWithoutSystemScaleValue(lottieView)
                }
            }
            MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                LoganUtils.instance.logDebug(
                    TAG,
                    "OnCompletion() called with qChoiceVoiceFilePath = [$qChoiceVoiceFilePath]"
                )
                MediaUtil.releasePlayer()
                lottieView?.cancelAnimation()
                optionView.post {
                    playSelectionAudioOneByOneV3(optionView.getRecyclerView(), ruleModel.selectAudio)
                }
            }
        }
    }

    override fun onScrubStart(position: Int) {
    }

    // onScrubStop
    override fun onScrubStop(position: Int) {
        // Scrubbing back before the ready timestamp on the first question of the first session
        // restarts polling, so the timestamps are checked again.
        if (position < ruleModel.readyTimeStamp && questionPosition == 0 && sessionPosition == 0) {
            LoganUtils.instance.logDebug(
                TAG,
                "onScrubStop"
            )
            startTimer()
        }
    }

    override fun onScrubMove(position: Int) {
    }

    override fun cloudEnterAnimEnd() {
    }
}
