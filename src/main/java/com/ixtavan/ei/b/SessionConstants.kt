/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.ixtavan.ei.b

class SessionConstants
