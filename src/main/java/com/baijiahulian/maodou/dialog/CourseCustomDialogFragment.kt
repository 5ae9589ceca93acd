/*
 * Runs a customized-course dialog in three stages: an intro image with a voice clip, a Lottie
 * "doing" animation, and an end image with a second voice clip. The argument list supplies the
 * image and voice for the intro at index 0 and for the end stage at index 1. Tapping the intro
 * image starts the animation, which schedules submitCustomize on the handler 3000 ms later. That
 * delayed call sends the consume-ticket request and switches to the end stage. Audio is released
 * on pause, and any pending delayed call is cleared on destroy.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.NetworkUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.data.vo.CustomizeBean
import com.baijiahulian.maodou.home.CourseCustomizedEvent
import com.baijiahulian.maodou.utils.LottiePlayUtils
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.bumptech.glide.Glide
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.fragment_course_custom.*
import org.greenrobot.eventbus.EventBus

class CourseCustomDialogFragment : BaseDialogFragment<CourseViewModel>() {
    /**
     * Uses the looper of the thread that constructs the fragment. It holds the delayed submit
     * posted by scheduleSubmit until onDestroy clears it.
     */
    private val handler = Handler()
    /**
     * Set in initData from the arguments. Only indices 0 and 1 are read, and only when the list
     * has more than one entry.
     */
    private lateinit var dataList : ArrayList<CustomizeBean?>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = LayoutInflater.from(context)
        .inflate(R.layout.fragment_course_custom, container, true)

    /**
     * initData must run first, because submitCustomize, which is reached from a click, reads the
     * dataList it sets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListeners()
    }

    override fun onPause() {
        super.onPause()
        MediaUtil.releasePlayer()
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createCourseViewModel()
    }

    private fun initData() {
        // If this argument is missing or is not a list, the cast below throws. Callers must
        // therefore put an ArrayList under this key.
        val serializable = arguments?.getSerializable("list_customizeBean")
        dataList = (serializable as ArrayList<CustomizeBean?>)
        // With fewer than two entries, no visibility is changed here and no voice plays, so the
        // layout's own defaults stay in effect.
        if (dataList.size>1){
            Glide.with(requireActivity()).load(dataList[0]?.imgUrl).into(dialogStartBackgroundImageView)
            dialogStartBackgroundImageView.visibility = View.VISIBLE
            closeImageView.visibility = View.VISIBLE
            courseCustomLottieAnimationView.visibility = View.GONE
            dialogEndBackgroundImageView.visibility = View.GONE
            playVoice(dataList[0]?.voiceUrl)
        }
    }

    private fun initListeners() {
        closeImageView.setOnClickListenerWithEffect {
            // 关闭对话框
            dismiss()
        }
        // Moves from the intro stage to the doing stage. It hides the close button for the length
        // of the animation and puts a white background behind it.
        dialogStartBackgroundImageView.setOnClickListenerWithoutEffect {
            closeImageView.visibility = View.GONE
            dialogStartBackgroundImageView.visibility = View.GONE
            courseCustomLottieAnimationView.visibility = View.VISIBLE
            requireView().background = requireActivity().getDrawable(R.color.white)
            playDoingAnimation()
        }
        dialogEndBackgroundImageView.setOnClickListenerWithoutEffect {
            dismiss()
        }
    }

    /**
     * 开始播放doing动画
     */
    private fun playDoingAnimation() {
        LottiePlayUtils.playAnimation(
            courseCustomLottieAnimationView,
          "course_custom/doing_dialog/course_custom_ing.json",
          "course_custom/doing_dialog/images")

        MediaUtil.playMp3("start_custom_course.mp3", 1) // 播放音乐
        // The submit runs 3000 ms later. If the fragment is destroyed before then, onDestroy
        // removes the callback and no request is sent.
        scheduleSubmit(3000)
    }

    private fun submitCustomize() {
        // Consumes a ticket for the current user. On success, CourseCustomizedEvent is posted to
        // EventBus subscribers. On failure, the error is only printed and no event is posted.
        val disposable = mViewModel.fetchConsumeTicket(AuthManager.instance.uid)
            .ioToMain()
            .subscribe({
                // 定制课程成功，发送事件
                EventBus.getDefault().post(CourseCustomizedEvent())
                LoganUtils.instance.logDebug("BaseDialogFragment", "clickCustomize: $it")
            }, {
                it.printStackTrace()
            })
        // Collected with the fragment's other subscriptions in disposables.
        disposable.addTo(disposables)
        // The end stage appears right after the request is sent, without waiting for its result,
        // and only when index 1 exists.
        if (dataList.size>1){
            closeImageView.visibility = View.VISIBLE
            playVoice(dataList[1]?.voiceUrl)
            requireView().background = requireActivity().getDrawable(R.color.color_B2000000)
            courseCustomLottieAnimationView.visibility = View.GONE
            dialogEndBackgroundImageView.visibility = View.VISIBLE
            Glide.with(requireActivity()).load(dataList[1]?.imgUrl) .into(dialogEndBackgroundImageView)

        }

    }

    private fun playVoice(voiceUrl: String?) {
        // TextUtils.isEmpty is also true for null, so the !! below is reached only with a
        // non-empty URL. When there is no network, the voice is skipped without notice.
        if (NetworkUtils.isNetworkConnected() && !TextUtils.isEmpty(voiceUrl)) {
            MediaUtil.playMp3(voiceUrl!!,2)
        }
    }

    /**
     * @param delayMillis 延迟多长时间执行
     */
    private fun scheduleSubmit(delayMillis: Long) {
        this.handler.postDelayed(Runnable {
            submitCustomize()
        }, delayMillis)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message on this handler, including a
        // delayed submit that has not run yet.
        handler.removeCallbacksAndMessages(null)
    }

    override fun isFullScreen() = true

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

    }

}
