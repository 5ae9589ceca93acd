/*
 * A picture-recitation question view that shows a background image, records the learner reading
 * the answer text, and reacts to the evaluation score. showQuestion starts a recording, and
 * startRecord posts an automatic stop after RECORD_TIME. handleEvaluateResult then either ends the
 * question with SKIP_TO_NEXT or uses repeat and showTips to replay prompts and send SHOW_QUESTION
 * again. handleHoleWords measures the spoken span from word frame ranges, cuts the recording to
 * that span and, on success, builds a captioned copy of the background and a video from it.
 * repeatCount is the state shared across showQuestion, handleEvaluateResult, repeat and
 * reciteResultIsSuccess.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.ixtavan.ei.common.utils.ClickTracker
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.lib.speech.result.SpeechResult
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.data.QAnswer
import com.baijiahulian.maodou.course.data.QBody
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.data.vo.VoiceResult
import com.baijiahulian.maodou.learntools.ui.PictureReciteActivity
import com.baijiahulian.maodou.ui.callback.ResultCallback
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.ui.widgets.FontTypefaces
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.view.AudioRecorderView
import com.valdenix.maodou.poetry.R

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import me.jessyan.autosize.utils.AutoSizeUtils

class QPictureReciteView : BaseEvaluationQuestionView {

    companion object {
        /**
         * Each startRecord call posts a stopRecord after this many milliseconds (8000), whatever
         * timeLimitSec it was given.
         */
        private const val RECORD_TIME = 8 * 1000L
        /**
         * Used with repeatCount to report how many earlier attempts failed: on the first attempt 3
         * - 3 = 0, on the second 3 - 2 = 1.
         */
        private const val MAX_REPEAT_COUNT = 3
        const val TAG = "QPictureReciteView"

        /******************************诗词朗诵图片字段*************************************/
        const val RESULT_WIDTH = 1280
        /**
         * Output frame size for the captioned picture and the generated video; drawCaption scales
         * images to this height and crops them to this width.
         */
        const val RESULT_HEIGHT = 720

        const val RECITE_PATH = "recite"
        const val PICTURE_PATH = "picture"
        const val FINALLY_PATH = "finally"
        const val OUTPUT_PATH = "output"
        const val VIDEO_PATH = "video"

    }

    /**
     * Attempts left. The value 3 marks the first attempt, which goes through transferAnim. repeat
     * lowers it by one per failed try, and 0 ends the question.
     */
    private var repeatCount = 3
    /**
     * Resolved path of the first body's audio, filled in just before it is replayed between
     * attempts.
     */
    private var followUpVoiceFilePath: String? = null
    private var timer: Timer? = null

    /**
     * All four constructors run the same sequence: put the recorder view into wave mode, bind it
     * as the recording view, then run the init steps, which create the record folder.
     */
    constructor(context: Context) : super(context) {
        findViewById<AudioRecorderView>(R.id.audioRecorderView).switchWaveMode(true)
        bindAudioRecordView(findViewById<AudioRecorderView>(R.id.audioRecorderView))
        initData()
        initView()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?):super(context, attrs){
        findViewById<AudioRecorderView>(R.id.audioRecorderView).switchWaveMode(true)
        bindAudioRecordView(findViewById<AudioRecorderView>(R.id.audioRecorderView))
        initData()
        initView()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int):super(context, attrs,defStyle){
        findViewById<AudioRecorderView>(R.id.audioRecorderView).switchWaveMode(true)
        bindAudioRecordView(findViewById<AudioRecorderView>(R.id.audioRecorderView))
        initData()
        initView()
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle1: Int,defStyle2: Int):super(context, attrs,defStyle1, defStyle2){
        findViewById<AudioRecorderView>(R.id.audioRecorderView).switchWaveMode(true)
        bindAudioRecordView(findViewById<AudioRecorderView>(R.id.audioRecorderView))
        initData()
        initView()
        initListener()
    }

    /**
     * Creating the record folder here means it exists before any recording writes into
     * recordFileCacheDir.
     */
    private fun initData() {
        createRecordFolder()
    }

    private fun initView() {

    }

    private fun initListener() {

    }

    override fun getLayoutId(): Int {
        return R.layout.q_picture_recite_layout
    }

    override fun getType(): Int {
        return 9
    }


    override fun needToPlayEnterAnim(): Boolean {
        return false
    }

    override fun needTips(): Boolean {
        return false
    }

    /**
     * Pending handler work is cleared first so the delayed stopRecord and the delayed replay or
     * re-show posts cannot run after release; then recording and the timer are stopped before the
     * base release.
     */
    override fun releaseQuestion() {
        LoganUtils.logDebug(TAG, "releaseQuestion")
        questionHandler?.removeCallbacksAndMessages(null)
        cancelRecord()
        timer?.cancel()
        super.releaseQuestion()
    }

    /**
     * verifyActivity guards against showing once the host activity is gone. voiceContent is taken
     * from the first answer's text and serves as the evaluation target and the reference for
     * cluHoleWords.
     */
    override fun showQuestion() {
        super.showQuestion()
        if (!verifyActivity()) return
        LoganUtils.logDebug(TAG, "showQuestion")
        findViewById<ConstraintLayout>(R.id.pictureReciteView).visibility = View.VISIBLE;
        voiceContent = (question.qAnswer[0] as QAnswer).text;
        // Only the first attempt goes through transferAnim. Because needToPlayEnterAnim returns
        // false, transferAnim calls onAnimEnd at once, so recording starts immediately on both
        // branches.
        if(repeatCount == 3){
            // 第一次上麦
            transferAnim(true, object : AnimationListener {
                override fun onAnimStart() {
                }

                override fun onAnimEnd() {
                    startRecord()
                }
            })
        }else{
            startRecord()
        }
    }

    override fun startEvaluateAudio(evaText: String, categoryType: Int) {
        super.startEvaluateAudio(evaText, categoryType)
    }

    override fun evaluatorError() {
        super.evaluatorError()
    }

    override fun evaluatorSuccess(voiceResult: VoiceResult) {
        super.evaluatorSuccess(voiceResult)
    }

    /**
     * Nulling the field makes repeated calls from onRemoved and onActivityDestroy do nothing.
     */
    private fun cancelTimer() {
        LoganUtils.logDebug(TAG, "cancelTimer() called")
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Creates a timer that fires every 100 ms starting immediately, then begins recording;
     * cancelTimer is its counterpart.
     */
    private fun startTimer() {
        LoganUtils.logDebug(TAG, "startTimer() called")
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
            }
        }, 0, 100)
        startRecord()
    }

    override fun onRemoved() {
        cancelTimer()
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        cancelTimer()
    }

    /**
     * Sets the haStop flag and resets the recorder widget's visual state.
     */
    private fun stopVoice() {
        haStop = true;
        findViewById<AudioRecorderView>(R.id.audioRecorderView).clearStatus();
    }

    override fun cloudExitAnimEnd() {
        LoganUtils.logDebug(TAG, "cloudExitAnimEnd: ")
    }

    override fun cloudEnterAnimEnd() {

    }

    /**
     * An enter transition with no enter animation finishes synchronously by calling the listener.
     * The exit path also resets the root background through qListener before animating the
     * background image out.
     */
    override fun transferAnim(isEnter: Boolean, listener: AnimationListener?) {
        Log.d(TAG, "transferAnim : $isEnter")
        if (isEnter && !needToPlayEnterAnim()) {
            listener?.onAnimEnd();
            return;
        }
        if (isEnter) {
            AnimationUtils.transferEnterAnim(findViewById<ImageView>(R.id.questionBgImg), listener)
        } else {
            qListener?.setRootViewBg(0)
            AnimationUtils.transferExitAnim(findViewById<ImageView>(R.id.questionBgImg), listener)
        }
    }

    /**
     * Makes the background visible and loads it before queuing SHOW_QUESTION, so the image is in
     * place when the question is shown.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        findViewById<ImageView>(R.id.questionBgImg).visibility = View.VISIBLE
        setBgImg()
        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
    }


    /**
     * The background comes from qCont3 via ResourceManager; if it cannot be resolved, the current
     * drawable is kept.
     */
    private fun setBgImg() {
        val file = ResourceManager.getFile(question.qCont3);
        val bgFile: String? = file?.absolutePath
        LoganUtils.logDebug(
            TAG,
            "setBgImg $bgFile"
        )
        if (!bgFile.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.questionBgImg)
                .setImageDrawable(FileUtils2.loadDrawable(context, bgFile))
        }
    }

    /**
     * The stop is posted before the base recording starts and fires after RECORD_TIME. Every
     * attempt posts its own stop, and releaseQuestion clears any that are still pending. The
     * background is reloaded on each attempt.
     */
    override fun startRecord(
        timeLimitSec: Long,
        recordCallback: RecordCallback?
    ) {
        questionHandler?.postDelayed({
            LoganUtils.logDebug(TAG, "stopRecord $timeLimitSec");
            findViewById<AudioRecorderView>(R.id.audioRecorderView).stopRecord();
        }, RECORD_TIME)
        setBgImg()
        LoganUtils.logDebug(TAG, "startRecord $timeLimitSec")
        super.startRecord(timeLimitSec, recordCallback)
    }

    /**
     * Creating the audio directory here matters because handleHoleWords joins getAudioDir with
     * this name to build the cut-audio target path.
     */
    override fun getRecordFileName(): String {
        val recordFilePath = File(PictureReciteActivity.getAudioDir())
        if (!recordFilePath.exists()) {
            recordFilePath.mkdirs()
        }
        return FileUtils2.getAudioFileName(question)
    }


    /**
     * Points recordFileCacheDir at the activity's record directory and creates it when missing.
     */
    override fun createRecordFolder() {
        recordFileCacheDir = File(PictureReciteActivity.getRecordDir())
        if (recordFileCacheDir == null || !recordFileCacheDir!!.exists())
            recordFileCacheDir?.mkdirs()
    }

    /**
     * The message is built up front but sent only when the question ends. A successful evaluation
     * still counts as a pass only when score is exactly 3; any other score, or a failed
     * evaluation, goes to repeat.
     */
    override fun handleEvaluateResult() {
        LoganUtils.logDebug(TAG, "handleEvaluateResult :" + isEvaluateSuccess)
        val msg = Message.obtain()
        msg.what = SKIP_TO_NEXT
        resultModel.repeatCount = MAX_REPEAT_COUNT - repeatCount
        msg.obj = resultModel
        if (isEvaluateSuccess) {
            // Example: on the second attempt with score 3, resultModel.repeatCount is 1, the
            // success icon and coloured text appear, SKIP_TO_NEXT is sent, and the success sound
            // plays.
            if (score == 3) {
                reciteResultIsSuccess(score == 3,createContent(resultModel.error, resultModel.content))
                questionHandler?.sendMessage(msg)
                playAudioWhenFinished(score == 3)
            } else {
                repeat(msg)
            }
        } else {
            repeat(msg)
        }
    }

    /**
     * Playback is asynchronous: ClickTracker loads the raw clip and plays it only in the
     * load-complete callback.
     */
    private fun playAudioWhenFinished(correct: Boolean) {
        val audioResId = if (correct) R.raw.recite_success else R.raw.recite_fail
        ClickTracker.getInstance().load(audioResId, SoundPool.OnLoadCompleteListener { _, _, _ ->
            ClickTracker.getInstance().play()
        }, context)
    }

    /**
     * Trace: 3 -> 2 -> 1 show tips and retry; the third failure drops it to 0, so the result is
     * shown with the fail icon, SKIP_TO_NEXT is sent and the fail sound plays. The question
     * therefore gets three attempts. The count is lowered before reciteResultIsSuccess so that
     * method sees 0 on the last try.
     */
    private fun repeat(msg: Message) {
        repeatCount--
        if (repeatCount == 0) {
            reciteResultIsSuccess(score == 3, createContent(resultModel.error, resultModel.content))
            questionHandler?.sendMessage(msg)
            playAudioWhenFinished(score == 3)
        } else {
            reciteResultIsSuccess(score == 3, createContent(resultModel.error, resultModel.content))
            showTips()
        }
    }

    /**
     * Chains the follow-up prompt on the completion of the recite-again clip; if no player is
     * available, it moves on directly.
     */
    private fun showTips() {
        MediaUtil.playMp3("recite_again.mp3", 1)
        val player = MediaUtil.getMediaPlayer()
        if (player != null) {
            player.setOnCompletionListener {
                showQuestionTip()
            }
        } else {
            showQuestionTip()
        }
    }

    /**
     * There are three paths. With body audio, the clip plays after 600 ms and the view re-shows
     * when it completes. If that audio cannot be resolved, the view re-shows right away. Without
     * body audio, it re-shows after a 3 s pause. Every path clears the result UI before sending
     * SHOW_QUESTION.
     */
    private fun showQuestionTip() {
        val titleAudio = (question.qBody[0] as QBody).audio;
        if (titleAudio.isNotEmpty()) {
            val followUpCompleteListener: MediaPlayer.OnCompletionListener =
                MediaPlayer.OnCompletionListener {
                    LoganUtils.logDebug(TAG, "followUp omComplete() called")
                    // The player is released before the next attempt so the recording does not run
                    // alongside it.
                    MediaUtil.releasePlayer()
                    resetQuestion()
                    questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                }
            val followUpPreparedListener: MediaPlayer.OnPreparedListener =
                MediaPlayer.OnPreparedListener {
                    LoganUtils.logDebug(TAG, "followUp onPrepared() called")
                }
            questionHandler?.postDelayed({
                LoganUtils.logDebug(TAG, "showQuestion postDelayed: ")
                followUpVoiceFilePath = ResourceManager.getFile(titleAudio)?.absolutePath
                if (!TextUtils.isEmpty(followUpVoiceFilePath)) {
                    MediaUtil.playMp3(followUpVoiceFilePath!!, 0)
                    MediaUtil.getMediaPlayer()?.setOnPreparedListener(
                        followUpPreparedListener
                    )
                    MediaUtil.getMediaPlayer()?.setOnCompletionListener(
                        followUpCompleteListener
                    )
                } else {
                    resetQuestion()
                    questionHandler?.sendEmptyMessage(SHOW_QUESTION)
                }
            }, 600)
        } else {
            questionHandler?.postDelayed({
                resetQuestion()
                questionHandler?.sendEmptyMessage(SHOW_QUESTION)
            }, 3000)
        }
    }

    /**
     * Clears the coloured answer text and both result icons so the next attempt starts from a
     * blank state.
     */
    private fun resetQuestion() {
        findViewById<FontTextView>(R.id.questionTitleTextView).text = ""
        findViewById<ImageView>(R.id.reciteFailImageView).visibility = View.GONE
        findViewById<ImageView>(R.id.reciteSuccessImageView).visibility = View.GONE
    }

    /**
     * Colours one character per error index. Example: content "abcd" with error [0, 2] colours a
     * and c. Each index must lie inside content, since spannable[index] is read to size the span.
     */
    private fun createContent(
        error: List<Int>,
        content: String
    ): SpannableStringBuilder {
        val spannable = SpannableStringBuilder(content)
        LoganUtils.logDebug("PictureReciteResultActivity", "error : $error")
        for (index in error) {
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.color_F46A42
                    )
                ),
                index,
                index + spannable[index].toString().length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        return spannable
    }

    /**
     * The spoken span runs from the first word's frame start to the last word's frame end, each
     * multiplied by 10. Example: frames 50 and 320 give start 500 and end 3200, so during = 2.7 +
     * 1.0 = 3.7.
     */
    override fun handleHoleWords(result: SpeechResult, temp: List<PoemScore>) {
        val headAndTail = cluHoleWords(result,voiceContent,temp[temp.size-1]);
        poemScoreList.add(headAndTail);
        var start = -1;
        var end = -1;
        result.wordInfos.forEach {
            if (start < 0) {
                start = it.baseInfo.frameRange.start * 10
            }
            end = it.baseInfo.frameRange.end * 10
        }
        // An empty wordInfos leaves start and end at -1, so the whole-utterance frame range is
        // used instead.
        if (start == -1) {
            start = result.baseInfo.frameRange.start * 10
        }
        if (end == -1) {
            end = result.baseInfo.frameRange.end * 10
        }

        // An inverted word range also falls back to the whole-utterance range, so the cut length
        // is not negative.
        if(start > end){
            start = result.baseInfo.frameRange.start * 10;
            end = result.baseInfo.frameRange.end * 10;
        }

        resultModel.during = ((end - start) / 1000.0) + 1.0;
        LoganUtils.logDebug(TAG, "Record voice start : $start   end : $end")

        // Cutting and video creation happen only when a recording file path exists.
        if (!mAudioFile?.path.isNullOrEmpty()) {
            val audioAndVideoName = PictureReciteActivity.getAudioDir()+File.separator+getRecordFileName();

            LoganUtils.logDebug(TAG, "handleHoleWords targetPath $audioAndVideoName")

            val recordFilePath = File(PictureReciteActivity.getRecordDir())
            if (!recordFilePath.exists()) {
                LoganUtils.logDebug(TAG, "handleHoleWords create ${recordFilePath.path}");
                recordFilePath.mkdirs()
            }

            // Start is passed as a seconds string and length as seconds; with the example above,
            // that is "0.5" and 2.7.
            MediaUtils.cutAudio(
                mAudioFile!!.path,
                (start / 1000.0).toString(),
                (end-start) / 1000.0,
                0.0,
                audioAndVideoName,
                object : ResultCallback {
                    // The captioned background is rendered only after the audio cut succeeds. If
                    // the background is missing, an empty image path is handed to
                    // createVideoFromImage.
                    override fun onSuccess() {
                        LoganUtils.logDebug(TAG, "MediaUtils.cutAudio onSuccess")
                        val bgFile: String? = ResourceManager.getFile(question.qCont3)?.absolutePath

                        var bgFilePath = bgFile
                        if(!bgFilePath.isNullOrEmpty()){
                           //新增字幕
                            bgFilePath = addCaption(bgFilePath, (question.qAnswer[0] as QAnswer).text)
                        }
                        LoganUtils.logDebug(TAG, "handleHoleWords bgFilePath $bgFilePath")

                        val audioAndVideoPath = PictureReciteActivity.getVideoDir();
                        val destFolderFile = File(audioAndVideoPath);
                        if(!destFolderFile.exists() ){
                            destFolderFile.mkdirs()
                            LoganUtils.logDebug(TAG, "handleHoleWords createMp4ByImage destFolderFile ${destFolderFile.path}");
                        }

                        // The video is named by questionId, so re-recording the same question
                        // reuses one path. The file is created ahead of time if absent.
                        val videoFilePath = audioAndVideoPath+File.separator+question.questionId+".mp4"
                        var destFile = File(videoFilePath);
                        if(!destFile.exists()){
                            destFile.createNewFile();
                            LoganUtils.logDebug(TAG, "handleHoleWords createMp4ByImage destFile $videoFilePath");
                        }

                        // The video length uses the same one-second padding as resultModel.during.
                        MediaUtils.createVideoFromImage(bgFilePath?:"",videoFilePath,(end - start) / 1000.0 + 1,RESULT_WIDTH, RESULT_HEIGHT)
                    }

                    override fun onFailed() {
                        LoganUtils.logDebug(TAG, "MediaUtils.cutAudio onFailed")
                    }
                })
        }
    }
    /**
     * The image is decoded toward 1280x720; if decoding yields null, the uncaptioned background
     * path is returned unchanged.
     */
    private fun addCaption(bgFile: String, text: String) =
        decodeBitmapFromFile(bgFile,RESULT_WIDTH,RESULT_HEIGHT)?.let { saveBitmapFile(drawCaption(it,text)) } ?: bgFile

    /**
     * The image is scaled to a height of 720 while keeping its aspect ratio. Example: 1920x1080
     * uses scale 0.667 and gives 1280x720. 2000x1000 uses scale 0.72 and gives 1440x720, which is
     * then centre-cropped by 80 px on each side. Narrower results are left uncropped. Each
     * intermediate bitmap is recycled once replaced.
     */
    private fun drawCaption(bitmap: Bitmap, caption: String): Bitmap {
        val config = if (bitmap.config == null) Bitmap.Config.ARGB_8888 else bitmap.config
        val scale = RESULT_HEIGHT / bitmap.height.toFloat()
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        val resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
                matrix, false)
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        val w = resizedBitmap.width
        val h = resizedBitmap.height
        var result = resizedBitmap
        if(w > RESULT_WIDTH){
            result = Bitmap.createBitmap(resizedBitmap, (w - RESULT_WIDTH)/2, 0, RESULT_WIDTH, h, null, false);
            if (!resizedBitmap.isRecycled) {
                resizedBitmap.recycle()
            }
        }
        val canvas = Canvas(result!!)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        paint.typeface = FontTypefaces.getZhunyuanTypeface1()
        paint.textSize = AutoSizeUtils.dp2px(context, 22f).toFloat()
        paint.setShadowLayer(1f,0f,2f, Color.parseColor("#271302"));
        val bounds = Rect()
        paint.getTextBounds(caption, 0, caption.length, bounds)
        // The caption is centred horizontally from its measured bounds, with its baseline at 76.8%
        // of the image height.
        canvas.drawText(caption, ((result?.width ?: 0) - bounds.width()) /2f, (result?.height ?: 0) * 0.768f, paint)

        LoganUtils.logDebug(TAG, "drawCaption caption : $caption")
        return result!!
    }


    /**
     * 保存本地字幕
     */
    fun saveBitmapFile(bitmap: Bitmap): String {
        // Writes the image as questionId.png in the picture directory, deleting any earlier file
        // first. The rebuilt path is returned whether or not compress reported success.
        val path = PictureReciteActivity.getPictureDir()
        val file = File(path+File.separator+question.questionId+".png")
        val parentDirPath = file.parentFile.path
        val parentDirFile = File(parentDirPath)
        if (!parentDirFile.exists()) {
            parentDirFile.mkdirs()
        }
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        var out: BufferedOutputStream? = null
        try {
            out = BufferedOutputStream(FileOutputStream(file))
            val b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            LoganUtils.logDebug(TAG, "saveBitmapFile ${b}}")
        } catch (e: IOException) {
            e.printStackTrace()
            LoganUtils.logDebug(TAG, "saveBitmapFile error $e")
        } finally {
            if (out != null) {
                out.flush()
                out.close()
            }
            LoganUtils.logDebug(TAG, "saveBitmapFile finally}")
        }


        return PictureReciteActivity.getPictureDir()+File.separator+question.questionId+".png"
    }

    /**
     * Success and fail icons change only on a pass or on the last attempt (repeatCount 0), so
     * intermediate failures just show the coloured text.
     */
    fun reciteResultIsSuccess(isSuccess: Boolean, content: SpannableStringBuilder) {
        if (repeatCount == 0 || isSuccess) {
            if (isSuccess) {
                findViewById<ImageView>(R.id.reciteFailImageView).visibility = View.GONE
                findViewById<ImageView>(R.id.reciteSuccessImageView).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.reciteFailImageView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.reciteSuccessImageView).visibility = View.GONE
            }
        }
        findViewById<FontTextView>(R.id.questionTitleTextView).text = content
        findViewById<FontTextView>(R.id.questionTitleTextView).visibility = View.VISIBLE
    }

}
