/*
 * Plays a Lottie animation from assets in an endless loop, making the view visible, logging the
 * asset names, pointing it at its image folder and loading the JSON before handing the view to
 * playAnimWithoutSystemScaleValue.
 */
package com.baijiahulian.maodou.utils

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.LoganUtils

/**
 * Lottie动画模块统一加载
 */
object LottiePlayUtils {

    /**
     * 播放Lottie动画
     *
     * @param view    播放动画的View
     * @param assetName     文件名称 Json 和 images 文件夹
     * @param imageAssetsFolderName     图片的地址
     * @param tag         打印TAG
     */
    fun playAnimation(view: LottieAnimationView, assetName: String, imageAssetsFolderName: String, tag: String = "LottiePlayUtils") {
        // Only a view that is not already VISIBLE is changed.
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }
        LoganUtils.logDebug(tag, "playLottieAnim assetName : $assetName")
        LoganUtils.logDebug(tag, "playLottieAnim imageAssetsFolderName : $imageAssetsFolderName")
        // The image folder is set before setAnimation loads the JSON.
        view.setImageAssetsFolder(imageAssetsFolderName)
        // INFINITE keeps the animation looping until some other code stops it.
        view.repeatCount = LottieDrawable.INFINITE
        view.setAnimation(assetName)
        playAnimWithoutSystemScaleValue(view, view)
    }
}
