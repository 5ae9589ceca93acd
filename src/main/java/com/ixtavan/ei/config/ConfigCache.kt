/*
 * Process-wide singleton that mirrors a ConfigModel in plain fields. Each field is seeded from the
 * model once, when the instance is built. Setters update the field and then write the same value
 * to the model, so reads come from memory while the model stays in step. Members without a setter
 * keep their first value, or change only in memory. A few values are read from AuthManager's
 * current user info instead of the model. Setting logReportFlag to 0 also clears userOpenLogFlag.
 */
package com.ixtavan.ei.config

import com.ixtavan.ei.common.storage.ModelHolder
import com.ixtavan.ei.user.AuthManager

// Values are cached in fields; setters write through to the stored model.
class ConfigCache : ModelHolder<ConfigModel>(ConfigModel::class.java) {
    companion object {
        /**
         * Built once, on first access (lazy is synchronized by default), so every field captures
         * the model as it stands at that moment.
         */
        val instance by lazy { ConfigCache() }
    }

    var activityCourseGuide: Int = model.activityCourseGuide
        set(value) {
            field = value
            model.activityCourseGuide = value
        }

    var memoryTreasureChest: String = model.memoryTreasureChest
        set(value) {
            field = value
            model.memoryTreasureChest = value
        }

    /*会员状态*/
    var vipState: Int = model.vipState
        set(value) {
            field = value
            model.vipState = value
        }

    /*会员到期日*/
    var vipInvalidDate: String = model.vipInvalidDate
        set(value) {
            field = value
            model.vipInvalidDate = value
        }

    var exchangeRenewalHalfYear: String = model.exchangeRenewalHalfYear
        set(value) {
            field = value
            model.exchangeRenewalHalfYear = value
        }

    var startShowDialogTime: Long = model.startShowDialogTime
        set(value) {
            field = value
            model.startShowDialogTime = value
        }

    var pairedReading: Int = model.pairedReading
        set(value) {
            field = value
            model.pairedReading = value
        }

    var dir: String = model.dir
        set(value) {
            field = value
            model.dir = value
        }

    var domain: String = model.domain
        set(value) {
            field = value
            model.domain = value
        }

    //日志配置 是否开启日志
    var logReportFlag: Int = model.logReportFlag
        set(value) {
            field = value
            model.logReportFlag = value
            // Turning reporting off also resets the user's own switch through its setter, so both
            // its field and model.userOpenLogFlag become 0. Any nonzero value leaves
            // userOpenLogFlag unchanged.
            if(field ==0){
                userOpenLogFlag = 0
            }
        }

    /**
     * Read-only snapshot: later changes to model.appVersion are not seen here.
     */
    val appVersion: AppVersion = model.appVersion

    //日志配置版本号
    var logReportVersion: Long = model.logReportVersion
        set(value) {
            field = value
            model.logReportVersion = value
        }

    //日志用户的开启关闭状态
    var userOpenLogFlag: Int = model.userOpenLogFlag
        set(value) {
            field = value
            model.userOpenLogFlag = value
        }

    /**
     * Has the default setter, so assigning changes only this field and not the model.
     */
    var logCacheDays: Int = model.logCacheDays


    //上次弹出购买弹窗的时间
    private val lastShowBuyNormalDialogTime: Long = model.lastShowBuyNormalDialogTime
    /**
     * Starts as SpeechConfig defaults, for example thresholds 40 and 70, rather than being read
     * from the model. Assignments stay in memory.
     */
    var speechConfig = SpeechConfig()


    var privateProtocol: Boolean = model.privateProtocol
        set(value) {
            field = value
            model.privateProtocol = value
        }

    private val firstPublish: Long = model.firstPublish

    var picBookAutoSkip: Boolean = model.picBookAutoSkip
        set(value) {
            field = value
            model.picBookAutoSkip = value
        }

    /**
     * Captured once from the user info present at construction, or 0 if there is none. A later
     * login does not update it unless it is assigned.
     */
    var userTag: Int = AuthManager.instance.userInfo2?.userTag ?: 0

    var needNotify: Boolean = model.needNotify
        set(value) {
            field = value
            model.needNotify = value
        }

    var recordDuringTime: String = model.recordDuringTime
        set(value) {
            field = value
            model.recordDuringTime = value
        }

    // Read from the current user's info each time; falls back to 1
    var whetherPhone = 1
        get() = AuthManager.instance.userInfo2?.stgy?.whether_phone ?: 1

    /**
     * Written by setNickName but never read back; getNickName reads the user info instead.
     */
    private var nickName = ""

    /**
     * Returns an empty string when no user info is loaded, even after setNickName has been called.
     */
    fun getNickName(): String {
        return AuthManager.instance.userInfo2?.nickName ?: ""
    }

    /**
     * Writes to three places: this field, the model's nick_name, and the current user info if one
     * exists.
     */
    fun setNickName(str: String) {
        nickName = str
        model.nick_name = str
        AuthManager.instance.userInfo2?.nickName = str
    }

    /**
     * pendingState and extraText live only in memory, so they start at 0 and "" in each new
     * process.
     */
    var pendingState = 0

    var extraText = ""

    /**
     * The name differs from its backing value: it stores into model.vodFlag.
     */
    var vodFlag2: Int = model.vodFlag
        set(value) {
            field = value
            model.vodFlag = value
        }

    /**
     * The setter swaps the whole map reference in both places. Entries are not merged.
     */
    var interceptMap: Map<String, ContainerBean> = model.RNInterceptMap
        set(value) {
            field = value
            model.RNInterceptMap = value
        }

    var payPopMap: Map<String, PayPopBean> = model.payPopMap
        set(value) {
            field = value
            model.payPopMap = value
        }

    var missCount: Int = model.missCount
        set(value) {
            field = value
            model.missCount = value
        }

    var missVersion: Int = model.missVersion
        set(value) {
            field = value
            model.missVersion = value
        }

    //是否使用欢迎语相关功能 true是欢迎语
    var showWelcome: Boolean = model.showWelcome
        set(value) {
            field = value
            model.showWelcome = value
        }

    var showWelcome2: Boolean = model.showWelcome2
        set(value) {
            field = value
            model.showWelcome2 = value
        }

    var welcomeGuideFinished: Boolean = model.welcomeGuideFinished
        set(value) {
            field = value
            model.welcomeGuideFinished = value
        }

    var pictureScrollGuide: String = model.pictureScrollGuide
        set(value) {
            field = value
            model.pictureScrollGuide = value
        }

    //七日会员权益到期提醒弹窗弹出
    var weekRightsExpiredPoped: Boolean = model.weekRightsExpiredPoped
        set(value) {
            field = value
            model.weekRightsExpiredPoped = value
        }

    //七日会员权益到期弹窗弹出记录
    private val weekRightsPopMarkMap: Map<String, Boolean> =
        model.weekRightsPopMarkMap

}
