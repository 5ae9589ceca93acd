/*
 * Runs the poem radio screen. It loads the radio list through the shared view model, starts
 * RadioPoemService with that list, and then mirrors what the service reports in the cover, title,
 * list, progress bar and play button. After the start, button taps and scrubbing reach the service
 * as EventBus posts of ActionCode or TimeValue. RadioPlayEvent and RadioProgressEvent coming back
 * drive updateNowPlayingUI and updateProgress. Position is held in two places that locatePosition
 * writes together: currentPosition here and the static RadioPoemService.currentRadioPosition. The
 * fragment registers with EventBus once its views exist and unregisters in onDestroyView, where
 * its animators are also stopped.
 */
package com.baijiahulian.maodou.radio.poem

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.dialog.CheckPushDialog
import com.baijiahulian.maodou.radio.manager.RadioPlayManager
import com.baijiahulian.maodou.radio.model.RadioInfo
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.ui.RadioPlayEvent
import com.baijiahulian.maodou.radio.ui.RadioProgressEvent
import com.baijiahulian.maodou.radio.viewmodel.RadioPoemViewModel
import com.baijiahulian.maodou.ui.ActionCode
import com.baijiahulian.maodou.ui.RadioTransferActivity
import com.baijiahulian.maodou.ui.TimeValue
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils
import com.baijiahulian.maodou.utils.MediaUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.ui.TimeBar

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.utils.AutoSizeUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements View.OnClickListener so initView can hand this fragment to most buttons as one shared
 * listener; onClick then tells the buttons apart by comparing the clicked view with the views
 * looked up by id.
 */
class RadioFragment : Fragment(), View.OnClickListener {
    private var rootView: View? = null
    /**
     * Created in initView before any data arrives, which is why loadRadioData and the event
     * handlers reach it through safe calls.
     */
    private var poemAdapter: RadioListAdapter? = null

    private var isListShown = false
    /**
     * Index into playList of the item on screen. locatePosition, updateNowPlayingUI and
     * loadRadioData write it, and the list overlay scrolls to it whenever it opens or closes.
     */
    private var currentPosition = 0

    /**
     * Scoped to the host activity, so the same instance serves loadPoems here and the push-prompt
     * counter in checkNotificationPermission.
     */
    private val viewModel: RadioPoemViewModel by activityViewModels()
    /**
     * Holds the loadPoems subscription and is disposed in onDestroy, so a late result does not
     * reach a destroyed fragment.
     */
    private val disposables = CompositeDisposable()
    private var radioData: RadioInfo = RadioInfo()
    /**
     * The list in the order the server returns it. Positions from the service and the adapter
     * index into it, and it is sent to the service as "play_info".
     */
    private var playList: ArrayList<RadioItemInfo> = ArrayList()
    /**
     * A shuffled copy of playList, rebuilt each time startRadioService starts a fresh service and
     * sent as "play_random_info".
     */
    private var shuffledList: ArrayList<RadioItemInfo> = ArrayList()
    private var isFromNotification = false
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        LoganUtils.logDebug("RadioFragment", "onCreateView")
        rootView = inflater.inflate(R.layout.fragment_radio_layout, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LoganUtils.logDebug("RadioFragment", "onViewCreated")
        initView()
        loadRadioData()
        // Registered last, after initView has set up the views and adapter that the subscriber
        // methods read. The matching unregister is in onDestroyView.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        // Recomputes density so that 375 dp spans the screen height. It runs before super.onResume
        // and before the push dialog can inflate views with that density.
        AutoSizeCompat.autoConvertDensityBaseOnHeight(resources, 375f)
        super.onResume()
        LoganUtils.logDebug(
            "RadioFragment",
            "onResume START_RADIO_FROM_NOTIFICATION ${RadioTransferActivity.isStartRadioFromNotification()}"
        )
        isFromNotification = false // 重置通知来源标记
        // Runs on every resume. The push counter in the view model stops the dialog from coming
        // back without limit.
        checkNotificationPermission()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LoganUtils.logDebug("RadioFragment", "onDestroyView $isFromNotification")
        // Unregistering first means no more progress or play events reach views that are being
        // torn down. ActionCode(2) is the same code the pause button posts.
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().post(ActionCode(2))
        // Listeners are removed before cancel because AnimatorSet.cancel also fires
        // onAnimationEnd. The listener from startAnimations would restart the set there while
        // playState is 3.
        coverAnimatorSet.removeAllListeners()
        coverAnimatorSet.cancel()
        // These animators repeat forever, so they only stop when cancelled here. Clearing the list
        // stops a later call from cancelling them twice.
        backgroundAnimators.forEach { it.cancel() }
        backgroundAnimators.clear()
        requireView().findViewById<AppCompatImageView>(R.id.radioBgBack).clearAnimation()
        requireView().findViewById<AppCompatImageView>(R.id.radioBgFront).clearAnimation()

    }

