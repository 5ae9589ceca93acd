package com.baijiahulian.maodou.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtavan.ei.common.utils.LoganUtils;
import com.baijiahulian.maodou.ui.TermsActivity;
import com.chuanglan.shanyan_sdk.f.c;
import com.valdenix.maodou.poetry.R;

public class LoginBindConfig {
    public c buildPoemLoginConfig(Context context, View.OnClickListener listener) {
        /**
         * 自定义授权界面头布局
         * */
        final boolean state = true;
        LoganUtils.Companion.logDebug("LoginBindConfigUtils","state:" + state);
        View authTopView = LayoutInflater.from(context).inflate(R.layout.activity_bind_phone_sdk_top_poem, null);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        authTopView.setLayoutParams(layoutParams1);

        return new c.a()
                .a(true)
                .b(true)
                .c(true)
                .a(context.getDrawable(R.drawable.sdk_login_bg))
                .h(false)
                .l(45)
                .m(8)
                .n(Color.parseColor("#2A5C71"))
                .a(authTopView, false, false, null)
                .a(Color.parseColor("#FFFFFF"))
                .d(16)
                .d(true)
                .c(111)
                .a("")
                .e(18)
                .b(context.getDrawable(R.drawable.sdk_login_btn_bg))
                .g(Color.parseColor("#FFFFFF"))
                .a("用户服务协议", TermsActivity.Companion.getUserAgreementUrl())
                .b("个人信息保护政策", TermsActivity.Companion.getPrivacyPolicyUrl())
                .g(false)
                .k(55)
                .e(true)
                .c(Color.parseColor("#555555"), Color.parseColor("#0071DB"))
                .a("登录及同意","、","和","","")
                .j(13)
                .c(context.getResources().getDrawable(R.drawable.sdk_login_icon_unchoose,null))
                .d(context.getResources().getDrawable(R.drawable.sdk_login_icon_choose,null))
                .f(true)
                .b(1, 0)
                .k(1)
                .j(13)
                .a(13, 13)
    .a();
    }
}
