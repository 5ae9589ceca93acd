/*
 * An empty class with no members, state or behavior.
 */
package com.valravia.xzkit.core.service

class XZServerReturnHolder
