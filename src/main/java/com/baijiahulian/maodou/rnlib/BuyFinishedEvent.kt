/*
 * Empty EventBus marker; RNBaseActivity finishes on it when entryName is "expand".
 */
package com.baijiahulian.maodou.rnlib

class BuyFinishedEvent {
}
