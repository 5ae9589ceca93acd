/*
 * Sets up the app process at start: onCreate stores the static instance, then runs module setup,
 * an empty step and route registration in that order, and only when ConfigCache reports
 * privateProtocol as true marks the app initialized and hands off to AppInitializer. Module setup
 * registers an activity lifecycle listener, starts EiSdk with the packaging channel, adds an API
 * interceptor, starts the Spine and camera managers, and configures AutoSize. Route registration
 * merges four generated root tables and adds each group before ARouter.init. A static receiver
 * calls registerApp on wxApi when a broadcast arrives and wxApi is set.
 */
package com.baijiahulian.maodou;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.alibaba.android.arouter.routes.ARouter$$Root$$course;
import com.alibaba.android.arouter.routes.ARouter$$Root$$rnlib;
import com.ixtavan.ei.common.EiSdk;
import com.ixtavan.ei.common.config.AppConfig;
import com.ixtavan.ei.common.http.ApiInterceptor;
import com.ixtavan.ei.common.utils.LoganUtils;
import com.ixtavan.ei.config.ConfigCache;
import com.baijiahulian.maodou.camera.common.CameraManager2;
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity;
import com.baijiahulian.maodou.spine.manager.SpineManager;
import com.baijiahulian.maodou.ui.PayWebViewActivity;
import com.baijiahulian.maodou.ui.StudyReportWebViewActivity;
import com.baijiahulian.maodou.ui.VerticalScreenWebViewActivity;
import com.baijiahulian.maodou.ui.transfer_introduction.InviteActivity;
import com.baijiahulian.maodou.utils.AppInitializer;
import com.baijiahulian.maodou.widget.common.AppContext;
import com.baijiahulian.pay.sdk.third.alipay.AlipayActivity;
import com.baijiahulian.pay.sdk.third.wx.WeixinConfig;
import com.baijiahulian.pay.sdk.third.wx.WeixinPayActivity;
import com.valdenix.maodou.poetry.debug.wxapi.WXEntryActivity;
import com.valdenix.maodou.poetry.debug.wxapi.WXPayEntryActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.ExternalAdaptInfo;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.utils.ScreenUtils;

public class MainApplication extends Application {
    /**
     * Set to true only inside the privateProtocol branch of onCreate, just before AppInitializer
     * runs, so it stays false for the whole process when that flag is off.
     */
    public static boolean initialized = false;
    /**
     * Assigned first thing in onCreate, so every later init step can already reach the application
     * through this field.
     */
    public static MainApplication instance;
    // 自定义Activity生命周期监听器
    private ActivityLifecycleLogger activityTracker = new ActivityLifecycleLogger();

    /**
     * Starts null and is not assigned in this class, so the receiver below does nothing until some
     * other code sets it.
     */
    public static IWXAPI wxApi = null;

