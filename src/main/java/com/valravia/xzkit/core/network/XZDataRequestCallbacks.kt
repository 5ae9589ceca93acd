/*
 * Callback shapes for request results: each receives a NetworkResult whose success is a String,
 * File, ByteArray or Any, and whose failure is an Exception.
 */
package com.valravia.xzkit.core.network

import java.io.File

typealias StringResponseCallback = (NetworkResult<String, Exception>) -> Unit
typealias FileResponseCallback = (NetworkResult<File, Exception>) -> Unit
typealias BytesResponseCallback = (NetworkResult<ByteArray, Exception>) -> Unit
typealias JsonResponseCallback = (NetworkResult<Any, Exception>) -> Unit

/**
 * contentLength is -1 when the length is unknown.
 */
typealias ProgressBlock = (bytesRead: Long, contentLength: Long) -> Unit
