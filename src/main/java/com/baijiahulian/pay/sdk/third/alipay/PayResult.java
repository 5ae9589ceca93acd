package com.baijiahulian.pay.sdk.third.alipay;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's result string: resultStatus={...};memo={...};result={...}. A value may itself hold
 * ';' or braces: it ends at the '}' that is followed by the next "key={" or the end.
 */
public class PayResult {

    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        Matcher matcher = FIELD.matcher(rawResult);
        while (matcher.find()) {
            if ("resultStatus".equals(matcher.group(1))) {
                resultStatus = matcher.group(2);
            } else if ("memo".equals(matcher.group(1))) {
                memo = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
