// Stand-in for the Aliyun player SDK's UrlSource (com.aliyun.sdk.android:AliyunPlayer, not served by a
// registry): a source given by its URL or local path.
package com.aliyun.player.source;

public class UrlSource {
    private String uri;

    public String getUri() { return uri; }

    public void setUri(String uri) { this.uri = uri; }
}
