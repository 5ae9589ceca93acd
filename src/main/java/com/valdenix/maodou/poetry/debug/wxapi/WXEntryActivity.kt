/*
 * Receives WeChat SDK callbacks: each intent from onCreate or onNewIntent goes to
 * MainApplication.wxApi.handleIntent, which calls onReq or onResp here. A successful auth response
 * is forwarded as a WXLoginEvent on the default EventBus; other responses are only logged. Both
 * callbacks finish the activity once handled.
 */
package com.valdenix.maodou.poetry.debug.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.ui.TermsActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * 微信登录入口 Activity
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            MainApplication.wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Updates getIntent to the newest intent before it is dispatched.
        setIntent(intent)
        MainApplication.wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        LoganUtils.logDebug("7777777", "onReq: $req")
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        LoganUtils.logDebug("7777777", "错误信息:" + resp?.errStr)
        LoganUtils.logDebug("7777777", "错误码：" + resp?.errCode)
        var result: String
        // result is only a log label; ERR_OK falls into the unknown case and is replaced only
        // after a successful auth.
        when (resp?.errCode) {
            BaseResp.ErrCode.ERR_AUTH_DENIED -> result = "请求被拒绝"
            BaseResp.ErrCode.ERR_USER_CANCEL -> result = "操作取消"
                else -> result = "未知错误"
        }

        when (resp?.type) {
            // Only a successful auth response carries the code; denied or cancelled auth posts
            // nothing, so no login event is sent.
            ConstantsAPI.COMMAND_SENDAUTH -> if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // 获取微信用户授权信息的回调
                val code = (resp as SendAuth.Resp).code
                // 授权 code 属于凭证，不写入日志
                LoganUtils.logDebug("777777", "code received")
                postLoginCode(code)
                result = "登录成功"
            }

            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> resp.errCode

            ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM -> {
                val launchMiniResp = resp as WXLaunchMiniProgram.Resp
                val extraData = launchMiniResp.extMsg
                LoganUtils.logDebug("COMMAND_LAUNCH_WX_MINIPROGRAM", "onResp: extraData$extraData")
            }
        }

        LoganUtils.logDebug("7777777", "Result:$result")

        finish()
    }

    private fun postLoginCode(code: String?) {
        // A null code is still posted, as an empty string, so a subscriber receives an event
        // either way.
        EventBus.getDefault().post(TermsActivity.WXLoginEvent(code ?: ""))
    }
}
