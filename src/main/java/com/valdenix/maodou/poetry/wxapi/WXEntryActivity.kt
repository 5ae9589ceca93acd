package com.valdenix.maodou.poetry.wxapi

/**
 * WeChat calls back into <package>.wxapi.WXEntryActivity; the release package answers like the
 * debug one.
 */
class WXEntryActivity : com.valdenix.maodou.poetry.debug.wxapi.WXEntryActivity()
