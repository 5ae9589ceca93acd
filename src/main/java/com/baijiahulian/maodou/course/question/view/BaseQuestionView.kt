/*
 * Shared base for lesson question views. It stores the current session and question in both the
 * older model and the v3 model. It forwards backgrounds, reports and navigation to a
 * QuestionListener and reacts to activity lifecycle calls. Option audio plays one option at a time
 * through a recursive chain driven by MediaPlayer completion callbacks, with the shared
 * selectionPosition index advancing on each step. When that chain ends, or on resume after a
 * restart, a Timer replays a prompt sound on the main thread through QuestionHandler until it is
 * cancelled, and helpers supply RecyclerView spacing and downsampled bitmap decoding.
 */
package com.baijiahulian.maodou.course.question.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.dpToPx
import com.baijiahulian.maodou.course.data.QSelection
import com.baijiahulian.maodou.course.data.Question
import com.baijiahulian.maodou.course.data.Session
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.QuestionRegulationManager
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.IQuestionAction
import com.baijiahulian.maodou.course.question.interfaces.IQuestionLifeCycle
import com.baijiahulian.maodou.course.question.interfaces.IQuestionThemeAction
import com.baijiahulian.maodou.course.question.interfaces.IQuestionVideoAction
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionThemeItem
import com.baijiahulian.maodou.utils.ActivityUtils
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.MediaUtil
import com.valdenix.maodou.poetry.R
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * 课堂里问题包含不同的类型，每类问题都要继承这个抽象类
 */
abstract class BaseQuestionView : AbstarctBaseQuestionView, IQuestionAction, IQuestionLifeCycle, IQuestionThemeAction {
    /**
     * Set only by setSessionAndQuestionV3, so it stays false for views fed through the older
     * setSessionAndQuestion.
     */
    protected var isVideoReadPoemSession: Boolean = false
    /**
     * Holds the scope handed in by onActivityCreate and is null until that call, so subclasses
     * reading it must handle null.
     */
    protected var lifecycleScope: LifecycleCoroutineScope? = null

    /**
     * Every constructor builds the same main-looper handler. The weak reference lets the view be
     * collected while messages are still queued; handleMessage then gets a null view and its safe
     * calls do nothing.
     */
    constructor(context: Context) : super(context) {
        questionHandler = Companion.QuestionHandler(WeakReference(this), Looper.getMainLooper());
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        questionHandler = Companion.QuestionHandler(WeakReference(this), Looper.getMainLooper());
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        questionHandler = Companion.QuestionHandler(WeakReference(this), Looper.getMainLooper());
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        questionHandler = Companion.QuestionHandler(WeakReference(this), Looper.getMainLooper());
    }

    /**
     * Replaced by setQuestionRegulation or rebuilt in setSessionAndQuestionV3. The handler reads
     * the question and type ids from it and falls back to 0 while it is null.
     */
    protected var regulation: BaseRegulation? = null
    var qListener: QuestionListener? = null
    var videoListener: IQuestionVideoAction? = null
    // 作答记录相关的时间信息
    var startQuestionTime: Long = 0
    var endQuestionTime: Long = 0
    /**
     * Cleared by resetTipsTimer. While it is false, finishing the option audio list starts the
     * tips timer.
     */
    var hasClicked = false//题目是否点击过
    /**
     * Set by onActivityRestart and cleared by onActivityPause, so onActivityResume sees true only
     * when a restart came after the latest pause; a plain pause followed by resume leaves it
     * false.
     */
    var hasRestart = false//Activity onrestart了。保证是 onstop -> onrestart -> onstart这条生命周期逻辑的 onrestart。 onpause -> onstop -> onrestart -> onstart这个逻辑不弹引导音
    /**
     * star() always sets this to 3, and nothing in this class lowers it.
     */
    var starNum = 0
    var selectErrorNumber = 0

    var question: Question = Question()
    var session: Session = Session()
    var questionV3: com.baijiahulian.maodou.course.v3.Question = com.baijiahulian.maodou.course.v3.Question()
    var sessionV3: com.baijiahulian.maodou.course.v3.Session = com.baijiahulian.maodou.course.v3.Session()

