package com.valdenix.maodou.poetry.wxapi

/** A web page's request to open a mini program: its environment, user name and path. */
data class WebCallMiniBean(val env: String = "", val name: String = "", val path: String = "")
