/*
 * Holds the WeChat app id; it is empty until set here or replaced from a server reply.
 */
package com.baijiahulian.pay.sdk.third.wx;

public class WeixinConfig
{
    public static String appId = "";
}
