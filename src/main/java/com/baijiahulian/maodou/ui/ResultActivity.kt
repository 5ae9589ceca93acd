/*
 * Shows the star result of a finished course session and then moves the learner on. onCreate and
 * onRetryClick read the session extras and ask CourseDataViewModel for the result. On success,
 * showStarSettlement stores it and plays a lottie animation and a tone picked by star count. When
 * the tone completes, showCardOrToSession finishes, shows a card dialog, or calls
 * navigateAfterDelay, which after a second opens the next session or finishes. onPause releases
 * the shared player, awaitingTone lets onResume replay a tone cut off before completing, and the
 * back key is ignored throughout.
 */
package com.baijiahulian.maodou.ui

import android.content.DialogInterface
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.mvvm.DialogClickListener
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.card.CardDialogFragment
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.v3.CourseResourceManager
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.data.vo.PoemCard
import com.baijiahulian.maodou.data.vo.SessionResult
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.valdenix.maodou.poetry.R
import io.reactivex.functions.Consumer
import com.ixtavan.ei.common.animation.addTo
import kotlinx.android.synthetic.main.activity_result.*
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ResultActivity : MvvmActivity<CourseDataViewModel>() {

    /**
     * Filled from extras in readIntentAndLoad and reused when building the route to the next
     * session.
     */
    private var courseId: Int = 0
    private var weekType: Int = 0
    private var courseIsExp:Boolean = false
    /**
     * Unlike the fields above, this is read once in onCreate, so a retry does not read it again.
     */
    private var activityId: Int = 0

    /**
     * Holds the listener handed to CardDialogFragment; a new one is made each time
     * showCardOrToSession takes the card branch.
     */
    private var dialogListener: DialogClickListener? = null

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createCourseDataViewModelFactory()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the literal "activity_id" key, which is the same key as EXTRA_RL_ACTIVITY_ID
        // written by both intent builders.
        activityId = intent.getIntExtra("activity_id", 0)
        LoganUtils.logDebug(Companion.TAG, "activityId:$activityId")
        // The star view stays invisible until showStarSettlement makes it visible once a result
        // has arrived.
        hideCongratulationsView()
        readIntentAndLoad()
    }

    /**
     * Also called from onRetryClick, so each retry reads the extras again, sends the enter
     * tracking event again and starts a new request.
     */
    private fun readIntentAndLoad() {
        val sessionId = intent.getIntExtra(EXTRA_SESSION_ID, -1)
        val sessionTypeId = intent.getIntExtra(EXTRA_SESSION_TYPE_ID, -1)
        val questionSize = intent.getIntExtra(EXTRA_QUESTION_SIZE, 0)
        courseId = intent.getIntExtra(EXTRA_RL_COURSE_ID, 0)
        weekType = intent.getIntExtra(EXTRA_RL_WEEK_TYPE, 0)
        courseIsExp = intent.getBooleanExtra(EXTRA_RL_COURSE_IS_EXP, false)

        val map = HashMap<String,String>()
        // For example sessionId 12, courseId 3, weekType 1 and sessionTypeId 15 give "12_3_1_15".
        map["params"] = "${sessionId}_${courseId}_${weekType}_${sessionTypeId}"
        EventTracker.trackEventWithParams("second_course_finish_popup", "enter_the_star_settlement_page", map)

        // -1 is the default for a missing extra; in that case the method stops after logging and
        // makes no request.
        if (sessionId == -1 || sessionTypeId == -1) {
            LoganUtils.logError(ResultActivity.TAG, "initData: sessionId 或 sessionTypeId 错误")
            return
        }

        MediaUtil.releasePlayer()
        loadSessionResult(sessionId, sessionTypeId, questionSize)
    }

    private fun hideCongratulationsView() {
        if(congratulationsStarView != null){
            congratulationsStarView.visibility = View.INVISIBLE
        }
    }

    /**
     * Copies of the latest result, written by showStarSettlement and read later by
     * playStarSettlementAudio, showCardOrToSession and navigateAfterDelay.
     */
    private var starLevel : Int = 0
    private var sessionTypeId: Int  = 0
    private var questionSize : Int = 0
    private var poemCards :List<PoemCard> = emptyList()

    private fun showStarSettlement(starLevel :Int ,sessionTypeId:Int,questionSize:Int,cards :List<PoemCard>){
        this.starLevel = starLevel
        this.sessionTypeId = sessionTypeId
        this.questionSize = questionSize
        poemCards = cards
        // Set before playback starts and cleared only in showCardOrToSession, so a resume that
        // comes before the tone completes replays it.
        awaitingTone = true

        val tone : String
        val lottie : String
        // Star levels 1 and 2 have their own tone and animation; any other value, such as 0 or 3,
        // uses the three-star pair.
        when (starLevel) {
            1->{
                tone = "tone_one_star.mp3"
                lottie = "lottie_congratulations_one_star.json"
            }
            2->{
                tone = "tone_two_star.mp3"
                lottie = "lottie_congratulations_two_star.json"
            }
            else ->{
                tone = "tone_three_star.mp3"
                lottie = "lottie_congratulations_three_star.json"
            }
        }

        if(congratulationsStarView.visibility != View.VISIBLE ){
            congratulationsStarView.visibility = View.VISIBLE
        }
        // Lottie looks up the animation's images in the assets "images/" folder.
        congratulationsStarView.imageAssetsFolder = "images/"
        congratulationsStarView.setAnimation(lottie)
        congratulationsStarView.playAnimWithoutSystemScaleValue(congratulationsStarView)

        //设置播放恭喜音频
        MediaUtil.playMp3(tone, 1)
        val map = HashMap<String,String>()
        map["params"] = tone
        EventTracker.trackEventWithParams("second_course_finish_popup", "start_audio_star_settlement_page", map)
        // The player is read right after playMp3, so the listener is attached to the player that
        // call set up; if it is null, no listener is set for this play.
        val player = MediaUtil.getMediaPlayer()
        // This runs only after the tone finishes. CourseRefreshEvent is also posted from the
        // replay in playStarSettlementAudio.
        player?.setOnCompletionListener {
            //判断是否有抽中卡片
            showCardOrToSession()
            //发送刷新消息
            EventBus.getDefault().post(CourseActivity.CourseRefreshEvent())
            EventTracker.trackEvent("second_course_finish_popup", "finish_audio_star_settlement_page")
        }
    }

    /**
     * Runs when the tone completes. It clears the pending-tone flag and releases the player. With
     * no cards, or when courseIsExp is true, it finishes or navigates; otherwise it opens the card
     * dialog, whose click makes the same finish-or-navigate choice.
     */
    private fun showCardOrToSession(){
        LoganUtils.logDebug(TAG, "showCardOrToSession is called ${poemCards.size}")
        awaitingTone = false
        MediaUtil.releasePlayer()
        if(poemCards.isNullOrEmpty() || courseIsExp){
            val resource = CourseResourceManager.getResource(PoemScoreStore.audioUrl)
            LoganUtils.logDebug(TAG, "resource.courseModel:${resource?.courseModel}")
            // The page finishes at once only when the resource cached for PoemScoreStore.audioUrl
            // has a first course whose id equals CourseViewModel.courseId. A missing resource, an
            // empty list or a different id goes to navigateAfterDelay.
            if (resource != null
                    && !resource.courseModel.courseInfoList.isNullOrEmpty()
                    && resource.courseModel.courseInfoList[0].id == CourseViewModel.courseId) {
                EventTracker.trackEvent("second_course_finish_popup", "exit_star_settlement_page")
                finish()
            } else {
                navigateAfterDelay()
            }
        }else{
            // The resource is looked up again when the dialog is clicked, not when the dialog is
            // opened.
            dialogListener = object : DialogClickListener{
                override fun onClick(which: Int, dialog: DialogInterface) {
                    val resource = CourseResourceManager.getResource(PoemScoreStore.audioUrl)
                    LoganUtils.logDebug(TAG, "resource.courseModel:${resource?.courseModel}")
                    if (resource != null
                            && !resource.courseModel.courseInfoList.isNullOrEmpty()
                            && resource.courseModel.courseInfoList[0].id == CourseViewModel.courseId) {
                        EventTracker.trackEvent("second_course_finish_popup", "exit_star_settlement_page")
                        finish()
                    } else {
                        navigateAfterDelay()
                    }
                    EventTracker.trackEvent("second_course_finish_popup", "exit_card_dialog")
                }
            }
            CardDialogFragment.launch(poemCards, 1, this, dialogListener,stateSaved)
            EventTracker.trackEvent("second_course_finish_popup", "finish_net_star_settlement_has_card")

        }

    }

    /**
     *  延时后跳转到下一关或关闭页面
     */
    private fun navigateAfterDelay(){
        LoganUtils.logDebug(TAG, "showCongratulationsStar: AUTO_NEXT_INTERVAL")
        // Posted on the activity's own handler, so the removeCallbacksAndMessages call in
        // onDestroy cancels it if the page is destroyed within AUTO_NEXT_INTERVAL (1000 ms).
        handler.postDelayed(object : Runnable {
            override fun run() {
                LoganUtils.logDebug(TAG, "showCongratulationsStar: ${intent.getStringExtra(TAG_PAGE)}")
                // The next session is opened only when the tag extra equals SessionActivity.TAG;
                // any other tag, or none, just finishes.
                if (intent.getStringExtra(TAG_PAGE) == SessionActivity.TAG) {
                    val map = HashMap<String,String>()
                    map["params"] = (sessionTypeId).toString()
                    EventTracker.trackEventWithParams("second_course_finish_popup", "back_to_sessioin_page", map)
                    // Session type 15 finishes without opening another session and skips the
                    // finish() below through the early return.
                    if(sessionTypeId == 15){
                        finish()
                        return
                    }else {
                        LoganUtils.logDebug(TAG, "showCongratulationsStar: RouterPath.SESSION_ACTIVITY")
                        // The position passed on is the current one plus 1, so position 2 opens 3,
                        // and a missing extra gives -1 + 1 = 0. A missing progress extra falls
                        // back to 100.
                        ARouter.getInstance().build("/course/SessionActivity")
                            .withInt("session_position_key", intent.getIntExtra(EXTRA_SESSION_POSITION, -1) + 1)
                            .withInt("course_id", courseId)
                            .withInt("week_type", weekType)
                            .withString("course_session_name", intent.getStringExtra(EXTRA_COURSE_SESSION_NAME))
                            .withInt("activity_id", activityId)
                            .withInt("course_progress", intent.getIntExtra(EXTRA_RL_COURSE_PROGRESS, 100))
                            .withBoolean("course_is_exp", intent.getBooleanExtra(EXTRA_RL_COURSE_IS_EXP, false))
                            .withBoolean("course_is_last_exp", intent.getBooleanExtra(EXTRA_RL_COURSE_IS_LAST_EXP,false))
                            .navigation(this@ResultActivity)
                    }
                }

                // Reached after the route to the next session is started, or right away for other
                // tags, so this page always closes here.
                finish()
            }
        }, AUTO_NEXT_INTERVAL.toLong())
    }

    /**
     * Shows loading, requests the result for the current user, and routes success to
     * showStarSettlement and failure to the network error page.
     */
    private fun loadSessionResult(sessionId: Int, sessionTypeId: Int, questionSize: Int) {
        stateLayout?.showLoading()
        val disposable = mViewModel.result(sessionId, sessionTypeId, AuthManager.instance.userId)
                .ioToMain().subscribe(
                        object : Consumer<Any> {
                            @Throws(Exception::class)
                            override fun accept(it: Any) {
                                LoganUtils.logDebug(ResultActivity.TAG, "it:$it")
                                // The consumer receives Any, so the value is cast; anything other
                                // than a SessionResult throws a ClassCastException here.
                                val result = it as SessionResult
                                // Loading is swapped for content only if it is still showing; the
                                // star view is then driven by showStarSettlement.
                                if (stateLayout?.isLoading()!!) {
                                    stateLayout!!.hideLoading()
                                    stateLayout!!.showContent()
                                }
                                runOnUiThread {
                                    showStarSettlement(result.starVal,sessionTypeId,questionSize, result.poemCardInfo)
                                    EventTracker.trackEvent("second_course_finish_popup", "finish_net_star_settlement")
                                }
                            }
                        }, object : Consumer<Any> {
                    @Throws(Exception::class)
                    override fun accept(it: Any) {
                        val throwable = it as Throwable
                        // Every error shows the network error page with retry. Only HTTP,
                        // unknown-host and timeout errors are also tracked.
                        if (stateLayout?.isLoading()!!) {
                            stateLayout!!.hideLoading()
                        }
                        stateLayout?.showNetworkError()
                        // The third test is true exactly when the throwable is a
                        // SocketTimeoutException.
                        if (throwable is HttpException || throwable is UnknownHostException || (throwable as? SocketTimeoutException) is SocketTimeoutException) {
                            val properties = HashMap<String,String>()
                            properties["course"] = PoemScoreStore.resultPath
                            properties["condition"] = "结果页"
                            AnalyticsTracker.trackEvent(ResultActivity.ENTER_NEWWORK_ERROR_PAGE, AnalyticsTracker.buildParams(properties))
                        }
                        throwable.printStackTrace()
                    }
                }
                )
        // The subscription is kept in mDisposable, which is inherited from MvvmActivity.
        disposable.addTo(mDisposable)
    }

    /**
     * Shows loading before reloading. If the extras are invalid, readIntentAndLoad returns before
     * any request, and the loading state stays on screen.
     */
    override fun onRetryClick() {
        stateLayout?.showLoading()
        readIntentAndLoad()
    }

    /**
     * Created with the activity, so it runs on the thread that constructed it; it carries
     * navigateAfterDelay's runnable.
     */
    private val handler = Handler()
    /**
     * super is not called, so the back key does nothing; the page closes only through the finish()
     * calls in this class.
     */
    override fun onBackPressed() {
        // 防止点击返回键
    }

    private var skipFirstResume = true
    /**
     * True from the moment a result is shown until its tone completes and showCardOrToSession
     * runs.
     */
    private var awaitingTone = false
    /**
     * Works with onPause, which releases the player mid-tone; this is where an interrupted tone is
     * started again.
     */
    override fun onResume() {
        super.onResume()
        /**
         * 防止第一次启动执行该方法，原本是只需要执行 onCreate 方法
         */
        if (skipFirstResume) {
            skipFirstResume = false
            return
        }
        // The tone is replayed only once the result is shown and before its tone has finished.
        if (awaitingTone) {
            playStarSettlementAudio()
        }
    }

    /**
     * Replays the tone chosen by starLevel; the animation is replayed only on API 26 (O) and
     * above, while older devices get the tone alone.
     */
    private fun playStarSettlementAudio(){
        val tone : String
        val lottie : String
        // Same star-to-asset mapping as showStarSettlement: levels 1 and 2 have their own files
        // and anything else uses the three-star pair.
        when(starLevel){
            1->{
                tone = "tone_one_star.mp3"
                lottie = "lottie_congratulations_one_star.json"
            }
            2->{
                tone = "tone_two_star.mp3"
                lottie = "lottie_congratulations_two_star.json"
            }
            else ->{
                tone = "tone_three_star.mp3"
                lottie = "lottie_congratulations_three_star.json"
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if(congratulationsStarView.visibility != View.VISIBLE ){
                congratulationsStarView.visibility = View.VISIBLE
            }
            congratulationsStarView.imageAssetsFolder = "images/"
            congratulationsStarView.setAnimation(lottie)
            congratulationsStarView.playAnimWithoutSystemScaleValue(congratulationsStarView)
        }

        //设置播放恭喜音频
        val map = HashMap<String,String>()
        map["params"] = tone
        EventTracker.trackEventWithParams("second_course_finish_popup", "start_audio_star_settlement_page", map)
        // Here the tracking event is sent before playback starts, while showStarSettlement sends
        // it after.
        MediaUtil.playMp3(tone, 1)

        // The released player from before the pause is gone, so the completion listener is
        // attached again to the player that this playMp3 call set up.
        val player = MediaUtil.getMediaPlayer()
        // Like the first play, this listener posts CourseRefreshEvent.
        player?.setOnCompletionListener {
            showCardOrToSession()
            EventBus.getDefault().post(CourseActivity.CourseRefreshEvent())
            EventTracker.trackEvent("second_course_finish_popup", "finish_audio_star_settlement_page")
        }
    }

    override fun onDestroy() {
        // Drops the pending navigateAfterDelay runnable, so it cannot start a route or call
        // finish() after the page is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Stops the tone when the page leaves the foreground; awaitingTone stays true, so onResume
        // can replay it.
        MediaUtil.releasePlayer()
    }

    companion object {

        private val TAG = "ResultActivity"
        /**
         * Delay in milliseconds used by navigateAfterDelay before it routes or finishes.
         */
        private val AUTO_NEXT_INTERVAL = 1000

        private val EXTRA_SESSION_POSITION = "session_position"
        private val EXTRA_SESSION_ID = "session_id"
        private val EXTRA_SESSION_TYPE_ID = "session_type_id"
        private val EXTRA_QUESTION_SIZE = "question_size"
        private val EXTRA_COURSE_SESSION_NAME = "course_session_name"
        private val EXTRA_RL_COURSE_ID = "course_id"
        private val EXTRA_RL_WEEK_TYPE = "week_type"
        private val EXTRA_RL_COURSE_IS_EXP = "course_is_exp"
        private val EXTRA_TEST_SCORE = "test_score"
        private val TAG_PAGE = "tag"
        /**
         * Holds the same "activity_id" key that onCreate reads as a literal.
         */
        private val EXTRA_RL_ACTIVITY_ID = "activity_id"
        private val EXTRA_RL_COURSE_PROGRESS = "course_progress"
        private val EXTRA_RL_COURSE_IS_LAST_EXP = "course_is_last_exp"


        private val ENTER_NEWWORK_ERROR_PAGE = "read_enter_network_error_page"

        /**
         * Writes every extra that readIntentAndLoad and navigateAfterDelay read. courseProgress
         * defaults to 0 here, so the 100 fallback in navigateAfterDelay is not reached through
         * this builder.
         */
        fun createIntent(
                context: Context,
                sessionPosition: Int,
                sessionId: Int,
                sessionTypeId: Int,
                questionSize: Int,
                courseSessionName: String,
                courseId: Int,
                weekType: Int,
                pageTag: String,
                activityId: Int = 0,
                courseProgress: Int = 0,
                courseIsExp: Boolean = false,
                courseIsLastExp: Boolean = false
        ): Intent {
            val intent = Intent(context, ResultActivity::class.java)
            intent.putExtra(EXTRA_SESSION_POSITION, sessionPosition)
            intent.putExtra(EXTRA_SESSION_ID, sessionId)
            intent.putExtra(EXTRA_SESSION_TYPE_ID, sessionTypeId)
            intent.putExtra(EXTRA_QUESTION_SIZE, questionSize)
            intent.putExtra(EXTRA_COURSE_SESSION_NAME, courseSessionName)
            intent.putExtra(EXTRA_RL_COURSE_ID, courseId)
            intent.putExtra(EXTRA_RL_WEEK_TYPE, weekType)
            intent.putExtra(TAG_PAGE, pageTag)
            intent.putExtra(EXTRA_RL_ACTIVITY_ID,activityId)
            intent.putExtra(EXTRA_RL_COURSE_PROGRESS,courseProgress)
            intent.putExtra(EXTRA_RL_COURSE_IS_EXP,courseIsExp)
            intent.putExtra(EXTRA_RL_COURSE_IS_LAST_EXP,courseIsLastExp)
            return intent
        }

        /**
         * Leaves out week type, course progress and course_is_exp, so this activity reads them
         * back as 0, 100 and false.
         */
        fun createTestIntent(
                context: Context,
                sessionPosition: Int,
                sessionId: Int,
                sessionTypeId: Int,
                questionSize: Int,
                courseSessionName: String,
                courseId: Int,
                testScore: Int,
                pageTag: String,
                activityId: Int
        ): Intent {
            val intent = Intent(context, ResultActivity::class.java)
            intent.putExtra(EXTRA_SESSION_POSITION, sessionPosition)
            intent.putExtra(EXTRA_SESSION_ID, sessionId)
            intent.putExtra(EXTRA_SESSION_TYPE_ID, sessionTypeId)
            intent.putExtra(EXTRA_QUESTION_SIZE, questionSize)
            intent.putExtra(EXTRA_COURSE_SESSION_NAME, courseSessionName)
            intent.putExtra(EXTRA_TEST_SCORE, testScore)
            intent.putExtra(TAG_PAGE, pageTag)
            intent.putExtra(EXTRA_RL_COURSE_ID,courseId)
            intent.putExtra(EXTRA_RL_ACTIVITY_ID,activityId)
            // Written explicitly as false, so the next session is always told this is not the last
            // course_is_exp session.
            intent.putExtra(EXTRA_RL_COURSE_IS_LAST_EXP,false)
            return intent
        }
    }

}