    /**
     * Both positions start at -1 and are set only by onAdd; needToPlayEnterAnim compares them
     * against 0.
     */
    var questionPosition = -1
    var sessionPosition = -1
    /**
     * Built while the object is constructed. Both decorations give the same 36 dp right gap,
     * because types 1 and 2 fall in the same branch of getItemDecoration.
     */
    var itemOne: RecyclerView.ItemDecoration? = getItemDecoration(1)
    var itemTwo: RecyclerView.ItemDecoration? = getItemDecoration(2)
    /**
     * The null initializer runs before any constructor body, so the handler each constructor
     * assigns is not overwritten.
     */
    var questionHandler: Companion.QuestionHandler? = null

    override fun back() {
        qListener?.back()
    }

    override fun star() {
        starNum = 3
    }
    override fun setBackground(resId: Int, context: Context) {
        qListener?.setRootViewBg(resId)
    }

    override fun setBackground(color: Int) {
        qListener?.setRootViewBgWithColor(color)
    }

    /**
     * 判断是否需要播放进场动画

     * @return true 表示播放动画
     */
    override fun needToPlayEnterAnim(): Boolean {
        LoganUtils.logDebug(TAG, "needToPlayEnterAnim q:$questionPosition  s:$selectionPosition")
        // Returns false only when both positions are 0 or below, as with q=0 and s=0 or the -1
        // defaults before onAdd; q=1 with s=0 gives true.
        return questionPosition > 0 || sessionPosition > 0
    }

    /**
     * 重置选项音频播放
     */
    private fun resetSelectionAudio() {
        selectionPosition = 0
    }

    /**
     * Index of the option whose audio is playing. Both playback chains share it and advance it in
     * their completion callbacks.
     */
    private var selectionPosition = 0

    // 选项音频播放完毕后启动计时器计时，去查看是否提示他要作答

    private var titleAudioHasPlayed = false

    override fun setQuestionRegulation(regulation: BaseRegulation) {
        this.regulation = regulation
    }

    override fun getQuestionRegulation(): BaseRegulation? {
        return regulation
    }

    override fun releaseQuestion() {
        LoganUtils.logDebug(TAG, "base releaseQuestion")
        // Detaches the question view through the superclass, then clears the click and audio flags
        // and stops any running tips timer.
        setQuestionView(null as ViewGroup?)
        resetTipsTimer()
    }

    override fun report(sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, score: Int, during: Long) {
        // Short overload that forwards with empty strings for the result JSON, the audio file name
        // and the request id.
        report(sessionId, uid, questionId, qTypeId, stoneVal, "", "", "", score, during)
    }

    override fun report(sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, xmlTojsonResult: String, audioFileName: String, requestId: String, score: Int, during: Long) {
        qListener?.questionReport(sessionId, uid, questionId, qTypeId, stoneVal, xmlTojsonResult, audioFileName, requestId, score, during)
    }

    override fun transferAnim(animating: Boolean, listener: AnimationListener?) {
        // With no animation the listener ends at once. When animating is true, nothing here calls
        // the listener, so a subclass that animates has to call it itself.
        if (!animating) {
            listener?.onAnimEnd()
        }
    }

    override fun setQuestionListener(listener: QuestionListener) {
        qListener = listener
    }

    override fun removeQuestionListener() {
        qListener = null
    }

    override fun setVideoActionListener(listener: IQuestionVideoAction) {
        videoListener = listener
    }

    override fun setSessionAndQuestion(session: Session, question: Question) {
        this.session = session
        this.question = question
        // Only session type 2 maps to a drawable. Every other type yields -1, and that value is
        // still passed on to the listener.
        val resId = getBackgroundResBySessionType(session.sessionType)
        setBackground(resId, context)
    }

    override fun setSessionAndQuestionV3(session: com.baijiahulian.maodou.course.v3.Session, question: com.baijiahulian.maodou.course.v3.Question) {
        sessionV3 = session
        questionV3 = question
        // The parser receives the question together with the current regulation, and its result
        // replaces the field.
        regulation = QuestionRegulationManager.parseRegulation(questionV3, regulation)
        val resId = getBackgroundResBySessionType(session.sessionType)
        setBackground(resId, context)

        // 视频读诗类型的 Session
        isVideoReadPoemSession = sessionV3.sessionType == 13
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        questionPosition = qPosition
        sessionPosition = sPosition
    }

    override fun showSubQuestion() {}

    override fun showGuide(guideType: Int) {
    }

    override fun showQuestion() {
        qListener?.onQuestionStart()
    }

