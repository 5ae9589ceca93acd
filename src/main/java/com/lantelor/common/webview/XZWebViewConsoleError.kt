package com.lantelor.common.webview

/**
 * WebView 控制台错误事件类
 * 
 * 用于分类和管理 WebView 控制台输出的各种错误事件
 */
class XZWebViewConsoleError(
    val code: Long,
    override val message: String,
    override val cause: Throwable? = null
) : Exception(message, cause) {
    /**
     * message carries the whole formatted console line, so consumers should match on code, not
     * text.
     */
    companion object {

        /// 扩展 1xxxx
        /**
         * 未知错误
         */
        const val CODE_UNKNOWN_ERROR = 10000L

        /**
         * WebGL not support
         */
        const val CODE_WEB_GL_NOT_SUPPORT = 10001L

        /**
         * WebGL shader 编译错误
         */
        const val CODE_WEB_GL_SHADER_TYPE_ERROR = 10002L


    }
}
