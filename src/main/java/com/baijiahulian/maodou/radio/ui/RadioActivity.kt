/*
 * Drives a radio playback screen: it fetches a radio list through the view model, starts
 * RadioService with that list, and shows the current item, progress and play state in the views.
 * Commands such as previous, next, pause, resume and seek leave through the default EventBus as
 * ActionCode or TimeValue posts. RadioPlayEvent and RadioProgressEvent posts come back in through
 * the @Subscribe methods to move currentPosition and redraw. playList and currentPosition are the
 * shared state that bindViewModel fills, selectItem steps and updateUi reads. On resume it may
 * offer a dialog leading to notification settings, and on destroy it stops the service if it is
 * running.
 */
package com.baijiahulian.maodou.radio.ui

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.dialog.CheckPushDialog
import com.baijiahulian.maodou.radio.model.RadioInfo
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.viewmodel.RadioViewModel
import com.baijiahulian.maodou.ui.ActionCode
import com.baijiahulian.maodou.ui.RadioService
import com.baijiahulian.maodou.ui.RadioTransferActivity
import com.baijiahulian.maodou.ui.TimeValue
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.MediaUtils
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.ui.TimeBar
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlinx.android.synthetic.main.activity_radio.*
import me.jessyan.autosize.AutoSizeCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RadioActivity : MvvmActivity<RadioViewModel>(), View.OnClickListener {

    override fun getLayoutId() = R.layout.activity_radio

    /**
     * Index into playList of the shown item; selectItem wraps it to stay within the list after
     * each step.
     */
    private var currentPosition: Int = 0
    /**
     * Set only by onBackPressed and cleared on each resume; here it is only logged in onDestroy.
     */
    private var backPressed = false
    private var playInfo: RadioInfo = RadioInfo()
    /**
     * Replaced on each fetch, and bindViewModel swaps a null list for an empty one, which the
     * later !! reads rely on.
     */
    private var playList: ArrayList<RadioItemInfo>? = ArrayList()
    /**
     * Play-state code: 3 goes with the pause icon and 2 with the start icon, and onClick toggles
     * between them.
     */
    private var playState: Int = 3

    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactory.createRadioViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        LoganUtils.instance.logDebug("radioActivity", "onCreate")
        super.onCreate(savedInstanceState)

        initView()
        bindViewModel()
        // Pairs with the unregister in onDestroy, so RadioPlayEvent and RadioProgressEvent posts
        // reach this instance only while it is alive.
        EventBus.getDefault().register(this)
    }

    override fun onNewIntent(intent: Intent?) {
        VdsAgent.onNewIntent(this, intent)
        LoganUtils.instance.logDebug("radioActivity", "onNewIntent")
        super.onNewIntent(intent)
        // Stores the new intent so getIntent returns it, then fetches the radio list again.
        setIntent(intent)
        bindViewModel()
    }

    override fun onBackPressed() {
        backPressed = true
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Masks off everything but the night bits, so a change to either day or night posts the
        // same ActionCode(7), and any other value posts nothing.
        val uiMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (uiMode) {
            Configuration.UI_MODE_NIGHT_NO -> EventBus.getDefault().post(ActionCode(7))
            Configuration.UI_MODE_NIGHT_YES -> EventBus.getDefault().post(ActionCode(7))
        }
    }

    private fun startRadioService() {
        val intent = Intent(this, RadioService::class.java)
        val bundle = Bundle()
        LoganUtils.instance.logDebug("radioActivity", "startRadioService : ${RadioService.isRunning()}  playList: $playList  position $currentPosition")
        // Extras are added only for a fresh start; when the service is already running, the intent
        // carries no list and no position.
        if (!RadioService.isRunning()) {
            bundle.putSerializable("play_info", playList)
            bundle.putInt("play_position", currentPosition)
            intent.putExtras(bundle)
        }
        // From Android O on, a service started this way must be started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    private fun initView() {
        radioLast.setOnClickListenerWithEffect(this)
        radioNext.setOnClickListenerWithEffect(this)
        radioStart.setOnClickListenerWithEffect(this)
        radioLearnBtn.setOnClickListenerWithEffect(this)
        commonBack.setOnClickListenerWithEffect{
            onBackPressed()
        }
        // Drag events on the progress bar go to timeBarListener.
        exo_progress.addListener(timeBarListener)
    }

    override fun onResume() {
        // Scales density so that 375 units span the screen height before the views resume.
        AutoSizeCompat.autoConvertDensityBaseOnHeight(resources,375.0f)
        super.onResume()
        LoganUtils.instance.logDebug("radioActivity", "onResume START_RADIO_FROM_NOTIFICATION ${RadioTransferActivity.isStartRadioFromNotification()}")
        if (RadioTransferActivity.isStartRadioFromNotification()) {
        }
        backPressed = false

        // Runs on every resume; the count check inside keeps the dialog from showing each time.
        checkNotificationPermission()
    }

    override fun onDestroy() {
        LoganUtils.instance.logDebug("radioActivity", "onDestroy $backPressed")
        LoganUtils.instance.logDebug("radioActivity", "onDestroy START_RADIO_FROM_NOTIFICATION ${RadioTransferActivity.isStartRadioFromNotification()}")
        EventBus.getDefault().unregister(this)
        // Clears the notification-start flag so a later launch begins without it.
        if (RadioTransferActivity.isStartRadioFromNotification()) {
            RadioTransferActivity.setStartRadioFromNotification(false)
        }
        // The service is stopped whenever this activity is destroyed while it runs, whatever
        // backPressed holds.
        if (RadioService.isRunning()) {
            LoganUtils.instance.logDebug("radioActivity", "finish stop service")
            stopService(Intent(this, RadioService::class.java))
        }
        super.onDestroy()
    }

    private fun bindViewModel(){
        // Called from onCreate and again from onNewIntent; ioToMain is applied before the
        // callbacks touch views, and the subscription goes into mDisposable.
        mViewModel.fetchRadio()
            .ioToMain()
            .subscribe({
                LoganUtils.instance.logDebug("radioActivity", "接口返回数据：$it")
                playInfo = it
                playList = it.radios
                if(playList == null) playList = ArrayList<RadioItemInfo>()
                if(!playList.isNullOrEmpty()){
                    // Runs on every non-empty fetch; if the service is already running,
                    // startRadioService sends it no list.
                    startRadioService()
                    radio_group.visibility = View.VISIBLE
                    radioEmptyLayout.visibility = View.GONE
                    // Keeps the service's index only when it fits the new list; for example, with
                    // 3 items and getCurrent() = 5, item 0 is drawn instead.
                    if(RadioService.isRunning() && playList!!.size > RadioService.getCurrent()) {
                        currentPosition = RadioService.getCurrent()
                        updateUi(RadioService.getCurrent())
                    }else{
                        updateUi(0)
                    }
                }else{
                    radio_group.visibility = View.GONE
                    radioEmptyLayout.visibility = View.VISIBLE
                }
            },{
                // On failure the empty layout is shown and radio_empty.mp3 plays, while an empty
                // successful result plays no sound.
                radio_group.visibility = View.GONE
                radioEmptyLayout.visibility = View.VISIBLE
                MediaUtil.playMp3("radio_empty.mp3", 1)
            }).addTo(mDisposable)
    }
    /**
     * Both values are Long and come from RadioProgressEvent; MediaUtils.formatDuration turns them
     * into the two time labels.
     */
    private fun updateProgress(duration: Long, position: Long){
        exo_progress.setDuration(duration)
        exo_progress.setPosition(position)
        exo_position.text = MediaUtils.formatDuration(position)
        exo_duration.text = MediaUtils.formatDuration(duration)
    }

    private fun updateUi(index: Int) {
        LoganUtils.instance.logDebug("radioActivity", "updateUI：$index")
        // An index at or past the end draws item 0 instead, so index 4 in a 4-item list shows item
        // 0.
        val i = if (index >= playList!!.size) 0 else index
        val radioInfo = playList!![i]
        // Glide circle-crops the cover before setting it on radioCoverImg.
        val options = RequestOptions.bitmapTransform(CircleCrop())
        Glide.with(this).asBitmap().apply(options).load(radioInfo.cover_img_url).into(radioCoverImg)
        radioTitle.text = radioInfo.radio_name
    }

    private val timeBarListener = object : TimeBar.OnScrubListener {
        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            // Starting a drag posts ActionCode(2) and sets state 2, the same pair the state-3
            // branch of onClick uses.
            EventBus.getDefault().post(ActionCode(2))
            playState = 2
        }

        override fun onScrubMove(timeBar: TimeBar, position: Long) {
        }

        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            // Releasing the bar posts the chosen position as TimeValue and returns to state 3 with
            // the pause icon, even when the scrub was canceled.
            EventBus.getDefault().post(TimeValue(position))
            playState = 3
            radioStart.setImageResource(R.drawable.radio_pause)
        }
    }

    override fun onClick(v: View) {
        VdsAgent.onClick(this, v)
        // Previous, next and play/pause each request a service start first if it is not running,
        // then post their command.
        if (v == radioLast) {
            if(!RadioService.isRunning()){
                startRadioService()
            }
            EventBus.getDefault().post(ActionCode(5))
        } else if (v == radioNext) {
            if(!RadioService.isRunning()){
                startRadioService()
            }
            EventBus.getDefault().post(ActionCode(4))
        } else if (v == radioStart) {
            if(!RadioService.isRunning()){
                startRadioService()
            }
            // In state 3 it posts ActionCode(2) and shows the start icon; in any other state it
            // posts ActionCode(3) and shows the pause icon.
            if(playState == 3){
                playState = 2
                EventBus.getDefault().post(ActionCode(2))
                radioStart.setImageResource(R.drawable.radio_start)
            }else{
                playState = 3
                EventBus.getDefault().post(ActionCode(3))
                radioStart.setImageResource(R.drawable.radio_pause)
            }
        } else if (v == radioLearnBtn) {
            // The learn button only closes this screen, and onDestroy then stops the service.
            finish()
        }
    }

    /**
     * Steps currentPosition by +1 for action 4 or by -1 for action 5, then wraps it around the
     * list, while action 6 only sets state 2. With 3 items, action 5 from 0 gives -1, which wraps
     * to 2, and action 4 from 2 gives 3, which wraps to 0. An empty list returns a new
     * RadioItemInfo and leaves the position unchanged.
     */
    private fun selectItem(action: Int): RadioItemInfo {
        val list = playList!!
        if (list.isEmpty()) return RadioItemInfo()
        when (action) {
            4 -> {
                currentPosition += 1
            }
            5 -> {
                currentPosition -= 1
            }
            6 -> {
                playState = 2
                radioStart.setImageResource(R.drawable.radio_start)
            }
        }
        if (currentPosition < 0) {
            currentPosition = list.size - 1
        }
        if (currentPosition >= list.size) {
            currentPosition = 0
        }
        return list[currentPosition]
    }

    @Subscribe
    fun getDuringTime(event: RadioProgressEvent) {
        updateProgress(event.duringTime, event.currentTime)
    }

    @Subscribe
    fun playAction(event: RadioPlayEvent) {
        LoganUtils.instance.logDebug("radioActivity", "RadioPlayEvent :${event.action} ")
        when (event.action) {
            4 -> {
                selectItem(4)
                updateUi(currentPosition)
            }
            5 -> {
                selectItem(5)
                updateUi(currentPosition)
            }
            2 ->{
                playState = 2
                radioStart.setImageResource(R.drawable.radio_start)
            }
            3 ->{
                playState = 3
                radioStart.setImageResource(R.drawable.radio_pause)
            }
        }
    }

    // 通知权限检查方法
    private fun checkNotificationPermission() {
        val notificationManager = NotificationManagerCompat.from(this)
        if (!notificationManager.areNotificationsEnabled()) {
            // The dialog shows only while the value returned by incrementPushCount is below 2.
            if (mViewModel.incrementPushCount() < 2) {
                showCheckPushDialog()
            }
        }
    }

    /**
     * 显示通知权限检查对话框
     */
    private fun showCheckPushDialog() {
        // ARouter builds the dialog by path and it is cast to CheckPushDialog; both answers
        // dismiss it, and only goSetting opens settings first.
        val dialog = ARouter.getInstance().build("/dialog/CheckPushDialog")
            .navigation(this) as CheckPushDialog

        dialog.setListener(object : CheckPushDialog.ResultListener {
            override fun onResult(goSetting: Boolean) {
                if (goSetting) {
                    openNotificationSettings()
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                }
            }
        })
        dialog.show(supportFragmentManager, "CHECK_PUSH_DIALOG")
    }


    private fun openNotificationSettings() {
        // The toast uses the application instance as its context.
        Toast.makeText(MainApplication.instance, "请开启通知栏权限", Toast.LENGTH_LONG).show()
        val intent = Intent()
        try {
            // Puts the package under both the platform extras and the plain app_package and
            // app_uid keys before opening the notification settings screen.
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS

            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, applicationInfo.uid)

            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // 出现异常则跳转到应用设置界面
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package URI names this app for the details screen, and extras put in the try
            // block remain on the intent.
            intent.data = Uri.fromParts("package", packageName, null)

            intent.putExtra("package",packageName)
            startActivity(intent)
        }
    }
    companion object


}
