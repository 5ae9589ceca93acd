/*
 * Runs a signup flow of up to three steps in one fragment container: birthday, level choice and an
 * exclusive step, moving between them on EventBus events. Whether the level steps exist is read
 * from AuthManager's setShowLevel on every check; without them, leaving the birthday step saves
 * the profile at once. The nickname, birthday and level id chosen so far live in activity fields
 * that each step switch overwrites, and the fetched level list reaches the level step through its
 * arguments. Saving goes through the view model, and a LevelUiHolder event then sends the user to
 * training camp or home and closes the activity.
 */
package com.baijiahulian.maodou.level.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.AnalyticsTracker
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.ixtavan.ei.common.utils.InputMethodLeakUtils
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.level.model.SelectLevelViewModel
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.valdenix.maodou.poetry.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import me.jessyan.autosize.utils.AutoSizeUtils

class SelectLevelActivity : MvvmActivity<SelectLevelViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_select_level

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createLevelModel()
    }

    /**
     * The two level fragments are created only in level mode, so the exclusive switch depends on
     * that mode.
     */
    private var brithdayFragment: BrithdayFragment? = null
    private var selectLevelFragment: SelectLevelFragment? = null
    private var exclusiveFragment: ExclusiveFragment? = null

    /**
     * Current choices, overwritten by every step event and sent by submitUserInfo.
     */
    private var currentLevelId: Int = 0
    private var levelItems: ArrayList<LevelItem> = ArrayList()

    private var nikeName = ""
    private var birthday = Date()
    /**
     * Passed to the level step as level_diff_month; it stays 60 until a fetch succeeds.
     */
    private var diffMonth: Int = 60

    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateLevelTitleVisibility()
        addInitialFragment()
        fetchUserLevel()
        // Registration follows the first fragment add, and onDestroy unregisters, so no event
        // reaches a destroyed activity.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        InputMethodLeakUtils.clearInputMethodLeak(this)
        EventBus.getDefault().unregister(this)
    }

    private fun updateLevelTitleVisibility() {
        if (needShowLevel()) {
            findViewById<Group>(R.id.levelTitleGroup).visibility = View.VISIBLE
            findViewById<FontTextView>(R.id.onlyBrithdayTv).visibility = View.GONE
        } else {
            findViewById<FontTextView>(R.id.onlyBrithdayTv).visibility = View.VISIBLE
            findViewById<Group>(R.id.levelTitleGroup).visibility = View.GONE
        }
    }

    private fun fetchUserLevel() {
        // Without level steps no list is needed, and the state layout is left as it is.
        if (!needShowLevel()) {
            return
        }
        mViewModel.fetchUserLevel()
                .ioToMain()
                .subscribe({
                    LoganUtils.instance.logDebug("BaseActivity", "拉取网络数据失败： ${it.userLevelList}  " +
                            "diffMonth : $diffMonth")
                    // The list is replaced, not appended, so a retry after an error leaves no
                    // duplicates.
                    levelItems.clear()
                    levelItems.addAll(it.userLevelList)
                    diffMonth = it.diffMonth
                    stateLayout?.showContent()
                }, {
                    ErrorLogConsumer.accept(it)
                    // Without the levels the level step has nothing to choose: the network error page shows.
                    stateLayout?.showNetworkError()
                })
                .addTo(mDisposable)
    }

    override fun onRetryClick() {
        // The loading page covers the error page until the new fetch shows content or the error
        // again.
        stateLayout?.showLoading()
        fetchUserLevel()
    }

    @SuppressLint("CommitTransaction")
    private fun addInitialFragment() {
        brithdayFragment = BrithdayFragment()
        if (needShowLevel()) {
            selectLevelFragment = SelectLevelFragment()
            exclusiveFragment = ExclusiveFragment()
        }
        // After recreation the fragment manager has already restored the fragment in the
        // container, so the birthday step is added only on a fresh start; the brithdayFragment
        // field is then a new object, not the one on screen.
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, brithdayFragment!!, "brithdayFragment")
                    .commit()
        }
    }

    private fun needShowLevel(): Boolean {
        LoganUtils.instance.logDebug("BaseActivity", "need show level : ${AuthManager.instance.setShowLevel}")
        // Read anew on each call, so every branch follows the flag's current value.
        return AuthManager.instance.setShowLevel == 1
    }

    @SuppressLint("CommitTransaction")
    override fun onBackPressed() {
        when {
            // On the birthday step there is no selectLevelFragment tag, so back leaves the
            // activity.
            supportFragmentManager.findFragmentByTag("selectLevelFragment") == null -> {
                finish()
            }
            supportFragmentManager.findFragmentByTag("exclusiveFragment") == null -> {
                // On the level step, back returns to the birthday step with the values chosen so
                // far.
                switchToBrithdayFragment(LevelNextEvent(index = 0, nickname = nikeName, birthday = birthday, levelId = currentLevelId))
            }
            else -> finish()
        }
    }

    @Subscribe
    fun onChangeLevelFragment(event: LevelNextEvent) {
        if (needShowLevel()) {
            // Index 0 is birthday, 1 level choice, 2 the exclusive step; any other index is
            // ignored here.
            when {
                event.index == 0 -> {
                    switchToBrithdayFragment(event)
                }

                event.index == 1 -> {
                    switchToSelectLevelFragment(event)
                }

                event.index == 2 -> {
                    switchToExclusiveFragment(event)
                }
            }
        } else {
            when {
                event.index == 0 -> {
                    switchToBrithdayFragment(event)
                }
                else -> {
                    nikeName = event.nickname
                    currentLevelId = event.levelId
                    birthday = event.birthday
                    submitUserInfo()
                }
            }
        }

    }

    @Subscribe
    fun onChangeLevel(event: LevelClickEvent) {
        // Records the tapped level and marks exactly the items with that id as selected.
        currentLevelId = event.levelId
        nikeName = event.nickname
        birthday = event.birthday
        levelItems.forEach {
            it.selected = it.levelId == event.levelId
        }
    }

    @Subscribe
    fun onFinishChangeLevel(event: LevelUiHolder) {
        // With the level steps, only the exclusive step on screen ends the flow; one replaced
        // after a failed save does not.
        if (needShowLevel() && supportFragmentManager.findFragmentByTag("exclusiveFragment") == null) return
        // Date.year counts from 1900, hence the +1900; the month stays 0-based, as trackValidAge
        // expects.
        trackValidAge(birthday.month, birthday.year + 1900)
        // Training camp takes precedence over home when the show flag is set.
        if (AuthManager.instance.isShowEnabled) {
            ARouter.getInstance().build("/ui/TrainingCampActivity").navigation(this)
        } else {
            navigateToHome()
        }
        val props = HashMap<String, String>().apply {
            this["improve_information_method"] = "登录页"
        }
        AnalyticsTracker.trackEvent("read_information_filled", AnalyticsTracker.buildParams(props))
        // The activity closes after navigation, so back from the next screen does not return to
        // signup.
        finish()
    }

    /**
     * 显示专属定制界面
     */
    @SuppressLint("CommitTransaction")
    private fun switchToExclusiveFragment(event: LevelNextEvent) {
        // The exclusive step fills the screen without the title; the save error path restores both
        // the title and the 56dp margin.
        findViewById<Group>(R.id.levelTitleGroup).visibility = View.GONE
        findViewById<FragmentContainerView>(R.id.fragmentContainer).run {
            (layoutParams as ConstraintLayout.LayoutParams).also {
                it.topMargin = 0
            }
        }
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, exclusiveFragment!!, "exclusiveFragment")
                .commit()
        nikeName = event.nickname
        currentLevelId = event.levelId
        birthday = event.birthday

        // The save starts while the exclusive step is already showing, so its result arrives
        // there.
        submitUserInfo()
    }

    private fun submitUserInfo() {
        LoganUtils.instance.logDebug("BaseActivity", "currentNikeName : $nikeName  " +
                "brithday${birthday}  currentLevelId :$currentLevelId")

        val user = AuthManager.instance

        mViewModel.editUserInfo(
                user.uid,
                nickname = nikeName,
                firstLogin = user.firstLogin,
                gender = -1,
                year = birthday.year + 1900, //因为该对象已过时，采用的是从1900开始
                month = birthday.month + 1,
                avatarFile = null,
                userLevel = currentLevelId
        ).ioToMain()
                .subscribe({ data ->
                    ConfigCache.instance.setNickName(nikeName)
                    // hasShown is true only when extInfo's isShow equals 1; a missing entry counts
                    // as 0.
                    if (data.extInfo == null) user.hasShown = false
                    else user.hasShown = data.extInfo?.get("isShow") ?: 0 == 1
                    // In level mode LevelUiHolder is not posted here, and onFinishChangeLevel
                    // accepts it only while the exclusive step is on screen.
                    if (!needShowLevel()) {
                        EventBus.getDefault().post(LevelUiHolder())
                    }
                }, { error ->
                    error.printStackTrace()
                    // A failed save goes back to the level step, with the title and margin the
                    // exclusive step removed, so the user can submit again.
                    if (needShowLevel() && !supportFragmentManager.isStateSaved) {
                        showToast("网路异常，请稍后重试")
                        updateLevelTitleVisibility()
                        (findViewById<FragmentContainerView>(R.id.fragmentContainer).layoutParams as ConstraintLayout.LayoutParams).topMargin =
                                AutoSizeUtils.dp2px(this, 56f)
                        switchToSelectLevelFragment(LevelNextEvent(index = 1, nickname = nikeName, birthday = birthday, levelId = currentLevelId))
                    }
                })
                .addTo(mDisposable)
        // Cleared before the save finishes; both switch methods build fresh instances before use.
        brithdayFragment = null
        selectLevelFragment = null

    }

    private fun navigateToHome() {
        ARouter.getInstance().build("/home/main").navigation(this)
    }

    private fun trackValidAge(month: Int, year: Int) {
        val c = Calendar.getInstance()
        val currentYear = c[Calendar.YEAR]
        val currentMonth = c[Calendar.MONTH]
        // 生日在今年当前月之后时不上报
        if (!(year == currentYear && month >= currentMonth + 1)) {
            val props = HashMap<String, String>().apply {
                this["improve_information_method"] = "登录页"
            }
            AnalyticsTracker.trackEvent("read_valid_age", AnalyticsTracker.buildParams(props))
            LoganUtils.instance.logDebug("BaseActivity", "埋点:read_valid_age:$props")
        }
    }

    @SuppressLint("CommitTransaction")
    private fun switchToBrithdayFragment(event: LevelNextEvent) {
        nikeName = event.nickname
        currentLevelId = event.levelId
        birthday = event.birthday
        levelItems.forEach {
            it.selected = it.levelId == event.levelId
        }
        // The birthday step is always rebuilt with the current nickname and birthday, so it shows
        // the values the user entered.
        val transaction1 = supportFragmentManager.beginTransaction()
        val bundle1 = Bundle()
        levelItems.forEach { it.selected = it.levelId == event.levelId }
        bundle1.putSerializable("brithday", event.birthday)
        bundle1.putString("nikename", event.nickname)
        bundle1.putBoolean("need_show_level", needShowLevel())
        brithdayFragment = BrithdayFragment()
        brithdayFragment?.arguments = bundle1
        transaction1.replace(R.id.fragmentContainer, brithdayFragment!!, "brithdayFragment")
                .commit()
        // Gray divider and label mark the level step as not yet reached.
        findViewById<ImageView>(R.id.dividerOne).setImageResource(R.drawable.level_divider_gray)
        val drawable = resources.getDrawable(R.drawable.level_tv_gray)
        // setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon would
        // not show.
        drawable.setBounds(0, 0, drawable.minimumWidth,
                drawable.minimumHeight)
        findViewById<FontTextView>(R.id.levelTv).setCompoundDrawables(
                null, drawable, null, null
        )
        findViewById<FontTextView>(R.id.levelTv).setTextColor(resources.getColor(R.color.color_C3C3C3))
    }

    @SuppressLint("CommitTransaction")
    private fun switchToSelectLevelFragment(event: LevelNextEvent) {
        val bundle2 = Bundle()
        nikeName = event.nickname
        currentLevelId = event.levelId
        birthday = event.birthday
        levelItems.forEach {
            it.selected = it.levelId == event.levelId
        }
        // The level step gets the shared list with selected flags already matching the current
        // level id.
        bundle2.putInt("level_diff_month", diffMonth)
        bundle2.putSerializable("brithday", event.birthday)
        bundle2.putString("nikename", event.nickname)
        bundle2.putSerializable("level_items", levelItems)
        selectLevelFragment = SelectLevelFragment()
        selectLevelFragment!!.arguments = bundle2
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, selectLevelFragment!!, "selectLevelFragment")
                .commit()
        // Yellow divider and label mark the level step as the active one.
        findViewById<ImageView>(R.id.dividerOne).setImageResource(R.drawable.level_divider)
        val drawable = resources.getDrawable(R.drawable.level_tv)
        drawable.setBounds(0, 0, drawable.minimumWidth,
                drawable.minimumHeight)
        findViewById<FontTextView>(R.id.levelTv).setCompoundDrawables(
                null, drawable, null, null
        )
        findViewById<FontTextView>(R.id.levelTv).setTextColor(resources.getColor(R.color.color_FFD221))
    }
}
