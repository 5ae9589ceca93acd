package com.ixtavan.ei.event

/** EventBus message to the React Native pages; type 2 = a pay page closed. */
class RNEvent(val type: Int)
