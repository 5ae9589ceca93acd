package com.ixtavan.ei.c

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import com.ixtavan.ei.common.utils.LoganUtils

object MarketTools {
    /**
     * 根据渠道号打开不同的应用市场
     */
    fun openAppStore(channel: String, context: Context, packageName: String): Boolean {
        // Both flags stay false for a channel not listed below, so unknown channels return false
        // without touching any market.
        var open = false
        var installed = false
        when (channel) {

            "readyingyongbao", "readyingyongbaotf" -> {
                installed = isMarketInstalled("com.tencent.android.qqdownloader", context)
                if (installed) {
                    open = openMarketDetail(context, packageName, "com.tencent.android.qqdownloader")
                }
            }

            "readhuawei", "readhonerpad", "readhuawei2" -> {
                installed = isMarketInstalled("com.huawei.appmarket", context)
                if (installed) {
                    open = openMarketDetail(context, packageName, "com.huawei.appmarket")
                }
            }


            "readbaidu", "readbaidusempzmd1", "readbaidusempzmd2", "readbaidusempzmd3", "readbaidusem1", "readbaidusem2", "readbaidusem3", "readbaidusemgtmd1", "readbaidusemgtmd2", "readbaidusemgtmd3", "readbaidusemgtmd4", "readbaidusemgtmd5", "readbaidusemgtmd7", "readbaidusemgtmd8", "readbaidusemgtmd9", "readbaidusemgtmd10", "readbaidusemgtmd11", "readbaidusemgtmd12", "readbaidusem" -> {
                installed = isMarketInstalled("com.baidu.appsearch", context)
                if (installed) {
                    open = openMarketDetail(context, packageName, "com.baidu.appsearch")
                }
            }

            "readxiaomi", "readxiaomily" -> {
                installed = isMarketInstalled("com.xiaomi.market", context)
                if (installed) {
                    open = openMarketDetail(context, packageName, "com.xiaomi.market")
                }
            }

            "readoppo" -> {
                // Either of two market packages counts for this channel; opening tries the first
                // and reaches the second only if the first launch returns false, since ||
                // short-circuits.
                installed = (isMarketInstalled("com.oppo.market", context)
                        || isMarketInstalled("com.heytap.market", context))
                if (installed) {
                    open = openMarketDetail(context, packageName, "com.oppo.market") || openMarketDetail(context, packageName, "com.heytap.market")
                }
            }

            "readvivo" -> {
                installed = isMarketInstalled("com.bbk.appstore", context)
                if (installed) {
                    open = openMarketDetail(context, packageName, "com.bbk.appstore")
                }
            }


            "readmeizu" -> {
                installed = isMarketInstalled("com.meizu.mstore", context)
                if (installed) {
                    open = openMarketDetail(context, packageName, "com.meizu.mstore")
                }
            }
        }

        LoganUtils.logDebug("BaseDialogFragment","check go to appstore "  + installed + " , channel : " + channel + "  open : " +   open)
        // open can only become true inside an installed branch, so this has the same result as
        // returning open.
        return if (installed) open else false
    }

    /**
     * 打开应用市场应用详情页
     *
     * @param mContext 上下文
     * @param mPackageName 被启动的应用包名
     * @param marketPackageName 被启动应用市场包名
     */
    fun openMarketDetail(mContext: Context, mPackageName: String, marketPackageName: String): Boolean {
        try {
            val uri = Uri.parse("market://details?id=$mPackageName")
            val intent: Intent = Intent(Intent.ACTION_VIEW, uri).apply {
                // setPackage restricts the intent to the chosen market so no other app or chooser
                // handles it; NEW_TASK is needed because startActivity may be called from a
                // non-Activity context.
                setPackage(marketPackageName)
                setMarketComponent(this, marketPackageName)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // Any launch failure, including no activity matching the intent, is logged and
            // reported as false instead of being thrown.
            mContext.startActivity(intent)
            return true
        } catch (anf: ActivityNotFoundException) {
            LoganUtils.logError("MarketTools", "要跳转的应用市场不存在!")
        } catch (e: Exception) {
            LoganUtils.logError("MarketTools", "其他错误：" + e.message)
        }

        return false
    }

    private fun setMarketComponent(intent: Intent, marketPackage: String) {
        when (marketPackage) {
            "com.xiaomi.market" ->
                intent.setClassName("com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity")
            "com.meizu.mstore" ->
                intent.setClassName("com.meizu.mstore", "com.meizu.flyme.appcenter.activitys.AppMainActivity")
            "com.tencent.android.qqdownloader" ->
                intent.setClassName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.LinkProxyActivity")
        }
    }


    /**
     * 判断是否有应用市场
     */
    fun isMarketInstalled(mPackageName: String, mContext: Context): Boolean {
        return isPackageInstalled(mPackageName, mContext)
    }

    /**
     * 判断是否被安装
     */
    fun isPackageInstalled(mPackageName: String, mContext: Context): Boolean {
        var packageInfo: PackageInfo? = null
        if (mPackageName.isEmpty()) {
            return false
        }
        // getPackageInfo throws NameNotFoundException for an absent package, which leaves
        // packageInfo null and yields false.
        try {
            packageInfo = mContext.packageManager
                .getPackageInfo(mPackageName, 0)
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        return packageInfo != null
    }


}
