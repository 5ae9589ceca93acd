/*
 * Marker interface with no members, used for typing user-related events.
 */
package com.ixtavan.ei.user

interface UserEvent
