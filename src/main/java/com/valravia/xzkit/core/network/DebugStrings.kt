/*
 * Builds human-readable log text for requests, responses and parsed results. debugCall and
 * debugResult pass the request or response to debugRequest and debugResponse, which lay out
 * labelled sections with trimMargin. throwableToString renders the exception of a failed result.
 */
package com.valravia.xzkit.core.network

import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

fun debugFormBody(formBody: FormBody): String {
    val builder = StringBuilder()
    for (i in 0 until formBody.size) {
        // Joins already-encoded pairs with '&', so the fields a=1 and b=2 give a=1&b=2.
        if (i > 0) builder.append('&')
        builder.append(formBody.encodedName(i))
        builder.append('=')
        builder.append(formBody.encodedValue(i))
    }
    return builder.toString()
}

fun debugRequest(request: Request): String {
    val requestHeadersString = if (request.headers.size > 0) {
        val builder = StringBuilder()
        for (header in request.headers) {
            builder.append("   ${header.first}: ${header.second}\n")
        }
        // trim drops the trailing newline, and it also drops the three-space indent of the first
        // header.
        builder.toString().trim()
    } else {
        "   None"
    }

    val body = request.body.let {
        if (it == null) null
        else {
            // Unwraps a ProgressRequestBody so that the wrapped body decides the format chosen
            // below.
            if (it is ProgressRequestBody) it.body else it
        }
    }
    val requestBodyString = when (body) {
        null -> "   None"
        is FormBody -> debugFormBody(body)
        is JsonRequestBody -> body.toString()
        else -> "   Binary Data(${body.contentLength()} Byte)"
    }

    // trimMargin strips the leading whitespace and the '|' from each marked line, while
    // interpolated lines that do not start with a margin keep their own indent.
    return """
            |[Request]: ${request.method} ${request.url}
            |[Request Custom Headers]:
            |$requestHeadersString
            |[Request Body]:
            |$requestBodyString
            """.trimMargin()
}

fun debugResponse(response: Response, bodyString: String): String {
    val responseHeadersString = if (response.headers.size > 0) {
        val builder = StringBuilder()
        for (header in response.headers) {
            builder.append("   ${header.first}: ${header.second}\n")
        }
        builder.toString().trim()
    } else {
        "   None"
    }

    return """
            |[Response Status Code]: ${response.code}
            |[Response Headers]:
            |$responseHeadersString
            |[Response Body]:
            |$bodyString
            """.trimMargin()
}

fun <V, E : Exception> debugResult(result: NetworkResult<V, E>, bodyString: String): String {
    val builder = StringBuilder()

    val request = result.request.call.request()
    builder.append("[Response To]: ${request.method} ${request.url}\n")

    // The response section appears only when a response exists, and bodyString is printed exactly
    // as passed.
    result.response?.let {
        builder.append(debugResponse(it, bodyString))
        builder.append("\n")
    }

    result.outcome.let { data ->
        when (data) {
            is Success -> builder.append("[Parse Result]: Success\n")
            is Failure -> {
                builder.append("[Parse Result]: Failure\n")
                val exceptionString = throwableToString(data.getException())
                builder.append("[Exception]: \n$exceptionString")
            }
        }
    }
    return builder.toString()
}

fun debugCall(request: XZDataRequest): String {
    return debugRequest(request.call.request())
}

/** Short form for unknown hosts anywhere in the cause chain, full stack trace otherwise. */
private fun throwableToString(throwable: Throwable): String {
    var cause: Throwable? = throwable
    // Walks the cause chain, so an IOException caused by an UnknownHostException yields only that
    // exception's toString, with no stack trace.
    while (cause != null) {
        if (cause is UnknownHostException) {
            return cause.toString()
        }
        cause = cause.cause
    }
    val writer = StringWriter()
    val printWriter = PrintWriter(writer)
    // Otherwise the full stack trace of the outer throwable, including its causes, is captured
    // into a string.
    throwable.printStackTrace(printWriter)
    printWriter.flush()
    return writer.toString()
}
