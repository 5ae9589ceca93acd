package com.baijiahulian.maodou.event

/** Posted on EventBus when the user logs out; screens that hold user data close on it. */
class LogoutEvent
