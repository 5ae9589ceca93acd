/*
 * Runs one character-recognition question: after an intro animation and audio it reveals a
 * single-character row, a two-character row and a poem row on a timer, then lets the child tap the
 * answer character in each row. Setup runs onAdd, showQuestion, transferAnim, showPictograph,
 * showLottieFromSDCard, then ShowLearnCharacterRunnable. Every later reveal, hint and reminder is
 * a handler message with what SHOW_GUIDE whose arg1 matches a branch of showGuide, so one
 * removeMessages(SHOW_GUIDE) cancels them all. The press flags, learnProgressStatus and
 * needRestoreTone are shared by the click listeners, handler steps and lifecycle callbacks, so a
 * stop and resume can continue the sequence.
 */
package com.baijiahulian.maodou.course.question.view

import android.animation.Animator
import android.content.Context
import android.graphics.Rect
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.ui.adapter.CharacterOneAdapter
import com.baijiahulian.maodou.ui.adapter.CharacterPoemAdapter
import com.baijiahulian.maodou.ui.adapter.CharacterTwoAdapter
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.dpToPx
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R
import java.io.File

/**
 * 认汉字题型：依次展示单字、词语和诗句，引导点击目标字
 */
class QLearnCharacterView : BaseQuestionView {

    companion object {
        const val TAG = "QLearnCharacterView"
    }

    /**
     * 是否允许点击汉字
     */
    private var isAllowedPressed: Boolean = false
    /**
     * True once autoShowLearnCharacterOneByOne has started the reveal sequence. onActivityResume
     * uses it to choose between resuming the remaining reveal steps and re-posting the whole intro
     * runnable.
     */
    private var hasShowedLearnQuestion = false

    /**
     * 是否正在显示学习汉字
     */
    private var isShowingLearningCharacter = false

    /**
     * 是否正在显示选择题
     */
    private var isShowingSelection = false

    /**
     * 是否正在显示魔法石
     */
    private var isShowingMagicStone = false

    /**
     * 云朵退场动画是否结束
     */
    private var cloudExitEnd = false
    /**
     * Set when the intro audio completes, or at once when there is no intro audio file. Until then
     * onActivityResume does nothing, because the intro's own completion path schedules the reveal.
     */
    private var showLottieFromSDCardFinish = false
    /**
     * Kept so that onActivityStop can remove it from the handler, and onActivityResume can post it
     * again when the stop came before it ran.
     */
    private var showLearnCharacterRunnable: ShowLearnCharacterRunnable? = null

    private lateinit var mCharacterOneAdapter: CharacterOneAdapter
    /**
     * One-based index of the answer inside the two-character row, or 0 when it is not found.
     * showTwoGuide uses it to offset the hand hint.
     */
    private var twoCharacterGuidePosition: Int = 0
    private lateinit var mCharacterTwoAdapter: CharacterTwoAdapter
    /**
     * Number of characters in the trimmed poem text. showPoemGuide divides by it to work out the
     * hint offset.
     */
    private var poemLength: Int = 0
    private var poemGuidePosition: Int = 0
    private lateinit var mCharacterPoemAdapter: CharacterPoemAdapter

    /**
     * Screen coordinates of the last ACTION_DOWN, recorded in dispatchTouchEvent. showStarAnimView
     * uses them to centre the star on the tapped character.
     */
    private var rawX = 0
    private var rawY = 0
    /**
     * Each flag turns false once the answer in that row has been tapped. autoShowGuide checks them
     * in order to pick which row to hint, and all three false means the question is done.
     */
    private var isOneCharacterNotPressed = true
    private var isTwoCharacterNotPressed = true
    private var isPoemCharacterNotPressed = true
    private var hasStop: Boolean = false
    /**
     * True after the activity stops or restarts, or after the question is released; cleared on
     * resume. While it is true, the intro does not post the reveal runnable and
     * sendMessageShowGuide does not schedule the reminder tone.
     */
    private var needRestoreTone = false
    /**
     * 0 before any reveal; 1, 2 or 3 after the one-character, two-character or poem step ran.
     * restoreLearnQuestion re-schedules only the steps after the recorded one.
     */
    private var learnProgressStatus = 0

    /**
     * Kotlin runs property initializers in declaration order, so learnWord must stay above
     * answerStr and answerAudio, which read it. onAdd replaces these defaults when the regulation
     * is an RLearnWord.
     */
    private var learnWord: BaseRegulation.RLearnWord = BaseRegulation.RLearnWord()
    private var answerStr: String = learnWord.answer
    private var answerAudio: String = learnWord.answerAudio

    /**
     * Every constructor runs the same three steps in this order. initListener attaches listeners
     * to the adapters that initView creates, so calling it first would touch an uninitialized
     * lateinit property.
     */
    constructor(context: Context) : super(context) {
        initView()
        initData()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        initData()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
        initData()
        initListener()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
        initData()
        initListener()
    }