    override fun onDestroy() {
        LoganUtils.logDebug("RadioFragment", "onDestroy $isFromNotification")

        LoganUtils.logDebug(
            "RadioFragment",
            "onDestroy START_RADIO_FROM_NOTIFICATION ${RadioTransferActivity.isStartRadioFromNotification()}"
        )
        // Resets the transfer activity's notification-start flag once this fragment is gone, so
        // the next launch does not see a stale value.
        if (RadioTransferActivity.isStartRadioFromNotification()) {
            RadioTransferActivity.setStartRadioFromNotification(false)
        }

        // Disposed in onDestroy rather than onDestroyView, so a load that is still running
        // survives a view rebuild but not the fragment.
        disposables.dispose()
        super.onDestroy()

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The mask keeps only the night bits. Night and light both post ActionCode(7), while
        // UI_MODE_NIGHT_UNDEFINED posts nothing.
        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                // 当前为暗黑模式
                EventBus.getDefault().post(ActionCode(7))
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                // 当前为亮色模式
                EventBus.getDefault().post(ActionCode(7))

            }
        }
    }

    private fun initView() {
        val clickListener = this
        requireView().findViewById<AppCompatImageView>(R.id.radioLast).setOnClickListenerWithEffect(clickListener)
        requireView().findViewById<AppCompatImageView>(R.id.radioNext).setOnClickListenerWithEffect(clickListener)
        requireView().findViewById<AppCompatImageView>(R.id.radioStart).setOnClickListenerWithEffect(clickListener)
        requireView().findViewById<FontTextView>(R.id.radioLearnBtn).setOnClickListenerWithEffect(clickListener)
        requireView().findViewById<AppCompatImageView>(R.id.playModeBtn).setOnClickListenerWithEffect(clickListener)
        requireView().findViewById<AppCompatImageView>(R.id.playListBtn).setOnClickListenerWithEffect(clickListener)
        // The back button posts the pause code, stops the service if it is running, then finishes
        // the activity. This differs from radioLearnBtn, which only finishes.
        requireView().findViewById<ImageView>(R.id.commonBack).setOnClickListenerWithEffect {
            LoganUtils.logDebug("RadioFragment", "Click back btn")
            EventBus.getDefault().post(ActionCode(2))
            if (RadioPoemService.isRunning) {
                LoganUtils.logDebug("RadioFragment", "finish stop service")
                val intent = Intent(requireContext(), RadioPoemService::class.java)
                requireActivity().stopService(intent) // 结束服务
            }
            requireActivity().finish()
        }
        // Giving the overlay a listener makes it clickable, so taps on it are consumed. onClick
        // has no branch for it, so those taps do nothing else.
        requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).setOnClickListener(clickListener)

        // Scrubbing the progress bar is handled by timeBarListener, declared further down.
        requireView().findViewById<DefaultTimeBar>(R.id.exo_progress).addListener(timeBarListener)

        LoganUtils.logDebug("RadioFragment", "上次使用的模式为： ${RadioPlayManager.getInstance().playMode()}")
        // Shows the stored mode's icon: 0 uses play_recycle_list, 1 uses play_recycle_single and 2
        // uses play_random. Any other value keeps the icon from the layout.
        when (RadioPlayManager.getInstance().playMode()) {
            0 -> {
                requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_recycle_list)
            }
            1 -> {
                requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_recycle_single)
            }
            2 -> {
                requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_random)
            }
        }
        // Copies the stored mode into the service's static field, so switchPlayMode and the
        // service start from the same value.
        RadioPoemService.playMode = RadioPlayManager.getInstance().playMode()

        requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).apply {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each row gets 3 dp above and 3 dp below, which puts 6 dp between
                    // neighbouring rows.
                    outRect.top = AutoSizeUtils.dp2px(requireActivity(), 3f)
                    outRect.bottom = AutoSizeUtils.dp2px(requireActivity(), 3f)
                }
            })
        }
        poemAdapter =
            RadioListAdapter(requireContext()).also {
                it.setOnItemClickListener(object : RadioListAdapter.OnItemClickListener {
                    override fun onItemClick(position: Int, info: RadioItemInfo, view: View) {
                        LoganUtils.logDebug("RadioFragment", "click $position  info : $info")
                        // Locating the tapped id first points
                        // RadioPoemService.currentRadioPosition at that row before ActionCode(8)
                        // is posted. If the id is not in playList, both positions stay as they
                        // were.
                        locatePosition(info.radio_id)
                        if (!RadioPoemService.isRunning) {
                            startRadioService()
                        }
                        EventBus.getDefault().post(ActionCode(8))
                    }
                })
            }
        requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).adapter = poemAdapter

        // Hides the list overlay. The dim background is cleared before the hide animation starts,
        // and the layout becomes GONE only when the animation ends.
        requireView().findViewById<AppCompatImageView>(R.id.radioListBtn).setOnClickListenerWithEffect {
            requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).setBackgroundColor(
                requireActivity().resources.getColor(
                    R.color.transparent
                )
            )
            AnimationUtils.hide(
                requireView().findViewById<ConstraintLayout>(R.id.radioListLayout),
                LinearInterpolator(),
                object : AnimationListener {
                    override fun onAnimStart() {}
                    override fun onAnimEnd() {
                        requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).visibility = View.GONE
                    }
                })
            // The adapter is refreshed with the current play state and list, then scrolled so the
            // current item is at the top.
            poemAdapter?.isPlaying = playState == 3
            poemAdapter?.setList(playList)
            isListShown = true
            val layoutManager =
                requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(currentPosition, 0)
        }
        // The loading animation stays until the success path of loadRadioData turns it off.
        setLoadingVisible(true)
    }

    private fun loadRadioData() {
        // On success, the loader is hidden and the adapter filled. A non-empty list then starts
        // the animations and the service and shows the current item, while an empty list swaps the
        // player group for the empty layout.
        disposables.add(viewModel.loadPoems().ioToMain().subscribe({ data ->
            LoganUtils.logDebug("RadioFragment", "接口返回数据：$data")
            radioData = data
            playList = data.radios
            setLoadingVisible(false)
            if (playList == null) {
                playList = ArrayList()
            }
            poemAdapter?.setList(playList)
            if (!playList.isNullOrEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.radioEmptyLayout).visibility = View.GONE
                startAnimations()
                // Called before the position check below, because when no service is running it
                // restores the last played id into RadioPoemService.currentRadioPosition.
                startRadioService()
                // The service's position, restored by startRadioService when the service was not yet
                // running, is reused while the index is still inside the freshly loaded list.
                // Otherwise the first item is shown.
                if (playList.size > RadioPoemService.currentRadioPosition) {
                    // 上次播放过
                    currentPosition = RadioPoemService.currentRadioPosition
                    // Example: with the service at 4, a list of 10 shows item 4, and a list of 3
                    // falls to the else branch and shows item 0.
                    updateNowPlayingUI(RadioPoemService.currentRadioPosition)
                } else {
                    // 第一次启动
                    updateNowPlayingUI(0)
                }

            } else {
                requireView().findViewById<Group>(R.id.radio_group).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.radioEmptyLayout).visibility = View.VISIBLE

            }
        }) { error ->
            requireView().findViewById<Group>(R.id.radio_group).visibility = View.GONE
            // A load error shows the same empty state as an empty list.
            requireView().findViewById<ConstraintLayout>(R.id.radioEmptyLayout).visibility = View.VISIBLE

        })

    }

    /**
     * Passing true plays the Lottie loading animation, and passing false hides its container and
     * cancels the animation.
     */
    private fun setLoadingVisible(boolean: Boolean) {
        if (boolean) {
            requireView().findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.VISIBLE
            // The image folder is set before the animation is loaded, so image layers in
            // lottie_loading.json resolve from assets/images.
            requireView().findViewById<LottieAnimationView>(R.id.loadingAv).setImageAssetsFolder("images")
            requireView().findViewById<LottieAnimationView>(R.id.loadingAv).setAnimation("lottie_loading.json")
            requireView().findViewById<LottieAnimationView>(R.id.loadingAv).playAnimWithoutSystemScaleValue(
                requireView().findViewById<LottieAnimationView>(R.id.loadingAv)
            )
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.GONE
            requireView().findViewById<LottieAnimationView>(R.id.loadingAv).cancelAnimation()
        }
    }

    // 2：暂停，3：播放中
    private var playState = 3

    /**
     * The when compares v with each view found by id, so a view that matches no branch is ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<AppCompatImageView>(R.id.radioLast) -> {
                // 上一首
                if (!RadioPoemService.isRunning) {
                    // Each transport button starts the service first if it is not running, so the
                    // service has been started before the event is posted.
                    startRadioService()
                }
                EventBus.getDefault().post(ActionCode(5))
            }
            requireView().findViewById<AppCompatImageView>(R.id.radioNext) -> {
                // 下一首
                if (!RadioPoemService.isRunning) {
                    startRadioService()
                }
                EventBus.getDefault().post(ActionCode(4))
            }
            requireView().findViewById<AppCompatImageView>(R.id.radioStart) -> {
                if (!RadioPoemService.isRunning) {
                    startRadioService()
                }
                // 开始/暂停
                if (playState == 3) {
                    playState = 2
                    EventBus.getDefault().post(ActionCode(2))
                    requireView().findViewById<AppCompatImageView>(R.id.radioStart)
                        .setImageResource(R.drawable.pause_blue)
                    coverAnimatorSet.pause()
                } else {
                    playState = 3
                    EventBus.getDefault().post(ActionCode(3))
                    requireView().findViewById<AppCompatImageView>(R.id.radioStart)
                        .setImageResource(R.drawable.playing_blue)
                    if (coverAnimatorSet.isPaused) coverAnimatorSet.resume() else coverAnimatorSet.start()
                }
                poemAdapter?.isPlaying = playState == 3
            }
            requireView().findViewById<FontTextView>(R.id.radioLearnBtn) -> {
                // Only finishes the activity, leaving the service running, unlike the back button.
                requireActivity().finish()
            }
            requireView().findViewById<AppCompatImageView>(R.id.playModeBtn) -> {
                switchPlayMode()
            }
            requireView().findViewById<AppCompatImageView>(R.id.playListBtn) -> {
                // The overlay is made visible before the show animation. The dim background and
                // the scroll to the current row wait until the animation ends.
                requireView().findViewById<ConstraintLayout>(R.id.radioListLayout).visibility = View.VISIBLE
                AnimationUtils.show(
                    requireView().findViewById<ConstraintLayout>(R.id.radioListLayout),
                    LinearInterpolator(),
                    object : AnimationListener {
                        override fun onAnimEnd() {
                            isListShown = true
                            requireView().findViewById<ConstraintLayout>(R.id.radioListLayout)
                                .setBackgroundColor(requireActivity().resources.getColor(R.color.color_000000_40))
                            LoganUtils.logDebug("RadioFragment", "click playListBtn : $currentPosition")
                            // Posting defers the scroll to a later main-thread message. The
                            // finishing or destroyed check skips it if the activity went away in
                            // the meantime.
                            requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).post(object :
                                Runnable {
                                override fun run() {
                                    if (requireActivity().isFinishing || requireActivity().isDestroyed) {
                                        return
                                    }
                                    val layoutManager =
                                        requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).layoutManager as LinearLayoutManager
                                    layoutManager.scrollToPositionWithOffset(currentPosition, 0)
                                }

                            })
                        }

                        override fun onAnimStart() {}
                    })
            }
        }
    }

    /**
     * Out-of-range positions wrap to the first item. Example: with 5 items, position 7 becomes 0,
     * and currentPosition follows the value actually shown.
     */
    private fun updateNowPlayingUI(position: Int) {
        LoganUtils.logDebug("RadioFragment", "updateUI：${position}")
        var realPosition = position
        // Positions past the end fall back to the first item. An empty list shows nothing, since
        // there is no item to read.
        if (playList.isEmpty()) return
        if (realPosition >= playList.size) realPosition = 0
        currentPosition = realPosition
        val info = playList[realPosition]

        val requestOptions = RequestOptions.bitmapTransform(CircleCrop())

        // Glide.with(this) ties the load to the fragment's lifecycle, and CircleCrop crops the
        // cover into a circle before it is set.
        Glide.with(this).asBitmap().apply(requestOptions).load(info.cover_img_url)
            .into(requireView().findViewById<AppCompatImageView>(R.id.radioCoverImg))
        requireView().findViewById<FontTextView>(R.id.radioTitle).text = info.radio_name


        val layoutManager =
            requireView().findViewById<RecyclerView>(R.id.radioListRecyclerview).layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(realPosition, 0)
        // notifyDataSetChanged rebinds every row, so the new isPlaying value and position reach
        // rows that are already on screen.
        poemAdapter?.isPlaying = playState == 3
        poemAdapter?.notifyDataSetChanged()
    }

    /**
     * With no service running, it restores the last played position, builds a fresh shuffle and
     * packs both lists and the position into the intent. With a service already running, the
     * intent has no extras and only delivers another start command.
     */
    private fun startRadioService() {
        val intent = Intent(requireContext(), RadioPoemService::class.java)
        val bundle = Bundle()
        LoganUtils.logDebug(
            "RadioFragment",
            "startRadioService : ${RadioPoemService.isRunning}  playList: $playList  position ${RadioPoemService.currentRadioPosition}"
        )
        if (!RadioPoemService.isRunning) {
            val id = RadioPlayManager.getInstance().currentId() // 上次播放的
            locatePosition(id)
            LoganUtils.logDebug("RadioFragment", "上次播放的id为： $id  查找到的位置为： ${RadioPoemService.currentRadioPosition}")
            shuffledList.clear()
            shuffledList.addAll(playList)
            // Shuffled once per fresh start, so the random order stays fixed for as long as that
            // service runs.
            shuffledList.shuffle()
            bundle.putSerializable("play_random_info", shuffledList)
            bundle.putSerializable("play_info", playList)
            bundle.putInt("play_position", RadioPoemService.currentRadioPosition)
            intent.putExtras(bundle)
        }

        // From Android O the service is started with startForegroundService, which obliges the
        // service to call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireContext().startForegroundService(intent)
        } else {
            requireContext().startService(intent)
        }
    }

    /**
     * A linear scan where the first match wins. An id of -1 never matches, and no match leaves
     * both positions unchanged. Example: for ids [7, 9, 9], id 9 gives 1.
     */
    private fun locatePosition(id: Int) {
        for (i in 0 until playList.size) {
            if (playList[i].radio_id == id && id != -1) {
                currentPosition = i
                RadioPoemService.currentRadioPosition = i
                break
            }
        }
    }

    private fun checkNotificationPermission() {
        val managerCompat = NotificationManagerCompat.from(requireContext())
        // Because && short-circuits, the push counter is only bumped while notifications are off.
        // The dialog appears only while the value it returns is below 2.
        if (!managerCompat.areNotificationsEnabled() && viewModel.incrementPushCount() < 2) {
            showPushDialog()
        }
    }

    private fun showPushDialog() {
        // The dialog is built by its ARouter path and cast, so the path must resolve to a
        // CheckPushDialog.
        val dialog = ARouter.getInstance().build("/dialog/CheckPushDialog").navigation(requireContext()) as CheckPushDialog
        dialog.setListener(object : CheckPushDialog.ResultListener {
            // Both answers dismiss the dialog, and only a pass opens the settings.
            override fun onResult(isPass: Boolean) {
                if (isPass) {
                    openNotificationSettings()
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                }
            }

        })
        dialog.show(childFragmentManager, "CHECK_PUSH_DIALOG")
    }

    private fun openNotificationSettings() {
        Toast.makeText(
            MainApplication.instance,
            "请开启通知栏权限",
            Toast.LENGTH_LONG
        ).show()
        // One intent is reused: if opening the app notification page throws, the action and data
        // are switched to the app details page. Extras from the first attempt stay on the intent.
        val intent = Intent()
        try {
            // 跳转到应用通知设置页
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", requireContext().packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", requireContext().applicationInfo.uid)
            intent.putExtra("app_package", requireContext().packageName)
            intent.putExtra("app_uid", requireContext().applicationInfo.uid)
            startActivity(intent)
        } catch (e: Exception) { // 抛出异常就直接打开设置页
            e.printStackTrace()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", requireContext().packageName, null)
            intent.putExtra("package", requireContext().packageName)
            startActivity(intent)
        }

    }

    /**
     * Spins the cover frame and cover image together. The start button pauses and resumes it, and
     * onDestroyView cancels it.
     */
    private var coverAnimatorSet = AnimatorSet()
    private var spareAnimatorSet = AnimatorSet()
    /**
     * Kept so onDestroyView can cancel the endless background bobbing.
     */
    private val backgroundAnimators = ArrayList<Animator>()
    private fun startAnimations() {
        // 专辑图片
        val rotation1 =
            ObjectAnimator.ofFloat(requireView().findViewById<AppCompatImageView>(R.id.radioCover), "rotation", 0f, 360f)
        val rotation2 =
            ObjectAnimator.ofFloat(requireView().findViewById<AppCompatImageView>(R.id.radioCoverImg), "rotation", 0f, 360f)
        // One full turn takes 16 s at a constant speed. The set does not repeat, so the end
        // listener starts it again while playState is 3. Otherwise it stops after the current
        // turn.
        coverAnimatorSet.playTogether(rotation1, rotation2)
        coverAnimatorSet.duration = 16_000
        coverAnimatorSet.interpolator = LinearInterpolator()
        coverAnimatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (playState == 3) {
                    animation.start()
                }
            }
        })
        coverAnimatorSet.start()

        // 背景动画
        val backAnimator = ObjectAnimator.ofFloat(
            requireView().findViewById<AppCompatImageView>(R.id.radioBgBack),
            "translationY",
            0f,
            AutoSizeUtils.dp2px(requireContext(), 3f).toFloat(),
            0f
        )
        backAnimator.apply {
            duration = 1_500
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE
        }
        backAnimator.start()

        val birdAnimator = ObjectAnimator.ofFloat(
            requireView().findViewById<AppCompatImageView>(R.id.radioBird), "translationY", 0f,
            AutoSizeUtils.dp2px(requireContext(), 3f).toFloat(), 0f
        )
        birdAnimator.apply {
            duration = 1_500
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE
        }
        birdAnimator.start()

        val frontAnimator = ObjectAnimator.ofFloat(
            requireView().findViewById<AppCompatImageView>(R.id.radioBgFront),
            "translationY",
            0f,
            AutoSizeUtils.dp2px(requireContext(), 3f).toFloat(),
            0f
        )
        frontAnimator.apply {
            duration = 1_500
            // The 750 ms delay is half the 1,500 ms cycle, which keeps the front layer half a
            // cycle out of step with the back layer and the bird.
            startDelay = 750
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE
        }
        frontAnimator.start()
        backgroundAnimators.addAll(listOf(backAnimator, birdAnimator, frontAnimator))

    }

    /**
     * Cycles the mode 0→1→2→0 and updates the icon. The result is stored through RadioPlayManager,
     * so the next initView shows it.
     */
    private fun switchPlayMode() {
        LoganUtils.logDebug("RadioFragment", "before playmode : ${RadioPoemService.playMode}")
        when (RadioPoemService.playMode) {
            0 -> {
                RadioPoemService.playMode = 1
                requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_recycle_single)
            }
            1 -> {
                RadioPoemService.playMode = 2
                requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_random)
            }
            2 -> {
                RadioPoemService.playMode = 0
                requireView().findViewById<AppCompatImageView>(R.id.playModeBtn)
                    .setImageResource(R.drawable.play_recycle_list)
            }
        }
        RadioPlayManager.getInstance().setPlayMode(RadioPoemService.playMode)

        LoganUtils.logDebug("RadioFragment", "after playmode : ${RadioPoemService.playMode}")

    }

    /**
     * Wraps RadioPoemService.currentRadioPosition into range in place before reading it. Example:
     * with 5 items, -1 becomes 4 and 5 becomes 0. An empty list returns a new RadioItemInfo
     * without touching the position.
     */
    private fun getCurrentItem(action: Int): RadioItemInfo {
        if (playList.isNullOrEmpty()) {
            return RadioItemInfo()
        }
        // 修正位置范围（确保 position 在有效范围内）
        if (RadioPoemService.currentRadioPosition < 0) {
            RadioPoemService.currentRadioPosition = playList.size - 1 // 小于0时，更新为最后一个位置
        }
        if (RadioPoemService.currentRadioPosition >= playList.size) {
            RadioPoemService.currentRadioPosition = 0 // 超出列表范围时，更新为第一个位置
        }
        return playList[RadioPoemService.currentRadioPosition]
    }

    /**
     * Sets the bar's length and position and writes both values, as formatted by
     * MediaUtils.formatDuration, into the two time labels.
     */
    private fun updateProgress(duration: Long, position: Long) {
        requireView().findViewById<DefaultTimeBar>(R.id.exo_progress).setDuration(duration)
        requireView().findViewById<DefaultTimeBar>(R.id.exo_progress).setPosition(position)
        requireView().findViewById<TextView>(R.id.exo_position)
            .setText(MediaUtils.formatDuration(position))
        requireView().findViewById<TextView>(R.id.exo_duration)
            .setText(MediaUtils.formatDuration(duration))

    }

    /**
     * Starting a drag posts the pause code and sets playState to 2 without changing the icon.
     * Ending a drag posts the chosen position as TimeValue and shows the playing icon, while
     * playState returns to 3 only when RadioPlayEvent 3 arrives.
     */
    private val timeBarListener = object : TimeBar.OnScrubListener {
        override fun onScrubMove(timeBar: TimeBar, position: Long) {
        }

        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            // 拖动进度条结束
            EventBus.getDefault().post(TimeValue(position))
            requireView().findViewById<AppCompatImageView>(R.id.radioStart)
                .setImageResource(R.drawable.playing_blue)
        }

        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            EventBus.getDefault().post(ActionCode(2))// 开始拖动，停止播放
            playState = 2
        }

    }

    /**
     * Each progress event from the service redraws the bar and labels from its duringTime and
     * currentTime.
     */
    @Subscribe
    fun getDuringTime(event: RadioProgressEvent) {
        updateProgress(event.duringTime, event.currentTime)
    }

    @Subscribe
    fun playAction(event: RadioPlayEvent) {
        LoganUtils.logDebug("RadioFragment", "RadioPlayEvent :${event.action} ")
        when (event.action) {
            4 -> {
                getCurrentItem(4)
                updateNowPlayingUI(RadioPoemService.currentRadioPosition)
            }
            5 -> {
                getCurrentItem(5)
                updateNowPlayingUI(RadioPoemService.currentRadioPosition)
            }
            2 -> {
                playState = 2
                requireView().findViewById<AppCompatImageView>(R.id.radioStart).setImageResource(R.drawable.pause_blue)
            }
            3 -> {
                playState = 3
                requireView().findViewById<AppCompatImageView>(R.id.radioStart).setImageResource(R.drawable.playing_blue)
                updateNowPlayingUI(RadioPoemService.currentRadioPosition)
            }
        }
    }
}
