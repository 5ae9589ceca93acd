/*
 * Three environment presets, each pairing a hermes base address with an im_vendor base address, in
 * that order.
 */
package com.baijiahulian.maodou.common_athena.config

enum class HostConfig(val hermes: String, val im_vendor: String) {
    DEV("http://dev01-hermes.example", "https://test-im-vendor.example"),
    BETA("http://beta-hermes.example", "https://beta-im-vendor.example"),
    PRODUCT("http://internal-hermes.example", "https://im-vendor.example")
}