    public static BroadcastReceiver wxRegisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The VdsAgent hook runs on every broadcast, even when wxApi is still null and no
            // registration follows.
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (null != wxApi) {
                wxApi.registerApp(WeixinConfig.appId);
            }
        }
    };



    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        initModules();
        initEmpty();
        initRouter();
        // Everything above runs on every launch; only the AppInitializer work and the initialized
        // flag depend on this cached value.
        boolean privateProtocol = ConfigCache.Companion.getInstance().getPrivateProtocol();
        if (privateProtocol) {
            initialized = true;
            AppInitializer.Companion.getInstance().initialize(instance);
            LoganUtils.INSTANCE.logDebug("MainApplication", "application init");
        }
    }

    private void initEmpty() {
    }

    //初始化阿里路由
    private void initRouter() {
        // The build has no ARouter register step and the dex scan in init finds nothing on a
        // class path, so the app's own route tables are added first; init then finds its
        // interceptor service among them.
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$arouterapi().loadInto(groups);
        new ARouter$$Root$$app().loadInto(groups);
        new ARouter$$Root$$course().loadInto(groups);
        new ARouter$$Root$$rnlib().loadInto(groups);
        // Each group class is built through its public no-arg constructor; a group that fails to
        // build is logged and skipped, and the remaining groups are still added.
        for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
            try {
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                Log.e("MainApplication", "route group " + group.getKey(), e);
            }
        }
        ARouter.init(this);
    }

    private void initModules() {
        //注册Activity监听管理器
        this.registerActivityLifecycleCallbacks(activityTracker);
        // The channel is read twice; an empty or null channel falls back to "it", otherwise the
        // read value is passed to EiSdk.
        if (TextUtils.isEmpty(WalleChannelReader.getChannel(this))) {
            EiSdk.INSTANCE.init(this, "it");
        } else {
            EiSdk.INSTANCE.init(this, WalleChannelReader.getChannel(this));
        }
        initThirdParty();
        AppContext.Companion.getInstance().initialize(this);
        //初始化autosize
        AutoSizeConfig.getInstance().setBaseOnWidth(false);
        // Listed activities instead scale by width against a 375-unit design width, so a
        // 1080-px-wide screen gives 1080 / 375 = 2.88 px per unit.
        ExternalAdaptInfo externalAdaptInfo = new ExternalAdaptInfo(true, 375);
        try {
            AutoSizeConfig.getInstance().getExternalAdaptManager().setRun(true)
                    .addExternalAdaptInfoOfActivity(PayWebViewActivity.class, externalAdaptInfo)
                    .addExternalAdaptInfoOfActivity(VerticalScreenWebViewActivity.class, externalAdaptInfo)
                    .addExternalAdaptInfoOfActivity(StudyReportWebViewActivity.class, externalAdaptInfo)
                    .addExternalAdaptInfoOfActivity(AlipayActivity.class, externalAdaptInfo)
                    .addExternalAdaptInfoOfActivity(WeixinPayActivity.class, externalAdaptInfo)
                    .addExternalAdaptInfoOfActivity(com.valdenix.maodou.poetry.wxapi.WXEntryActivity.class, externalAdaptInfo)
                    .addExternalAdaptInfoOfActivity(com.valdenix.maodou.poetry.wxapi.WXPayEntryActivity.class, externalAdaptInfo)
                    .addExternalAdaptInfoOfActivity(WXEntryActivity.class, externalAdaptInfo)
                    .addExternalAdaptInfoOfActivity(WXPayEntryActivity.class, externalAdaptInfo)
                    .addExternalAdaptInfoOfActivity(AthenaWebViewActivity.class, externalAdaptInfo)
                    .addExternalAdaptInfoOfActivity(InviteActivity.class, externalAdaptInfo);
            // Runs before each activity is adapted and rewrites the screen size AutoSize uses for
            // it.
            AutoSizeConfig.getInstance().setOnAdaptListener(new onAdaptListener() {
                @Override
                public void onAdaptBefore(Object target, Activity activity) {
                    Log.d("AUTOSIZE", "onAdaptBefore " + "activity " + this);
                    // This branch and the final else store the same values, index 0 as width and
                    // index 1 as height; only WeixinPayActivity is handled differently.
                    if (activity instanceof PayWebViewActivity ||
                            activity instanceof VerticalScreenWebViewActivity ||
                            activity instanceof StudyReportWebViewActivity ||
                            activity instanceof AlipayActivity ||
                            activity instanceof com.valdenix.maodou.poetry.wxapi.WXEntryActivity ||
                            activity instanceof com.valdenix.maodou.poetry.wxapi.WXPayEntryActivity ||
                            activity instanceof WXEntryActivity ||
                            activity instanceof WXPayEntryActivity ||
                            activity instanceof InviteActivity ||
                            activity instanceof AthenaWebViewActivity) {
                        AutoSizeConfig.getInstance().setScreenWidth(ScreenUtils.getScreenSize(MainApplication.this)[0]);
                        AutoSizeConfig.getInstance().setScreenHeight(ScreenUtils.getScreenSize(MainApplication.this)[1]);
                    } else if (activity instanceof WeixinPayActivity) {
                        // The two sizes are swapped here, so a reported 1920 x 1080 screen is
                        // stored as width 1080 and height 1920 for this activity.
                        AutoSizeConfig.getInstance().setScreenWidth(ScreenUtils.getScreenSize(MainApplication.this)[1]);
                        AutoSizeConfig.getInstance().setScreenHeight(ScreenUtils.getScreenSize(MainApplication.this)[0]);
                    } else {
                        AutoSizeConfig.getInstance().setScreenWidth(ScreenUtils.getScreenSize(MainApplication.this)[0]);
                        AutoSizeConfig.getInstance().setScreenHeight(ScreenUtils.getScreenSize(MainApplication.this)[1]);
                    }
                }

                @Override
                public void onAdaptAfter(Object target, Activity activity) {
                    Log.d("AUTOSIZE", "onAdaptAfter");
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    private void initThirdParty() {
        // The interceptor is added after EiSdk.init because initThirdParty is called from
        // initModules after that init.
        AppConfig.INSTANCE.addInterceptor(new ApiInterceptor());
        // manager初始化相关
        SpineManager.getInstance().init(this);
        CameraManager2.Companion.getInstance().init(this);
    }


}
