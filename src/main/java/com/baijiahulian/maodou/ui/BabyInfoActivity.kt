/*
 * Collects a child's nickname, gender, birth year and month and an avatar, then saves them through
 * ProfileViewModel.editUserInfo. onCreate builds the year and month pickers, wires the listeners,
 * then loads the current profile, which sets uid and positions the pickers. Saving needs uid to
 * have been set by that load, and it reads each picker's value from the item at its centre. A
 * picked image comes back in onActivityResult and is copied into photoFile, the same file handed
 * to editUserInfo. Pressing back opens an exit dialog that can close every task of the app.
 */
package com.baijiahulian.maodou.ui

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.PhotoPicker
import com.ixtavan.ei.common.utils.RecyclerUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.ui.adapter.NumberAdapter
import com.baijiahulian.maodou.ui.widgets.ExitDialog
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.ProfileViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.growingio.android.sdk.autoburry.VdsAgent
import com.valdenix.maodou.poetry.R
import io.reactivex.functions.Consumer
import java.io.File
import java.net.URI
import java.util.Calendar
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import kotlinx.android.synthetic.main.activity_baby_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BabyInfoActivity : MvvmActivity<ProfileViewModel>() {

  /**
   * Set only by loadUserInfo when a profile exists; the save handler checks isInitialized before
   * using it.
   */
  private lateinit var uid: String

  /**
   * Lazy, so the timestamped name is fixed on first access and the copy in onActivityResult and
   * the upload on save use the same file.
   */
  private val photoFile by lazy {
    File(externalCacheDir, "${System.currentTimeMillis()}.jpg")
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    initViews()
    initListeners()
    initData()
    AnalyticsTracker.trackEvent("read_browse_fill_information_page", "")
  }

  override fun getViewModelFactory(): ViewModelProvider.Factory {
    return ViewModelFactory.createProfileViewModelFactory()
  }

  private fun initViews() {
    val typeface = Typeface.createFromAsset(assets, "fonts/zhunyuan.ttf")
    nickNameEditText.typeface = typeface
    boyRadioButton.typeface = typeface
    girlRadioButton.typeface = typeface
    noSettingRadioButton.typeface = typeface
    val current = Calendar.getInstance()
    val currentYear = current.get(YEAR)
    // For the year 2024 this gives 2000..2024, which is 25 years plus the two -1 entries that
    // createRange adds; a clock reading 2000 or earlier falls back to 2000..2020.
    val yearRange = if (currentYear > 2000) createRange(2000, currentYear) else createRange(2000, 2020)
    val yearAdapter = NumberAdapter(yearRange, "年", 1)
    setupPicker(yearRecyclerView, yearAdapter)
    val monthRange = createRange(1, 12)
    val adapter = NumberAdapter(monthRange, "月", 1)
    setupPicker(monthRecyclerView, adapter)
    // The nickname is capped at 5 characters, and a typed single space is dropped.
    nickNameEditText.filters = arrayOf(SpaceInputFilter(), InputFilter.LengthFilter(5))
  }

  private fun initData() {
    loadUserInfo()
  }

  private fun initListeners() {
    saveButton.setOnClickListenerWithEffect {
      val nickName = nickNameEditText.text?.toString()
      if (nickName.isNullOrEmpty()) {
        showToast(R.string.nickname_empty_tip)
        return@setOnClickListenerWithEffect
      }

      val gender = getSelectedGender()
      val year = getPickerValue(yearRecyclerView)
      val month = getPickerValue(monthRecyclerView)
      if (!::uid.isInitialized) {
        showToast("数据异常")
        return@setOnClickListenerWithEffect
      }
      // On success the age event is logged, the next screen is opened and the activity finishes;
      // errors go to SaveErrorHandler, and the subscription is added to mDisposable.
      mViewModel
        .editUserInfo(uid, nickName, gender, year, month, 1, photoFile)
        .ioToMain()
        .subscribe(Consumer {
          logValidAge(month, year)
          // The isShowEnabled flag chooses between the training camp route and the main screen.
          if (AuthManager.instance.isShowEnabled) {
            ARouter.getInstance().build("/ui/TrainingCampActivity").navigation(this)
          } else {
            navigateToMain()
          }
          AnalyticsTracker.trackEvent("read_information_filled", AnalyticsTracker.buildParams(hashMapOf("improve_information_method" to "登录页")))
          finish()
        }, SaveErrorHandler).addTo(mDisposable)
      // Runs right after subscribing, so it logs before the save result arrives.
      LoganUtils.logDebug("BabyInfoActivity", "initView:$nickName $gender $year $month")
    }
    babyInfoAvatar.setOnClickListenerWithoutEffect {
      PhotoPicker.pickImage(this)
    }
    nickNameEditText.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable) {
      }

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Only changes the button's look; the click handler checks for an empty name on its own.
        saveButton.isSelected = s.isNotEmpty()
      }

    })
  }

  private fun navigateToMain() {
    ARouter.getInstance().build("/home/main").navigation(this)
  }

  // Reports the age unless the chosen birth month is the current or a later month of this year
  private fun logValidAge(month: Int, year: Int) {
    val current = Calendar.getInstance()
    val currentYear = current.get(YEAR)
    val currentMonth = current.get(Calendar.MONTH)

    // Calendar.MONTH is zero-based, hence the +1: in March currentMonth is 2, so picking month 3
    // or later of this year skips the event.
    if (year == currentYear && month >= currentMonth + 1) {

    } else {
      AnalyticsTracker.trackEvent("read_valid_age", AnalyticsTracker.buildParams(hashMapOf("improve_information_method" to "登录页")))
    }
  }

  private fun loadUserInfo() {
    // Returning the result of showToast leaves uid uninitialised, so a later save stops with the
    // same toast.
    val profile = mViewModel.currentProfile() ?: return showToast("数据异常")

    uid = profile.uid

    setGenderSelection(profile.gender)

    val current = Calendar.getInstance()
    val currentYear = current.get(YEAR)
    LoganUtils.logDebug("BabyInfoActivity", "loadUserInfo year: $currentYear")
    // The year picker starts at the current year; profile.year is used only when the clock reads a
    // year before 2000.
    if (currentYear >= 2000) {
      scrollPickerTo(currentYear, yearRecyclerView)
    } else {
      scrollPickerTo(profile.year, yearRecyclerView)
    }

    val currentMonth = current.get(MONTH) + 1
    LoganUtils.logDebug("BabyInfoActivity", "loadUserInfo month: $currentMonth")
    scrollPickerTo(currentMonth, monthRecyclerView)

    Glide.with(this)
      .load(profile.avatarUrl)
      .apply(RequestOptions.bitmapTransform(CircleCrop()))
      .into(babyInfoAvatar)
  }

  private fun scrollPickerTo(value: Int, pickerView: RecyclerView) {
    val adapter = pickerView.adapter as NumberAdapter
    // One is added to the adapter index, and post puts the scroll off to a later turn of the UI
    // thread.
    val position = adapter.indexOfNumber(value) + 1
    pickerView.post { pickerView.scrollToPosition(position) }
  }

  private fun setGenderSelection(gender: Int) {
    LoganUtils.logDebug("BabyInfoActivity", "setGender: ")
    when (gender) {
      // Codes are 1 for boy and 2 for girl, and anything else checks "no setting".
      // getSelectedGender maps "no setting" to -1, so a stored 0 is saved back as -1.
      1 -> boyRadioButton.isChecked = true
      2 -> girlRadioButton.isChecked = true
      else -> noSettingRadioButton.isChecked = true
    }
  }

  /**
   * Puts a -1 entry at each end: createRange(1, 12) gives 14 entries, -1, 1..12, -1.
   */
  private fun createRange(r1: Int, r2: Int): List<Int> {
    return mutableListOf<Int>().apply {
      add(-1)
      (r1..r2).forEach {
        add(it)
      }
      add(-1)
    }
  }

  private fun getSelectedGender(): Int {
    val checkedId = genderRadioGroup.checkedRadioButtonId
    return when (checkedId) {
      R.id.boyRadioButton -> 1
      R.id.girlRadioButton -> 2
      else -> -1
    }
  }

  private fun getPickerValue(pickerView: RecyclerView): Int {
    val layoutManager = pickerView.layoutManager
    val adapter = pickerView.adapter as NumberAdapter
    // Maps the view returned by RecyclerUtils.findCenterView back to its number; if no view is
    // found, 0 is returned and saved.
    return RecyclerUtils.findCenterView(layoutManager)?.let {
      adapter.getNumber(layoutManager!!.getPosition(it))
    } ?: 0
  }

  private fun setupPicker(pickerView: RecyclerView, adapter: NumberAdapter) {
    // vertical orientation
    pickerView.layoutManager = LinearLayoutManager(this).apply { orientation = RecyclerView.VERTICAL }
    // LinearSnapHelper settles each fling with one item centred, and that is the item
    // getPickerValue reads.
    LinearSnapHelper().attachToRecyclerView(pickerView)
    pickerView.adapter = adapter
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_baby_info
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Cancelled or failed picks are ignored, and requestCode is not checked.
    if (resultCode != Activity.RESULT_OK) {
      return
    }
    if (resultCode == Activity.RESULT_OK) {
      data?.data!!.apply {
        this@BabyInfoActivity.lifecycleScope.launch {
          // File-scheme URIs are copied with FileUtils2. Other URIs are streamed through
          // contentResolver on the IO dispatcher into photoFile. Both run in lifecycleScope, so
          // the copy stops if the activity is destroyed.
          val result = if (this@apply.scheme == "file") {
            FileUtils2.copyFileViaChannelSafe(File(URI(this@apply.toString())), photoFile.absolutePath)
          } else {
            withContext(Dispatchers.IO) {
              contentResolver.openInputStream(this@apply)?.use { input ->
                photoFile.outputStream().use { input.copyTo(it) }
              }
            }
          }
          LoganUtils.logDebug("BabyInfoActivity", "copy file success $result")
        }
        // The preview shows the picked URI at once and does not wait for the copy to finish.
        babyInfoAvatar.setImageURI(this)
      }
    }
  }

  override fun onBackPressed() {
    showExitDialog()
  }

  private fun showExitDialog() {
    // The confirm button ("think again") only dismisses the dialog; the cancel button dismisses it
    // and then calls exitApp.
    val dialog = ExitDialog.ExitDialogBuilder(this)
      .withTitle(getString(R.string.common_tip))
      .withContent(getString(R.string.exit_app))
      .withConfirmText(getString(R.string.common_think_again))
      .withCancelText(getString(R.string.exit))
      .withConfirmListener(object : ExitDialog.ConfirmListener {
        override fun onConfirm(dialog: Dialog?) {
          dialog?.dismiss()
        }
      })
      .withCancelListener(object : ExitDialog.CancelListener {
        override fun onCancel(dialog: Dialog?) {
          dialog?.dismiss()
          exitApp()
        }
      })
      .create()
    dialog.show()
    VdsAgent.showDialog(dialog)
  }

  private fun exitApp() {
    try {
      // Finishes and removes every task listed by ActivityManager.appTasks, which closes the whole
      // app; any exception is printed and swallowed.
      val am = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
      val appTaskList = am.appTasks
      val appTaskListSize = appTaskList.size
      for (i in 0 until appTaskListSize) {
        appTaskList[i].finishAndRemoveTask()
      }
    } catch (ex: Exception) {
      ex.printStackTrace()
    }
  }

  class SpaceInputFilter : InputFilter {

    /**
     * Only a source equal to exactly one space becomes empty; returning null keeps the input, so a
     * pasted "a b" keeps its space.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
      return if (source == " ") {
        ""
      } else null
    }

  }

  companion object

}
