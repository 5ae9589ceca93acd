/*
 * Declares the XiaomiResponse type, which holds no state of its own.
 */
package com.baijiahulian.maodou.data.vo.lianyun

class XiaomiResponse {

}
