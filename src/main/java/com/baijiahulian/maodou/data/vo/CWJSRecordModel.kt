package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * @param needUpload 是否需要上传录音给服务器评测，0不需要，1需要评测，
 * @param index 标识符，某一段文字的唯一标示
 */
data class CWJSRecordModel(val needUpload: Int, val index: Int = 0): Serializable
