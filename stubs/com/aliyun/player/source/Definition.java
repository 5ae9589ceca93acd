// Stand-in for the Aliyun VOD player SDK's Definition (see VidAuth.java): the stream definitions a
// source may ask for; only the one the app asks for.
package com.aliyun.player.source;

public enum Definition {
    DEFINITION_AUTO
}
