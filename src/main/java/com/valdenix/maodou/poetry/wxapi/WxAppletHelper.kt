package com.valdenix.maodou.poetry.wxapi

import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.common.AppConfigStore
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram

/**
 * Opens the app's WeChat mini program at a path, or the one a web page names.
 */
object WxAppletHelper {
    /** Environment 3 is the release backend (as in ShareUtil); it opens the released mini program. */
    fun launchMiniProgram(path: String) {
        val release = AppConfigStore.environment == 3
        launch(if (release) WxConfig.getReleaseUserName() else WxConfig.getTestUserName(), path,
            if (release) WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE else WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW)
    }

    fun openWXApplet(path: String) = launchMiniProgram(path)

    fun run(path: String) = launchMiniProgram(path)

    /** env "release", "test" or "preview" picks the mini program's version. */
    fun run(bean: WebCallMiniBean) {
        val type = when (bean.env) {
            "release" -> WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            "test" -> WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
            else -> WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
        }
        launch(bean.name, bean.path, type)
    }

    fun initToMiniWx(bean: WebCallMiniBean) = run(bean)

    fun launch(userName: String, path: String, type: Int) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = userName
        req.path = path
        req.miniprogramType = type
        MainApplication.wxApi?.sendReq(req)
    }
}
