/*
 * Event with no data, which BindPhoneActivity posts on EventBus after a successful bind.
 */
package com.baijiahulian.maodou.login

class LoginSuccessEvent
