/*
 * Cashier desk response; the order's number and amount to pay sit under data.order_info.
 */
package com.baijiahulian.pay.sdk.api.model;

public class CashierDeskModel extends BaseResultModel {

    public Data data;

    public static class Data {
        public OrderInfo order_info;
    }

    public static class OrderInfo {
        public String order_number;
        public String pay_money;
    }
}
