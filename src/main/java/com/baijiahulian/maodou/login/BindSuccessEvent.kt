package com.baijiahulian.maodou.login

/**
 * The bind-success marker under the name its subscribers use: BindPhoneActivity posts a
 * LoginSuccessEvent once the phone is bound.
 */
typealias BindSuccessEvent = LoginSuccessEvent
