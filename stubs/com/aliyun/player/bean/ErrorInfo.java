// Stand-in for the Aliyun player SDK's ErrorInfo (com.aliyun.sdk.android:AliyunPlayer, not served by a
// registry): the code and message of a player error.
package com.aliyun.player.bean;

public class ErrorInfo {
    private int code;
    private String msg;

    public int getCode() { return code; }

    public void setCode(int code) { this.code = code; }

    public String getMsg() { return msg; }

    public void setMsg(String msg) { this.msg = msg; }
}
