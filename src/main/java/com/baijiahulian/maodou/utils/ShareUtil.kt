/*
 * Shares web pages, mini-program cards and images to WeChat through the app-wide wxApi. Each path
 * builds a WXMediaMessage, tries to download or load a thumbnail, scales it and PNG-encodes it
 * into thumbData, then sends a SendMessageToWX request tagged with a type-prefixed time id.
 * Network work runs off the main thread, in a coroutine or a new Thread, and a failed thumbnail
 * only leaves the message without a picture. isTimelineShared records whether the last web-page
 * share was sent to the timeline scene.
 */
package com.baijiahulian.maodou.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.common.utils.showToast
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.common.AppConfigStore
import com.valdenix.maodou.poetry.R
import com.valdenix.maodou.poetry.wxapi.WxConfig
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.net.URL

object ShareUtil {

    private const val TAG = "ShareUtil"

    /**
     * Reset at the start of each shareWebPage call and set only from the background coroutine
     * after a timeline request is sent, so a read right after the call can still see false.
     */
    var isTimelineShared = false

    fun shareWebPage(shareType: Int, webPageUrl: String, title: String, desc: String, imageUrl: String) {
        isTimelineShared = false
        // If WeChat is not installed, the user gets a toast and nothing is sent, leaving the flag
        // false.
        if (!MainApplication.wxApi.isWXAppInstalled) {
            showToast("您还未安装微信客户端！")
            return
        }
        // Sending runs on the IO dispatcher because the thumbnail is fetched over the network.
        // This call returns before isTimelineShared can turn true.
        GlobalScope.launch(Dispatchers.IO) {
            sendWebPage(shareType, webPageUrl, title, desc, imageUrl)
        }

    }

    private fun sendWebPage(
        scene: Int,
        webpageUrl: String,
        title: String,
        description: String,
        imageUrl: String?
    ) {
        val webPage = WXWebpageObject()
        webPage.webpageUrl = webpageUrl
        val msg = WXMediaMessage(webPage)
        msg.title = title
        msg.description = description
        try {
            // Any failure here (bad URL, network, decoding) is caught below, and the page is still
            // sent without thumbData.
            val thumb =
                URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
            // The decoded original is recycled once scaled; compressBitmap recycles the 120×150
            // copy after encoding it.
            val thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 150, true)
            thumb.recycle()
            msg.thumbData = compressBitmap(thumbBmp, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val req = SendMessageToWX.Req()
        req.transaction = makeTransactionId("webpage")
        req.message = msg
        req.scene = scene
        MainApplication.wxApi.sendReq(req)

        // Checked after sendReq, so only a timeline send marks the flag; session shares leave it
        // false.
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            isTimelineShared = true
        }
    }


    fun shareMiniProgram(title: String, description: String, imageUrl: String, path: String) {
        LoganUtils.instance?.logDebug(TAG, "title:$title")
        LoganUtils.instance?.logDebug(TAG, "imageUrl:$imageUrl")
        LoganUtils.instance?.logDebug(TAG, "description:$description")
        LoganUtils.instance?.logDebug(TAG, "path:$path")
        // Each call starts a new plain thread for the download and send; nothing limits how many
        // shares run at once.
        Thread(MiniProgramShareTask(path,description,title,imageUrl)).start()
    }

    private class MiniProgramShareTask(private val path:String, private val description: String,
                                       private val title: String,private val imageUrl: String)
        : Runnable{
        override fun run() {
            val miniProgramObj = WXMiniProgramObject()
            miniProgramObj.webpageUrl = "http://www.qq.com"
            // 兼容低版本的网页链接
            LoganUtils.instance?.logDebug(TAG, "AppConfigManager.environment:" + AppConfigStore.environment)
            // Environment 3 selects the release mini-program account and any other value the test
            // one; both branches use type 0.
            if (AppConfigStore.environment == 3) {
                miniProgramObj.miniprogramType = 0
                miniProgramObj.userName =
                    WxConfig.getReleaseUserName()
                LoganUtils.instance?.logDebug(TAG, "正式环境")
            } else {
                miniProgramObj.miniprogramType = 0
                miniProgramObj.userName =
                    WxConfig.getTestUserName()
                LoganUtils.instance?.logDebug(TAG, "测试环境")
            }
            miniProgramObj.path = path
            val msg = WXMediaMessage(miniProgramObj)
            msg.description = description
            // An empty title falls back to the fixed invitation text.
            if (!TextUtils.isEmpty(title)) {
                msg.title = title
            } else {
                msg.title = "帮我助力一下，也送给你120本绘本！"
            }
            try {
                // With no image URL, the bundled share picture is decoded instead of downloading
                // one.
                val thumb: Bitmap = if (!TextUtils.isEmpty(imageUrl)) {
                    URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
                } else {
                    BitmapFactory.decodeResource(
                        MainApplication.instance.resources,
                        R.drawable.picture_share_web
                    )
                }
                LoganUtils.instance?.logDebug(TAG, "thumb.byteCount:" + thumb.byteCount.toString())

                // Scaled to 500×400, larger than the web-page thumbnail.
                val thumbBmp = Bitmap.createScaledBitmap(thumb, 500, 400, true)

                msg.thumbData = compressBitmap(thumbBmp, true)
                LoganUtils.instance?.logDebug(
                    TAG,
                    "msg.thumbData.size:" + msg.thumbData.size.toString()
                )

                thumb.recycle()
                thumbBmp.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val req = SendMessageToWX.Req()
            req.transaction = makeTransactionId("miniProgram")
            req.message = msg
            // Mini-program cards always go to a chat session, never to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession
            MainApplication.wxApi.sendReq(req)
        }
    }

    private fun sendImage(bmp: Bitmap, scene: Int) {
        val imgObj = WXImageObject(bmp)

        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        val thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 150, true)
        // The caller's bitmap is recycled right after the thumbnail is scaled from it, so the
        // caller must not use it afterwards.
        bmp.recycle()
        msg.thumbData = compressBitmap(thumbBmp, true)

        val req = SendMessageToWX.Req()
        req.transaction = makeTransactionId("img")
        req.message = msg
        req.scene = scene
        // Unlike the other sends, this request carries the user's open id from WxConfig.
        req.userOpenId = WxConfig.getOpenId()
        MainApplication.wxApi.sendReq(req)
    }

    private fun makeTransactionId(type: String?): String {
        // The suffix is the current time in milliseconds: type "img" at 1234 ms gives "img1234",
        // and a null type yields just the digits.
        return if (type == null) {
            System.currentTimeMillis().toString()
        } else {
            type + System.currentTimeMillis()
        }
    }

    private fun compressBitmap(bitmap: Bitmap, recycle: Boolean): ByteArray {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality of 100 has no effect; recycling afterwards is harmless
        // because the stream already holds the encoded bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        if (recycle) {
            bitmap.recycle()
        }
        val bytes = baos.toByteArray()
        try {
            // Closing a ByteArrayOutputStream has no effect; the catch only prints the stack
            // trace.
            baos.close()
        } catch (e: Exception) {
            e.printStackTrace()

        }

        return bytes
    }
}
