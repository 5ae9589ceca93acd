package com.baijiahulian.pay.sdk.api.model;

/**
 * Envelope of every pay server response. A code of 0 means success.
 */
public class BaseResultModel {
    public int code;
}
