/*
 * Error code and message; a null message reads back as an empty string and is stored that way.
 */
package com.baijiahulian.pay.sdk.api.http;

public class ApiError {

    private int code;
    private String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        if (message == null)
            message = "";
        return message;
    }

    public int getCode() {
        return code;
    }
}
