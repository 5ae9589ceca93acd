/*
 * Keeps app-wide settings and flags as properties of a BaseModel. Most setters store the new value
 * and then call save(), so each assignment is saved at once. dir, domain and logCacheDays have
 * plain setters, so changing only them never calls save(). AppVersion and the Map properties are
 * read-only types, so a change means assigning a new instance, which is what runs the setter and
 * save().
 */
package com.ixtavan.ei.config

import com.ixtavan.ei.common.storage.BaseModel

class ConfigModel : BaseModel() {
    /**
     * 会员排期表是否被标记
     */
    var missCount: Int = 0
        set(value) {
            // The backing field is written before save() so the saved state includes the new
            // value; reversed, the previous value would be saved.
            field = value
            // save() runs on every assignment, even when the value is unchanged, so setting a
            // property repeatedly calls it each time.
            save()
        }

    /**
     * 会员排期时候最新版本
     */
    var missVersion: Int = 0
        set(value) {
            field = value
            save()
        }

    /**
     * 是否显示引导欢迎页面
     */
    var showWelcome: Boolean = true
        set(value) {
            field = value
            save()
        }

    /**
     * 是否显示下一次时间选择器
     */
    var showWelcome2: Boolean = true
        set(value) {
            field = value
            save()
        }

    /**
     * 引导页是否完成
     */
    var welcomeGuideFinished: Boolean = false
        set(value) {
            field = value
            save()
        }

    /**
     * 图书物品宝藏
     */
    var memoryTreasureChest: String = ""
        set(value) {
            field = value
            save()
        }

    /**
     * 是否为VIP状态 0 1
     */
    var vipState: Int = 0
        set(value) {
            field = value
            // Per its comment the value is 0 or 1, but the setter accepts any Int without
            // checking.
            save()
        }

    /**
     * VIP失效时间
     */
    var vipInvalidDate: String = ""
        set(value) {
            field = value
            save()
        }

    /*
    * 兑换半年
    * */
    var exchangeRenewalHalfYear: String = ""
        set(value) {
            field = value
            save()
        }

    /**
     * 上次显示对话框的时间
     * */
    var startShowDialogTime: Long = 0
        set(value) {
            // A Long with default 0, so before the first assignment any elapsed-time comparison
            // starts from zero.
            field = value
            save()
        }

    /**
     * 点读开关
     */
    var pairedReading: Int = 0
        set(value) {
            field = value
            save()
        }

    /**
     * 文件夹
     */
    var dir = ""

    /**
     * 日志文件
     */
    var logReportFlag: Int = 0
        set(value) {
            field = value
            save()
        }

    /**
     * 版本更新
     */
    var appVersion: AppVersion = AppVersion()
        set(value) {
            // AppVersion has only val properties, so updating it means assigning a whole new
            // instance, which also triggers save().
            field = value
            save()
        }

    /**
     * 日志版本
     */
    var logReportVersion: Long = 0L
        set(value) {
            field = value
            save()
        }
    /**
     * 域名
     */
    var domain = ""

    /**
     * 日志开关
     */
    var userOpenLogFlag: Int = 0
        set(value) {
            field = value
            save()
        }

    /**
     * 日志存储天数
     */
    var logCacheDays = 7

    /**
     * 隐私协议
     */
    var privateProtocol: Boolean = false
        set(value) {
            field = value
            save()
        }

    /**
     * 上一次展示购买普通会员对话框
     */
    var lastShowBuyNormalDialogTime: Long = 0L
        set(value) {
            field = value
            save()
        }

    /**
     * 首次发布时间
     */
    var firstPublish: Long = 0L
        set(value) {
            field = value
            save()
        }

    /**
     * 图画书自动播放标志
     */
    var picBookAutoSkip: Boolean = false
        set(value) {
            field = value
            save()
        }

    /**
     * 绘画接口 content_type
     */
    var contentType: Int = 1
        set(value) {
            field = value
            save()
        }

    /**
     * 系统通知开关
     */
    var needNotify: Boolean = true
        set(value) {
            field = value
            save()
        }

    /**
     * 首页特色录音时间段的配置
     */
    var recordDuringTime: String = "8_3_12_5"
        set(value) {
            // The default string is stored and saved as is; the setter does no parsing or
            // validation of its format.
            field = value
            save()
        }

    /**
     * 表示手机状态
     */
    var whether_phone: Int = 1
        set(value) {
            field = value
            save()
        }

    var nick_name: String = ""
        set(value) {
            field = value
            save()
        }

    var firstLogin: Int = 0
        set(value) {
            field = value
            save()
        }

    /**
     * 用于区分用户所属阶段
     */
    var stagy: String = ""
        set(value) {
            field = value
            save()
        }
    var vodFlag: Int = 0
        set(value) {
            field = value
            save()
        }

    /**
     * 定义需要拦截的容器
     */
    var RNInterceptMap: Map<String, ContainerBean> = LinkedHashMap()
        set(value) {
            // The read-only Map type means entries are changed by assigning a new map; the default
            // is an empty LinkedHashMap, which keeps insertion order.
            field = value
            save()
        }

    /**
     * 购买页弹窗
     */
    var payPopMap: Map<String, PayPopBean> = LinkedHashMap()
        set(value) {
            // Like RNInterceptMap, only assigning a new map reaches this setter and save().
            field = value
            save()
        }
    var activityCourseGuide: Int = 0
        set(value) {
            field = value
            save()
        }

    /**
     * 图画书 滑动引导
     */
    var pictureScrollGuide: String = ""
        set(value) {
            field = value
            save()
        }
    /**
     * 周长即将过期弹窗
     * false 没有弹窗过  true弹出过  默认false
     */
    var weekRightsExpiredPoped: Boolean = false
        set(value) {
            // Per its comment, false means the popup has not been shown yet and true means it has.
            field = value
            save()
        }

    /**
     * 周长各活动弹窗标记
     */

    var weekRightsPopMarkMap: Map<String, Boolean> = LinkedHashMap()
        set(value) {
            // Changing one activity's mark means building a new map with the updated entry and
            // assigning it, or save() is never called.
            field = value
            save()
        }

}