    override fun verifyActivity(): Boolean {
        // Returns true only for an Activity context that ActivityUtils does not report as
        // destroyed; any other context yields false.
        if (context != null && context is Activity) {
            if (!ActivityUtils.isActivityDestroyed(context as Activity)) {
                LoganUtils.logDebug(TAG, "context不为空，同时Activity 没有destroy")
                return true
            }
        }
        LoganUtils.logDebug(TAG, "context为空，同时Activity已经destroy")
        return false
    }

    override fun cloudEnterAnimEnd() {
    }

    override fun cloudExitAnimEnd() {
    }

    override fun update() {
    }

    override fun preload() {
    }

    fun reportResourceError(error: String) {
    }

    override fun requestPermissionFinished(state: Int) {
        LoganUtils.logDebug(TAG, "requestPermissionFinished : $state")
    }

    override fun onActivityCreate(lifecycleScope: LifecycleCoroutineScope) {
        this.lifecycleScope = lifecycleScope
    }

    override fun onActivityStart() {
    }

    override fun onActivityResume() {
        // Tips restart only after a restart that followed a pause, and only if the subclass's
        // needTips agrees. Even then, startTipsTimer returns early unless a click or a finished
        // option chain was recorded.
        if (hasRestart) {
            //重启后再判断是否需要提醒作答
            if (needTips()) {
                startTipsTimer()
            }
        }
    }

    override fun onActivityStop() {
    }

    override fun onActivityRestart() {
        hasRestart = true
    }

    override fun onActivityPause() {
        // Clearing the flag here means a pause followed directly by resume, with no
        // onActivityRestart between them, does not restart the tips timer.
        hasRestart = false
        cancelTipsTimer()
    }

    override fun onActivityDestroy() {
        // Drops queued and delayed messages, then nulls the handler so that later tips timer runs
        // post nothing.
        questionHandler?.removeCallbacksAndMessages(null);
        questionHandler = null
    }

    override fun onRemoved() {
    }

    override fun setIntent(intent: Intent) {
    }

    override fun needToApplyTheme(): Boolean {
        return false
    }

    override fun <T : View> useTheme(theme: MutableList<QuestionThemeItem<T>>) {
        needToApplyTheme()
    }

    override fun getType(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return 0
    }

    private var tipsTimer: Timer? = null
    private var tipsTask: TimerTask? = null

    /**
     * Cancels both the Timer thread and its task and nulls them. Calling it again, or before any
     * timer exists, has no further effect.
     */
    fun cancelTipsTimer() {
        LoganUtils.logDebug(TAG, "cancelTipsTimer : tipsTimer: $tipsTimer  $this")
        tipsTimer?.cancel()
        tipsTimer?.purge()
        tipsTimer = null
        tipsTask?.cancel()
        tipsTask = null
    }

    fun resetTipsTimer() {
        LoganUtils.logDebug(TAG, "resetTipsTimer")
        hasClicked = false
        titleAudioHasPlayed = false
        cancelTipsTimer()
        tipsTimer = null
    }

    fun startTipsTimer() {
        LoganUtils.logDebug(TAG, "startTipsTimer : tipsTimer: $tipsTimer  $this")
        // Schedules nothing until the user has clicked or the option audio chain has finished.
        if (!hasClicked && !titleAudioHasPlayed) {
            return
        }
        // Cancelling first keeps at most one timer alive when this is reached again, for example
        // from both onActivityResume and the end of the audio chain.
        cancelTipsTimer()

        tipsTimer = Timer()
        tipsTask = object : TimerTask() {
            // Runs on the Timer's own thread, so playback is posted to the main-looper handler.
            // After onActivityDestroy the handler is null and the post is skipped.
            override fun run() {
                // tips播音
                questionHandler?.post {
                    MediaUtil.playMp3("Y01.mp3", 1)
                    val mediaPlayer = MediaUtil.getMediaPlayer()
                    mediaPlayer?.setOnCompletionListener {
                        MediaUtil.releasePlayer()
                    }
                }
            }
        }
        // The first prompt comes after 5 s and then every 7 s, for example at 5, 12 and 19 s,
        // until cancelTipsTimer runs.
        tipsTimer?.schedule(tipsTask, 5 * 1000.toLong(), 7 * 1000.toLong())
    }

    /**
     * Lets the subclass decide whether answer prompts apply. In this class it is checked only on
     * resume after a restart.
     */
    abstract fun needTips(): Boolean

