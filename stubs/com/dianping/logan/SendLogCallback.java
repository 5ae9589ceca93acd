// Stand-in for Logan (com.dianping.logan, Meituan-Dianping's file logger; not served by a registry).
package com.dianping.logan;

/** Result of one upload: the HTTP status code (or -1 when the request failed) and the response body. */
public interface SendLogCallback {
    void onLogUpload(int code, byte[] data);
}
