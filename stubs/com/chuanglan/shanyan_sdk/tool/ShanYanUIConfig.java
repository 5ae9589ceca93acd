// Stand-in for the ShanYan one-click login SDK's ShanYanUIConfig (sign-in; not served by a registry): the
// look of the SDK's authorisation page. The builder keeps each value under its setter's name and the
// custom views in the order given; nothing here draws a page. The app's calls were obfuscated
// (f.c / c.a / single letters): the setter each one stands for is inferred from its argument.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShanYanUIConfig {
    final Map<String, Object> values;
    final List<Object[]> customViews;

    private ShanYanUIConfig(Builder builder) {
        values = new LinkedHashMap<>(builder.values);
        customViews = new ArrayList<>(builder.customViews);
    }

    /** The custom views, each {view, finish, type, listener}; the app clears the listeners when its page closes. */
    public List<Object[]> getCustomViews() {
        return customViews;
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();
        private final List<Object[]> customViews = new ArrayList<>();

        private Builder set(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Builder setAuthNavHidden(boolean hidden) { return set("authNavHidden", hidden); }

        public Builder setLogoHidden(boolean hidden) { return set("logoHidden", hidden); }

        public Builder setSloganHidden(boolean hidden) { return set("sloganHidden", hidden); }

        public Builder setShanYanSloganHidden(boolean hidden) { return set("shanYanSloganHidden", hidden); }

        /** A view of the app's own on the page; finish: a click closes the page; type: in the title bar. */
        public Builder addCustomView(View view, boolean finish, boolean type, ShanYanCustomInterface listener) {
            customViews.add(new Object[]{view, finish, type, listener});
            return this;
        }

        public Builder setNumberColor(int color) { return set("numberColor", color); }

        public Builder setNumberSize(int size) { return set("numberSize", size); }

        public Builder setNumberBold(boolean bold) { return set("numberBold", bold); }

        public Builder setNumFieldOffsetY(int offsetY) { return set("numFieldOffsetY", offsetY); }

        public Builder setNumFieldWidth(int width) { return set("numFieldWidth", width); }

        public Builder setLogBtnText(String text) { return set("logBtnText", text); }

        public Builder setLogBtnOffsetY(int offsetY) { return set("logBtnOffsetY", offsetY); }

        public Builder setLogBtnTextSize(int size) { return set("logBtnTextSize", size); }

        public Builder setLogBtnHeight(int height) { return set("logBtnHeight", height); }

        public Builder setPrivacyOffsetBottomY(int offsetBottomY) { return set("privacyOffsetBottomY", offsetBottomY); }

        public Builder setLogBtnImgPath(Drawable background) { return set("logBtnImgPath", background); }

        public Builder setLogBtnTextColor(int color) { return set("logBtnTextColor", color); }

        public Builder setUncheckedImgPath(Drawable image) { return set("uncheckedImgPath", image); }

        public Builder setCheckedImgPath(Drawable image) { return set("checkedImgPath", image); }

        public Builder setPrivacyState(boolean checked) { return set("privacyState", checked); }

        public Builder setPrivacyGravityHorizontalCenter(boolean center) { return set("privacyGravityHorizontalCenter", center); }

        public Builder setCheckBoxOffsetXY(int x, int y) { return set("checkBoxOffsetXY", new int[]{x, y}); }

        public Builder setPrivacyOffsetX(int offsetX) { return set("privacyOffsetX", offsetX); }

        public Builder setPrivacyTextSize(int size) { return set("privacyTextSize", size); }

        public Builder setCheckBoxWH(int width, int height) { return set("checkBoxWH", new int[]{width, height}); }

        public Builder setAuthBGImgPath(Drawable background) { return set("authBGImgPath", background); }

        public Builder setAuthBgColor(int color) { return set("authBgColor", color); }

        public Builder setStatusBarHidden(boolean hidden) { return set("statusBarHidden", hidden); }

        public Builder setNumFieldOffsetX(int offsetX) { return set("numFieldOffsetX", offsetX); }

        public Builder setAppPrivacyOne(String name, String url) { return set("appPrivacyOne", new String[]{name, url}); }

        public Builder setAppPrivacyTwo(String name, String url) { return set("appPrivacyTwo", new String[]{name, url}); }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return set("appPrivacyColor", new int[]{baseColor, linkColor}); }

        public Builder setPrivacyText(String start, String and1, String and2, String and3, String end) {
            return set("privacyText", new String[]{start, and1, and2, and3, end});
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
