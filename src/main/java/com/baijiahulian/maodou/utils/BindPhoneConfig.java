/*
 * Builds the ShanYan authorization screen used to bind a phone number. It inflates a header pinned
 * to the top and a footer placed under the SDK's one-key button, and it creates a full-screen
 * white overlay view. The footer's "other bind" text forwards clicks to the caller's listener, but
 * only after a click filter and a null check. These views are then added to a builder that hides
 * the default navigation bar, logo and slogans and styles the number field, button and privacy
 * checkbox.
 */
package com.baijiahulian.maodou.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavan.ei.common.animation.ViewEffectsKt;
import com.ixtavan.ei.common.utils.LoganUtils;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.valdenix.maodou.poetry.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class BindPhoneConfig {
    /**
     * Each call inflates new views and builds a new config. Some offsets go through dp2px, such as
     * 90dp for the number field. Others, such as 170, 150 and 40, go to the SDK as raw numbers,
     * and the SDK decides their units.
     */
    public ShanYanUIConfig buildBindPhoneConfig(Context context, View.OnClickListener listener) {
        /**
         * 自定义授权界面头布局
         * */
        View authTopView = LayoutInflater.from(context).inflate(R.layout.activity_bind_phone_sdk_top, null);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which pins the header to the top of its parent.
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        authTopView.setLayoutParams(layoutParams1);

        /**
         * 自定义授权界面授权按钮下方的布局
         * */
        View authBottomView = LayoutInflater.from(context).inflate(R.layout.activity_bind_phone_sdk_bottom, null);
        TextView tvOtherBind = authBottomView.findViewById(R.id.otherBindTextView);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This rule takes effect only if the SDK's one-key button is a sibling in the same
        // RelativeLayout. Otherwise the footer is not placed under it.
        layoutParams2.addRule(RelativeLayout.BELOW, R.id.shanyan_view_bt_one_key_login);
        // The 16dp gap is converted to pixels for the screen's density, so the spacing looks the
        // same on every screen.
        layoutParams2.setMargins(0, AutoSizeUtils.dp2px(context, 16f), 0, 0);
        authBottomView.setLayoutParams(layoutParams2);

        /**
         * 白色全屏覆盖视图
         * */
        View overLayView = new View(context);
        overLayView.setBackgroundResource(R.color.white);
        overLayView.setId(R.id.overLay);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        overLayView.setLayoutParams(layoutParams3);

        // VdsAgent.lambdaOnClick comes first in the lambda, so it runs for every tap, including
        // the taps that isValidClick rejects.
        tvOtherBind.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            LoganUtils.INSTANCE.logDebug("LoginTransferActivity","setOnClickListener");

            // isValidClick filters taps, so a tap it rejects is logged but never reaches the
            // listener.
            if (ViewEffectsKt.isValidClick(v)) {
                LoganUtils.INSTANCE.logDebug("LoginTransferActivity","isNotFastFastDoubleClick:" +listener);

                // A null listener is allowed: taps are still logged but have no other effect.
                if (listener != null) {
                    LoganUtils.INSTANCE.logDebug("LoginTransferActivity","onClick");                     listener.onClick(v);
                }
            }
        });

        //设置有关授权界面的一些配置
        return new ShanYanUIConfig.Builder()
                .setAuthNavHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setShanYanSloganHidden(true)
                .addCustomView(overLayView, false, false, null)
                .addCustomView(authTopView, false, false, null)
                .addCustomView(authBottomView, false, false, null)
                .setNumberColor(Color.parseColor("#222222"))
                .setNumberSize(22)
                .setNumberBold(true)
                .setNumFieldOffsetY(AutoSizeUtils.dp2px(context, 90f))
                .setNumFieldWidth(150)
                .setLogBtnText("本机号码一键绑定")
                .setLogBtnOffsetY(170)
                .setLogBtnTextSize(18)
                .setLogBtnHeight(AutoSizeUtils.dp2px(context, 42f))
                .setPrivacyOffsetBottomY(40)
                .setLogBtnImgPath(context.getDrawable(R.drawable.shape_f46a42_18))
                .setLogBtnTextColor(Color.parseColor("#FFFFFF"))
                .setUncheckedImgPath(context.getResources().getDrawable(R.drawable.terms_checkbox,null))
                .setCheckedImgPath(context.getResources().getDrawable(R.drawable.terms_checkbox_checked,null))
                .setPrivacyState(true)
                .setPrivacyGravityHorizontalCenter(true)
                .setCheckBoxOffsetXY(1, 0)
                .setPrivacyOffsetX(1)
                .setPrivacyTextSize(13)
                .setCheckBoxWH(13, 13)
                .build();
    }

}
