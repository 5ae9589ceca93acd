/*
 * Decides which purchase-reminder dialog, if any, to show when the home screen opens, and shows
 * it. showHomeDialog branches on the type argument and the week-card status. Week-card users get
 * an expiry dialog or a days-left dialog, chosen from the calendar-day gap to their overdue time;
 * everyone else goes to showVipDialog, which picks an image by VIP status and, for status 4, by
 * the companion's levelFromDate. Each chosen dialog is described by a CanBuy object and opened
 * through the ARouter path /dialog/routeDialog, and the dialog field keeps the last one so the
 * next show can dismiss it. ConfigCache holds the shared state: startShowDialogTime limits the
 * days-left and VIP dialogs to one per local day, and weekRightsExpiredPoped stops the expiry
 * dialog from being shown again.
 */
package com.baijiahulian.maodou.home

import android.text.format.DateUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.config.ConfigCache
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.CanBuy
import com.baijiahulian.maodou.data.vo.RightInfoBean
import com.baijiahulian.maodou.data.vo.WeekUserInfo
import com.valdenix.maodou.poetry.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class HomeDialogManager {

    /**
     * Last dialog opened by any show path; a new show dismisses it only while it is still added
     * and visible, otherwise the old reference is just replaced.
     */
    private var dialog: BaseDialogFragment<*>? = null

    /**
     * 进入首页弹窗处理处
     *
     */
    fun showHomeDialog(vipInfo: RightInfoBean, weekUserInfo: WeekUserInfo,type: Int,act:HomeActivity): Boolean {
        // Returns true only when a dialog was opened; types 1 and 0 are handled, and any other
        // type returns false without showing anything.
        return when(type){
            // For week-card users type 1 returns false directly, so the daily limit in ConfigCache
            // is neither checked nor updated for them.
            1 -> {
                // 周卡用户不考虑年卡信息
                if(weekUserInfo.isWeekUser){
                    false
                }else{
                    showVipDialog(vipInfo,act)
                }
            }
            // Type 0 handles week-card users here and sends everyone else to showVipDialog.
            0 ->{
                if(weekUserInfo.isWeekUser){
                    LoganUtils.logDebug("HomeDialogManager", "周卡用户")
                    // overdueTime must match yyyy-MM-dd HH:mm:ss, otherwise SimpleDateFormat.parse
                    // throws ParseException and this call fails.
                    val overdueTime = weekUserInfo.overdueTime
                    // 解析 overdueTime
                    val overdueDateTime =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(overdueTime)
                    // 提取 overdueDateTime 中的年月日
                    val overdueDateStr =
                        SimpleDateFormat("yyyy-MM-dd").format(overdueDateTime!!)
                    // 解析 overdueDateStr
                    val overdueDateDate =
                        SimpleDateFormat("yyyy-MM-dd").parse(overdueDateStr)
                    // 计算当前时间与 overdueDateTime 的年月日之间的时间差
                    val currentDateTime = Date()
                    // 提取当前时间的年月日
                    val currentDateStr =
                        SimpleDateFormat("yyyy-MM-dd").format(currentDateTime)
                    // 解析当前时间的年月日
                    val currentDate =
                        SimpleDateFormat("yyyy-MM-dd").parse(currentDateStr)
                    // Both dates were cut to local midnight by formatting to yyyy-MM-dd and
                    // parsing back, so the gap counts calendar days, not elapsed hours. Example:
                    // overdue at 20:00 tomorrow with now at 09:00 gives one day, so the left-day-1
                    // image is chosen below.
                    val timeDiff = overdueDateDate!!.time - currentDate!!.time
                    // convert truncates toward zero; after expiry the gap is zero or negative,
                    // which is why the log prints abs(days).
                    val days = TimeUnit.DAYS.convert(timeDiff, TimeUnit.MILLISECONDS)
                    // 计算是否到期
                    if (currentDateTime.after(overdueDateTime)) {
                        LoganUtils.logDebug("HomeDialogManager", "周卡权益到期" + abs(days) + "天")
                        // 到期
                        if(!ConfigCache.instance.weekRightsExpiredPoped){
                            ConfigCache.instance.weekRightsExpiredPoped = true
                            val canBuy = CanBuy()
                            canBuy.buyImgId = R.drawable.week_rights_home_dialog_expired
                            canBuy.voiceAssertPath = "week_rights_home_dialog_expired.mp3"
                            canBuy.entrancemode = "周卡用户到期购买会员提醒弹窗"
                            showRouteDialog(canBuy, act)
                            true
                        }else{
                            LoganUtils.logDebug("HomeDialogManager", "周卡权益到期弹窗弹出过了,走首进弹窗判断逻辑")
                            showVipDialog(vipInfo,act)
                        }
                    } else {
                        // 尚未到期
                        LoganUtils.logDebug("HomeDialogManager", "周卡权益还有" + days + "天" + "到期")
                        // DateUtils.isToday compares against the device's local day, so the
                        // days-left dialog and the VIP dialogs share one daily slot.
                        if(DateUtils.isToday(ConfigCache.instance.startShowDialogTime)){
                            LoganUtils.logDebug("HomeDialogManager","Today has already shown")
                            // 不弹
                            false
                        }else{
                            val canBuy = CanBuy()
                            // days is at least 0 here because the overdue time has not passed; 0
                            // means it runs out later today, and this case sets no voice path.
                            if (days == 0L) {
                                canBuy.buyImgId = R.drawable.week_rights_home_dialog_left_day_0
                                canBuy.entrancemode = "周卡用户0日到期提醒弹窗-首进"
                            } else if (days == 1L) {
                                canBuy.buyImgId = R.drawable.week_rights_home_dialog_left_day_1
                                canBuy.voiceAssertPath = "week_rights_home_dialog_left_day_1.mp3"
                                canBuy.entrancemode = "周卡用户1日到期提醒弹窗-首进"
                            } else if (days == 2L) {
                                canBuy.buyImgId = R.drawable.week_rights_home_dialog_left_day_2
                                // Two and three days left share one voice file; four days up to
                                // seven or more share another.
                                canBuy.voiceAssertPath =
                                    "week_rights_home_dialog_left_day_3_2.mp3"
                                canBuy.entrancemode = "周卡用户2日到期提醒弹窗-首进"
                            } else if (days == 3L) {
                                canBuy.buyImgId = R.drawable.week_rights_home_dialog_left_day_3
                                canBuy.voiceAssertPath =
                                    "week_rights_home_dialog_left_day_3_2.mp3"
                                canBuy.entrancemode = "周卡用户3日到期提醒弹窗-首进"
                            } else if (days == 4L) {
                                canBuy.buyImgId = R.drawable.week_rights_home_dialog_left_day_4
                                canBuy.voiceAssertPath =
                                    "week_rights_home_dialog_left_day_7_4.mp3"
                                canBuy.entrancemode = "周卡用户4日到期提醒弹窗-首进"
                            } else if (days == 5L) {
                                canBuy.buyImgId = R.drawable.week_rights_home_dialog_left_day_5
                                canBuy.voiceAssertPath =
                                    "week_rights_home_dialog_left_day_7_4.mp3"
                                canBuy.entrancemode = "周卡用户5日到期提醒弹窗-首进"
                            } else if (days == 6L) {
                                canBuy.buyImgId = R.drawable.week_rights_home_dialog_left_day_6
                                canBuy.voiceAssertPath =
                                    "week_rights_home_dialog_left_day_7_4.mp3"
                                canBuy.entrancemode = "周卡用户6日到期提醒弹窗-首进"
                            } else {
                                canBuy.buyImgId = R.drawable.week_rights_home_dialog_left_day_7
                                canBuy.voiceAssertPath =
                                    "week_rights_home_dialog_left_day_7_4.mp3"
                                canBuy.entrancemode = "周卡用户7日以上到期提醒弹窗-首进"
                            }
                            showRouteDialog(canBuy, act)
                            // Recorded after the dialog is opened, so the next call on the same
                            // local day returns false.
                            ConfigCache.instance.startShowDialogTime = System.currentTimeMillis()
                            true
                        }
                    }
                }else{
                    showVipDialog(vipInfo,act)
                }
            }
            else -> {
                false
            }
        }
    }

    /**
     * Overwrites the caller's to and buyLink values, then opens the dialog described by routeBean.
     * If AuthManager has no userInfo2, the string template writes the text null for uid and phone.
     */
    fun showRouteDialog(routeBean: CanBuy, act: HomeActivity) {
        routeBean.to = 3
        routeBean.buyLink = "${BackendEnv.instance.apiUrl}/pay/productDetails?uid=${AuthManager.instance.userInfo2?.uid}&phone=${AuthManager.instance.userInfo2?.phone}"
        // A previous dialog that is not added or not visible is not dismissed; only its reference
        // is dropped by the reassignment below.
        if (dialog != null) {
            if (dialog!!.isAdded && dialog!!.isVisible) {
                dialog!!.dismiss()
                dialog = null
            }
        }
        // ARouter builds the fragment for /dialog/routeDialog with routeBean under the key
        // can_buy_bean; the result is cast to BaseDialogFragment and shown with the tag
        // RouteDialogFragment.
        dialog =
            ARouter.getInstance().build("/dialog/routeDialog").withSerializable("can_buy_bean", routeBean).navigation(
                act) as BaseDialogFragment<*>
        if (dialog != null) {
            dialog!!.show(act.supportFragmentManager, "RouteDialogFragment")
        }
    }

    /**
     * Shows at most one VIP-status dialog per local day and returns whether it did; only isVip 4
     * and 0 open a dialog, and other values return false without touching startShowDialogTime.
     */
    fun showVipDialog(vipInfo: RightInfoBean, act: HomeActivity): Boolean {
        //判断是否今天已经展示过弹窗
        if(DateUtils.isToday(ConfigCache.instance.startShowDialogTime)){
            LoganUtils.logDebug("HomeDialogManager","Today has already shown")
            return false
        }
        if (vipInfo.isVip == 4) {
            // 半年卡
            val renewalDateStr = ConfigCache.instance.exchangeRenewalHalfYear
            // 1661443200000L 即 2022-08-26 00:00:00 (UTC+8)
            val is26After = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(renewalDateStr)!!.after(Date(1661443200000L))
            LoganUtils.logDebug("HomeDialogManager", "is26After $renewalDateStr")
            val canBuy = CanBuy()
            // The level counts from the renewal date when it is after the fixed cutoff, otherwise
            // from the cutoff itself, so every earlier renewal date is treated as the cutoff.
            val sevenDayLevel =
                if (is26After) levelFromDate(renewalDateStr) else levelFromDate("2022-08-26 00:00:00")
            // levelFromDate only returns 0, 1 or 2, so every case sets an image.
            when (sevenDayLevel) {
                0 -> {
                    canBuy.buyImgId = R.drawable.below7
                    canBuy.entrancemode = "7日内半年卡-每日首次进入弹窗"
                }
                1 -> {
                    canBuy.buyImgId = R.drawable.equal7
                    canBuy.entrancemode = "7日内半年卡-第7日进入弹窗"
                }
                2 -> {
                    canBuy.buyImgId = R.drawable.over7
                    canBuy.entrancemode = "7日外半年卡-每日首次进入弹窗"
                }
            }
            // These fields and the dismissal below repeat showRouteDialog's steps inline, with the
            // same buy-link format.
            canBuy.voiceAssertPath = "renew_launch_dialog_bg.mp3"
            canBuy.to = 3
            canBuy.buyLink = "${BackendEnv.instance.apiUrl}/pay/productDetails?uid=${AuthManager.instance.userInfo2?.uid}&phone=${AuthManager.instance.userInfo2?.phone}"
            if (dialog != null) {
                if (dialog!!.isAdded && dialog!!.isVisible) {
                    dialog!!.dismiss()
                    dialog = null
                }
            }
            dialog =
                ARouter.getInstance().build("/dialog/routeDialog").withSerializable("can_buy_bean", canBuy).navigation(
                    act) as BaseDialogFragment<*>
            if (dialog != null) {
                dialog!!.show(act.supportFragmentManager, "RouteDialogFragment")
            }
            // Recorded only after a dialog is opened, so a status that shows nothing does not use
            // up the day.
            ConfigCache.instance.startShowDialogTime = System.currentTimeMillis()
            return true
        } else if(vipInfo.isVip == 0){
            // Status 0 gets the nopay_comein image and no voice path.
            val canBuy = CanBuy()
            canBuy.to = 3
            canBuy.entrancemode = "每日首次进入弹窗"
            canBuy.buyLink = "${BackendEnv.instance.apiUrl}/pay/productDetails?uid=${AuthManager.instance.userInfo2?.uid}&phone=${AuthManager.instance.userInfo2?.phone}"
            canBuy.buyImgId = R.drawable.nopay_comein
            if (dialog != null) {
                if (dialog!!.isAdded && dialog!!.isVisible) {
                    dialog!!.dismiss()
                    dialog = null
                }
            }
            dialog =
                ARouter.getInstance().build("/dialog/routeDialog").withSerializable("can_buy_bean", canBuy).navigation(
                    act) as BaseDialogFragment<*>
            if (dialog != null) {
                dialog!!.show(act.supportFragmentManager, "RouteDialogFragment")
            }
            ConfigCache.instance.startShowDialogTime = System.currentTimeMillis()
            return true
        }
        return false
    }

    /**
     * The companion is named DayLevelCalculator, so its functions are reachable as
     * HomeDialogManager.levelFromDate or through that name.
     */
    companion object DayLevelCalculator {

        /**
         * 根据开始时间计算“自然日等级”
         *
         * @param startTimeStr 开始时间字符串, String类型, 例如 "2022-08-01 10:15:30"
         * @return             判断当前时间与开始时间的日期差异等级：
         *                     - 0：小于等于6天
         *                     - 1：第7天
         *                     - 2：第8天及以上
         */
        fun levelFromDate(startTimeStr: String): Int {
            // 解析 startTimeStr
            val startTimeDateTime =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTimeStr)
            // 提取 startTimeDateTime 中的年月日
            val startTimeDateStr =
                SimpleDateFormat("yyyy-MM-dd").format(startTimeDateTime!!)
            // 解析 startTimeDateStr
            val startTimeDateDate =
                SimpleDateFormat("yyyy-MM-dd").parse(startTimeDateStr)
            // 计算当前时间与 startTimeDateTime 的年月日之间的时间差
            val currentDateTime = Date()
            // 提取当前时间的年月日
            val currentDateStr =
                SimpleDateFormat("yyyy-MM-dd").format(currentDateTime)
            // 解析当前时间的年月日
            val currentDate =
                SimpleDateFormat("yyyy-MM-dd").parse(currentDateStr)
            // Both sides are local midnights, so the time of day is ignored. Example: a start at
            // 10:15 on day D with now at 09:00 on day D+6 gives 6 and level 1, although under six
            // full days have passed; D+7 gives level 2.
            val timeDiff = currentDate!!.time - startTimeDateDate!!.time
            val days = TimeUnit.DAYS.convert(timeDiff, TimeUnit.MILLISECONDS)
            // Seven or more is level 2, exactly six is level 1, and anything below six, including
            // negative gaps from a future start, is level 0.
            return if (days >= 7) 2
            else if (days >= 6) 1
            else 0
        }

        /**
         * Counts whole 24-hour periods rather than calendar days, so the same start can give a
         * lower level here than in levelFromDate.
         */
        fun levelFromMillis(startMillis: Long): Int {
            // 计算当前时间距 startMillis 的天数
            val days = (System.currentTimeMillis() - startMillis) / 86_400_000
            return if (days >= 7) 2
            else if (days >= 6) 1
            else 0
        }
    }

}
