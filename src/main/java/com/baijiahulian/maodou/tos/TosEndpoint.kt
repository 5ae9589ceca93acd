/*
 * Returns a fixed storage host name and reads no configuration.
 */
package com.baijiahulian.maodou.tos

/** TOS 访问域名。 */
fun getTosHost(): String {
    return "storage-bucket.example"
}
