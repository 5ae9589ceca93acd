package com.valravia.xzkit.core.service

/**
 * XZBaseApi 协程化辅助类
 */
class XZBaseApiCoroutine
