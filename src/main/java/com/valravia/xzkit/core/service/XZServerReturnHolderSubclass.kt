/*
 * Fixes XZServerReturn's payload type to Any? and adds no members.
 */
package com.valravia.xzkit.core.service

class XZServerReturnHolderSubclass : XZServerReturn<Any?>()
