/*
 * Represents the successful branch of an Outcome by holding one value. Equality compares only the
 * values, and a null value hashes to 0.
 */
package com.valravia.xzkit.core.network

class Success<out V, E : Exception>(override val value: V) : Outcome<V, E>() {

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is Success<*, *>) {
            return false
        } else {
            // The exception type parameter E is ignored here, so successes with equal values
            // compare equal whatever their E.
            return this.value == other.value
        }
    }

    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Success(value=$value)"
    }

}
