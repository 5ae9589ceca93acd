/*
 * Loads the app's bundled fonts from assets and hands out the shared Typeface objects. All six
 * top-level faces are created together the first time any of them is read, whether directly or
 * through FontTypefaces. The application must therefore be available from AppConfig by then.
 */
package com.baijiahulian.maodou.ui.widgets

import android.content.res.AssetManager
import android.graphics.Typeface
import com.ixtavan.ei.common.config.AppConfig

private val yuantiFont = Typeface.createFromAsset(getAppAssets(), "fonts/Free_yuanti.ttf")
/**
 * The same asset is loaded four times, giving four distinct Typeface objects.
 */
private val zhunyuanFont1 = Typeface.createFromAsset(getAppAssets(), "fonts/zhunyuan.ttf")
private val zhunyuanFont2 = Typeface.createFromAsset(getAppAssets(), "fonts/zhunyuan.ttf")
private val zhunyuanFont3 = Typeface.createFromAsset(getAppAssets(), "fonts/zhunyuan.ttf")
private val zhunyuanFont4 = Typeface.createFromAsset(getAppAssets(), "fonts/zhunyuan.ttf")
private val zhengYuanFont = Typeface.createFromAsset(getAppAssets(), "fonts/HYZhengYuan-85W.ttf")

/** The zhunyuan face the read-poem stem view shows its text in. */
val ZHUNYUAN: Typeface get() = FontTypefaces.getZhunyuanTypeface1()

fun getAppAssets(): AssetManager {
    return AppConfig.getApplication().assets
}

object FontTypefaces {
fun getYuantiTypeface(): Typeface {
    return yuantiFont
}

fun getZhunyuanTypeface1() = zhunyuanFont1
fun getZhunyuanTypeface2() = zhunyuanFont2
fun getZhunyuanTypeface3() = zhunyuanFont3
fun getZhunyuanTypeface4() = zhunyuanFont4
fun getZhengYuanTypeface() = zhengYuanFont
}
