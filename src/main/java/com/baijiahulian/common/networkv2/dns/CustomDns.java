package com.baijiahulian.common.networkv2.dns;

import okhttp3.Dns;

/**
 * 自定义的 ip 配置
 */
public interface CustomDns extends Dns {
}
