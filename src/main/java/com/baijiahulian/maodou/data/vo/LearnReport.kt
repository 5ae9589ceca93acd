package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 游戏结算页面
 */
data class LearnReport(

    /**
     * 头像
     */
    @SerializedName("avatarUrl")
    val avatarUrl: String = "",

    /**
     * 是否可以购买
     */
    @SerializedName("canBuyInfo")
    val canBuyInfo: ReportCanBuyInfo = ReportCanBuyInfo(),

    /**
     * 优惠券信息
     */
    @SerializedName("couponInfo")
    val couponInfo: CouponInfo = CouponInfo(),

    /**
     * 课程封面
     */
    @SerializedName("courseCover")
    val courseCover: String = "",

    /**
     * 课程id
     */
    @SerializedName("courseId")
    val courseId: Int = 0,

    /**
     * 课程名称
     */
    @SerializedName("courseName")
    val courseName: String = "",

    /**
     * 用户所在课程阶段
     */
    @SerializedName("identity")
    val identity: Int = 0,

    /**
     * 参与互动数
     */
    @SerializedName("interactiveNum")
    val interactiveNum: Int = 0,

    /**
     * 学习天数
     */
    @SerializedName("learnDt")
    val learnDt: Int = 0,

    /**
     * 昵称
     */
    @SerializedName("nickname")
    val nickname: String = "",

    @SerializedName("opusCover")
    val opusCover: String = "",

    /**
     * 作品状态：0：未合成，1：合成中 2：合成完成
     */
    @SerializedName("opusStatus")
    val opusStatus: Int = 0,

    /**
     * 作品链接
     */
    @SerializedName("opusUrl")
    val opusUrl: String = "",

    /**
     * 通过率
     */
    @SerializedName("percent")
    val percent: Int = 0,

    /**
     * 星级信息
     */
    @SerializedName("phaseList")
    val phaseList: List<Phase> = emptyList(),

    /**
     * 提醒次数
     */
    @SerializedName("remind")
    val remind: Int = 0,

    @SerializedName("shareInfo")
    val shareInfo: ShareInfo = ShareInfo(),

    @SerializedName("speechInfo")
    val speechInfo: Any = Any(),

    /**
     * 发言次数
     */
    @SerializedName("speechNum")
    val speechNum: Int = 0,

    /**
     * 用户id
     */
    @SerializedName("uid")
    val uid: String = "",

    /**
     * 是否推荐购买
     */
    @SerializedName("isPopBuyPage")
    val isPopBuyPage: Int = 0,

    /**
     * 视频链接
     */
    @SerializedName("opusVideo")
    val opusVideoUrl: String = "",

    /**
     * 课程记录
     */
    @SerializedName("courseRecordId")
    val courseRecordId: Int = 0,

    /**
     * 是否需要弹窗
     */
    @SerializedName("isNeedPop")
    val isNeedPop: Boolean = false,

    /**
     * 首次学完 firstFinishCourseId
     */
    @SerializedName("firstFinishCourseId")
    val firstFinishCourseId: Int = 0
)