    /**
     * Delegates to checkToShowNextQuestion, which acts only when all three rows have been
     * answered.
     */
    override fun showSubQuestion() {
        checkToShowNextQuestion()
    }

    override fun showQuestion() {
        super.showQuestion()
        // Returns here without touching any views when verifyActivity fails.
        if (!verifyActivity()) {
            return
        }

        questionView = findViewById(ViewIds.includeLearnCharacter)
        isShowingLearningCharacter = true
        LoganUtils.logDebug(TAG, "handleMessage: ")
        // Entry 0 of selectText is the single-character row, entry 1 the two-character row and
        // entry 2 the poem. A missing or empty entry leaves that adapter without content. Each
        // text is trimmed and split into chars, one list item per char.
        if (learnWord.selectText.isNotEmpty()
            && learnWord.selectText[0].isNotEmpty()
        ) {
            var oneCharacter = learnWord.selectText[0]
            LoganUtils.logDebug(TAG, "handleMessage 0: $oneCharacter")
            oneCharacter = oneCharacter.trim()
            mCharacterOneAdapter.setContent(oneCharacter.toCharArray())
        }
        if (learnWord.selectText.size > 1
            && learnWord.selectText[1].isNotEmpty()
        ) {
            var twoCharacter = learnWord.selectText[1]
            LoganUtils.logDebug(TAG, "handleMessage 1: $twoCharacter")
            twoCharacter = twoCharacter.trim()
            mCharacterTwoAdapter.setContent(twoCharacter.toCharArray())
            // Finds the first char equal to the trimmed answer and stores its one-based position.
            // For a row "xy" with answer "y", i is 1 and the position becomes 2. If no char
            // matches, the earlier value stays, which is 0 by default.
            val toCharArray = twoCharacter.toCharArray()
            val stringList = toCharArray.toMutableList()
            for (i in stringList.indices) {
                if (toCharArray[i].toString() == answerStr.trim()) {
                    twoCharacterGuidePosition = i + 1
                    break
                }
            }
        }
        if (learnWord.selectText.size > 2
            && learnWord.selectText[2].isNotEmpty()
        ) {
            var mPoemContent = learnWord.selectText[2]
            LoganUtils.logDebug(TAG, "handleMessage 2: $mPoemContent")
            mPoemContent = mPoemContent.trim()
            mCharacterPoemAdapter.setContent(mPoemContent.toCharArray())
            // Same search over the poem. For a seven-char line whose answer is the third char,
            // poemLength is 7 and poemGuidePosition is 3.
            val mPoemContentList = mPoemContent.toCharArray().toMutableList()
            poemLength = mPoemContentList.size
            for (i in mPoemContentList.indices) {
                if (mPoemContentList[i].toString() == answerStr.trim()) {
                    poemGuidePosition = i + 1
                    break
                }
            }
        }

        // The intro pictograph starts only after the enter slide ends, or at once when no enter
        // animation is needed (see transferAnim).
        transferAnim(true, object : AnimationListener {
            override fun onAnimEnd() {
                LoganUtils.logDebug(TAG, "handleMessage: showPictograph前")
                showPictograph(answerAudio)
                LoganUtils.logDebug(TAG, "handleMessage: showPictograph后")
            }

            override fun onAnimStart() {}
        })
    }


    /**
     * needAutoStart is false only for question 0, sub-question 0. Any other position schedules
     * SHOW_QUESTION after delayTime. cloudExitAnimEnd also sends SHOW_QUESTION, with no delay.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        var needAutoStart = true
        super.onAdd(qPosition, sPosition, delayTime)
        qListener?.initViewGone(true)

        if (sPosition == 0 && qPosition == 0) {
            needAutoStart = false
        }
        LoganUtils.logDebug(TAG, "onAdd: 开始 needAutoStart: $needAutoStart")
        if (needAutoStart) {
            qListener?.initViewGone(false)
            questionHandler?.postDelayed(
                { questionHandler?.sendEmptyMessage(SHOW_QUESTION) },
                delayTime
            )
        }
        // showQuestion reads learnWord, answerStr and answerAudio, so they must be set from the
        // regulation before SHOW_QUESTION is handled. A regulation of another type keeps the
        // previous values.
        if (regulation is BaseRegulation.RLearnWord) {
            learnWord = regulation as BaseRegulation.RLearnWord
            answerStr = learnWord.answer
            answerAudio = learnWord.answerAudio
        }
        LoganUtils.logDebug(TAG, "onAdd: 结束")
    }

    override fun onActivityResume() {
        super.onActivityResume()
        LoganUtils.logDebug(TAG, "onResume: ")
        // Acts only after a stop or restart, and only once the intro has finished. If the reveal
        // had already begun, it re-schedules the unfinished reveal steps and the reminder tone.
        // Otherwise it re-posts the stored intro runnable that onActivityStop removed.
        if (needRestoreTone && showLottieFromSDCardFinish) {
            if (hasShowedLearnQuestion) {
                restoreLearnQuestion()
                restoreGuideTone()
            } else {
                showLearnCharacterRunnable?.let {
                    questionHandler?.post(it)
                }
            }
        }
        // Cleared in every case, so later taps schedule reminder tones again.
        needRestoreTone = false
    }

    private fun restoreLearnQuestion() {
        // Status 1 means only the one-character row was revealed, so the two-character row is
        // shown at once and the poem 3000 ms later. Status 2 shows the poem at once. Status 0 and
        // status 3 schedule nothing.
        when (learnProgressStatus) {
            1 -> {
                showTwoCharacter(0)
                showPoem(3000)
            }
            2 -> {
                showPoem(0)
            }
        }
    }

    private fun restoreGuideTone() {
        // The tone loop restarts 5000 ms after resume, but only when the poem step had already
        // enabled tapping.
        if (isAllowedPressed) {
            questionHandler?.sendMessageDelayed(
                createMsg(
                    SHOW_GUIDE,
                    SHOW_GUIDE_TONE
                ), 5000
            )
        }
    }

    override fun onActivityRestart() {
        super.onActivityRestart()
        needRestoreTone = true
        LoganUtils.logDebug(TAG, "onRestart: ")
    }

    /**
     * Marks the tone for restore and removes the intro runnable if it is still pending. It also
     * removes every SHOW_GUIDE message, which covers pending reveals, hints and the repeating
     * tone.
     */
    override fun onActivityStop() {
        super.onActivityStop()
        LoganUtils.logDebug(TAG, "onStop: ")
        needRestoreTone = true
        cancelTipsTimer()
        stopVoice()
        showLearnCharacterRunnable?.let {
            questionHandler?.removeCallbacks(it)
        }
        questionHandler?.removeMessages(SHOW_GUIDE)
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
    }