    fun playSelectionAudioOneByOne(recyclerView: RecyclerView, selectionList: List<QSelection>) {
        // A finishing Activity stops the chain before it starts. Otherwise the index is reset so
        // playback begins at the first option.
        if (context is Activity) {
            if ((context as Activity).isFinishing)
                return
        }
        LoganUtils.logDebug(TAG, "playSelectionAudioOneByOne() called with selectionList = [" + selectionList + "]")
        resetSelectionAudio()
        playSelectionAudio(recyclerView, selectionList)
    }

    fun playSelectionAudioOneByOneV3(recyclerView: RecyclerView?, selectionList: List<String>) {
        if (context is Activity) {
            if ((context as Activity).isFinishing)
                return
        }
        LoganUtils.logDebug(TAG, "playSelectionAudioOneByOne() called with selectionList = [$selectionList]")
        resetSelectionAudio()
        playSelectionAudioV3(recyclerView, selectionList)
    }

    /**
     * 逐个播放选项音频，播放时对应的选项做动画

     * @param recyclerView 选项列表
     * *
     * @param selectionTips 选项音频
     */
    private fun playSelectionAudioV3(recyclerView: RecyclerView?, selectionTips: List<String>) {
        // At the end of the list, marks the options as played and starts the tips timer unless the
        // user has already clicked.
        if (selectionPosition >= selectionTips.size) {
            titleAudioHasPlayed = true
            if (!hasClicked)
                startTipsTimer()
            return
        }

        // 当前选项
        val v3Selection = selectionTips[selectionPosition]
        if (v3Selection.isNotEmpty()) {
            // Returns before playing when there is no list or the option's row is not laid out
            // yet. The chain then stops without setting titleAudioHasPlayed.
            if (recyclerView == null || recyclerView.childCount <= selectionPosition)
                return
            // A missing file skips ahead by recursion: with files for options 0 and 2 only, option
            // 1 moves straight on to option 2.
            val selectFile = ResourceManager.getFile(v3Selection)
            if (selectFile != null) {
                val selectAudio = selectFile.absolutePath
                MediaUtil.playMp3(selectAudio, 0)
            } else {
                //文件为空，继续播放下一个选项
                selectionPosition = selectionPosition + 1
                playSelectionAudioV3(recyclerView, selectionTips)
                return
            }

            val view = recyclerView.getChildAt(selectionPosition)
            view?.let {
                AnimationUtils.playSelectionAnim(view)
            }


            val mediaPlayer = MediaUtil.getMediaPlayer()
            // Each completion advances the shared index and recurses, so options play strictly in
            // order, one clip at a time.
            mediaPlayer?.setOnCompletionListener({
                selectionPosition = selectionPosition + 1
                playSelectionAudioV3(recyclerView, selectionTips)
            })
        } else {
            // An empty entry ends the chain early and starts the tips timer, even if the user has
            // clicked.
            titleAudioHasPlayed = true
            startTipsTimer()
        }
    }

    /**
     * 逐个播放选项音频，播放时对应的选项做动画

     * @param recyclerView 选项列表
     * *
     * @param selectionTips 选项
     */
    private fun playSelectionAudio(recyclerView: RecyclerView, selectionTips: List<QSelection>) {
        if (selectionPosition >= selectionTips.size) {
            titleAudioHasPlayed = true
            if (!hasClicked)
                startTipsTimer()
            return
        }

        // 当前选项
        val selection = selectionTips[selectionPosition]
        // Unlike the V3 chain, this one starts the audio before the row check below.
        if (selection.body.audio.isNotEmpty()) {
            val selectFile = ResourceManager.getFile(selection.body.audio)
            if (selectFile != null) {
                val selectAudio = selectFile.absolutePath
                MediaUtil.playMp3(selectAudio, 0)
            } else {
                //文件为空，继续播放下一个选项
                selectionPosition = selectionPosition + 1
                playSelectionAudio(recyclerView, selectionTips)
                return
            }
            // When the row at this index is not laid out, the started audio still plays but no
            // completion listener is attached, so the chain stops here.
            if (recyclerView.childCount <= selectionPosition) {
                return
            }
            val view = recyclerView.getChildAt(selectionPosition)
            AnimationUtils.playSelectionAnim(view)

            val mediaPlayer = MediaUtil.getMediaPlayer()
            mediaPlayer?.setOnCompletionListener({
                selectionPosition = selectionPosition + 1
                playSelectionAudio(recyclerView, selectionTips)
            })
        } else {
            titleAudioHasPlayed = true
            startTipsTimer()
        }
    }

