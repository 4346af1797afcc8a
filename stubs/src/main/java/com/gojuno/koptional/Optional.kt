// Stand-in for koptional (com.gojuno.koptional, not served): a value that may be absent, for
// streams that cannot carry null.
package com.gojuno.koptional

sealed class Optional<out T : Any> {

    /** The value, or null for [None]. */
    abstract fun toNullable(): T?
}

data class Some<out T : Any>(val value: T) : Optional<T>() {
    override fun toNullable(): T = value
}

object None : Optional<Nothing>() {
    override fun toNullable(): Nothing? = null

    override fun toString(): String = "None"
}

/** [Some] of this value, or [None] if it is null. */
fun <T : Any> T?.toOptional(): Optional<T> = if (this == null) None else Some(this)
