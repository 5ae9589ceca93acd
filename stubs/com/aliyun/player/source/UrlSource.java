// Stand-in for the Aliyun VOD player SDK's UrlSource (not served by a registry): a source played by URL.
package com.aliyun.player.source;

public class UrlSource {
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
