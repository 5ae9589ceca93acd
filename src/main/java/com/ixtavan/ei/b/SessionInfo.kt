/*
 * Immutable holder pairing a session id with a session type id.
 */
package com.ixtavan.ei.b

class SessionInfo (val sessionId:Int, val sessionTypeId:Int)
