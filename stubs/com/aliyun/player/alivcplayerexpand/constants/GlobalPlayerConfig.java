// Stand-in for GlobalPlayerConfig of Aliyun's player demo module "alivcplayerexpand" (not served by a
// registry): the player's shared settings; automatic definition switching is off unless set.
package com.aliyun.player.alivcplayerexpand.constants;

public class GlobalPlayerConfig {
    public static class PlayConfig {
        public static boolean mAutoSwitchOpen = false;
    }
}
