package com.baijiahulian.maodou.common_athena.jsbridge

/**
 * The name the page calls a [JsBridgeEvent] by; [JsBridgeRegistry] reads it at run time to
 * register the event under that name.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class JsBridgeEventName(val value: String)
