/*
 * Pay status of one order, read from data.status.
 */
package com.baijiahulian.pay.sdk.api.model;

public class PayOrderStatusModel extends BaseResultModel {

    public Data data;

    public static class Data {
        /** 0 not paid, 1 paid. */
        public int status;
    }
}
