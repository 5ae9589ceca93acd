package com.valdenix.maodou.poetry.wxapi

/** WeChat pay's callback screen for the release package. */
class WXPayEntryActivity : com.valdenix.maodou.poetry.debug.wxapi.WXPayEntryActivity()
