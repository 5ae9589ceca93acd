/*
 * Builds the ShanYan login authorization screen for the poem app. It inflates a header pinned to
 * the top and sets a background image and background colour. The login button uses an image and
 * has empty text. Two in-app agreements are shown, and their URLs come from TermsActivity. The
 * privacy line is built from connecting words, uses two colours, and has custom checkbox icons.
 */
package com.baijiahulian.maodou.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtavan.ei.common.utils.LoganUtils;
import com.baijiahulian.maodou.ui.TermsActivity;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.valdenix.maodou.poetry.R;

public class LoginBindConfig {
    public ShanYanUIConfig buildPoemLoginConfig(Context context, View.OnClickListener listener) {
        /**
         * 自定义授权界面头布局
         * */
        final boolean state = true;
        LoganUtils.INSTANCE.logDebug("LoginBindConfigUtils","state:" + state);
        View authTopView = LayoutInflater.from(context).inflate(R.layout.activity_bind_phone_sdk_top_poem, null);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which pins the header to the top of the auth screen.
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        authTopView.setLayoutParams(layoutParams1);

        // The five strings passed to setPrivacyText are the connecting text that the SDK places
        // around the agreement names. The first colour passed to setAppPrivacyColor is for plain
        // text and the second is for the agreement links. A new config is built on every call,
        // with a freshly inflated header.
        return new ShanYanUIConfig.Builder()
                .setAuthNavHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setAuthBGImgPath(context.getDrawable(R.drawable.sdk_login_bg))
                .setStatusBarHidden(false)
                .setLogBtnHeight(45)
                .setNumFieldOffsetX(8)
                .setNumberColor(Color.parseColor("#2A5C71"))
                .addCustomView(authTopView, false, false, null)
                .setAuthBgColor(Color.parseColor("#FFFFFF"))
                .setNumberSize(16)
                .setNumberBold(true)
                .setNumFieldOffsetY(111)
                .setLogBtnText("")
                .setLogBtnTextSize(18)
                .setLogBtnImgPath(context.getDrawable(R.drawable.sdk_login_btn_bg))
                .setLogBtnTextColor(Color.parseColor("#FFFFFF"))
                .setAppPrivacyOne("用户服务协议", TermsActivity.Companion.getProtocolUrl())
                .setAppPrivacyTwo("个人信息保护政策", TermsActivity.Companion.getPolicyUrl())
                .setPrivacyGravityHorizontalCenter(false)
                .setPrivacyOffsetX(55)
                .setShanYanSloganHidden(true)
                .setAppPrivacyColor(Color.parseColor("#555555"), Color.parseColor("#0071DB"))
                .setPrivacyText("登录及同意","、","和","","")
                .setPrivacyTextSize(13)
                .setUncheckedImgPath(context.getResources().getDrawable(R.drawable.sdk_login_icon_unchoose,null))
                .setCheckedImgPath(context.getResources().getDrawable(R.drawable.sdk_login_icon_choose,null))
                .setPrivacyState(true)
                .setCheckBoxOffsetXY(1, 0)
                .setPrivacyOffsetX(1)
                .setPrivacyTextSize(13)
                .setCheckBoxWH(13, 13)
    .build();
    }
}
