/*
 * Wraps a single integer type value in a read-only property.
 */
package com.ixtavan.ei.b

class SessionType(val type:Int)
