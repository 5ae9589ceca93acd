package com.valdenix.maodou.poetry.debug.wxapi

import com.baijiahulian.pay.sdk.third.wx.ui.BaseWXPayEntryActivity

/**
 * 微信支付入口 Activity
 */
open class WXPayEntryActivity : BaseWXPayEntryActivity()