    override fun onRemoved() {
        // Removing SHOW_GUIDE here also ends the self-rescheduling reminder tone.
        isShowingMagicStone = false
        questionHandler?.removeMessages(SHOW_GUIDE)
    }

    /**
     * Sends SHOW_QUESTION without delay once the cloud exit animation has finished.
     */
    override fun cloudExitAnimEnd() {
        cloudExitEnd = true
        questionHandler?.sendEmptyMessageDelayed(SHOW_QUESTION, 0)
    }

    override fun cloudEnterAnimEnd() {
        qListener?.initViewGone(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.q_learncharacter_layout
    }

    private fun initView() {
        LoganUtils.logDebug(TAG, "initView: 开始")
        initLearnCharacter()
        LoganUtils.logDebug(TAG, "initView: 结束")
    }

    /**
     * Each row is a horizontal RecyclerView with its own adapter. These lateinit adapters must
     * exist before initListener and showQuestion use them.
     */
    private fun initLearnCharacter() {
        LoganUtils.logDebug(TAG, "initLearnCharacter: 开始")
        mCharacterOneAdapter = CharacterOneAdapter()
        findViewById<RecyclerView>(ViewIds.oneCharacterRecyclerView).apply {
            adapter = mCharacterOneAdapter
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            layoutManager = linearLayoutManager
        }

        mCharacterTwoAdapter = CharacterTwoAdapter()
        findViewById<RecyclerView>(ViewIds.twoCharactersRecyclerView).apply {
            adapter = mCharacterTwoAdapter
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            layoutManager = linearLayoutManager
        }

        mCharacterPoemAdapter = CharacterPoemAdapter()
        findViewById<RecyclerView>(ViewIds.poemRecyclerView).apply {
            adapter = mCharacterPoemAdapter
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            layoutManager = linearLayoutManager
        }

        LoganUtils.logDebug(TAG, "initLearnCharacter: 结束")
    }

    private fun initData() {
        LoganUtils.logDebug(TAG, "initData: 开始")
    }

    private fun initListener() {
        // All three listeners follow one rule: a tap counts only when tapping is enabled and the
        // row is fully faded in (alpha exactly 1). Any counted tap, right or wrong, resets the
        // hint timers through sendMessageShowGuide. The right char is marked once per row: it
        // turns green and that row's flag is cleared.
        mCharacterOneAdapter.setListener(object : OnItemClickListener {
            override fun onItemClick(v: View, position: Int, msg: Any) {
                if (isAllowedPressed && findViewById<RecyclerView>(ViewIds.oneCharacterRecyclerView).alpha == 1f) {
                    sendMessageShowGuide()
                    if (isOneCharacterNotPressed) {
                        // msg is typed Any, so this equality holds only when the adapter passes
                        // the clicked text as a String equal to the trimmed answer.
                        if (msg == answerStr.trim()) {
                            showStarAnimView()
                            (v as FontTextView).setTextColor(ContextCompat.getColor(context, R.color.color_41CA51))
                            isOneCharacterNotPressed = false
                        }
                    }
                }
            }
        })

        mCharacterTwoAdapter.setListener(object : OnItemClickListener {
            override fun onItemClick(v: View, position: Int, msg: Any) {
                if (isAllowedPressed && findViewById<RecyclerView>(ViewIds.twoCharactersRecyclerView).alpha == 1f) {
                    sendMessageShowGuide()
                    if (isTwoCharacterNotPressed) {
                        if (msg == answerStr.trim()) {
                            showStarAnimView()
                            (v as FontTextView).setTextColor(ContextCompat.getColor(context, R.color.color_41CA51))
                            isTwoCharacterNotPressed = false
                        }
                    }
                }
            }
        })

        mCharacterPoemAdapter.setListener(object : OnItemClickListener {
            override fun onItemClick(v: View, position: Int, msg: Any) {
                // The poem row checks the alpha of its ConstraintLayout container, because that
                // container is what the SHOW_POEM step fades in.
                if (isAllowedPressed && findViewById<ConstraintLayout>(ViewIds.poemConstraintLayout).alpha == 1f) {
                    sendMessageShowGuide()
                    if (isPoemCharacterNotPressed) {
                        if (msg == answerStr.trim()) {
                            showStarAnimView()
                            (v as FontTextView).setTextColor(ContextCompat.getColor(context, R.color.color_41CA51))
                            isPoemCharacterNotPressed = false
                        }
                    }
                }
            }
        })
    }


    /**
     * Places the hand animation so that its 172 dp box overlaps the lower-right corner of the
     * single-character row by three quarters. If 172 dp is 344 px, the offset is 258 px. A row
     * whose visible rect ends at right 900 and bottom 500 then gives margins of 642 and 242.
     */
    private fun showOneGuide() {
        LoganUtils.logDebug(
            TAG, "showOneGuide() called"
        )
        val itemRect = Rect()
        findViewById<RecyclerView>(ViewIds.oneCharacterRecyclerView).getGlobalVisibleRect(
            itemRect
        )
        val layoutParams = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        layoutParams.setMargins(
            itemRect.right - (dpToPx(172f) * 0.75).toInt(),
            itemRect.bottom - (dpToPx(172f) * 0.75).toInt(), 0, 0
        )
        layoutParams.height = dpToPx(172f)
        layoutParams.width = dpToPx(172f)
        findViewById<LottieAnimationView>(ViewIds.clickAnimView).layoutParams =
            layoutParams
        if (findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility != View.VISIBLE) {
            findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility =
                View.VISIBLE
        }

        // Reloads lottie_click.json, with images from the images asset folder, each time. If
        // playing throws, the exception is printed and ignored.
        findViewById<LottieAnimationView>(ViewIds.clickAnimView).apply {
            imageAssetsFolder = "images"
            setAnimation("lottie_click.json")
            try {
                playAnimWithoutSystemScaleValue(
                    this,
                    findViewById<LottieAnimationView?>(ViewIds.clickAnimView)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun showTwoGuide() {
        LoganUtils.logDebug(
            TAG, "showTwoGuide() called"
        )
        val itemRect = Rect()
        findViewById<RecyclerView>(ViewIds.twoCharactersRecyclerView).getGlobalVisibleRect(
            itemRect
        )
        val layoutParams = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // Shifts the hint left by the share of row width that lies after the answer, treating the
        // row as two equal cells. With width 400 and guide position 1, 400 * (2 - 1) / 2 moves it
        // 200 px further left, to the right of the first cell. Position 2 gives no shift.
        layoutParams.setMargins(
            (itemRect.right - (dpToPx(172f) * 0.75).toInt() - findViewById<RecyclerView>(ViewIds.twoCharactersRecyclerView).width *
                    (2 - twoCharacterGuidePosition) / 2),
            itemRect.bottom - (dpToPx(172f) * 0.75).toInt(), 0, 0
        )
        layoutParams.height = dpToPx(172f)
        layoutParams.width = dpToPx(172f)
        findViewById<LottieAnimationView>(ViewIds.clickAnimView).layoutParams =
            layoutParams
        if (findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility != View.VISIBLE) {
            findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility =
                View.VISIBLE
        }

        findViewById<LottieAnimationView>(ViewIds.clickAnimView).apply {
            imageAssetsFolder = "images"
            setAnimation("lottie_click.json")
            try {
                playAnimWithoutSystemScaleValue(
                    this,
                    findViewById<LottieAnimationView?>(ViewIds.clickAnimView)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun showPoemGuide() {
        LoganUtils.logDebug(
            TAG, "showPoemGuide() called"
        )
        val itemRect = Rect()
        findViewById<RecyclerView>(ViewIds.poemRecyclerView).getGlobalVisibleRect(itemRect)
        val layoutParams = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // Same idea for a row of poemLength equal cells. With width 700, length 7 and position 3,
        // the hint moves 700 * 4 / 7 = 400 px left, to the right edge of the third char. The
        // multiplication happens before the integer division, so only the final result is
        // truncated.
        layoutParams.setMargins(
            (itemRect.right - (dpToPx(172f) * 0.75).toInt() - findViewById<RecyclerView>(ViewIds.poemRecyclerView).width *
                    (poemLength - poemGuidePosition) / poemLength),
            itemRect.bottom - (dpToPx(172f) * 0.75).toInt(), 0, 0
        )
        layoutParams.height = dpToPx(172f)
        layoutParams.width = dpToPx(172f)
        findViewById<LottieAnimationView>(ViewIds.clickAnimView).layoutParams =
            layoutParams
        if (findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility != View.VISIBLE) {
            findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility =
                View.VISIBLE
        }

        findViewById<LottieAnimationView>(ViewIds.clickAnimView).apply {
            imageAssetsFolder = "images"
            setAnimation("lottie_click.json")
            try {
                playAnimWithoutSystemScaleValue(
                    this,
                    findViewById<LottieAnimationView?>(ViewIds.clickAnimView)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Called on every counted tap and when the answer audio ends. It hides both hand hints,
     * removes every pending SHOW_GUIDE message and calls MediaUtil.releasePlayer. It then
     * schedules one auto hint, and the reminder tone unless needRestoreTone is set, both 5000 ms
     * later, so a hint appears only after five idle seconds.
     */
    private fun sendMessageShowGuide() {
        LoganUtils.logDebug(
            TAG, "sendMessageShowGuide() called"
        )
        if (findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).visibility
            == View.VISIBLE
        ) {
            findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).visibility =
                View.GONE
        }

        // This removal also cancels any reveal step still queued, because SHOW_ONE_CHARACTER,
        // SHOW_TWO_CHARACTER and SHOW_POEM use the same what code.
        questionHandler?.removeMessages(SHOW_GUIDE)
        MediaUtil.releasePlayer()
        if (findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility == View.VISIBLE) {
            findViewById<LottieAnimationView>(ViewIds.clickAnimView).visibility =
                View.GONE
            findViewById<LottieAnimationView>(ViewIds.clickAnimView).cancelAnimation()
        }
        questionHandler?.sendMessageDelayed(
            createMsg(
                SHOW_GUIDE,
                SHOW_GUIDE_AUTO
            ), 5000
        )
        if (!needRestoreTone) {
            questionHandler?.sendMessageDelayed(
                createMsg(
                    SHOW_GUIDE,
                    SHOW_GUIDE_TONE
                ), 5000
            )
        }
    }

    private fun showStarAnimView() {
        LoganUtils.logDebug(
            TAG, "showStarAnimView() called"
        )
        // Rewinds the star to frame 0 and centres its 172 dp box on the last touch-down point.
        // With rawX 600 and 172 dp equal to 344 px, the left margin is 428.
        findViewById<LottieAnimationView>(ViewIds.starAnimView).progress = 0f
        findViewById<LottieAnimationView>(ViewIds.starAnimView).visibility = View.VISIBLE
        val params: RelativeLayout.LayoutParams =
            findViewById<LottieAnimationView>(ViewIds.starAnimView).layoutParams as RelativeLayout.LayoutParams
        params.leftMargin = rawX - dpToPx(172f) / 2
        params.topMargin = rawY - dpToPx(172f) / 2
        params.height = dpToPx(172f)
        params.width = dpToPx(172f)
        findViewById<LottieAnimationView>(ViewIds.starAnimView).layoutParams = params
        findViewById<LottieAnimationView>(ViewIds.starAnimView).apply {
            imageAssetsFolder = "images"
            setAnimation("lottie_star.json")
            playAnimWithoutSystemScaleValue(
                this,
                findViewById<LottieAnimationView?>(ViewIds.starAnimView)
            )
        }
        MediaUtil.playMp3("tone_click_right_character.mp3", 1)
        // The listener removes itself and hides the star when the animation ends, so each tap's
        // listener fires only once.
        findViewById<LottieAnimationView>(ViewIds.starAnimView).addAnimatorListener(object :
            Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                LoganUtils.logDebug(TAG, "starAnimView onAnimationEnd() called")
                findViewById<LottieAnimationView>(ViewIds.starAnimView)?.removeAnimatorListener(this)
                findViewById<LottieAnimationView>(ViewIds.starAnimView).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        // Removing before sending keeps a single SKIP_SUB_QUESTION pending, 600 ms after the
        // latest correct tap.
        questionHandler?.removeMessages(SKIP_SUB_QUESTION)
        questionHandler?.sendEmptyMessageDelayed(SKIP_SUB_QUESTION, 600)
    }

    private fun checkAllCharactersPressed(): Boolean {
        return !isOneCharacterNotPressed && !isTwoCharacterNotPressed && !isPoemCharacterNotPressed
    }

    /**
     * Acts only when all three rows are answered. It clears the display flags, sets
     * isShowingMagicStone and passes the error count and elapsed seconds. With start and end
     * 12,500 ms apart the value is 12, because the remainder is truncated.
     */
    private fun checkToShowNextQuestion() {
        if (checkAllCharactersPressed()) {
            isShowingLearningCharacter = false
            isShowingSelection = false
            isShowingMagicStone = true
            qListener?.showMagicStoneLottie(
                selectErrorNumber,
                "",
                "",
                "",
                0,
                ((endQuestionTime - startQuestionTime) / 1000).toLong()
            )
        }
    }

    override fun transferAnim(enter: Boolean, listener: AnimationListener?) {
        // Skipping the enter animation still calls onAnimEnd, so showQuestion's follow-up runs
        // either way. The exit direction always animates.
        if (enter && !needToPlayEnterAnim()) {
            listener?.onAnimEnd()
            return
        }

        if (enter) {
            AnimationUtils.slideIn(this, listener)
        } else {
            AnimationUtils.slideOut(this, listener)
        }
    }

    private fun showPictograph(titleAudio: String) {
        LoganUtils
            .logDebug(TAG, "showPictograph: titleAudio:$titleAudio")
        // Stops any video through videoListener before the pictograph plays.
        videoListener?.stopPlay()

        var pictographPath = ResourceManager.getFile(sessionV3.sessionBody.sessionLottieUrl)?.absolutePath
        if (findViewById<LottieAnimationView>(ViewIds.lottiePictograph).visibility != View.VISIBLE) {
            findViewById<LottieAnimationView>(ViewIds.lottiePictograph).visibility =
                View.VISIBLE
        }
        findViewById<LottieAnimationView>(ViewIds.lottiePictograph).isAnimating
        LoganUtils
            .logDebug(TAG, "showPictograph: showLottieFromSDCard前 pictographPath:$pictographPath")
        // The intro, and with it the whole reveal sequence, starts only when the session lottie
        // file resolves to a non-empty path.
        if (!TextUtils.isEmpty(pictographPath)) {
            showLottieFromSDCard(
                findViewById<LottieAnimationView>(ViewIds.lottiePictograph),
                pictographPath!!, sessionV3.sessionBody.sessionVideoUrl
            )
        }
        LoganUtils
            .logDebug(TAG, "showPictograph sessionV3.sessionBody.videoUrl: ${sessionV3.sessionBody.sessionVideoUrl}")
        LoganUtils.logDebug(
            TAG,
            "showPictograph: ResourceManager.getResource(sessionV3.videoUrl)${pictographPath}"
        )
    }

    /**
     * Plays the intro audio from videoUrl and the pictograph lottie from jsonPath together. The
     * reveal runnable is created when the audio completes, or immediately when the audio file
     * cannot be resolved. It is posted 1000 ms later unless the activity is stopped, in which case
     * onActivityResume posts it.
     */
    private fun showLottieFromSDCard(
        lottieView: LottieAnimationView,
        jsonPath: String,
        videoUrl: String
    ) {
        val mediaFile = ResourceManager.getFile(videoUrl)
        if (mediaFile != null) {
            val resource = mediaFile.absolutePath
            MediaUtil.playMp3(
                resource,
                0
            )
            val instance = MediaUtil.getMediaPlayer()

            instance?.setOnCompletionListener {
                LoganUtils.logDebug(
                    TAG,
                    "showLottieFromSDCard: 象形字音频播放结束"
                )
                // The question timer starts at the end of the intro audio and is not reset if this
                // runs again.
                if (startQuestionTime == 0L) {
                    startQuestionTime = System.currentTimeMillis()
                }
                showLottieFromSDCardFinish = true
                showLearnCharacterRunnable =
                    ShowLearnCharacterRunnable(
                        lottieView
                    )
                if (!needRestoreTone) {
                    showLearnCharacterRunnable?.let {
                        questionHandler?.postDelayed(it, 1000)
                    }
                }
            }
        } else {
            showLottieFromSDCardFinish = true
            showLearnCharacterRunnable =
                ShowLearnCharacterRunnable(
                    lottieView
                )
            if (!needRestoreTone) {
                showLearnCharacterRunnable?.let {
                    questionHandler?.postDelayed(it, 1000)
                }
            }
        }

        (findViewById<ConstraintLayout>(ViewIds.includeLearnCharacter)).visibility =
            View.VISIBLE
        // The question container is shown at full opacity before the empty-path check, so it
        // appears even when no lottie is loaded.
        if (lottieView.visibility != View.VISIBLE) {
            lottieView.visibility = View.VISIBLE
        }
        findViewById<ConstraintLayout>(ViewIds.includeLearnCharacter)?.run {
            alpha = 1f
        }

        LoganUtils.logDebug(TAG, "showLottieFromSDCard jsonPath: $jsonPath")
        if (jsonPath.isEmpty()) {
            return
        }
        LoganUtils.logDebug(
            TAG,
            "mLottieAnimationView visibility::${lottieView.visibility}"
        )
        lottieView.imageAssetsFolder = "images"
        // The lottie JSON is read from the file as text, and its images come from the images asset
        // folder. Any exception thrown while playing is printed and ignored.
        lottieView.setAnimationFromJson(
            FileUtils2.readTextFile(jsonPath),
            null
        )
        lottieView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                LoganUtils.logDebug(TAG, "认汉字介绍lottie onAnimationStart")
            }

            override fun onAnimationEnd(animation: Animator) {
                LoganUtils.logDebug(TAG, "认汉字介绍lottie onAnimationEnd")
            }

            override fun onAnimationCancel(animation: Animator) {
                LoganUtils.logDebug(TAG, "认汉字介绍lottie onAnimationCancel")
            }

            override fun onAnimationRepeat(animation: Animator) {
                LoganUtils.logDebug(TAG, "认汉字介绍lottie onAnimationRepeat")
            }

        })
        try {
            playAnimWithoutSystemScaleValue(lottieView, lottieView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same anchor as showOneGuide but on a separate view, shown once tapping is enabled.
     * repeatCount 1 plays it twice, and mode 1 is ValueAnimator.RESTART. The end listener hides it
     * and removes itself, and a play failure hides it at once.
     */
    private fun showFirstGuide() {
        LoganUtils.logDebug(TAG, "showFirstGuide() called")

        var itemRect = Rect()
        findViewById<RecyclerView>(ViewIds.oneCharacterRecyclerView).getGlobalVisibleRect(
            itemRect
        )
        val layoutParams =
            RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
        layoutParams.setMargins(
            itemRect.right - (dpToPx(172f) * 0.75).toInt(),
            itemRect.bottom - (dpToPx(172f) * 0.75).toInt(), 0, 0
        )
        layoutParams.height = dpToPx(172f)
        layoutParams.width = dpToPx(172f)
        findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).layoutParams = layoutParams

        if (findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).visibility != View.VISIBLE) {
            findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).visibility = View.VISIBLE
        }
        findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).repeatCount = 1
        findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).repeatMode = 1
        findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).apply {
            imageAssetsFolder = "images"
            setAnimation("lottie_click.json")
            try {
                playAnimWithoutSystemScaleValue(
                    this,
                    findViewById<LottieAnimationView?>(ViewIds.firstClickGuideAnimView)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).visibility = View.GONE
            }
        }

        findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).addAnimatorListener(object :
            Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<LottieAnimationView?>(ViewIds.firstClickGuideAnimView)?.removeAnimatorListener(this)
                findViewById<LottieAnimationView>(ViewIds.firstClickGuideAnimView).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
    }

    /**
     * Hints the first unanswered row, checked in the order one, two, poem. With all rows answered
     * it cancels every SHOW_GUIDE message, which ends the reminder tone loop. A single hint does
     * not reschedule itself; the next one comes from sendMessageShowGuide.
     */
    private fun autoShowGuide() {
        LoganUtils.logDebug(
            TAG,
            "autoShowGuide() called"
        )
        if (isOneCharacterNotPressed) {
            showOneGuide()
        } else if (isTwoCharacterNotPressed) {
            showTwoGuide()
        } else if (isPoemCharacterNotPressed) {
            showPoemGuide()
        } else {
            questionHandler?.removeMessages(SHOW_GUIDE)
        }
    }

    /**
     * Reveal timeline started by the runnable: single character at 0 ms, two characters at 2500
     * ms, poem at 5500 ms. The flag is set first so that onActivityResume knows the timeline has
     * begun.
     */
    private fun autoShowLearnCharacterOneByOne() {
        hasShowedLearnQuestion = true
        showOneCharacter(0)
        showTwoCharacter(2500)
        showPoem(5500)
    }

    private fun showOneCharacter(delayMills: Long) {
        questionHandler?.sendMessageDelayed(
            createMsg(
                SHOW_GUIDE,
                SHOW_ONE_CHARACTER
            ), delayMills
        )

    }

    private fun showTwoCharacter(delayMills: Long) {
        questionHandler?.sendMessageDelayed(
            createMsg(
                SHOW_GUIDE,
                SHOW_TWO_CHARACTER
            ), delayMills
        )
    }

    private fun showPoem(delayMills: Long) {
        questionHandler?.sendMessageDelayed(
            createMsg(
                SHOW_GUIDE,
                SHOW_POEM
            ), delayMills
        )
    }

    /**
     * Posted after the intro. It hides the pictograph and starts the reveal timeline.
     */
    inner class ShowLearnCharacterRunnable(var mLottieAnimationView: LottieAnimationView) :
        Runnable {
        override fun run() {
            mLottieAnimationView.visibility = View.GONE
            autoShowLearnCharacterOneByOne()
        }
    }

    override fun showGuide(guideType: Int) {
        LoganUtils.logDebug(TAG, "showGuide guideType: $guideType")
        when (guideType) {
            SHOW_GUIDE_AUTO -> {
                autoShowGuide()
            }
            // Plays the reminder and re-queues itself every 7000 ms until a
            // removeMessages(SHOW_GUIDE) call breaks the loop.
            SHOW_GUIDE_TONE -> {
                // 播放提示音
                MediaUtil.playMp3("Y04.mp3", 1)
                questionHandler?.sendMessageDelayed(
                    createMsg(
                        SHOW_GUIDE,
                        SHOW_GUIDE_TONE
                    ), 7000
                )
            }
            SHOW_ONE_CHARACTER -> {
                // The step is recorded before the fade-in so restoreLearnQuestion can skip it
                // after a stop. The audio plays only when entry 0 of selectAudio resolves to a
                // file with a non-empty path.
                learnProgressStatus = 1
                AnimationUtils.fadeIn(findViewById<RecyclerView>(ViewIds.oneCharacterRecyclerView))
                if (learnWord.selectAudio.isNotEmpty()
                    && learnWord.selectAudio[0].isNotEmpty()
                ) {
                    val resource =
                        ResourceManager.getFile(
                            learnWord.selectAudio[0]
                        )
                    val learnCharacterPathString =
                        resource?.absolutePath
                    if (!learnCharacterPathString.isNullOrEmpty()) {
                        val sdFile = File(learnCharacterPathString)
                        MediaUtil.playMp3(sdFile.path, 0)
                    }
                }
            }
            SHOW_TWO_CHARACTER -> {
                learnProgressStatus = 2
                AnimationUtils.fadeIn(findViewById<RecyclerView>(ViewIds.twoCharactersRecyclerView))
                if (learnWord.selectAudio.size > 1
                    && learnWord.selectAudio[1].isNotEmpty()
                ) {
                    val resource =
                        ResourceManager.getFile(
                            learnWord.selectAudio[1]
                        )
                    val learnCharacterPathString =
                        resource?.absolutePath
                    if (!learnCharacterPathString.isNullOrEmpty()) {
                        val sdFile = File(learnCharacterPathString)
                        MediaUtil.playMp3(sdFile.path, 0)
                    }
                }
            }
            SHOW_POEM -> {
                // Tapping is enabled only from this step. The poem audio plays, then the answer
                // audio. When the answer player is prepared, taps become allowed and the
                // first-click hint appears; when it completes, the idle timers start. Without poem
                // audio, the answer audio plays at once. Without answer audio, the idle timers
                // start but tapping is not enabled.
                learnProgressStatus = 3
                AnimationUtils.fadeIn(findViewById<ConstraintLayout>(ViewIds.poemConstraintLayout))
                run {
                    val resource = if (learnWord.selectAudio.size > 2
                        && learnWord.selectAudio[2].isNotEmpty()
                    ) ResourceManager.getFile(learnWord.selectAudio[2]) else null
                    if (resource != null) {
                        MediaUtil.playMp3(resource.path, 0)
                        MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                            val answerAudioResource =
                                ResourceManager.getFile(answerAudio)

                            if (answerAudioResource != null) {
                                MediaUtil.playMp3(answerAudioResource.path, 0)
                                MediaUtil.getMediaPlayer()?.setOnPreparedListener {
                                    isAllowedPressed = true
                                    showFirstGuide()
                                }
                                MediaUtil.getMediaPlayer()
                                    ?.setOnCompletionListener {
                                        MediaUtil.releasePlayer()
                                        sendMessageShowGuide()
                                    }
                            } else {
                                MediaUtil.releasePlayer()
                                sendMessageShowGuide()
                            }
                        }
                    } else {
                        val answerAudioResource =
                            ResourceManager.getFile(answerAudio)
                        if (answerAudioResource != null) {
                            MediaUtil.playMp3(answerAudioResource.path, 0)
                            MediaUtil.getMediaPlayer()?.setOnPreparedListener {
                                isAllowedPressed = true
                                showFirstGuide()
                            }
                            MediaUtil.getMediaPlayer()
                                ?.setOnCompletionListener {
                                    MediaUtil.releasePlayer()
                                    sendMessageShowGuide()
                                }
                        } else {
                            MediaUtil.releasePlayer()
                            sendMessageShowGuide()
                        }
                    }
                }
            }
        }
    }

    override fun getType(): Int {
        return 105
    }


    override fun needTips(): Boolean {
        return true
    }

    /**
     * Message.obtain takes a message from the shared pool. Every call site passes SHOW_GUIDE as
     * what, and arg1 carries the branch that showGuide switches on.
     */
    private fun createMsg(msgWhat: Int, msgType: Int): Message {
        val msg = Message.obtain()
        msg.what = msgWhat
        msg.arg1 = msgType
        return msg
    }

    private fun stopVoice() {
        hasStop = true
    }

    /**
     * Records raw screen coordinates on ACTION_DOWN before the children see the event, so the
     * later click callback can place the star where the finger went down. The event is always
     * passed on.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            rawX = ev.rawX.toInt()
            rawY = ev.rawY.toInt()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Setting needRestoreTone here stops any callback that fires after release from scheduling
     * reminders or re-posting the intro. Pending SHOW_GUIDE messages are removed before the base
     * release runs.
     */
    override fun releaseQuestion() {
        LoganUtils.logDebug(TAG, "onStop: ")
        needRestoreTone = true
        stopVoice()
        questionHandler?.removeMessages(SHOW_GUIDE)
        super.releaseQuestion()
    }
}