    companion object {
        /**
         * Message codes for QuestionHandler. The base handler acts only on SHOW_QUESTION,
         * SKIP_TO_NEXT, SKIP_SUB_QUESTION and SHOW_GUIDE and ignores the others.
         */
        const val MESSAGE_EVENT_LOOP_OPUS = 10020
        const val SKIP_TO_NEXT = 10011//直接跳转到下一题
        const val SHOW_GUIDE = 10012//显示引导
        const val SHOW_GUIDE_TONE = 10019
        const val SHOW_QUESTION = 10010 // 显示题目
        const val SHOW_GUIDE_AUTO = 10013
        const val SHOW_ONE_CHARACTER = 10014 // 显示单个汉字
        const val SHOW_TWO_CHARACTER = 10015 // 第二个汉字
        const val SHOW_POEM = 10016 // 显示诗词
        const val SKIP_SUB_QUESTION = 10017//跳过子题
        private const val TAG = "BaseQuestionView"
        const val TIMER_INTERVAL = 100
        const val TIMER_INTERVAL_AFTER = 200
        const val TIMER_LOOP_INTERVAL = 30L
        const val CHECK_SHOW_NEXT_QUESTION = 10018
        const val SPEECH_END_SEEK_VIDEO = 500L//Speech End 以后继续滚视频的延迟时间

        class QuestionHandler(var weakReference : WeakReference<BaseQuestionView>, looper : Looper) : Handler(looper) {
            override fun handleMessage(msg: Message) {
                // If the view has been collected, get() returns null and every branch below does
                // nothing through its safe calls.
                weakReference?: return
                val view = weakReference.get();
                val obj = msg.obj
                when(msg.what) {
                    SHOW_QUESTION -> view?.showQuestion()
                    // Goes through transferAnim with animating false, so in the base class the end
                    // callback fires at once. It reports the finish with ids from the regulation,
                    // using 0 when the regulation is null, and passes the message object along.
                    SKIP_TO_NEXT -> view?.transferAnim(false, object : AnimationListener {
                        override fun onAnimStart() {
                        }

                        override fun onAnimEnd() {
                            LoganUtils.logDebug(TAG, "skip to next on anim end")
                            view?.qListener?.onQuestionFinished(view.regulation?.questionId ?: 0, view.regulation?.qTypeId ?: 0, 0, obj)
                        }
                    })
                    SKIP_SUB_QUESTION -> view?.showSubQuestion()
                    // The message's arg1 carries the guide type.
                    SHOW_GUIDE -> view?.showGuide(msg.arg1)
                }
            }

        }
    }

    /**
     * Adds a 36 dp right offset to every item except the adapter's last. With 3 items, positions 0
     * and 1 get the gap and position 2 does not. Types outside 1 to 4 add nothing, and the adapter
     * must already be set when offsets are measured.
     */
    private fun getItemDecoration(type: Int): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                if (position != parent.adapter!!.itemCount - 1) {
                    // add right margin
                    when (type) {
                        1, 2, 3, 4 -> outRect.right = 36f.dpToPx()
                    }
                }
            }
        }
    }

    private fun getBackgroundResBySessionType(sessionType: Int): Int {
        return when (sessionType) {
            // Type 2 is the only session type with a drawable.
            2 -> R.drawable.character_bg
            1 -> -1
            else -> -1
        }
    }

    /** Null when the file is missing or cannot be decoded. */
    fun decodeBitmapFromFile(path: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
        // The first pass, with inJustDecodeBounds set, only reads the image size into options. The
        // second pass decodes the pixels using the computed sample size.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        options.inSampleSize = calcuateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        options.inPurgeable = true
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        options.inInputShareable = true
        LoganUtils.logDebug(TAG, "decodeBitmapFromFile path : " + path)
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * Keeps doubling the sample size while both halved dimensions still reach the request. For
     * 4000x3000 with a 1000x750 request, 2000 and 1500 fit, giving 2. Then 1000 and 750 still fit,
     * giving 4. At 4, 500 fails, so the result is 4 and the image decodes at 1000x750. An image no
     * larger than the request keeps 1.
     */
    private fun calcuateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
}
