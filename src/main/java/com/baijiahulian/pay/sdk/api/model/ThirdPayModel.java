/*
 * Response holding what a pay app needs to start paying: Alipay's order string and the WeChat
 * request fields, both under data.
 */
package com.baijiahulian.pay.sdk.api.model;

public class ThirdPayModel extends BaseResultModel {

    public Data data;

    public static class Data {
        /** Alipay's order string. */
        public String query;
        /** The signed fields of a WeChat PayReq. */
        public WeixinResult query_weixin;
    }

    public static class WeixinResult {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
