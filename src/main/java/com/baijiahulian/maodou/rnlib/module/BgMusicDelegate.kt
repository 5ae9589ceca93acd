package com.baijiahulian.maodou.rnlib.module

/**
 * Has no state or methods; RNNativeModule creates one with its other delegates.
 */
class BgMusicDelegate
