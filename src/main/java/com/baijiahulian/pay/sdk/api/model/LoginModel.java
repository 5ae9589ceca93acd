package com.baijiahulian.pay.sdk.api.model;

public class LoginModel extends BaseResultModel {

    public Data data;

    public static class Data {
        public String mobile;
        public String token;
        /** When the token expires, in seconds since the epoch. */
        public long expire_time;
    }
}
