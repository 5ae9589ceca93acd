/*
 * Represents the failed branch of an Outcome by holding one exception. Two failures are equal when
 * their exceptions are equal, and the hash code comes from that exception alone.
 */
package com.valravia.xzkit.core.network

class Failure<V, out E : Exception>(private val exception: E) : Outcome<V, E>() {

    fun getException() = exception

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Failure<*, *>) {
            return false
        } else {
            // Only the exceptions are compared, so the value type parameter V plays no part in
            // equality.
            return this.exception == other.getException()
        }
    }

    override fun hashCode(): Int {
        return this.exception.hashCode()
    }

    override fun toString(): String {
        return "Failure(exception=$exception)"
    }

}
